/*
 * Runs the store screen: a horizontal gallery of genres, a grid of lighters for the selected genre
 * and an optional rotating ad banner. DownloadGenreTask calls loadGenre on a background thread to
 * fetch genre data into the application object, then rebuilds the adapters with reloadGrid on the
 * UI thread. Tapping a lighter stores its index and runs DownloadZipTask, which fetches and
 * unpacks that lighter's zip before opening StoreDetailView for a result. currentCategoryIndex and
 * currentTextView keep the gallery highlight on the active genre, and the banner timer started in
 * onResume is cancelled in onPause.
 */
package com.valrevex.zippo2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.valrevex.data.dto.application.Ads;
import com.valrevex.data.dto.application.Genre;
import com.valrevex.data.dto.application.Lighter;
import com.valrevex.data.manager.application.BundleManager;
import com.valrevex.util.Downloader;
import com.valrevex.util.NetworkStatus;
import com.valrevex.zippo2.billing.StoreDetailView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StoreView extends Activity {

    private static final String TAG = "StoreViewActivity";
    /**
     * Lets GalleryAdapter highlight the cell for currentCategoryIndex only once; onBannerClick
     * clears it before simulating a category click.
     */
    private boolean isColorSelected;
    private int currentCategoryIndex;
    private int currentLighterIndex;
		private Downloader imageDownloader;
    private BundleManager bundleManager;
    private Gallery categoryGallery;
    /**
     * The gallery cell currently highlighted; its background is cleared when a different category
     * is clicked.
     */
    private View currentTextView;
    private List<Ads> adList;    
    
    private ImageSwitcher imageSwitcher;
    private Timer bannerTimer;
    private BannerTimerTask bannerTask;
    /**
     * These fields are volatile because BannerTimerTask reads and changes them on the Timer's
     * thread while lifecycle methods write them on the UI thread.
     */
    private volatile boolean isPaused;
    /**
     * One slot per ad in adList, filled from the downloader's cache as the banner reaches it; null
     * when loadAds found no list.
     */
    private volatile Bitmap[] adImages;
    /**
     * Index into both adList and adImages, so a tap on the banner acts on the ad last shown.
     */
    private volatile int bannerIdx;
    private volatile boolean isFirstBannerTick;
    
    /**
     * Zero until a purchase result arrives from StoreDetailView; onKeyDown passes it on when
     * positive.
     */
    private int resultCode;    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	isColorSelected = false;  // ensures we only set the background color once
    	
      super.onCreate(savedInstanceState);        
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // requestWindowFeature must come before setContentView, or the platform throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);	        
	        
      setContentView(R.layout.store_view);	      
      
    	BitmapFactory.Options myOptions = new BitmapFactory.Options();
      myOptions.inDither = true;		       
      // inScaled false decodes at the resource's pixel size without density scaling, and ARGB_8888
      // keeps full colour depth.
      myOptions.inScaled = false;
      myOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
      
      ImageView bgView = (ImageView)findViewById(R.id.bg);
      Bitmap bgBt = BitmapFactory.decodeResource(getResources(),R.drawable.bg_store,myOptions);
      bgView.setImageBitmap(bgBt);   
      
      Bitmap loaderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loader,myOptions);      
      // The loader bitmap is handed to the downloader that loads grid icons and banner images.
      imageDownloader = new Downloader(getApplicationContext(), loaderBitmap);      
      bundleManager = new BundleManager("http://" + ZippoApplication2.serviceHost + "/hessian/ApplicationFacade", getApplicationContext());
      
      GridView grid = (GridView) findViewById(R.id.myGrid);
      // The grid reads the lighter list from the application object, so it stays empty until a
      // genre has loaded.
      grid.setAdapter(new ImageAdapter(this));
                    
      grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings("unchecked")
								public void onItemClick(AdapterView parent, View v, 
                    int position, long id) {
                	
                	if (NetworkStatus.getInstance().isConnected()){
	                	// Stored for downloadZip, which reads the lighter at this index on the
	                	// background thread.
	                	currentLighterIndex = position;	                	
	                														
							      // download selected item
							    new DownloadZipTask().execute();							    
				          
				   		} else {     	
			        	showNetAlert();
			        }
                }
      });                    
      
      categoryGallery = (Gallery) findViewById(R.id.category);
      categoryGallery.setAdapter(new GalleryAdapter(this));			
        
      // color default selection      
      View firstView = (View)categoryGallery.getItemAtPosition(0);
      if (firstView != null){
      	firstView.setBackgroundColor(0xff00aacc);
      }	      	      			        
			
			categoryGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			      @Override
			      public void onItemClick(AdapterView parent, View v, int position, long id) {
			              
			         	try{
			         	
			              if (NetworkStatus.getInstance().isConnected()){
			
			         			// highlight the selected cell
			         			v.setBackgroundResource(R.drawable.zippo_nav_on_35_100);
			         	
			          		// The old highlight is cleared only when moving to another genre;
			          		// tapping the same genre again keeps it.
			          		if (currentCategoryIndex != position && currentTextView != null){
			              	// current click is diff than previous click --> reset color currentTextView touch
			              	Log.d("LIGHTER", "  Gallery reset color currentTextView");
			              	currentTextView.setBackgroundDrawable(null);
			              } 			   			          
			              // Set before the task starts because loadGenre reads
			              // currentCategoryIndex on the background thread.
			              currentCategoryIndex = position;
			              currentTextView = v;			              	              
					    
			              // download new updated genre
			              new DownloadGenreTask().execute();
					    
					    } else {     	
					    	showNetAlert();
					    }
			         	
			          } catch (Exception e){
			          	e.printStackTrace();
			          }
			      }
			});		      
      
      // Initial load for category 0, the field's default; loadAds then fills adList before onStart
      // runs.
      new DownloadGenreTask().execute();
      loadAds();
    }

    /**
     * Click handler for ADs
     */
    public void onBannerClick(View v) {
    		    		    			   					
			// The size check covers an empty list and an index past its end.
			if (adList != null && adList.size() > bannerIdx ) {	    		
	    		Ads ad = adList.get(bannerIdx);
					int adType = ad.getAdType().intValue();
					int position = ad.getContentId().intValue();
			
	    		switch (adType) {
	    		// Both labels open the ad's content URL with ACTION_VIEW.
	    		case Constants.AD_TYPE_EXTERNAL_JUMP: case 2:  // open the content URL
			    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getContentUrl()));
			    		startActivity(intent);	    			
	    			break;
	    		// For an internal jump the ad's content id is used as the gallery position to
	    		// switch to.
	    		case Constants.AD_TYPE_INTERNAL_JUMP:  // category				
						if (currentCategoryIndex != position) {
				    	// simulate the scroll and click
							categoryGallery.setSelection(position, true);
							categoryGallery.setSelected(true);
							// Cleared so GalleryAdapter may highlight the newly selected category
							// cell.
							isColorSelected = false;
									    	
				    	View gCellView = categoryGallery.getSelectedView();
				    	AdapterView.OnItemClickListener listener = categoryGallery.getOnItemClickListener();
				    	// Calls the gallery's own click listener directly, so the network check,
				    	// highlight and genre download run as if the user had tapped the cell.
				    	listener.onItemClick(categoryGallery, gCellView, position, 0);	    		  			
						} 	    		
	    			break;
					default:					
		    		Log.w(TAG, "unknown adType: " + adType + ", ignoring");
					}
	    	}
    }
    
    @Override 
    protected void onStart() {
    	super.onStart();
    	
    	// adList was filled by loadAds in onCreate, which runs before onStart.
    	if (adList != null && adList.size() > 0) {
    		// decide ad type, Adwhirl or not
    		boolean useAdWhirl = false;
    		for (int i = 0; i < adList.size(); i++) {
    			Ads ad = adList.get(i);
    			// A single ad of type 4 chooses the other layout for the whole banner area;
    			// imageSwitcher then stays null and onResume starts no timer.
    			if (ad.getAdType().intValue() == 4) {
    				useAdWhirl = true;
    				break;
    			}
    		}
    				 
				if (!useAdWhirl) {
	    		// setup image switcher
	        imageSwitcher = (ImageSwitcher)findViewById(R.id.store_image_switcher);
	    	  try{
	        	// On a second onStart the switcher already holds its two views, so setFactory
	        	// throws; the exception is ignored and the first pair stays.
	        	imageSwitcher.setFactory(new ImageSwitcherFactory());
	    	  } catch (Exception e){}	        	    		
	    		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.banner_fade_in));
	    		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.banner_fade_out));
	    		imageSwitcher.setVisibility(View.VISIBLE);
	    		
				} else {
					RelativeLayout storeViewLayout = (RelativeLayout)findViewById(R.id.store_view_layout);
					float density = getResources().getDisplayMetrics().density;
					
					RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
																																													RelativeLayout.LayoutParams.WRAP_CONTENT);
					adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);					
					
			  	storeViewLayout.invalidate();
				}    		
    	}    	
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	isPaused = false;
    	// Every resume restarts the rotation; the first tick shows index 0 without advancing.
    	bannerIdx = 0;
    	isFirstBannerTick = true;
    	
    	if (imageSwitcher != null) {
    		// setup timer
    		bannerTimer = new Timer(); 
    		bannerTask = new BannerTimerTask();
				try	{		
					// First banner after 5 seconds, then a new one every 8 seconds.
					bannerTimer.schedule(bannerTask, 5000, 8000);
				} catch (Exception e) {
					Log.e(TAG, "error scheduling timer", e);
				}
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
			if (bannerTimer != null) {
				// Both are cancelled and dropped so onResume can create new ones; a cancelled
				// Timer cannot be scheduled again.
				bannerTask.cancel();
				bannerTimer.purge();
				bannerTimer.cancel();
				bannerTimer = null;
				bannerTask = null;
			}
		
    	// A tick that still fires after this returns at the isPaused check.
    	isPaused = true;
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu, menu);
			return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
				   
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.item02:
	    		  Intent intent = new Intent(this, InfoView.class);
		    		startActivity(intent);
	            return true;
	        case R.id.item03:
	    		  Intent intent2 = new Intent(this, CodesView.class);
		    		startActivity(intent2);	      					    		
	            return true;
	        default:
	            return true;
	    }
		}  
		  
		public class ImageAdapter extends BaseAdapter {        
				
				private Context mContext;            
				
				public ImageAdapter(Context c) {
						mContext = c;
				}

				/**
				 * The count follows the application's lighter list, which changes per genre;
				 * reloadGrid sets a new adapter so the grid picks up the change.
				 */
				public int getCount() {
						
					ZippoApplication2 app = (ZippoApplication2)StoreView.this.getApplicationContext();
					
					if (app.getLighterList() != null){
						return app.getLighterList().size();
					} else {
						return 0;
					}	
				}

				public Object getItem(int position) {
						return null;
				}

				public long getItemId(int position) {
						return position;
				}
				
		   // inflate a new cell for each item referenced by the Adapter
		   public View getView(int position, View view, ViewGroup parent) {
		   	 
	        // Each call inflates a new cell; the passed-in view is not reused.
	        View gridIcon = getLayoutInflater().inflate(R.layout.grid_icon, null);
		      
	        TextView tv = (TextView)gridIcon.findViewById(R.id.price_text);
	        ImageView iv = (ImageView)gridIcon.findViewById(R.id.icon_image);	        
	        																		       	
	        iv.setPadding(6, 6, 6, 6);
	        
	        // load price and image
          ZippoApplication2 app = (ZippoApplication2)StoreView.this.getApplicationContext();
	        
          // position is below getCount, which is the size of this same list.
          Lighter lighter = (Lighter) app.getLighterList().get(position);
					String lighterName = lighter.getImageName();
          // The icon URL is built from the lighter's image name with a _c suffix.
          String fileUrl = "http://files.example/lighters/" + lighterName + "_c.png";
	              
					imageDownloader.downloadImage(fileUrl, iv);          
		        
		      // check price text
		      if (lighter.getPrice() == 0){
		      	// A zero price reads Free; any other value is printed after a dollar sign as it
		      	// stands.
		      	tv.setText("Free");		        		      
		      } else {
			      tv.setText("$" + lighter.getPrice());
			    }

		      return gridIcon;
		    }
		}
		
		public class GalleryAdapter extends BaseAdapter {			    	
			
			int mGalleryItemBackground;
			private Context mContext;
			    	
			public GalleryAdapter(Context c) {
			    	mContext = c;
			}

			public int getCount() {
					// One cell per genre the bundle manager knows about.
					return bundleManager.getGenreCount();
			}

			public Object getItem(int position) {
					return null;
			}

			public long getItemId(int position) {
					return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
							
			    View view = convertView;
			    
					// Styling and the one-time highlight apply only to newly made views; recycled
					// views keep their old background and only get new text.
					if (view == null) {
			    	
					    TextView textView = new TextView(mContext);

					    // add new row for each category
					  	textView.setGravity(Gravity.CENTER);
					  	textView.setTextColor(Color.WHITE);
					  	view = textView;
					  	
						  view.setLayoutParams(new Gallery.LayoutParams(100,50));

						  // Runs at most once until isColorSelected is cleared, so later new views
						  // at this position are not highlighted again.
						  if (currentCategoryIndex == position && !isColorSelected) {
						  	// reset selection currentTextView
						  	currentTextView = view;
						  	currentTextView.setBackgroundResource(R.drawable.zippo_nav_on_35_100);
						  	isColorSelected = true;
						  }                
			    } 
			    ((TextView) view).setText(bundleManager.getAllGenreByApplicationId(Constants.APP_ID).get(position).getGenreName());

			    return view;
			}			
		}		
		
		private void clearGrid(){
      GridView grid = (GridView) findViewById(R.id.myGrid);
		}
		  		  
		private void reloadGrid(){
      GridView grid = (GridView) findViewById(R.id.myGrid);
      grid.setAdapter(new ImageAdapter(this));			 
      // The gallery adapter is replaced only when the genre count changed, so the current
      // highlight survives an ordinary genre switch.
      if (categoryGallery.getCount() != bundleManager.getGenreCount()) {
      	categoryGallery.setAdapter(new GalleryAdapter(this));
      }
		}
		
		/**
		 * Runs on the background thread from DownloadZipTask; true means the lighter's zip is in
		 * the cache directory.
		 */
		private boolean downloadZip(){
		
			String fileUrl; 
			try{
	    	ZippoApplication2 app = (ZippoApplication2)StoreView.this.getApplicationContext();
	    	Lighter lighter = (Lighter) app.getLighterList().get(currentLighterIndex);		
	    	
	    	String fileName = lighter.getImageName() + ".zip";
	    	
				File plistFile  = new File(getCacheDir(), fileName);
	  		
					// Recorded on the application object whether or not a download is needed.
					app.setStoreSelection(currentLighterIndex);
					// A zip cached by an earlier download is reused and nothing is fetched.
					if (!plistFile.exists()){
		    		// download
		    		fileUrl = "http://files.example/lighters/" + lighter.getImageName() + ".zip";
		    		  
						// download and save zip file
						app.getDownloader().downloadFromUrl(app.getApplicationContext(), fileUrl, fileName);
		        
		        // unzip file   		    		
		        app.getDownloader().unzipFile(app.getApplicationContext(), fileName);
					}
					// a download or unzip that failed leaves no zip
					return plistFile.exists();

	    	} catch (Exception e){
	    		e.printStackTrace();
	    	}						 
	    	// Reached only after an exception, such as an index no longer in the lighter list.
	    	return false;
		}  
		
		/**
		 * Called from DownloadGenreTask on a background thread, so it must not touch views.
		 */
		private void loadGenre(){
			ZippoApplication2 applicationContext = (ZippoApplication2)getApplicationContext();	
			List<Genre> genres = bundleManager.getAllGenreByApplicationId(Constants.APP_ID);
			// A null list or one too short for the index leaves everything unchanged, and the grid
			// keeps its previous lighters.
			if (genres != null && genres.size() > currentCategoryIndex) {
				Genre genre = genres.get(currentCategoryIndex);
				String fileName = "Genre_" + genre.getGenreId() + ".plist";
				// Example: a stored version of 1.0 and a server version of 1.5 trigger a download,
				// after which 1.5 is stored so the next call skips it.
				float version = genre.getVersionId().floatValue();
				// download the genre's plist when it is missing or a newer version is out
				if (!new File(getCacheDir(), fileName).exists() || version > applicationContext.getGenreVersion(genre.getGenreId())) {
					applicationContext.getDownloader().downloadFromUrl(applicationContext, ZippoApplication2.fileHost + genre.getFileName(), fileName);
					applicationContext.setGenreVersion(genre.getGenreId(), version);
				}
				applicationContext.setCurrentGenreId(genre.getGenreId());
				applicationContext.getLighterListByGenreId(genre);
			}
		}
		
		private void loadAds(){
			Long appId = Constants.APP_ID;
			adList = bundleManager.getAdsForApp(appId);
			if (adList != null) {
				// One bitmap slot per ad; when adList is null adImages stays null and the banner
				// task does nothing.
				adImages = new Bitmap[adList.size()];
			}
		}		
		
		public void adWhirlGeneric() {}
						
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// remember the detail view's result so it can be passed back on exit
			if (requestCode == Constants.REQUEST_CODE_STORE_DETAIL && resultCode == Constants.RESULT_CODE_PURCHASE) {
				this.resultCode = Constants.RESULT_CODE_PURCHASE;			
			}
		}					
		
		private class BannerTimerTask extends TimerTask {

			@Override
			public void run() {
				// Does nothing while paused or before ads are known.
				if (!isPaused && adImages != null) {
					if (isFirstBannerTick) {
						isFirstBannerTick = false;
					} else {
						bannerIdx++;
						// Wraps to the first ad after the last; with three ads the ticks show 0,
						// 1, 2, 0.
						if (bannerIdx > adImages.length - 1)
							bannerIdx = 0;
					}
			
					// When the bitmap is not cached yet, a download starts into a throwaway
					// ImageView and this tick shows nothing; a later visit to this index checks
					// the cache again.
					if (adImages[bannerIdx] == null) {
						Ads ad = adList.get(bannerIdx);
						Bitmap bm = imageDownloader.getBitmapFromCache(ad.getBannerUrl());
						if (bm == null) {
							imageDownloader.downloadImage(ad.getBannerUrl(), 
									new ImageView(getApplication()));
							return;
						} else {
							adImages[bannerIdx] = bm;
						}
					}
					
					// Views may only change on the UI thread, so the switch is posted there from
					// the timer thread.
					runOnUiThread(timerTick);
				}
			}
		}
		
		
		private Runnable timerTick = new Runnable() {

			@Override
			public void run() {
				// Shows the bitmap stored at bannerIdx, using the switcher's fade animations.
				imageSwitcher.setImageDrawable(new BitmapDrawable(adImages[bannerIdx]));
			}
			
		};
		
		private class ImageSwitcherFactory implements ViewSwitcher.ViewFactory {
			
			@Override
			public View makeView() {
				// The switcher calls this for each of its views; each fills the switcher and is
				// centre-cropped to it.
				ImageView i = new ImageView(StoreView.this);
				i.setScaleType(ImageView.ScaleType.CENTER_CROP);
				i.setLayoutParams(new FrameLayout.LayoutParams(
															 	  FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.FILL_PARENT));
						
				return i;
			}		
		}    		
		
    private class DownloadGenreTask extends AsyncTask<String, Void, Void> {
    	
      /**
       * Each run needs a new task instance, because an AsyncTask can execute only once.
       */
      private final ProgressDialog dialog = new ProgressDialog(StoreView.this);
      
      @Override          
      protected void onPreExecute() {
          this.dialog.setMessage("Loading data...");
          this.dialog.show();          
      }
      
      @Override
      protected Void doInBackground(String... args) {  
      	// loadGenre's downloads and file checks run here, off the UI thread.
      	loadGenre();      	          
          return null;
      }
  
      @Override
      protected void onPostExecute(Void result) {
  
          if (dialog.isShowing()) {
              dialog.dismiss();
          }
  
          // Rebuilding adapters touches views, so it happens here on the UI thread once loading is
          // done.
          reloadGrid();
      }
    }	
    
    private class DownloadZipTask extends AsyncTask<String, Void, Boolean> {
    	
      private final ProgressDialog dialog = new ProgressDialog(StoreView.this);
      
      @Override          
      protected void onPreExecute() {
          this.dialog.setMessage("Loading data...");
          this.dialog.show();          
      }
      
      @Override
      protected Boolean doInBackground(String... args) {  
          return downloadZip();
      }
  
      @Override
      protected void onPostExecute(Boolean downloaded) {
  
          if (dialog.isShowing()) {
              dialog.dismiss();
          }
          // without the lighter's files there is nothing to show
          if (!downloaded) {
              showNetAlert();
              return;
          }
  
	      // start detail view activity
	    	Intent intent = new Intent(getApplicationContext(), StoreDetailView.class);

	      // The result comes back through onActivityResult, which records a purchase.
	      startActivityForResult(intent, Constants.REQUEST_CODE_STORE_DETAIL);          
      }
    }
    
    private void showNetAlert(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(StoreView.this);
    	// Back cannot dismiss it, so the user must press OK.
    	builder.setMessage("Please connect to the internet to buy lighters.")
    	       .setCancelable(false)
    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show(); 	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only when a purchase was recorded does Back pass that code on as this activity's result,
        // set before super finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && resultCode > 0) {

        	setResult(resultCode);
        }

        return super.onKeyDown(keyCode, event);
    }	    
}
