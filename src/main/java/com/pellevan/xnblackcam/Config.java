/*
 * Holds build-wide constants (promo flags, target store, output folder name) and builds store URIs
 * from the running activity's package name.
 */
package com.pellevan.xnblackcam;

import android.app.Activity;
import android.net.Uri;

public class Config {
	public static final boolean hasPromo = true;
	public static final boolean otherPromo = true;
	public static final String promoCode = "PROMO_CODE";

	public static final int STORE_GPLAY = 0;
	public static final int STORE_AMAZON = 1;
	public static final int STORE_SAMSUNG = 2;
	/**
	 * Selects the Google Play store among the three STORE_ constants.
	 */
	public static final int Store = STORE_GPLAY;
	/**
	 * Not final, so the pro state can change at run time; Gego reads it to hide the purchase
	 * button or try to show ads.
	 */
	public static boolean isPro = false;

	public static final String OUTPUT_FOLDER = "Banda";
	public static final String APP_SUPPORT = "Banda Support";

	public static Uri marketUrlLink(Activity act) {
		return Uri.parse("https://market.android.com/details?id="
				+ act.getPackageName());
	}

	public static Uri marketLink(Activity act) {
		return Uri.parse("market://details?id=" + act.getPackageName());
	}

	public static Uri marketLinkForPro(Activity act) {
		// Appends "pro" to the current package name, e.g. com.pellevan.xnblackcam becomes
		// com.pellevan.xnblackcampro.
		return Uri.parse("market://details?id=" + act.getPackageName() + "pro");
	}
}
