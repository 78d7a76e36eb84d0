/*
 * Builds the list of camera filters shown in a thumbnail strip and draws each filter's thumbnail
 * as a round, labelled bitmap. init reads the saved filter names and on/off states and matches
 * each name against LOOKUP_NAME. Each match picks a lookup resource, a thumbnail resource and a
 * table index, and the result goes into the static mFilterList. The static accessors (label,
 * lookup, index, count, isPro) read that list, so a SwAx must be constructed before any of them is
 * called. getView asks processThumbnail for each row and marks the row equal to mCurrentIndex as
 * selected.
 */
package com.pellevan.xnblackcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class SwAx extends BaseAdapter {

	private Context mContext;
	/**
	 * -1 matches no position, since positions start at 0, so no thumbnail is drawn as selected
	 * until setCurrentIndex is called.
	 */
	private int mCurrentIndex = -1;
	
	/**
	 * THUMBNAIL_ID, LOOKUP_ID and LOOKUP_NAME each have 31 entries and are read with the same
	 * index j in init, so entry j of each describes the same filter.
	 */
	public static final int[] THUMBNAIL_ID = {R.drawable.thumb, R.drawable.thumb_classic, R.drawable.thumb_vintage, R.drawable.thumb_vintage_deep,
			R.drawable.thumb_noir, R.drawable.thumb_flare, R.drawable.thumb_gleam, R.drawable.thumb_hard_boiled, R.drawable.thumb_low_contrast,
			R.drawable.thumb_mid_contrast, R.drawable.thumb_high_contrast, R.drawable.thumb_light, R.drawable.thumb_shadow, R.drawable.thumb_red,
			R.drawable.thumb_orange, R.drawable.thumb_yellow, R.drawable.thumb_green, R.drawable.thumb_blue, R.drawable.thumb_gotham,
			R.drawable.thumb_inkwell, R.drawable.thumb_xnexpress_4,  R.drawable.thumb_link, R.drawable.thumb_infrared,
			0, 0, 0, 0, 0, 0, 0, 0}; 
	
	public static final int[] LOOKUP_ID = {0, R.drawable.lookup_classic, R.drawable.lookup_vintage, R.drawable.lookup_vintage_deep,
			R.drawable.lookup_noir, R.drawable.lookup_flare, R.drawable.lookup_gleam, R.drawable.lookup_hard_boiled, R.drawable.lookup_low_contrast,
			R.drawable.lookup_mid_contrast, R.drawable.lookup_high_contrast, R.drawable.lookup_light, R.drawable.lookup_shadow, R.drawable.lookup_red,
			R.drawable.lookup_orange, R.drawable.lookup_yellow, R.drawable.lookup_green, R.drawable.lookup_blue, R.drawable.lookup_gotham, R.drawable.lookup_inkwell,
			R.drawable.lookup_xnexpress_4, R.drawable.lookup_link, R.drawable.lookup_infrared,
			0, 0, 0, 0, 0, 0, 0, 0}; 
	public static final String[] LOOKUP_SHORT_NAME = {"", "Classic", "Vintage", "Vintage deep",
			"Noir", "Flare", "Gleam", "Hard boiled", "Low contrast",
			"Mid contrast", "High contrast", "Selenium", "Platinum", "Intense",
		    "Light", "Shadow", "Soft", "Red", "Orange", "Yellow", "Green", "Blue",
		    "Gotham", "Inkwell", "Fade 1", "Fade 2", "Cold", "Standard", "Express", "Link", "Infrared"};
	public static final String[] LOOKUP_NAME = {" ", "  ", "   ", "    ", "     ", "      ", "       ", "        ", "         ",
		    "          ", "           ", "             ", "              ", "               ", "                ",
		    "                 ", "                  ", "                   ", "                    ",
		    "                     ", "                      ", "                       ",
		    "                         ", "                          ", "                           ",
		    "                            ", "                             ", "                              ",
		    "                               ", "                                ",
		    "                                 "};
	
	/**
	 * One entry of the strip: display name, lookup and thumbnail resource ids, its position j in
	 * the static tables, and whether it is flagged as a paid filter.
	 */
	class Filter {
		String name;
		int lookup;
		int thumbnail;
		int index;
		boolean isPro;
		Filter(String _name, int _lookupid, int _thumbid, int _index) {
			name = _name;
			lookup = _lookupid;
			thumbnail = _thumbid;
			index = _index;
			isPro = false;
		}
	}
	
	/**
	 * Static, so every SwAx and every static accessor share one list, and each call to init
	 * replaces it for all of them.
	 */
	static ArrayList<Filter> mFilterList;
	private Typeface mTypeFace;
	
	public SwAx(Context c) {
		mContext = c;
		mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Bold.ttf");
        
		init(mContext);
	}
	
	public void init(Context c) {
        String[] names = SettingsHelper.loadFilterNames(c);
        // init reads states[i] for each names[i], so states must be at least as long as names.
        String[] states = SettingsHelper.loadFilterStates(names, c);
        mFilterList = new ArrayList<Filter>();
        // Entry 0 is added before the saved settings are read, so list position 0 is always the
        // table's first filter, whose lookup id is 0.
        mFilterList.add(new Filter(LOOKUP_NAME[0], LOOKUP_ID[0], THUMBNAIL_ID[0], 0));
        for(int i = 0; i < names.length; i++) {
        	Filter f;
        	// The name is compared with the whole table, ignoring case. A saved name with no match
        	// is skipped, and the break keeps only the first match.
        	for(int j = 0; j < LOOKUP_NAME.length; j++) {
        		if (LOOKUP_NAME[j].equalsIgnoreCase(names[i])) {
        			// Filters whose state is not "true" (ignoring case) are left out, so list
        			// positions differ from table indices. If the saved names enable table entries
        			// 4 and then 7, the list holds table indices 0, 4 and 7, and index(2) returns
        			// 7.
        			if (states[i].equalsIgnoreCase("true")) {
        				f = new Filter(LOOKUP_NAME[j], LOOKUP_ID[j], THUMBNAIL_ID[j], j);
        				// set Pro for free version
        				if (j == 3 || j == 5 || j == 6 || j == 7 || j == 12)
        					f.isPro = true;
        				mFilterList.add(f);
        			}
        			break;
        		}
        	}
        }
	}
	
	/**
	 * Once Config.isPro is set, this returns false for every position, so flagged filters no
	 * longer show as locked. A position at or past the list size also gives false instead of
	 * throwing.
	 */
	public static boolean isPro(int pos) {
		if(Config.isPro)
			return false;
		if(pos < mFilterList.size())
			return mFilterList.get(pos).isPro;
		return false;
	}
	/**
	 * These accessors do not check bounds and throw for a position outside the list. They also
	 * need init to have run, or mFilterList is null.
	 */
	public static String label(int index) {
		return mFilterList.get(index).name;
	}
	public static int lookup(int index) {
		return mFilterList.get(index).lookup;
	}
	public static int index(int _index) {
		return mFilterList.get(_index).index;
	}
	public static int count() {
		return mFilterList.size();
	}
	
	public int getCount() {
		return mFilterList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	int currentIndex() {
		return mCurrentIndex;
	}
	
	/**
	 * Only a real change notifies the adapter, so repeated calls with the same index do not redraw
	 * every thumbnail.
	 */
	void setCurrentIndex(int index) {
		if(index != mCurrentIndex) {
			mCurrentIndex = index;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * The thumbnail is padded by 8 pixels on each side and masked to a grey circle, then overlaid
	 * with the paid badge at the top right, the selected marker at the bottom centre and the
	 * upper-case name in the middle. For a 100x100 thumbnail the result is 116x116, the circle has
	 * radius 50 around (58,58), and the text size is 100/9 = 11. Any exception or out-of-memory
	 * error returns the icon as decoded, which is null if decoding failed.
	 */
	public Bitmap processThumbnail(int index, boolean selected) {
		Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
				mFilterList.get(index).thumbnail);
		try {
			int w = 16, h = 16;
			Bitmap b = Bitmap.createBitmap(icon.getWidth() + w, icon.getHeight() + h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			Paint paint = new Paint();
			Rect srect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
			Rect drect = new Rect(w/2, h/2, icon.getWidth()+w/2, icon.getHeight()+h/2);
			paint.setAntiAlias(true);
			c.drawARGB(0, 0, 0, 0);
			paint.setColor(0xFF424242);
			c.drawCircle(b.getWidth()/2, b.getHeight()/2, icon.getWidth()/2, paint);
			// SRC_IN keeps thumbnail pixels only where the circle was drawn, so the corners stay
			// transparent. The mode is reset to SRC_OVER right after so that badges and text draw
			// normally.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			c.drawBitmap(icon, srect, drect, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			// A failure to decode or draw a badge is swallowed, so the thumbnail still gets its
			// name.
			if(isPro(index) && icon != null)
				try {
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					Bitmap p = BitmapFactory.decodeResource(mContext.getResources(),
							R.drawable.thumb_pro);
					Rect irect = new Rect(b.getWidth() - p.getWidth(), 0, 
						b.getWidth(), p.getHeight());
					c.drawBitmap(p, null, irect, paint);
				} catch(Exception e) {
				}
			if(selected)
				try {
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					Bitmap p = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.thumb_selected);
					Rect irect = new Rect(b.getWidth()/2 - p.getWidth()/2, b.getHeight() - p.getHeight(),
						b.getWidth()/2 + p.getWidth()/2, b.getHeight());
					c.drawBitmap(p, null, irect, paint);
				} catch(Exception e) {
				}
			// draw name
			paint.setTypeface(mTypeFace);
		    paint.setColor(Color.WHITE);
		    paint.setTextSize(icon.getWidth() / 9);
		    Rect bounds = new Rect();
		    // bounds centre the text horizontally and put the baseline half the text height below
		    // the middle.
		    String str = label(index).toUpperCase();
		    paint.getTextBounds(str, 0, str.length(), bounds );
	        c.drawText( str,
	                (b.getWidth() - bounds.width()) / 2, 
	                b.getHeight()/2 + bounds.height() / 2, paint);
	        // The source icon is recycled and replaced by the composed bitmap only after every
	        // step above has succeeded.
	        icon.recycle();
	        icon = b;
		 } catch (Exception e) {
		     // error, don't process
		 } catch (OutOfMemoryError oome) {
		 }
		return icon;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View layout;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (convertView == null) {
			layout = inflater.inflate(R.layout.thumbnail_item, parent, false);
		} else {
			layout = convertView;
		}

		try {
			ImageView image = (ImageView) layout.findViewById(R.id.thumb);
			// If building the image throws, the row keeps whatever bitmap its reused view showed
			// before.
			image.setImageBitmap(processThumbnail(position, position == mCurrentIndex));
		} catch (Exception e) {
		}

		return layout;
	}
}
