/*
 * Shows an occasional promotion dialog. start stores the first call's time in its own preferences
 * file. Once two days have passed since the stored time, it fetches a seven-line text over HTTP.
 * If the response's first line differs from the one stored last, showDialog is posted to the main
 * thread and the new line is stored. showDialog does nothing when either listed package is
 * installed; otherwise it fills a layout from the lines and sends analytics events on show,
 * download and close.
 */
package com.pellevan.xnblackcam;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.squareup.picasso.Picasso;

public class TheAd {
	 
    private static final String PREF_DATE_SHOWN = "date_shown";
    private static final int DAYS_UNTIL_PROMPT = 2;    
    private static final int DATE_IDX = 0;
    private static final int NAME_IDX = 1;
    private static final int PACKAGE1_IDX = 2;
    private static final int PACKAGE2_IDX = 3;
    private static final int LINK_IDX = 4;    
    private static final int IMAGE_IDX = 5;    
    private static final int TEXT_IDX = 6;
     
    public static void start(final Activity activity)
	{
    	final SharedPreferences prefs = activity.getSharedPreferences( activity.getPackageName() + ".TheAd", Context.MODE_PRIVATE);
 		SharedPreferences.Editor editor = prefs.edit();
        long date_shown = prefs.getLong(PREF_DATE_SHOWN, 0);
        // The first call only stores the time, so nothing is fetched until at least two days after
        // it.
        if(date_shown == 0)
        {
            editor.putLong(PREF_DATE_SHOWN, System.currentTimeMillis());
            editor.commit();
        }
        else
        {
            // INTERVAL_DAY is 86,400,000 ms, so the wait is 172,800,000 ms.
            final long millisecondsToWait = AlarmManager.INTERVAL_DAY * DAYS_UNTIL_PROMPT;
            if(System.currentTimeMillis() >= (date_shown + millisecondsToWait))
            {
                AsyncHttpGet get = new AsyncHttpGet("http://www.appmaker.example/ads/app.txt");
				AsyncHttpClient.getDefaultInstance().executeString(get, new AsyncHttpClient.StringCallback() {
					@Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }
                        // A response that does not split into exactly seven CRLF-separated lines
                        // is ignored. An LF-only file gives one element and is dropped, while a
                        // trailing CRLF still gives seven because split discards trailing empty
                        // strings.
                        final String[] str = result.split("\r\n");
                        if(str.length != 7)
				        	return;
                        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + ".TheAd", Context.MODE_PRIVATE);
                		String last_date = prefs.getString("last_date", "");
                		// Because the first line is stored, the same response is shown at most
                		// once. It is stored even when showDialog later returns early because a
                		// package is installed or the activity is finishing.
                		if(!last_date.equals(str[DATE_IDX])) {
							// The dialog is posted to the main looper because views must be
							// created on the UI thread.
							new Handler(Looper.getMainLooper()).post(new Runnable(){
								@Override
								public void run() {
									showDialog(activity, str);
								}
							});
                			SharedPreferences.Editor editor = prefs.edit();
                			editor.putString("last_date", str[DATE_IDX]);
                			editor.commit();
                		}
                    }
				});
                // The time is reset as soon as the request is sent, whether or not it succeeds, so
                // the next attempt waits another two days.
                date_shown = System.currentTimeMillis();
                editor.putLong(PREF_DATE_SHOWN, date_shown);
                editor.commit();
            }
        }
	}
	private static boolean isAppInstalled(Context context, String packageName) {
	    PackageManager pm = context.getPackageManager();
	    boolean installed = false;
	    try {
	       // The package counts as installed when it is found; NameNotFoundException means it is
	       // absent.
	       pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	       installed =true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    return installed;
	}
	
	private static void showDialog(final Activity activity, final String []strings) {
        if(isAppInstalled(activity, strings[PACKAGE1_IDX]) ||
        	isAppInstalled(activity, strings[PACKAGE2_IDX]))
        	return;
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(strings[NAME_IDX]);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(
                        R.layout.dialog_appad, null);
		TextView textView = (TextView)layout.findViewById(R.id.appad_text);
		textView.setText(strings[TEXT_IDX]);
		TextView titleView = (TextView)layout.findViewById(R.id.appad_title);
		titleView.setText(strings[NAME_IDX]);
		ImageView imageView = (ImageView)layout.findViewById(R.id.appad_image);
		Picasso.with(activity).load(strings[IMAGE_IDX]).into(imageView);
			
        Button downloadButton = (Button) layout.findViewById(R.id.appad_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				Analytics.sendEvent(activity, "UX", "app_ad_click");
				activity.startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse(strings[LINK_IDX])));
				dialog.dismiss();
            }
        });

        Button closeButton = (Button) layout.findViewById(R.id.appad_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				Analytics.sendEvent(activity, "UX", "app_ad_cancel");
				dialog.dismiss();
			}
        });

        dialog.setContentView(layout);        
        // Nothing is shown while the activity is finishing, and errors from show are swallowed.
        // The show event is sent only after show returns.
        if(!activity.isFinishing()) {
            try {
                dialog.show();
				Analytics.sendEvent(activity, "UX", "app_ad_show");
            } catch(Exception e) {
            }
        }
	}
}
