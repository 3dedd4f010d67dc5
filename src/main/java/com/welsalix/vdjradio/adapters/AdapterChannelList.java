/*
 * Binds a list of channel entries to rows, each showing a logo, a select LED, a banner and a
 * country flag loaded over the network, the DJ and set names, and a live mark, all tinted with the
 * channel's color. The constructor builds an Apache HTTP client with 10-second timeouts and sets
 * up Universal Image Loader with a disk cache in the app's own cache directory. It clears that
 * disk cache unless the last info timestamp in the default shared preferences is under an hour old
 * and falls in the same clock hour. getView works out the channel from the row position, recycles
 * rows through ChannelListHolder, rebuilds the display options, and hands the banner and flag to
 * displayBanner and displayFlag. A click or long click on the banner calls channelToShow or
 * channelToPlay on the hosting activity, which is chosen by the stored current-activity code.
 */
package com.welsalix.vdjradio.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welsalix.vdjradio.R;
import com.welsalix.vdjradio.VirtualDJRadioVars;
import com.welsalix.vdjradio.activities.ActivityMain;
import com.welsalix.vdjradio.activities.ActivityMainPortrait;
import com.welsalix.vdjradio.arrays.ArrayChannelList;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Row positions map directly to channel numbers, so position 0 is channel 1, and the list is
 * expected to hold the channels in that order.
 */
public class AdapterChannelList extends ArrayAdapter<ArrayChannelList>{

	private static final String TAG = "VDJR_ADAPTER_CHANNEL_LIST"; 

	Context mContext;
	int layoutResourceId;
	/**
	 * Read once from VirtualDJRadioVars at construction; the banner listeners compare it with 30,
	 * 31 and 33 to decide which activity class mContext is cast to.
	 */
	Integer intCurrentActivity;
	/**
	 * Localized placeholder text for a session with no name; a set whose name equals it is drawn
	 * in italics.
	 */
	private String dic_VDJR_NO_SET_NAME;
	/**
	 * Channel-specific indeterminate progress drawable, reassigned on every getView call and read
	 * later by the image-loading callbacks when a load starts.
	 */
	Drawable drwChannelPB;

	private Activity activity;

	// CHANNEL CONSTANT
	private static final int NO_CHANNEL = 0;
	private static final int CHANNEL_01 = 1;
	private static final int CHANNEL_02 = 2;
	private static final int CHANNEL_03 = 3;
	private static final int CHANNEL_04 = 4;

	/**
	 * Maximum age, 3,600,000 ms, that the last info may have for the banner disk cache to be kept.
	 */
	private static final Long HOUR_IN_MILLIS = 3600000L;
	/**
	 * Live flag of the row bound most recently; it is only read inside getView.
	 */
	private Boolean bolSetLive;

	/**
	 * Both fields are filled from ImageLoader.getInstance(), so they refer to the same loader
	 * object.
	 */
	public ImageLoader imageLoaderBanner, imageLoaderFlag;
	/**
	 * options_banner is rebuilt on every getView before displayBanner reads it; options_flag gets
	 * a stub image in the constructor and is replaced in getView by options with loading and
	 * failure images.
	 */
	DisplayImageOptions options_banner, options_flag;

    List<ArrayChannelList> data = null;

    // BINDING ADAPTER FOR  CHANNEL LIST

