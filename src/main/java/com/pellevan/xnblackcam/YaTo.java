/*
 * Grants pro features when a partner app is present. isUnlockable looks for any of four fixed
 * package names among installed packages and, failing that, for any activity that handles a custom
 * check URI. The second method calls it only while Config.isPro is false. On success it sets the
 * flag, saves "inapp" as true in the default preferences and shows a confirmation dialog.
 */
package com.pellevan.xnblackcam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.util.List;

public class YaTo {
	
	public static boolean isUnlockable(@NonNull Context context) {
		try {
			// Package names are compared ignoring case, and any exception makes the result false.
			List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
		    for(PackageInfo pi : installedPackages) {
		        if(pi.packageName.equalsIgnoreCase("com.appturbo.appturboCA2015")||pi.packageName.equalsIgnoreCase("com.appturbo.appoftheday2015")||pi.packageName.equalsIgnoreCase("com.appturbo.appofthenight")||pi.packageName.equalsIgnoreCase("com.appturbo.gameoftheday")){
			        return true;
		        }                     
		    }
			Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.setData(Uri.parse("appturbo://check"));
		    // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
		    // as a normal start of this intent would.
		    List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 
		    PackageManager.MATCH_DEFAULT_ONLY);
		    if (list.size() > 0)
		    {
				return true;
		    }
		} catch (Exception e) {
		}
		return false;
	}
	public static boolean checkAppturbo(Context c) {
		// The check runs only while the flag is unset, so once it unlocks, later calls skip it and
		// return false. The method returns true only on the call that unlocks.
		if(!Config.isPro) {
			Config.isPro = YaTo.isUnlockable(c);
			if(Config.isPro) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		        SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("inapp", true);
				editor.commit();
				AlertDialog.Builder builder = new AlertDialog.Builder(c);
				builder.setMessage("Congrats! Pro features offered, thanks to App of the Day")
				       .setTitle("Promocode activated")
				       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.cancel();
				           }
				       });
				AlertDialog dialog= builder.create();
				dialog.show();
				return true;
			}
		}
		return false;
	}
}
