/*
 * A grid of fixed promotional thumbnails for other apps. Its adapter shows the THUMBNAIL_ID
 * entries in order. A tap builds a market details intent for the package at the same position in
 * PACKAGE_ID and hands the package name and intent to the registered listener. With no listener, a
 * tap does nothing.
 */
package com.pellevan.xnblackcam;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class adlist extends GridView {
	    
    /**
     * Receives the package name and the ready market intent; starting the intent is left to the
     * implementer.
     */
    public static interface OnActionClickListener {
        void onStartIntent(String name, Intent i);
    }

    public class AdThumbnailAdapter extends BaseAdapter {
    	
    	private Context mContext;
    	
    	public AdThumbnailAdapter(Context c) {
    		mContext = c;
    	}
    	
    	public int getCount() {
    		// The count comes from THUMBNAIL_ID, so PACKAGE_ID must have at least as many entries
    		// for taps to index it safely.
    		return THUMBNAIL_ID.length;
    	}

    	public Object getItem(int position) {
    		return null;
    	}

    	public long getItemId(int position) {
    		return position;
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
    		View layout;
    		LayoutInflater inflater = LayoutInflater.from(mContext);
    		if (convertView == null) {
    			layout = inflater.inflate(R.layout.ad_layout_item, parent, false);
    		} else {
    			layout = convertView;
    		}

    		try {
    			ImageView image = (ImageView) layout.findViewById(R.id.thumb);
    			image.setImageResource(THUMBNAIL_ID[position]);
    		} catch (Exception e) {
    		}

    		return layout;
    	}
    }

	/**
	 * Both arrays have six entries and are matched by position: tapping thumbnail i targets
	 * package i.
	 */
	private final int[] THUMBNAIL_ID = {R.drawable.ad_thumb_1,
											R.drawable.ad_thumb_2,
										    R.drawable.ad_xnretro, 
										    R.drawable.ad_thumb_4,
										    R.drawable.ad_thumb_5,
										    R.drawable.ad_thumb_6}; 

	private final String[] PACKAGE_ID = {"com.pellevan.XnGif",
										 "com.pellevan.XnInstant",
										 "com.pellevan.XnRetro",
										 "com.pellevan.XnSketch",
										 "com.pellevan.XnBooth",
										 "com.pellevan.XnExpress"}; 
    
    private OnActionClickListener mOnActionClickListener;
	
    public adlist(Context c) {
    	super(c);
    	init();
    }

    public adlist(Context con, AttributeSet attrs) {
    	super(con, attrs);
    	init();
    }
    
    public void init() {

        setAdapter(new AdThumbnailAdapter(getContext()));

        setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
		        // The market scheme resolves only where a store app handles it, which is why the
		        // intent is passed to the listener instead of being started here.
		        Uri uri = Uri.parse("market://details?id=" + PACKAGE_ID[position]);
		        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(uri);
				if(null != mOnActionClickListener) {
					mOnActionClickListener.onStartIntent(PACKAGE_ID[position], goToMarket);
				}
			}
        });
        
        setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, 
                    int position, long i) {
            }
  
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
		
	}

    /**
     * Passing null turns off tap handling, since the click listener checks for null.
     */
    public void setOnActionClickListener(OnActionClickListener listener) {
    	mOnActionClickListener = listener;
    }
}