    @SuppressWarnings("deprecation")
	public AdapterChannelList(Activity activity, Context context, int layoutResourceId, List<ArrayChannelList> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data = data;
        
		// Loading Application Variables 
		VirtualDJRadioVars appvarLoadValues = VirtualDJRadioVars.getInstance(); 
		intCurrentActivity=appvarLoadValues.getCurrentActivity();

		dic_VDJR_NO_SET_NAME = context.getApplicationContext().getResources().getString(R.string.vdjr_no_session_name);
		
		this.activity=activity;

		// looks for external SD cache directory
		File cacheDir = StorageUtils.getOwnCacheDirectory(activity, "VirtualDJRadioCache");

		// All banner downloads use these settings: connection and read timeouts of 10,000 ms, an 8
		// KB socket buffer, no stale-connection check and no redirect following.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClientParams.setRedirecting(httpParams, false);
		HttpProtocolParams.setUserAgent(httpParams, "some_randome_user_agent");

		// Plain sockets serve port 80 and SSL sockets serve 443; the thread-safe connection
		// manager lets the loader's worker threads share one HttpClient.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(
		        new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(
		        new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);


		// INITIALIZE BANNER IMAGE LODERS
		imageLoaderBanner = ImageLoader.getInstance(); 

		// The banner loader stores files named by URL hash code in an unlimited disk cache and
		// downloads them through the HttpClient built above.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
			.discCache(new UnlimitedDiscCache(cacheDir))
			.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
			.imageDownloader(new HttpClientImageDownloader(context, new DefaultHttpClient(manager, httpParams))) 
			.build();         

		imageLoaderBanner.init(config);

		// CHECK IF INFO IS CURRENT, OR IMAGE BANNER CACHE MIGHT BE CLEARED
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Epoch milliseconds of the last info; it is 0 when nothing has been stored, which makes
		// the difference roughly the current time and forces a cache clear.
		Long dtmLastInfo = preferences.getLong("DTM_LAST_INFO", 0);

		// DATES INFO FOR CACHE MANAGE
		Long dtmRightNow = System.currentTimeMillis();
		Long dtmDatesDif = dtmRightNow - dtmLastInfo;
		// Only the hour of day in the local time zone is compared, as a number from 0 to 23.
		DateFormat sdf = new SimpleDateFormat("HH");
		Calendar calTmp = Calendar.getInstance();

		calTmp.setTimeInMillis(dtmRightNow);
		Integer intHourCurrent = Integer.valueOf(sdf.format(calTmp.getTime()));
		calTmp.setTimeInMillis(dtmLastInfo);
		Integer intHourLastInfo = Integer.valueOf(sdf.format(calTmp.getTime()));

		Log.d(TAG, "LAST INFO" + "\n" +
				 "NOW :" + dtmRightNow + "\n" +
				 "LAST:" + dtmLastInfo + "\n" +
				 "DIF :" + dtmDatesDif + "\n" +
				 "HOUR: C " + intHourCurrent + " , L " + intHourLastInfo );

		Boolean bolHasRecentData=false;
		
		// Both conditions must hold: for example, info from 10:55 checked at 11:05 is 600,000 ms
		// old, which is under an hour, but its hours are 10 and 11, so the cache is still cleared.
		if (dtmDatesDif < HOUR_IN_MILLIS && intHourCurrent==intHourLastInfo ){
			bolHasRecentData=true;
		}

		// IF INFO IS NOT FROM THE CURRENT HOUR WE CLEAR THE CACHE
		if (!bolHasRecentData){
				Log.d(TAG,"ADAPTER: IMAGE CACHE CLEAR");
				// After the disk cache is cleared, a new adapter built in a later hour downloads
				// its banners again instead of reusing the stored files.
				imageLoaderBanner.clearDiscCache();
		}

		// INITIALIZE COUNTRY FLAG IMAGES
		
		imageLoaderFlag = ImageLoader.getInstance(); 
		
		// The flag loader uses the same cache directory and hash naming as the banners, but the
		// library's default downloader.
		ImageLoaderConfiguration config_flag = new ImageLoaderConfiguration.Builder(activity)
			.discCache(new UnlimitedDiscCache(cacheDir))
			.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
			.build(); 
		
		imageLoaderFlag.init(config_flag);
		
		// DEFINE DEFAULT IMAGE IF NOT LOADING A FLAG
		options_flag= new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.flag_unknown)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(7))
			.build();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ChannelListHolder holder = null;
        // Position 0 becomes channel 1 and position 3 becomes channel 4; a position beyond 3
        // matches no case, so the row keeps the white defaults and drwChannelPB keeps its previous
        // value.
        int mChannel = position + 1;
        // White is the default for both the text and the live-mark background, and the switch
        // replaces it for channels 1 to 4.
        int mColor = mContext.getResources().getColor(R.color.white_color);
        int mColorT = mContext.getResources().getColor(R.color.white_color); 
        // Banner placeholders: one is shown while a banner loads and the other when the load
        // fails.
        int mImageLoad = R.drawable.vdjr_banner_load;
        int mImageFail = R.drawable.vdjr_banner_fail;

		// DEFINES COLORS ACCORDING TO CHANNEL
		switch (mChannel){
			case CHANNEL_01:
				mColor = mContext.getResources().getColor(R.color.ch01_color);
				mColorT = mContext.getResources().getColor(R.color.ch01_color_t);
				drwChannelPB = mContext.getResources().getDrawable(R.drawable.pbar_ch1);	
				break;
			case CHANNEL_02:
				mColor = mContext.getResources().getColor(R.color.ch02_color);
				mColorT = mContext.getResources().getColor(R.color.ch02_color_t);				
				drwChannelPB = mContext.getResources().getDrawable(R.drawable.pbar_ch2);	
				break;
			case CHANNEL_03:
				mColor = mContext.getResources().getColor(R.color.ch03_color);	
				mColorT = mContext.getResources().getColor(R.color.ch03_color_t);						
				drwChannelPB = mContext.getResources().getDrawable(R.drawable.pbar_ch3);	
				break;
			case CHANNEL_04:
				mColor = mContext.getResources().getColor(R.color.ch04_color);
				mColorT = mContext.getResources().getColor(R.color.ch04_color_t);				
				drwChannelPB = mContext.getResources().getDrawable(R.drawable.pbar_ch4);	
				break;
			case NO_CHANNEL:
				// IF SO THERE'S NO CHANNEL					
				break;
		}
			
        // A null convertView means there is no row to recycle, so the layout is inflated and each
        // child is looked up once into a holder stored as the row's tag; mContext must be an
        // Activity for the inflater cast.
        if(row == null) {
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ChannelListHolder();
            holder.imgChannelLogo = (ImageView)row.findViewById(R.id.channel_logo);
            holder.imgChannelBanner = (ImageView)row.findViewById(R.id.channel_banner);
            holder.imgChannelSelectLed = (ImageView)row.findViewById(R.id.led_channel_select);
            holder.imgCountry= (ImageView)row.findViewById(R.id.dj_country);
            holder.txtDJ = (TextView)row.findViewById(R.id.txt_channel_dj);
            holder.txtSet = (TextView)row.findViewById(R.id.txt_channel_set);
            holder.txtSetLive= (TextView)row.findViewById(R.id.txt_channel_set_live);
            holder.pb = (ProgressBar) row.findViewById(R.id.pb_banner);
            holder.pb_flag = (ProgressBar) row.findViewById(R.id.pb_flag);
            
            
            row.setTag(holder);
        }
        else {
            holder = (ChannelListHolder)row.getTag();
        }

        // Each bind resets the images, texts, colors, typeface and live mark for this position, so
        // nothing carries over from the recycled row's earlier use.
        ArrayChannelList mChannelList = data.get(position);
        holder.imgChannelLogo.setImageResource(mChannelList.logo);
		holder.imgChannelSelectLed.setBackgroundResource(mChannelList.led_select);
        // The static banner resource is shown first and is then replaced by the loader's loading
        // image and finally by the downloaded bitmap.
        holder.imgChannelBanner.setImageResource(mChannelList.banner);
        holder.imgCountry.setImageResource(mChannelList.country);
        holder.txtDJ.setText(mChannelList.dj);
        holder.txtSet.setText(mChannelList.set);


        // PUT COLOR ELEMENTS
        holder.txtDJ.setTextColor(mColor);
        holder.txtSet.setTextColor(mColor);

        // CHECK IF NO SET NAME OR NOT       
        holder.txtSet.setTypeface(null, Typeface.NORMAL);
        // The typeface was set back to normal just above because a recycled row may still be
        // italic from an earlier placeholder set.
        if (mChannelList.set.equals(dic_VDJR_NO_SET_NAME)){
        	holder.txtSet.setTypeface(null, Typeface.ITALIC);
        }

    	
        // SHOWS THE LIVE SET MARK WITH THE CHANNEL BACKGROUND COLOR
        holder.txtSetLive.setVisibility(View.INVISIBLE);
        
        bolSetLive=mChannelList.set_live;
        
        // The mark was made INVISIBLE rather than GONE, so it keeps its place in the layout
        // whether or not it shows; a live row also gets the channel's _t color as its background.
        if (bolSetLive) {
        	holder.txtSetLive.setBackgroundColor(mColorT);
        	holder.txtSetLive.setVisibility(View.VISIBLE);
        }

        
		// FULFILL DEFAULT UIL OPTIONS TO DISPLAY CHANNEL BANNER         
		options_banner= new DisplayImageOptions.Builder()
			.showImageOnLoading(mImageLoad)	
			.showImageOnFail(mImageFail)	
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(7))
			.build();

		// UNIVERSAL IMAGE LOADER OPTIONS TO PROCESS BANNERS AND SHOW
		displayBanner(holder.imgChannelBanner, mChannelList.bannerURL,holder.pb);

		// FULFILL DEFAULT UIL OPTIONS TO DISPLAY COUNTRY FLAG
		options_flag= new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.flag_unknown)	
			.showImageOnFail(R.drawable.flag_unknown)	
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(7))
			.build();

		// UIL TO DISPLAY FLAG IMAGE
		
		displayFlag(holder.imgCountry, mChannelList.countryURL,holder.pb_flag);
        
        	

       // TO STRING CHANNEL NUMBER
		final int iChannel = mChannel;
        // Final copies let the anonymous listeners capture this row's channel, and the listeners
        // are replaced on every bind, so a recycled row acts on its new channel.
        final String sChannel = String.valueOf(mChannel);

        // ADD CHANNEL BANNER EVENT LISTENER
        holder.imgChannelBanner.setOnClickListener(new View.OnClickListener() {
            // A click shows the channel; any activity code other than 30, 31 or 33 does nothing.
            public void onClick(View v) {
				Log.d(TAG,"SHOW" + sChannel + "," + intCurrentActivity);
	            // DEALING WITH PLAYING CHANNEL VARIABLE
				if (intCurrentActivity == 30){
					 ((ActivityMain) mContext).channelToShow(iChannel);
                 }
				if (intCurrentActivity == 31){
                    ((ActivityMainPortrait) mContext).channelToShow(iChannel);
				}
				if (intCurrentActivity == 33){
                    ((ActivityMain) mContext).channelToShow(iChannel);
				}
            }
        });
        
        // ADD CHANNEL BANNER EVENT LISTENER
        holder.imgChannelBanner.setOnLongClickListener(new View.OnLongClickListener() {
			
			// A long click plays the channel; returning false leaves the long press unconsumed, so
			// Android also delivers the click when the press is released.
			public boolean onLongClick(View v) {
	            // DEALING WITH PLAYING CHANNEL VARIABLE
				if (intCurrentActivity == 30){
	                ((ActivityMain) mContext).channelToPlay(iChannel);
                 }
	            if (intCurrentActivity == 31){
	                ((ActivityMainPortrait) mContext).channelToPlay(iChannel);
	            }
	            if (intCurrentActivity == 33){
	                ((ActivityMain) mContext).channelToPlay(iChannel);
	            }				
				return false;
			}


        });
        
        
        	
        return row;
    }


	/**
	 * Loads the banner through imageLoaderBanner using options_banner, which must already be
	 * built. The spinner takes the current drwChannelPB, shows while loading and hides on success
	 * or failure, while a cancelled load leaves it as it is.
	 */
	public void displayBanner (final ImageView img, String url, final ProgressBar spinner ){
			// USING UIL TO DISPLAY IMAGE
		
			imageLoaderBanner.displayImage(url, img, options_banner, new ImageLoadingListener() {

	        @Override
	        public void onLoadingStarted(String imageUri, View view) {
				spinner.setIndeterminateDrawable(drwChannelPB);
	            spinner.setVisibility(View.VISIBLE);
	        }

	        @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	            spinner.setVisibility(View.GONE);
	        }

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            spinner.setVisibility(View.GONE);
	        }

	        @Override
	        public void onLoadingCancelled(String imageUri, View view) {
	        }
	    });
	}
	
	
	/**
	 * Follows the same flow for the flag through imageLoaderFlag and options_flag, except that the
	 * spinner is hidden as soon as loading starts, so only the flag_unknown image marks progress.
	 */
	public void displayFlag (final ImageView img, String url, final ProgressBar spinner ){
		// USING UIL TO DISPLAY IMAGE
	
		imageLoaderFlag.displayImage(url, img, options_flag, new ImageLoadingListener() {

	        @Override
	        public void onLoadingStarted(String imageUri, View view) {
				spinner.setIndeterminateDrawable(drwChannelPB);
	            spinner.setVisibility(View.GONE);
	        }

	        @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	            spinner.setVisibility(View.GONE);
	        }

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            spinner.setVisibility(View.GONE);
	        }

	        @Override
	        public void onLoadingCancelled(String imageUri, View view) {
	        }
	    });
	}
	
    
    // CHANNEL LIST HOLDER FOR LIST ADAPTER FOR VIEW BINDING
    static class ChannelListHolder {
        /**
         * Child views of one inflated row, kept as its tag so that recycled rows skip
         * findViewById.
         */
        ImageView imgChannelLogo;
        ImageView imgChannelBanner;  
        ImageView imgChannelSelectLed; 
        ImageView imgCountry;
        TextView txtDJ;
        TextView txtSet;
        TextView txtMusicStyle;
        TextView txtSetLive;
        ProgressBar pb;
        ProgressBar pb_flag;        
    }
}
