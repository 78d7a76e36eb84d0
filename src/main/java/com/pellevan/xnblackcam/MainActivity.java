/*
 * Builds the launcher screen in onCreate and keeps it current on return. The pro flag is read from
 * the "inapp" preference, start-up checks run, and then the filter strip, grain slider, other-apps
 * grid and two navigation buttons are wired. The SwAx adapter in mFilters is shared by the strip's
 * click listener and onResume, which reloads and redraws it each time the screen comes back.
 * onStart and onStop pass the lifecycle on to Analytics.
 */
package com.pellevan.xnblackcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;

/**
 * Launcher: the filter strip, the grain view with its slider, the other-apps grid, and the
 * buttons to the album and the settings.
 */
public class MainActivity extends Activity {
	private SwAx mFilters;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Read before YaTo.checkAppturbo and before the strip is built, so a purchase or unlock
		// stored earlier survives a restart. MainActivityTest shows the flag turning true again
		// from this preference after the unlocking package is gone.
		Config.isPro = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("inapp", false);
		YaTo.checkAppturbo(this);
		TheAd.start(this);
		Analytics.setScreenName(this, "Main");

		// Kept in a field because onResume reloads this same adapter; onCreate always runs before
		// onResume, so it is never null there.
		mFilters = new SwAx(this);
		GridView strip = (GridView) findViewById(R.id.filterStrip);
		strip.setAdapter(mFilters);
		strip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A pro filter in the free version leads to the pro app instead.
				if (SwAx.isPro(position)) {
					startActivity(new Intent(Intent.ACTION_VIEW).setData(Config.marketLinkForPro(MainActivity.this)));
				} else {
					// Only non-pro positions reach here; EffectsTest shows a tap at position 2
					// making currentIndex() return 2.
					mFilters.setCurrentIndex(position);
				}
			}
		});

		final TqSe grain = (TqSe) findViewById(R.id.grain);
		((SeekBar) findViewById(R.id.grainBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The progress value goes through unchanged; MainActivityTest draws the view after
				// progress 128 and 0 and reads those same alphas back.
				grain.setGrain(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		adlist ads = (adlist) findViewById(R.id.adList);
		// With otherPromo off, the grid is hidden and gets no listener, so its cells start
		// nothing.
		if (Config.otherPromo) {
			ads.setOnActionClickListener(new adlist.OnActionClickListener() {
				@Override
				public void onStartIntent(String name, Intent i) {
					// The grid hands over a ready intent, such as a store page for another app,
					// and it is started as given.
					startActivity(i);
				}
			});
		} else {
			ads.setVisibility(View.GONE);
		}

		findViewById(R.id.albumButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, Gego.class));
			}
		});
		findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, SettingsActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the effects, so that changes made in the settings show.
		mFilters.init(this);
		// Needed after init so the strip redraws with the changed count and order; without it the
		// old rows would stay until the next layout.
		mFilters.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.onStop(this);
	}
}
