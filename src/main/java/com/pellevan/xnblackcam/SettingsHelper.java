package com.pellevan.xnblackcam;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Arrays;

/**
 * The app's settings, kept in the default SharedPreferences that the settings screen writes.
 * Arrays are stored entry by entry, exactly as given, under name_size and name_0, name_1, ...
 */
public class SettingsHelper {

	public static boolean isFullscreen(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("fullscreen", false);
	}

	public static String getOutputFolder(Context context) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				Config.OUTPUT_FOLDER).getPath();
	}

	public static void saveArray(String[] array, String name, SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(name + "_size", array.length);
		for (int i = 0; i < array.length; i++) {
			editor.putString(name + "_" + i, array[i]);
		}
		editor.commit();
	}

	private static String[] loadArray(String name, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String[] array = new String[prefs.getInt(name + "_size", 0)];
		for (int i = 0; i < array.length; i++) {
			array[i] = prefs.getString(name + "_" + i, null);
		}
		return array;
	}

	/**
	 * The saved effect order; with none saved, every effect of SwAx.LOOKUP_NAME but entry 0, in
	 * table order.
	 */
	public static String[] loadFilterNames(Context context) {
		String[] names = loadArray("filters", context);
		if (names.length == 0) {
			return Arrays.copyOfRange(SwAx.LOOKUP_NAME, 1, SwAx.LOOKUP_NAME.length);
		}
		return names;
	}

	/**
	 * One state for each name: the saved "true" or "false", and "true" where none was saved.
	 */
	public static String[] loadFilterStates(String[] names, Context context) {
		String[] saved = loadArray("states", context);
		String[] states = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			states[i] = i < saved.length ? saved[i] : "true";
		}
		return states;
	}
}
