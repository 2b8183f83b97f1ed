package com.elrolin.lenie.service;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elrolin.lenie.lib.utils.AsyncHttpManager;
import com.elrolin.lenie.lib.utils.CommonUtils;

import java.io.IOException;

/**
 * Base class to run RESTful services. The request body (if any) is JSON data and the response
 * will be in JSON format as well. Any response data will be available as an object of type <T>
 * in the callback's ServiceCallback.dataFromService(data) method.
 * 
 * When the cache is requested (or no network is available) the started http post/get request will
 * first attempt to return data from the cache if the data for the current request is available AND
 * not older than the maximum cache time. The ServiceCallback.dataFromService(data) method will be
 * called immediately when there is a cached response. Otherwise we do the actual request to the web
 * service. Upon successful return of this actual request we invoke the
 * ServiceCallback.dataFromService(data) method.
 * 
 * When a connection error occurs we invoke the ServiceCallback.connectionError(data) method with or
 * without data, depending on the availability of previously cached results for the current request.
 */
public class RestService<T> {
  
  /**
   * Used as the tag for every log entry written by this base class, including those made on behalf
   * of subclasses.
   */
  private static final String LOG_TAG = RestService.class.getSimpleName();
  
  protected static final String REST_WEBSERVICE = "https://app.library-api.example/rest/";
  
  protected ObjectMapper jsonObjectMapper;
  protected AsyncHttpManager httpManager;
  /**
   * Kept for the network check and as the cache directory source in every cache read and write.
   */
  protected Context context;
  
  public RestService(Context context) {
    this.jsonObjectMapper = new ObjectMapper();
    this.httpManager = new AsyncHttpManager();
    this.context = context;
  }
  
  /**
   * Callback interface for the request data from a RestService.
   */
  public interface ServiceCallback<T> {
    public void dataFromService(T data);
    public void connectionError(T dataFromCache);
  }
  
  /**
   * Start a POST request service with web caching support.
   * First it will try to find data in the cache (if 'tryCacheFirst' is set or no network is available)
   * within the maximum cache time by invoking the method: ServiceCallback.dataFromService(data).
   * If there is no usable data in the cache, we call the web service. When the final data is available
   * we invoke ServiceCallback.dataFromService(data) and the web response data will be inserted in the cache.
   * 
   * If the web request failed due to connection problems the data is tried to be retrieved from the
   * cache and passed to ServiceCallback.connectionError(data).
   */
  protected final void performServicePOST(final String url, String postBody, boolean tryCacheFirst, long maxCacheTimAgeMs,
                                          final Class<T> c, final ServiceCallback<T> callback) {
    
    // POST bodies are part of the key, so different bodies sent to the same URL are cached
    // separately.
    final String cacheKey = createKeyForCache(url, postBody);
    
    // A true result means the callback has already received cached data, so no request is sent.
    if (!getFromCache(cacheKey, tryCacheFirst, maxCacheTimAgeMs, callback, c)) {
      
      // we perform the actual service call
      // The body holds member numbers and PIN codes, so it is not logged.
      Log.d(LOG_TAG, "POST request JSON data to [" + url + "]");
      
      httpManager.startHttpPost(url, postBody, new AsyncHttpManager.AsyncHttpListener() {
        @Override
        public void response(String jsonFromService) {
          handleOnPostExecute(jsonFromService, cacheKey, c, callback);          
        }

        @Override
        public void connectionErrorOccurred() {
          handleOnConnectionProblem(cacheKey, c, callback);
        }
      });
    }
  }
  
  /**
   * Performs a GET service with caching included.
   * @see RestService#performServicePOST
   */
  protected final void performServiceGET(final String url, boolean tryCacheFirst, long maxCacheTimAgeMs,
      final Class<T> c, final ServiceCallback<T> callback) {
    
    // A GET key is the plain URL, so every GET to the same URL shares one cache entry.
    final String cacheKey = createKeyForCache(url, null);
    
    if (!getFromCache(cacheKey, tryCacheFirst, maxCacheTimAgeMs, callback, c)) {
        
      // we perform the actual service call
      Log.d(LOG_TAG, "GET request JSON data to [" + url + "]");
      
      httpManager.startHttpGet(url, new AsyncHttpManager.AsyncHttpListener() {
        @Override
        public void response(String jsonFromService) {
          handleOnPostExecute(jsonFromService, cacheKey, c, callback);    
        }

        @Override
        public void connectionErrorOccurred() {
          handleOnConnectionProblem(cacheKey, c, callback);
        }
      });
    }
  
  }
  
