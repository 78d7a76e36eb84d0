/*
 * Robolectric tests for the effect settings and the filter strip. The GhXz dialog in
 * SettingsActivity is driven by clicking checkboxes, dragging rows with synthetic touch events and
 * pressing its buttons, and SettingsHelper then reads back what was stored. Other tests check the
 * defaults with nothing saved, that saved arrays come back as given, and that MainActivity's strip
 * shows only checked effects, with badges and a selection mark. setUp resets the static
 * Config.isPro, because tests in the same process change it.
 */
package com.pellevan.xnblackcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Config.isPro = false;
	}

	private static AlertDialog openEffects(SettingsActivity settings) throws InterruptedException {
		// Position 0 of the settings list is the "effects" preference; clicking it opens its
		// dialog, and the idle loop lets the posted show run.
		settings.getListView().performItemClick(null, 0, 0);
		Idle.forMillis(100);
		return (AlertDialog) ((GhXz) settings.findPreference("effects")).getDialog();
	}

	private static ListView effectList(AlertDialog dialog) {
		return dialog.findViewById(R.id.listView);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(ListView list, int position) {
		return (Map<String, Object>) list.getAdapter().getItem(position);
	}

	/**
	 * Maps the view's drawing rect into the list's coordinates and sends one event at its centre,
	 * so a DOWN on one row's handle and an UP on another row act as a drag.
	 */
	private static void touch(ListView list, int action, View at) {
		Rect rect = new Rect();
		at.getDrawingRect(rect);
		list.offsetDescendantRectToMyCoords(at, rect);
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, rect.centerX(), rect.centerY(), 0));
	}

	private static void press(AlertDialog dialog, int button) throws InterruptedException {
		dialog.getButton(button).performClick();
		Idle.forMillis(100);
	}

	@Test
	public void effectListSavesOrderAndStatesOnOkOnly() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		AlertDialog dialog = openEffects(settings);
		ListView list = effectList(dialog);
		assertEquals(SwAx.LOOKUP_NAME.length - 1, list.getAdapter().getCount());
		// With no states saved, loadFilterStates fills in "true", so every row starts checked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) assertEquals(true, row(list, i).get("check"));

		// Default order is LOOKUP_NAME[1], [2], [3]. Unchecking row 0 and then dragging row 2 onto
		// row 0 gives [3], [1], [2] with states true, false, true, which the asserts expect after
		// OK.
		list.getChildAt(0).findViewById(R.id.checkBox).performClick();
		touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(2).findViewById(R.id.handler));
		touch(list, MotionEvent.ACTION_UP, list.getChildAt(0));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		String[] names = SettingsHelper.loadFilterNames(context);
		assertArrayEquals(new String[] {SwAx.LOOKUP_NAME[3], SwAx.LOOKUP_NAME[1], SwAx.LOOKUP_NAME[2]},
				new String[] {names[0], names[1], names[2]});
		String[] states = SettingsHelper.loadFilterStates(names, context);
		assertArrayEquals(new String[] {"true", "false", "true"}, new String[] {states[0], states[1], states[2]});

		dialog = openEffects(settings);
		list = effectList(dialog);
		assertEquals(SwAx.LOOKUP_NAME[3], row(list, 0).get("name"));
		assertEquals(false, row(list, 1).get("check"));
		list.getChildAt(0).findViewById(R.id.checkBox).performClick();
		// Cancel discards the toggle of row 0, so the saved state of the first effect stays
		// "true".
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("true", SettingsHelper.loadFilterStates(names, context)[0]);

		dialog = openEffects(settings);
		list = effectList(dialog);
		list.getChildAt(0).findViewById(R.id.checkBox).performClick();
		// A row tap closes the dialog and, as the assert shows, saves like OK: the toggle made
		// just before is stored as "false".
		list.performItemClick(list.getChildAt(1), 1, 1);
		Idle.forMillis(100);
		assertFalse(dialog.isShowing());
		assertEquals("false", SettingsHelper.loadFilterStates(names, context)[0]);
	}

	@Test
	public void settingsDefaultToEveryEffectOnAndKeepBlankNamesExactly() {
		String[] names = SettingsHelper.loadFilterNames(context);
		assertEquals(SwAx.LOOKUP_NAME.length - 1, names.length);
		assertEquals(SwAx.LOOKUP_NAME[1], names[0]);
		for (String state : SettingsHelper.loadFilterStates(names, context)) assertEquals("true", state);

		// Two names are saved but only one state, so the second state falls back to "true".
		String[] saved = {SwAx.LOOKUP_NAME[30], SwAx.LOOKUP_NAME[12]};
		SettingsHelper.saveArray(saved, "filters", PreferenceManager.getDefaultSharedPreferences(context));
		SettingsHelper.saveArray(new String[] {"false"}, "states", PreferenceManager.getDefaultSharedPreferences(context));
		assertArrayEquals(saved, SettingsHelper.loadFilterNames(context));
		assertArrayEquals(new String[] {"false", "true"}, SettingsHelper.loadFilterStates(saved, context));
	}

	/**
	 * Samples the pixel 4 px in from the top-right corner; the asserts expect the badge colour
	 * there only for pro effects in the free version.
	 */
	private static int corner(Bitmap thumbnail) {
		return thumbnail.getPixel(thumbnail.getWidth() - 4, 4);
	}

	@Test
	public void filterStripListsTheCheckedEffectsWithBadgesAndMark() throws Exception {
		// Effect 2 is saved unchecked. A count of 3, with index(1) = 5 and index(2) = 4, shows
		// that positions from 1 hold the checked effects in saved order.
		SettingsHelper.saveArray(new String[] {SwAx.LOOKUP_NAME[5], SwAx.LOOKUP_NAME[2], SwAx.LOOKUP_NAME[4]},
				"filters", PreferenceManager.getDefaultSharedPreferences(context));
		SettingsHelper.saveArray(new String[] {"true", "false", "true"}, "states", PreferenceManager.getDefaultSharedPreferences(context));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView strip = activity.findViewById(R.id.filterStrip);
		SwAx filters = (SwAx) strip.getAdapter();
		assertEquals(3, filters.getCount());
		assertEquals(5, SwAx.index(1));
		assertEquals(4, SwAx.index(2));

		assertTrue(SwAx.isPro(1));
		assertFalse(SwAx.isPro(2));
		assertEquals(Color.rgb(255, 200, 0), corner(filters.processThumbnail(1, false)));
		assertEquals(Color.TRANSPARENT, corner(filters.processThumbnail(2, false)));
		Bitmap selected = filters.processThumbnail(2, true);
		assertEquals(Color.CYAN, selected.getPixel(selected.getWidth() / 2, selected.getHeight() - 2));

		// A pro position starts a store intent instead of selecting; the non-pro tap after it is
		// what moves currentIndex.
		strip.performItemClick(null, 1, 1);
		assertEquals("market://details?id=com.pellevan.xnblackcampro", shadowOf(activity).getNextStartedActivity().getDataString());
		strip.performItemClick(null, 2, 2);
		assertEquals(2, filters.currentIndex());

		// isPro(1) flips without reloading the adapter, so the pro check reads Config.isPro at
		// call time.
		Config.isPro = true;
		assertFalse(SwAx.isPro(1));
		assertEquals(Color.TRANSPARENT, corner(filters.processThumbnail(1, false)));
	}
}
