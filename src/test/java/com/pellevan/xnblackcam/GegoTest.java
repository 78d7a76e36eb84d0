/*
 * Robolectric tests for the album activity Gego, run against the real output folder from
 * SettingsHelper. setUp writes three PNGs with distinct colours and modification times, plus a
 * directory. Only the two image files whose names end in "_bw" are expected in the grid, newest
 * first. The tests cover the grid, the pager and the back order of its panels, recreation, sharing
 * through ShareUri, deletion with its MediaStore call, the purchase button and fullscreen, and the
 * sample sizes of ImageTools.loadBitmap. Idle runs the main looper so that work posted from other
 * threads lands before each assert.
 */
package com.pellevan.xnblackcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GegoTest {
	private File folder;
	private File newest;
	private File older;

	@Before
	public void setUp() throws IOException {
		// Static flag reset, since other tests set it to true.
		Config.isPro = false;
		folder = new File(SettingsHelper.getOutputFolder(RuntimeEnvironment.getApplication()));
		folder.mkdirs();
		// The modification times set the order and the colours identify each cell; plain.png has
		// the latest time but is expected to be left out of the grid.
		older = image("older_bw.png", 60, 40, Color.BLUE, 1000000000000L);
		// 2000 px wide, so the pager has to decode it downsampled.
		newest = image("newest_bw.png", 2000, 40, Color.RED, 1100000000000L);
		image("plain.png", 10, 10, Color.GREEN, 1200000000000L);
		// A directory whose name matches the pattern; the grid count of 2 shows directories are
		// skipped.
		new File(folder, "folder_bw").mkdir();
	}

	private File image(String name, int width, int height, int color, long modified) throws IOException {
		File file = new File(folder, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		file.setLastModified(modified);
		return file;
	}

	private Gego start() throws InterruptedException {
		Gego gego = Robolectric.buildActivity(Gego.class).setup().get();
		Idle.forMillis(100);
		return gego;
	}

	private static int cellColor(GridView grid, int position) throws InterruptedException {
		ImageView cell = grid.getChildAt(position).findViewById(R.id.image);
		// Cells get their bitmaps asynchronously, so this waits until a BitmapDrawable is set
		// before reading its pixel.
		assertTrue(Idle.until(() -> cell.getDrawable() instanceof BitmapDrawable));
		return ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(1, 1);
	}

	private static void open(Gego gego, int position) throws InterruptedException {
		((GridView) gego.findViewById(R.id.gridView)).performItemClick(null, position, position);
		Idle.forMillis(100);
	}

	@Test
	public void gridShowsTheBwImagesNewestFirst() throws Exception {
		GridView grid = start().findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(Color.RED, cellColor(grid, 0));
		assertEquals(Color.BLUE, cellColor(grid, 1));

		// With the folder gone, the grid is expected to be empty rather than failing.
		for (File file : folder.listFiles()) file.delete();
		folder.delete();
		assertEquals(0, ((GridView) start().findViewById(R.id.gridView)).getAdapter().getCount());
	}

	@Test
	public void pagerOpensAtTheTappedImageAndBackClosesPanelsInOrder() throws Exception {
		Gego gego = start();
		open(gego, 0);
		assertEquals(View.VISIBLE, gego.findViewById(R.id.pagerPanel).getVisibility());
		ViewPager pager = gego.findViewById(R.id.imagePager);
		assertEquals(0, pager.getCurrentItem());
		// The 2000 px wide image is decoded at an eighth, to fit the longer screen side.
		ImageView page = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.image);
		// Sample sizes 1, 2, 4 and 8 give widths 2000, 1000, 500 and 250; landing on 8 means the
		// bound lies between 250 and 499.
		assertEquals(250, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
		// Page 1 holds the older image, which the share and delete steps act on.
		pager.setCurrentItem(1);

		gego.findViewById(R.id.share_button).performClick();
		// Back closes the share panel first, then the pager panel, and only then finishes the
		// activity.
		gego.onBackPressed();
		assertEquals(View.GONE, gego.findViewById(R.id.sharePanel).getVisibility());
		assertEquals(View.VISIBLE, gego.findViewById(R.id.pagerPanel).getVisibility());
		gego.onBackPressed();
		assertEquals(View.GONE, gego.findViewById(R.id.pagerPanel).getVisibility());
		gego.onBackPressed();
		assertTrue(gego.isFinishing());

		gego = start();
		gego.findViewById(R.id.btnDone).performClick();
		assertTrue(gego.isFinishing());

		// A rotation re-creates the activity and, from the saved state, the pages it showed.
		ActivityController<Gego> rotated = Robolectric.buildActivity(Gego.class).setup();
		open(rotated.get(), 0);
		// recreate runs a save and restore; opening position 1 afterwards must still land the
		// pager on page 1.
		rotated.recreate();
		open(rotated.get(), 1);
		assertEquals(1, ((ViewPager) rotated.get().findViewById(R.id.imagePager)).getCurrentItem());
	}

	@Test
	public void shareSendsTheShownImageToTheChosenApp() throws Exception {
		// A fake app registered for the same intent ShareUri queries, so the share list holds one
		// row labelled "Mail".
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new android.content.pm.ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Compose";
		mail.nonLocalizedLabel = "Mail";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), mail);
		Gego gego = start();
		open(gego, 0);
		((ViewPager) gego.findViewById(R.id.imagePager)).setCurrentItem(1);
		gego.findViewById(R.id.share_button).performClick();
		assertEquals(View.VISIBLE, gego.findViewById(R.id.sharePanel).getVisibility());

		ListView apps = gego.findViewById(R.id.shareList);
		assertEquals("Mail", apps.getAdapter().getItem(0).toString());
		apps.performItemClick(null, 0, 0);
		Intent sent = shadowOf(gego).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
		// The stream is the file uri of the image on the current page, not of the one first
		// tapped.
		assertEquals(Uri.fromFile(older), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Banda", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("#BlackCamApp", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static void answerDelete(Gego gego, int button) throws InterruptedException {
		gego.findViewById(R.id.delete_button).performClick();
		// The delete button shows a confirmation; its latest AlertDialog is answered with the
		// given button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		Idle.forMillis(100);
	}

	/** The device's MediaStore, as far as Gego uses it: it records each row it is asked to delete. */
	public static class MediaStoreRows extends ContentProvider {
		final List<String> deleted = new ArrayList<>();

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			deleted.add(uri + " " + selection + " " + selectionArgs[0]);
			return 1;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void deleteRemovesTheFileAndClosesThePanelsWhenNoneIsLeft() throws Exception {
		MediaStoreRows rows = new MediaStoreRows();
		// Registered under MediaStore's authority, so Gego's deletes reach this provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, rows);
		Gego gego = start();
		GridView grid = gego.findViewById(R.id.gridView);
		open(gego, 0);
		// Answering no leaves the file in place.
		answerDelete(gego, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(newest.exists());

		answerDelete(gego, DialogInterface.BUTTON_POSITIVE);
		assertFalse(newest.exists());
		// The row is deleted by its _data path.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " _data=? " + newest.getPath(), rows.deleted.get(0));
		// The grid reloads asynchronously, so this waits for the count to drop.
		assertTrue(Idle.until(() -> grid.getAdapter().getCount() == 1));
		// One image is left, so the pager stays open.
		assertEquals(View.VISIBLE, gego.findViewById(R.id.pagerPanel).getVisibility());

		// The share panel is opened before the last delete to show that it closes along with the
		// pager.
		gego.findViewById(R.id.share_button).performClick();
		answerDelete(gego, DialogInterface.BUTTON_POSITIVE);
		assertFalse(older.exists());
		assertTrue(Idle.until(() -> grid.getAdapter().getCount() == 0));
		assertEquals(View.GONE, gego.findViewById(R.id.pagerPanel).getVisibility());
		assertEquals(View.GONE, gego.findViewById(R.id.sharePanel).getVisibility());
		// One observer watches the folder at a time, so each delete is received once.
		Idle.forMillis(200);
		// Counts the "Gego" log lines starting with the observer message; one per delete gives 2.
		assertEquals(2, ShadowLog.getLogsForTag("Gego").stream().filter(log -> log.msg.startsWith("FileObserver received")).count());
	}

	@Test
	public void purchaseButtonOpensTheProAppUnlessProAndFullscreenFollowsTheSetting() throws Exception {
		Gego gego = start();
		gego.findViewById(R.id.purchase_button).performClick();
		// In the free version the purchase button starts a store intent, and with no fullscreen
		// setting the window lacks FLAG_FULLSCREEN.
		assertEquals("market://details?id=com.pellevan.xnblackcampro", shadowOf(gego).getNextStartedActivity().getDataString());
		assertEquals(0, gego.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Config.isPro = true;
		// commit writes synchronously, so the new activity reads the setting at start.
		PreferenceManager.getDefaultSharedPreferences(gego).edit().putBoolean("fullscreen", true).commit();
		gego = start();
		assertEquals(View.GONE, gego.findViewById(R.id.purchase_button).getVisibility());
		assertTrue((gego.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void loadBitmapSamplesByPowersOfTwoAndGivesNullForUnreadableFiles() throws Exception {
		// older is 60 by 40. Against 30 by 40, sample 1 leaves 60 > 30 and sample 2 gives 30 by
		// 20, which fits.
		Bitmap fits = ImageTools.loadBitmap(RuntimeEnvironment.getApplication(), Uri.fromFile(older), 30, 40);
		assertEquals(30, fits.getWidth());
		// Against 29, sample 2 still gives 30 > 29, so sample 4 gives 15 by 10.
		Bitmap quarter = ImageTools.loadBitmap(RuntimeEnvironment.getApplication(), Uri.fromFile(older), 29, 40);
		assertEquals(15, quarter.getWidth());
		assertEquals(10, quarter.getHeight());
		// A missing file makes openInputStream throw FileNotFoundException, an IOException, which
		// loadBitmap turns into null.
		assertNull(ImageTools.loadBitmap(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(folder, "none_bw.png")), 30, 30));
		File text = new File(folder, "text_bw.png");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("not an image".getBytes());
		}
		// Bytes that are not an image leave outWidth at -1 after the bounds pass, so loadBitmap
		// returns null before the second decode.
		assertNull(ImageTools.loadBitmap(RuntimeEnvironment.getApplication(), Uri.fromFile(text), 30, 30));
	}
}
