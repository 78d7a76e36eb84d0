/*
 * Album screen that shows the images of the configured output folder as a grid, newest first, with
 * a full-screen pager, a share panel and a delete action. changeDirectory lists the folder into
 * mFilenames, which the grid adapter, the pager adapter and updateUri all index into. A
 * FileObserver posts refreshDirectory to the UI thread whenever files are created, deleted or
 * moved, so the list and both adapters follow the folder. Tapping a cell builds a fresh pager at
 * that position, and updateUri keeps mUri and the share helper on the shown image; Back closes the
 * share panel, then the pager, then the screen.
 */
package com.pellevan.xnblackcam;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Gego extends FragmentActivity {
	private static final String TAG = "Gego";
	private ImageAdapter mImageAdapter;
	/**
	 * Share helper; updateUri hands it each newly shown image.
	 */
	private ShareUri mShare;
	/**
	 * Image currently shown in the pager, or null when the pager position is out of range; the
	 * delete button acts on it.
	 */
	private Uri mUri;
	/**
	 * Folder last listed successfully; refreshDirectory lists it again.
	 */
	private File mSelectedDir;
	/**
	 * Full paths of the listed images, newest first; every adapter position and pager position is
	 * an index into this list.
	 */
	private ArrayList<String> mFilenames = new ArrayList<String>();
	private FileObserver mFileObserver;
	/**
	 * Set while paused so observer events that still arrive do not rebuild the list.
	 */
	private boolean mDontRefresh = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (SettingsHelper.isFullscreen(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.album);

		initUI();
		initAds();
		
		// initUI must run first: it creates mImageAdapter, which changeDirectory notifies.
		changeDirectory(new File(SettingsHelper.getOutputFolder(this)));
		
		mShare = new ShareUri(this);
		mShare.setText("Banda", "#BlackCamApp");
		Analytics.setScreenName(this, "Gego");
		// The pager starts hidden; a grid tap slides it in.
		findViewById(R.id.pagerPanel).setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Observing stops while paused and the same observer restarts in onResume.
		mDontRefresh = true;
		if (mFileObserver != null) mFileObserver.stopWatching();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mDontRefresh = false;
		if (mFileObserver != null) mFileObserver.startWatching();
	}
	
	@Override
	public void onBackPressed() {
		if (findViewById(R.id.sharePanel).getVisibility() == View.VISIBLE) {
			closeSharePanel();
		} else if (findViewById(R.id.pagerPanel).getVisibility() == View.VISIBLE) {
			closePagerPanel();
		} else {
			super.onBackPressed();
		}
	}
	
	private void closeSharePanel() {
		Animation anim = AnimationUtils.loadAnimation(Gego.this, R.anim.share_scroll_out);
		findViewById(R.id.sharePanel).setVisibility(View.GONE);
		findViewById(R.id.sharePanel).startAnimation(anim);			
		anim = AnimationUtils.loadAnimation(Gego.this, R.anim.share_fade_out);
		findViewById(R.id.sharePanelBack).setVisibility(View.GONE);
		findViewById(R.id.sharePanelBack).startAnimation(anim);	
	}
	
	private void closePagerPanel() {
		Animation anim = AnimationUtils.loadAnimation(Gego.this, R.anim.pager_scroll_out);
		findViewById(R.id.pagerPanel).setVisibility(View.GONE);
		findViewById(R.id.pagerPanel).startAnimation(anim);
		
		// Empties the pager adapter so its pages are removed while the panel is closed.
		cleanPager();
	}
	
	private void initUI() {
		// Swallow clicks so they don't reach the grid underneath
		findViewById(R.id.pagerPanel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on a position the list no longer holds is ignored.
				if (position < mFilenames.size()) {
					// A new pager adapter is built on every tap, so the pager always reads the
					// current list.
					initPager(position);
					
					Animation anim = AnimationUtils.loadAnimation(Gego.this, R.anim.pager_scroll_in);
					findViewById(R.id.pagerPanel).setVisibility(View.VISIBLE);
					findViewById(R.id.pagerPanel).startAnimation(anim);
				}
			}
		});
		mImageAdapter = new ImageAdapter();
		gridView.setAdapter(mImageAdapter);
		
		findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.purchase_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the store page of the package name plus "pro".
				Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Config.marketLinkForPro(Gego.this));
				startActivity(marketIntent);
			}
        });
		findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Animation anim = AnimationUtils.loadAnimation(Gego.this, R.anim.share_scroll);
				findViewById(R.id.sharePanel).setVisibility(View.VISIBLE);
				findViewById(R.id.sharePanel).startAnimation(anim);			
				anim = AnimationUtils.loadAnimation(Gego.this, R.anim.share_fade_in);
				findViewById(R.id.sharePanelBack).setVisibility(View.VISIBLE);
				findViewById(R.id.sharePanelBack).startAnimation(anim);			
			}
		});
		findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Captured at tap time, so the file deleted is the one shown when the dialog
				// opened even if mUri changes meanwhile.
				final Uri uri = mUri;
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				        	File file = new File(uri.getPath());
				        	// The MediaStore row whose _data column equals the file path is
				        	// removed only after the file itself was deleted.
				        	if (file.delete()) {
				        		getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] { uri.getPath() });
				        	}
	        				// Re-points mUri at whatever page is current after the delete; the
	        				// observer's DELETE event also triggers a full refresh.
	        				updateUri(((ViewPager)findViewById(R.id.imagePager)).getCurrentItem());
				            break;
				        case DialogInterface.BUTTON_NEGATIVE:
				            break;
				        }
				    }
				};
				new AlertDialog.Builder(Gego.this)
						.setMessage("Are you sure you want to delete this file")
						.setPositiveButton("Delete", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();
			}					
		});
	}
	
	private void loadImage(Uri uri, ImageView image) {
		// Both limits use the longer screen side, e.g. a 1080x1920 display gives 1920 for width
		// and height, so the bitmap fits either orientation.
		int maxWidth = Math.max(getBaseContext().getResources().getDisplayMetrics().widthPixels, getBaseContext().getResources().getDisplayMetrics().heightPixels);
		int maxHeight = Math.max(getBaseContext().getResources().getDisplayMetrics().widthPixels, getBaseContext().getResources().getDisplayMetrics().heightPixels);
		Bitmap bmp = ImageTools.loadBitmap(this, uri, maxWidth, maxHeight);
		// On a failed load the view keeps whatever it showed before.
		if (bmp != null) image.setImageBitmap(bmp);
	}
	
	private void initAds() {
		// Pro hides the purchase button; otherwise a banner is tried only on screens taller than
		// 320 px, above API 8 and with Play services available.
		if (Config.isPro) {
			if (findViewById(R.id.purchase_button) != null) findViewById(R.id.purchase_button).setVisibility(View.GONE);
		} else if (!Config.isPro && getResources().getDisplayMetrics().heightPixels > 320){
			if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
					&& (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)){
				View adBanner = MyAdView.createAdBanner(this, "ca-app-pub-0000000000000000/0000000000");
				// The banner is added only when the factory returns a view.
				if (adBanner != null) {
					LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.addView(adBanner, params);
				}
			}
		}
	}
    
    /**
     * Lists the folder, keeps non-directory files whose name contains "_bw", sorts newest first
     * and reinstalls the observer; a null, non-directory or unreadable folder only logs and leaves
     * the list, selection and observer unchanged.
     */
    private void changeDirectory(File dir) {
    	if (dir == null) {
    		debug("Could not change folder: dir was null");
    	} else if (!dir.isDirectory()) {
    		debug("Could not change folder: dir is no directory");
    	} else {
	        final File[] files = dir.listFiles();
	        if (files != null) {
	        	// Newest files first
	        	Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File object1, File object2) {
						// Descending by modification time; the long difference is mapped to -1, 0
						// or 1 because casting it to int would overflow for gaps beyond about 24.8
						// days in milliseconds.
						long diff = object2.lastModified() - object1.lastModified();
						if(diff < 0)
							return -1;
						else if(diff == 0)
							return 0;
						else
							return 1;
					}
				});
		        
	    		// Cleared only after a successful listing, so a failed listing keeps the old
	    		// images.
	    		mFilenames.clear();
		        for (int i = 0; i < files.length; i++) {
		        	if (!files[i].isDirectory() && files[i].getName().contains("_bw")) {
			    		String filepath = dir.getPath() + File.separator + files[i].getName();
			        	mFilenames.add(filepath);
		        	}
		        }
		        
		        mSelectedDir = dir;
				mImageAdapter.notifyDataSetChanged();

				// Watches for files created, deleted or moved in or out; each event leads back
				// here through refreshDirectory. The previous observer stops first, so only one
				// watches at a time.
				if (mFileObserver != null) mFileObserver.stopWatching();
				mFileObserver = createFileObserver(dir.getAbsolutePath());
				mFileObserver.startWatching();
			     
	    		debug("Changed directory to %s", dir.getAbsolutePath());
	        } else {
	    		debug("Could not change folder: contents of dir were null");
	        }
    	}
    }
    
    private void refreshDirectory() {
    	// Skipped while paused or before any folder was listed.
    	if (mSelectedDir != null && !mDontRefresh) {
    		changeDirectory(mSelectedDir);
        	ViewPager pagerView = (ViewPager) findViewById(R.id.imagePager);
        	// The pager adapter returns POSITION_NONE for every page, so this rebuilds all pages
        	// against the new list.
        	if (pagerView.getAdapter() != null) pagerView.getAdapter().notifyDataSetChanged();
        	// The list under the pager changed: re-point mUri at the image now shown.
        	updateUri(pagerView.getCurrentItem());
        	// When the last image is gone, both panels close.
        	if (mFilenames.size() == 0) {
        		closeSharePanel();
        		closePagerPanel();
        	}
    	}
    }
    
    private FileObserver createFileObserver(String path) {
    	// Only creation, deletion and moves are watched; rewriting an existing file does not
    	// trigger a refresh.
    	return new FileObserver(path, FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE) {
			     
			    @Override
			    public void onEvent(int event, String path) {
			        debug("FileObserver received event %d", event);
			        // FileObserver calls onEvent on its own background thread, so the refresh is
			        // posted to the UI thread, where views may be touched.
			        runOnUiThread(new Runnable() {
						@Override
						public void run() {
					    	refreshDirectory();
						}
				     });
			    }
		};
    }

	/**
	 * Grid adapter over mFilenames; getItem returns null, so callers work with positions only.
	 */
	public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFilenames.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// Each cell is as tall as a third of the grid's width, e.g. 1080 px wide gives 360 px
			// tall cells.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));

			// Thumbnails are decoded to a square a third of the screen width and center-cropped,
			// while the progress bar hides on success and on error alike.
			final int size = getBaseContext().getResources().getDisplayMetrics().widthPixels / 3;
			
			Picasso
				.with(Gego.this)
				.load("file://" + mFilenames.get(position))
				.placeholder(R.drawable.ic_stub)
				.error(R.drawable.ic_error)
				.resize(size, size)
				.centerCrop()
				.into(holder.imageView, new com.squareup.picasso.Callback() {

					@Override
					public void onSuccess() {
						holder.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onError() {
						holder.progressBar.setVisibility(View.GONE);
					}
				});
			return view;
		}
	}
	
	private void initPager(int position) {
		ViewPager pager = (ViewPager) findViewById(R.id.imagePager);
		ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Sets mUri directly instead of relying on the page listener, which is attached only
		// afterwards.
		updateUri(position);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				updateUri(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		pager.setCurrentItem(position);
	}
	
	// Points the current uri (used for sharing and deleting) at the given file
	private void updateUri(int position) {
		// An out-of-range position, e.g. 0 on an empty list, clears mUri but leaves the share
		// helper on its last uri.
		if (position >= 0 && position < mFilenames.size()) {
			mUri = Uri.fromFile(new File(mFilenames.get(position)));
			mShare.setUri(mUri);
		} else {
			mUri = null;
		}
	}
	
	private void cleanPager() {
    	ViewPager pagerView = (ViewPager) findViewById(R.id.imagePager);
    	if (pagerView.getAdapter() != null) {
    		((ImagePagerAdapter)pagerView.getAdapter()).clear();
    		pagerView.getAdapter().notifyDataSetChanged();
    	}
	}
	
	public class ImagePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Once set, this adapter reports no pages for good; nothing resets it.
		 */
		private boolean mIsCleared = false;
		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public void clear() {
			mIsCleared = true;
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			return new ImagePageFragment(Uri.fromFile(new File(mFilenames.get(position))));
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE for every page makes each notifyDataSetChanged recreate all pages, so
			// deleted or shifted files leave no stale page.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mIsCleared ? 0 : mFilenames.size();
		}
	}
	
	/**
	 * Shows one full image. The uri comes through the constructor and is kept in the arguments,
	 * so a page that the system re-creates through the empty constructor gets it back. The
	 * ValidFragment lint check is suppressed for the constructor.
	 */
	@SuppressLint("ValidFragment")
	public static class ImagePageFragment extends Fragment {
		private Uri mUri;
		public ImagePageFragment() {
			super();
		}

		public ImagePageFragment(Uri uri) {
			super();
			mUri = uri;
			Bundle args = new Bundle();
			args.putParcelable("uri", uri);
			setArguments(args);
		}
		
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	ViewGroup rootView =  (ViewGroup) inflater.inflate(R.layout.fragment_image_page, container, false);
			if (mUri == null) mUri = getArguments().getParcelable("uri");
			if (mUri != null) {
				ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
				((Gego) getActivity()).loadImage(mUri, imageView);
			}
			return rootView;
        }
	}
	
	/**
	 * Child views of a grid cell, kept in the cell's tag so a recycled cell skips findViewById.
	 */
	static class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
	}

    /**
     * Debug log taking String.format arguments.
     */
    private void debug(String format, Object ... vars) {
    	Log.d(TAG, String.format(format, vars));
    }
}
