package com.pellevan.xnblackcam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The share panel's list: the apps that take an image; a tap sends the current uri to that app.
 */
public class ShareUri {
	private final Activity mActivity;
	private final List<ResolveInfo> mApps;
	private String mSubject;
	private String mText;
	private Uri mUri;

	public ShareUri(Activity activity) {
		mActivity = activity;
		PackageManager pm = activity.getPackageManager();
		// Queried once, in the constructor; an app installed later shows only in a new ShareUri.
		mApps = pm.queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("image/*"), 0);
		List<CharSequence> labels = new ArrayList<CharSequence>();
		for (ResolveInfo app : mApps) {
			labels.add(app.loadLabel(pm));
		}
		ListView list = (ListView) activity.findViewById(R.id.shareList);
		// labels were built in mApps order, which keeps each row's position equal to its index in
		// mApps.
		list.setAdapter(new ArrayAdapter<CharSequence>(activity, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActivityInfo app = mApps.get(position).activityInfo;
				// setClassName sends the intent straight to the chosen activity instead of through
				// a chooser; the type is set again so it matches the query that found the app.
				mActivity.startActivity(new Intent(Intent.ACTION_SEND).setType("image/*")
						.setClassName(app.packageName, app.name)
						.putExtra(Intent.EXTRA_STREAM, mUri)
						.putExtra(Intent.EXTRA_SUBJECT, mSubject)
						.putExtra(Intent.EXTRA_TEXT, mText));
			}
		});
	}

	public void setText(String subject, String text) {
		mSubject = subject;
		mText = text;
	}

	public void setUri(Uri uri) {
		mUri = uri;
	}
}