  /**
   * Creates a simple key for the cache look-up.
   */
  protected static final String createKeyForCache(String url, String cacheKeySrc) {
    String key;
    
    // A POST with a null body gets the same key as a GET to that URL. For example, url "x" with
    // body "{}" gives the key "x -> {}".
    if (cacheKeySrc == null) { // for GET request
      key = url;
    } else { // for POST request
      key = url + " -> " + cacheKeySrc;
    }
    
    return key;
  }
  
  /**
   * Tries to get data from the cache and if successful converts the JSON data to an object
   * and triggers the callback.dataFromService(data) method.
   * @return True when the data was found in the cache and has been properly handled, false otherwise.
   */
  private boolean getFromCache(String cacheKey, boolean tryCacheFirst, long maxCacheTimAgeMs,
      ServiceCallback<T> callback, Class<T> c) {
    
    // The key holds the POST body, and answers can echo the member, so neither is logged.
    Log.d(LOG_TAG, "Try to find data in cache");
    
    // use the cache when asked to, or when there is no network available
    if (tryCacheFirst || !CommonUtils.isNetworkAvailable(context)) {
      // try to see if we can get the result from the cache directly
      String jsonFromCache = CubissCacheStringManager.getStringFromCacheIfNotExpired(cacheKey, maxCacheTimAgeMs, context /*for cache dir*/);
      
      if (jsonFromCache != null) {
        Log.d(LOG_TAG, "Response JSON data found in cache");
        
        // If the cached JSON fails to parse, this falls through to false and the caller goes to
        // the network.
        try {
          T responseBean = jsonObjectMapper.readValue(jsonFromCache, c);
          callback.dataFromService(responseBean);
          return true;
        } catch (IOException e) {
          Log.e(LOG_TAG, "Couldn't parse JSON data from cache", e);
        }
      }
    }
    return false;
  }
  
  /**
   * Handles the data from a service when it has finished and invokes callback.dataFromService(data).
   * Also updates the cache with the result for the current cache key.
   */
  private void handleOnPostExecute(String jsonFromService, String cacheKey, Class<T> c,
      ServiceCallback<T> callback) {
    
    Log.d(LOG_TAG, "Response JSON data received");
    
    // A null response counts as a connection error. The cache is not consulted here, unlike in
    // handleOnConnectionProblem.
    if (jsonFromService != null) {
      try {
        T responseBean = jsonObjectMapper.readValue(jsonFromService, c);
        
        // The callback runs before the cache write. Only JSON that parsed gets stored. A parse
        // failure is logged and reported as a connection error without data.
        callback.dataFromService(responseBean);
        
        if (cacheKey != null) { // store the response in the cache
          CubissCacheStringManager cacheStr = new CubissCacheStringManager();
          cacheStr.storeStringInCache(cacheKey, jsonFromService, context);
        }
        
      } catch (JsonParseException e) {
        Log.e(LOG_TAG, "JsonParseException", e);
        callback.connectionError(null);
      } catch (JsonMappingException e) {
        Log.e(LOG_TAG, "JsonMappingException", e);
        callback.connectionError(null);
      } catch (IOException e) {
        Log.e(LOG_TAG, "IOException", e);
        callback.connectionError(null);
      }
    } else { // there was a connection error
      callback.connectionError(null);
    }
  }
  
  /**
   * Triggered when the http request failed due to connection problems. Tries to get the data
   * from the cache to put it in the callback.
   * Also, even if the data was in cache, the callback.connectionError(data) will be triggered.
   */
  private void handleOnConnectionProblem(final String cacheKey, Class<T> c,
      final ServiceCallback<T> callback) {
    
    // No maximum age is passed here, so an entry older than the cache time can still be delivered.
    String jsonFromCache = CubissCacheStringManager.getStringFromCache(cacheKey, context);
    
    Log.e(LOG_TAG, "There was a connection problem. Retreiving data from cache instead: " + (jsonFromCache != null));
    
    if (jsonFromCache != null) {
      try {
        T responseBean = jsonObjectMapper.readValue(jsonFromCache, c);
        // Cached data goes to connectionError, not dataFromService, so the caller can tell it came
        // after a failed request.
        callback.connectionError(responseBean);
        return;
      } catch (JsonParseException e) {
        Log.e(LOG_TAG, "JsonParseException", e);
      } catch (JsonMappingException e) {
        Log.e(LOG_TAG, "JsonMappingException", e);
      } catch (IOException e) {
        Log.e(LOG_TAG, "IOException", e);
      }
    }
    
    // at this point the data is empty
    callback.connectionError(null);
  }
  
}
