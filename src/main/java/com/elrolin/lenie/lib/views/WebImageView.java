package com.elrolin.lenie.lib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.elrolin.lenie.lib.utils.CommonUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shows a placeholder on a light gray background, then loads the bitmap for a URL in the
 * background. The memory cache is checked first, then the HTTP cache. A loaded image replaces the
 * placeholder and sets the background to an average color of the bitmap.
 */
public class WebImageView extends ImageView {

   /**
    * HTTP cache-control max-stale value for the HTTP cache (2419200 = 4 weeks).
    */
   private static final int MAX_STALE_CACHE = 2419200;

   private static final String LOG_TAG = WebImageView.class.getSimpleName();

   /**
    * The memcache for the images downloaded from the web, bounded by bitmap size in KiB: an eighth
    * of the memory the VM may use.
    */
   private static LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
      @Override
      protected int sizeOf(String key, Bitmap bitmap) {
         return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
      }
   };
   
   /**
    * Both stay null until the first onMeasure, so setSizeAvailableCallback can tell whether a size
    * is already known.
    */
   private Integer measuredWidth;
   private Integer measuredHeight;
   private Drawable placeholderDrawable;
   private Drawable bitmapDrawable;
   private DownloadTask task;
   private SizeAvailableCallback callback;

   /**
    * Interface that can be set if you want to know the size of the imageview whenever it
    * is measured.
    */
   public interface SizeAvailableCallback {
      public void sizeOfViewDetermined(int dataWidth, int dataHeight);
   }

   public WebImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public WebImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public WebImageView(Context context) {
      super(context);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
      int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
      // Uses the full size from the parent specs whatever their mode, replacing what super
      // measured. With an UNSPECIFIED spec this size can be 0.
      this.setMeasuredDimension(parentWidth, parentHeight);

      this.measuredWidth = parentWidth;
      this.measuredHeight = parentHeight;
      
      if(this.callback != null) {
         // Runs on every measure pass, so the callback may fire several times.
         this.callback.sizeOfViewDetermined(this.measuredWidth, this.measuredHeight);
      }
   }

   public void setPlaceholderImage(Drawable drawable){
      this.placeholderDrawable = drawable;
      // bitmapDrawable is never cleared once an image has loaded, so after that a new placeholder
      // is only stored, not shown.
      if(this.bitmapDrawable == null) {
    	  setPlaceholder(this.placeholderDrawable);
      }
   }

   public void setPlaceholderImage(int id){
      this.placeholderDrawable = getResources().getDrawable(id);
      if(this.bitmapDrawable == null) {
    	  setPlaceholder(this.placeholderDrawable);
      }
   }

   public void setSizeAvailableCallback(SizeAvailableCallback callback) {
      this.callback = callback;

      // If the view was already measured, the size is reported right away rather than on the next
      // measure.
      if(this.callback != null && measuredWidth != null && measuredHeight != null) {
         this.callback.sizeOfViewDetermined(this.measuredWidth, this.measuredHeight);
      }
   }

   public void showImageForUrl(String url) {
      // Shown first so the previous image is not visible while the new one loads. With a null url
      // only the placeholder remains.
      setPlaceholder(this.placeholderDrawable);
      // Only the latest task is kept, so the one before it is cancelled here and cannot set its
      // image over this one or over the placeholder.
      cancelPreviousImageLoad();
      
      if(url != null) {
    	  Log.v(LOG_TAG, "Get image for [" + url + "]");
    	  task = new DownloadTask();
    	  task.execute(url); 
      }
   }
   
   public void cancelPreviousImageLoad() {
      if(task != null) {
         // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a cancelled load
         // never sets the image.
         task.cancel(true);
      }
   }
   
   private void setPlaceholder(Drawable placeholderDrawable) {
      this.setImageDrawable(placeholderDrawable);
      this.setBackgroundColor(Color.LTGRAY);
   }
      
   private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
	   /**
	    * Method that fetches the images.
	    * Checks if the image is in memcache.
	    * If so, return that cached version.
	    * If not, load the image through the HTTP cache.
	    */
      @Override
      protected Bitmap doInBackground(String... params) {
         String strUrl = params[0];
         Bitmap b = null;
         
         try {
        	 // The URL string is the key. The cache is static and shared by all views.
        	 if(memCache.get(strUrl) != null) {
        		 // Check the Lru cache
        		 b = memCache.get(strUrl);        		 
        	 } else {
			       // Use HTTP caching (disk cache)
				   URL url = new URL(strUrl);
				   URLConnection connection = url.openConnection();
				   connection.setUseCaches(true);
				   // Lets the installed response cache serve an entry up to four weeks past its
				   // expiry instead of going to the network.
				   connection.addRequestProperty("Cache-Control", "max-stale=" + MAX_STALE_CACHE);
				   
				   // decodeStream gives null for undecodable data. LruCache.put then throws on the
				   // null value, the catch below returns null, and nothing is cached.
				   InputStream in = (InputStream)connection.getContent();
				   b = BitmapFactory.decodeStream(in);
				   in.close();
				   memCache.put(strUrl, b);
			}
         } catch(Exception exc) {
            // Any failure, such as a bad URL, an I/O error or a decode error, leaves the
            // placeholder in place.
            Log.w(LOG_TAG, "Failed to load image for WebImageView from [" + strUrl + "]", exc);
            b = null;
         }

         return b;
      }

      @SuppressLint("NewApi")
	@Override
      protected void onPostExecute(Bitmap bitmap) {
         // Bitmaps one pixel wide or high are ignored and the placeholder stays.
         if(bitmap != null && bitmap.getHeight() > 1 && bitmap.getWidth() > 1) {
            bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            if(bitmapDrawable != null) {
               setImageDrawable(bitmapDrawable);
            }
            // Replaces the light gray placeholder background, which shows wherever the image does
            // not fill the view.
            setBackgroundColor(CommonUtils.averageARGB(bitmap, 40));
            
         }      
         
 		// Print cache stats to log
		// Android (memory) cache stats
		Log.v(LOG_TAG, "LruCache (android memcache) info: Hits [" + memCache.hitCount() + "], Misses [" + memCache.missCount() + "], Evictions [" + memCache.evictionCount() + "]");
        // Logging only. Below JELLY_BEAN the integralblue cache is queried instead of the platform
        // one. Either may be absent, hence the null checks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			HttpResponseCache androidCache = HttpResponseCache.getInstalled();
			if(androidCache != null) {
				Log.v(LOG_TAG, "HttpResponseCache (android) info: " 
						+ "Requests [" + androidCache.getRequestCount() + "], "
						+ "Network [" + androidCache.getNetworkCount() + "], "
						+ "Hits [" + androidCache.getHitCount() + "]");
			}
        } else { 
			com.integralblue.httpresponsecache.HttpResponseCache integralCache = com.integralblue.httpresponsecache.HttpResponseCache.getInstalled();
			if(integralCache != null) {
				Log.v(LOG_TAG, "HttpResponseCache (integralblue) info: " 
						+ "Requests [" + integralCache.getRequestCount() + "], "
						+ "Network [" + integralCache.getNetworkCount() + "], "
						+ "Hits [" + integralCache.getHitCount() + "]");				
			}
        }                
      }
   }
}
