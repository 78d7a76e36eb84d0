/*
 * Ad helpers whose banner factory returns null and whose interstitial call does nothing.
 */
package com.pellevan.xnblackcam;

import android.content.Context;
import android.view.View;

public class MyAdView {

	public static View createAdBanner(Context ctx, String unitId) {
		return null;
	}
	
	public static void createAdInterstitial(Context ctx, String unitId) {
	}
}
