package com.pellevan.xnblackcam;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the effect list (GhXz) and the fullscreen check box.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
