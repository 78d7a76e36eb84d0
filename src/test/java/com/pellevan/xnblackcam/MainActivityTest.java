/*
 * Robolectric tests for the launcher: its views and buttons, the grain slider, the other-apps
 * grid, the pro unlock by an installed package, and the cross-promotion dialog. The promotion
 * tests run a local AdServer and route the default AsyncHttpClient through it as a proxy. They
 * then push the stored date of the last check back, so the next start fetches again. tearDown
 * stops any server. Idle waits for dialogs and images posted from network threads, and logged
 * searches the "Answers" log tag for event ids.
 */
package com.pellevan.xnblackcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private Application app;
	private AdServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Only the promotion tests create a server.
		if (server != null) server.stop();
	}

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startShowsTheLauncherAndItsButtonsOpenTheirScreens() {
		MainActivity activity = start();
		assertEquals(SwAx.LOOKUP_NAME.length, ((GridView) activity.findViewById(R.id.filterStrip)).getAdapter().getCount());
		assertNotNull(activity.findViewById(R.id.grain));
		// The other-apps grid is expected to offer six cells.
		assertEquals(6, ((GridView) activity.findViewById(R.id.adList)).getAdapter().getCount());
		activity.findViewById(R.id.albumButton).performClick();
		assertEquals(Gego.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.settingsButton).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void grainSliderSetsTheTextureAlpha() {
		MainActivity activity = start();
		TqSe grain = activity.findViewById(R.id.grain);
		SeekBar slider = activity.findViewById(R.id.grainBar);
		Bitmap drawn = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Progress 128 draws alpha 128 and progress 0 draws alpha 0, so the slider value is used
		// as the alpha.
		slider.setProgress(128);
		grain.onDraw(new Canvas(drawn));
		assertEquals(128, Color.alpha(drawn.getPixel(4, 4)));
		// Cleared so the second draw isn't blended over the first.
		drawn.eraseColor(Color.TRANSPARENT);
		slider.setProgress(0);
		grain.onDraw(new Canvas(drawn));
		assertEquals(0, Color.alpha(drawn.getPixel(4, 4)));
	}

	@Test
	public void otherAppsCellOpensItsMarketPage() {
		MainActivity activity = start();
		GridView ads = activity.findViewById(R.id.adList);
		// Cell 2 starts a store page for another app.
		ads.performItemClick(null, 2, 2);
		assertEquals("market://details?id=com.pellevan.XnRetro", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void appOfTheDayUnlocksProAndKeepsIt() {
		start();
		assertFalse(Config.isPro);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Installing the package the start-up check looks for unlocks pro, stores "inapp" and
		// shows a confirmation dialog.
		PackageInfo appOfTheDay = new PackageInfo();
		appOfTheDay.packageName = "com.appturbo.appoftheday2015";
		shadowOf(app.getPackageManager()).installPackage(appOfTheDay);
		start();
		assertTrue(Config.isPro);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("inapp", false));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("Promocode activated"));
		assertFalse(SwAx.isPro(3));

		// With the package removed and the static flag cleared, the next start still reads true
		// from the stored "inapp".
		shadowOf(app.getPackageManager()).deletePackage(appOfTheDay.packageName);
		Config.isPro = false;
		start();
		assertTrue(Config.isPro);
	}

	/** Moves the date of the last ad check back by two days, so that the next start fetches one. */
	private void twoDaysLater() {
		// The promotion keeps its own preferences file; moving "date_shown" back two days makes
		// the check due. An unset value becomes 0 minus two days, which is also due.
		SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + ".TheAd", 0);
		prefs.edit().putLong("date_shown", prefs.getLong("date_shown", 0) - 2 * DAY).commit();
	}

	private void serve(String... lines) throws Exception {
		// Stops the previous server so only one listens, then points the client's proxy at the new
		// port.
		if (server != null) server.stop();
		server = new AdServer(lines);
		AsyncHttpClient.getDefaultInstance().getSocketMiddleware().enableProxy("127.0.0.1", server.getPort());
	}

	private Dialog waitForAd(int shownBefore) throws InterruptedException {
		// Waits until more dialogs are shown than before, then returns the latest one.
		assertTrue(Idle.until(() -> ShadowDialog.getShownDialogs().size() > shownBefore));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void crossPromotionShowsEachNewAdOnce() throws Exception {
		File image = new File(app.getCacheDir(), "ad.png");
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(image)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The served lines carry the title, package names, store link, image uri and text that the
		// assertions read back.
		serve("20261201", "XnRetro", "com.pellevan.XnRetro", "com.pellevan.XnRetroPro",
				"market://details?id=com.pellevan.XnRetro", "file://" + image.getPath(), "Retro photos");
		start();
		// The first start makes no request, because the check is not yet due.
		assertEquals(0, server.getRequests());

		twoDaysLater();
		start();
		Dialog dialog = waitForAd(0);
		assertEquals("XnRetro", ((TextView) dialog.findViewById(R.id.appad_title)).getText().toString());
		assertEquals("Retro photos", ((TextView) dialog.findViewById(R.id.appad_text)).getText().toString());
		ImageView adImage = dialog.findViewById(R.id.appad_image);
		// The ad image loads asynchronously after the dialog shows.
		assertTrue(Idle.until(() -> adImage.getDrawable() != null));
		dialog.findViewById(R.id.appad_close).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(logged("app_ad_show") && logged("app_ad_cancel"));

		twoDaysLater();
		start();
		// The third start fetches again, but the ad is the same one, so the count of shown dialogs
		// stays at 1.
		assertTrue(Idle.until(() -> server.getRequests() == 2));
		Idle.forMillis(500);
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// A new server with a different first line, so this counts as a new ad and one more dialog
		// is expected.
		serve("20261215", "XnRetro", "com.pellevan.XnRetro", "com.pellevan.XnRetroPro",
				"market://details?id=com.pellevan.XnRetro", "file://" + image.getPath(), "Retro photos");
		twoDaysLater();
		MainActivity activity = start();
		waitForAd(1).findViewById(R.id.appad_download).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.pellevan.XnRetro", market.getDataString());
		assertTrue(logged("app_ad_click"));
	}

	@Test
	public void crossPromotionShowsNothingForAnInstalledAppOrABadFile() throws Exception {
		start();
		// Only three lines are served, and no dialog may follow.
		serve("20261201", "Broken", "com.example.other");
		twoDaysLater();
		start();
		// Each AdServer counts its own requests, so both cases here expect 1.
		assertTrue(Idle.until(() -> server.getRequests() == 1));
		Idle.forMillis(500);

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.pellevan.XnRetro";
		shadowOf(app.getPackageManager()).installPackage(installed);
		// The advertised package is installed and the image file is missing; the final assert
		// expects no dialog from either case.
		serve("20261201", "XnRetro", "com.pellevan.XnRetro", "com.pellevan.XnRetroPro",
				"market://details?id=com.pellevan.XnRetro", "file:///none.png", "Retro photos");
		twoDaysLater();
		start();
		assertTrue(Idle.until(() -> server.getRequests() == 1));
		Idle.forMillis(500);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	/**
	 * True when any "Answers" log line contains the given event id.
	 */
	private static boolean logged(String label) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
			if (item.msg.contains("id=" + label)) return true;
		}
		return false;
	}
}
