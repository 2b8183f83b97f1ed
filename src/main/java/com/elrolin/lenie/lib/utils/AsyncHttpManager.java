package com.elrolin.lenie.lib.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Runs HTTP (GET or POST) requests in different thread.
 * It waits for response and returns it in String.
 * 
 * Simple implementation using java.net.URL and java.net.HttpURLConnection libraries.
 * 
 */
public class AsyncHttpManager {

	public static String LOG_TAG = "AsyncHttpManager";
	
	private boolean httpGetCancelled = false;
	private boolean httpPostCancelled = false;

	/**
	 * Connect wait is 10 s and read wait is 30 s.
	 */
	public static final int CONECTION_TIMEOUT_MS = 1000 * 10; // Milliseconds
	public static final int READ_TIMEOUT_MS = 1000 * 30; // Milliseconds

	public interface AsyncHttpListener {

		/** Called when connection error occurred */
		void connectionErrorOccurred();

		/**
		 * Called when server responds
		 * Response data is null if the response could not be read
		 */
		void response(String responseData);
	}

	/**
	 * HTTP GET request
	 * 
	 * @param location
	 * @param listener
	 */
	public void startHttpGet(String location, AsyncHttpListener listener) {
		// Request
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask(listener /* can be null */);
		// Each call gets a fresh AsyncTask, because an AsyncTask can only be executed once.
		httpGetAsyncTask.execute(location);
	}
	
	/**
	 * HTTP POST request
	 * 
	 * @param location
	 * @param postBody
	 * @param listener
	 */
	public void startHttpPost(String location, String postBody, AsyncHttpListener listener) {
		// Request
		HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask(listener /* can be null */);
		// The argument order must match params[0] and params[1] in HttpPostAsyncTask.
		httpPostAsyncTask.execute(location, postBody);
	}

	private class ServiceResponse {
		private String response;
		private String error;
		
		public String getResponse() {
			return response;
		}
		public void setResponse(String response) {
			this.response = response;
		}
		public String getError() {
			return error;
		}
		public void setError(String error) {
			this.error = error;
		}
	}
	
	/**
	 * HTTP GET, runs in background
	 */
	private class HttpGetAsyncTask extends AsyncTask<String, Integer, ServiceResponse> {

		private final AsyncHttpListener listener;

		public HttpGetAsyncTask(AsyncHttpListener listener) {
			super();
			this.listener = listener;
		}

		@Override
		protected ServiceResponse doInBackground(String... params) {
			// Only a timeout or a refused connection sets the error. Any other failure leaves both
			// fields null, so the listener gets response(null).
			ServiceResponse r = new ServiceResponse();
			// Sending GET request to service
			try {
				String data = doHttpGetFor(params[0]);
				Log.v(LOG_TAG, "Data from HTTP GET response: " + data);
				r.setResponse(data);
			} catch (SocketTimeoutException e) {
				r.setError("error");
			} catch (ConnectException e) {
				r.setError("error");
			}
			return r;
		}

		@Override
		protected void onPostExecute(ServiceResponse r) {
			if (listener == null) { return; } // Callback not implemented
			if (r == null) { return; } // Something terrible happened
			if (!isCancelled()) {
				if (r.getError() != null) {
					// Connection issues
					listener.connectionErrorOccurred();
				} else {
					listener.response(r.getResponse());
				}
			}
		}

	}
	
	/**
	 * HTTP POST, runs in background
	 */
	private class HttpPostAsyncTask extends AsyncTask<String, Integer, ServiceResponse> {

		private final AsyncHttpListener listener;

		public HttpPostAsyncTask(AsyncHttpListener listener) {
			super();
			this.listener = listener;
		}

		@Override
		protected ServiceResponse doInBackground(String... params) {
			ServiceResponse r = new ServiceResponse();
			// Sending POST request to service
			try {
				String data = doHttpPostFor(params[0], params[1]);
				// POST answers can echo the member and PIN code of the request, so they are not logged.
				Log.v(LOG_TAG, "Data from HTTP POST response received");
				r.setResponse(data);
			} catch (SocketTimeoutException e) {
				r.setError("error");
			} catch (ConnectException e) {
				r.setError("error");
			}
			return r;
		}

		@Override
		protected void onPostExecute(ServiceResponse r) {
			if (listener == null) { return; } // Callback not implemented
			if (r == null) { return; } // Something terrible happened
			if (!isCancelled()) {
				if (r.getError() != null) {
					// Connection issues
					listener.connectionErrorOccurred();
				} else {
					listener.response(r.getResponse());
				}
			}
		}

	}
	
	/**
	 * Send HTTP Post
	 * 
	 * @param location
	 * @param postBody
	 * @return
	 * @throws SocketTimeoutException
	 * @throws ConnectException
	 */
	private String doHttpPostFor(String location, String postBody) throws SocketTimeoutException, ConnectException {
		// The body holds member numbers and PIN codes, so it is not logged.
		Log.v(LOG_TAG, "Connecting to: " + location);
		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(location);
			// setDoOutput(true) below makes HttpURLConnection send this as a POST.
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(CONECTION_TIMEOUT_MS);
			urlConn.setReadTimeout(READ_TIMEOUT_MS);
			urlConn.setRequestProperty("Accept-Charset", "UTF-8"); // "charset=utf-8"
			urlConn.setRequestProperty("Content-Type", "application/json");
			urlConn.setRequestProperty("Accept", "application/json");
			urlConn.setDoOutput(true); // This is to allow also post body 
			OutputStream out = null;
			try {
				out = urlConn.getOutputStream();
				// The body is always sent as UTF-8, whatever the platform charset.
				out.write(postBody.getBytes("UTF-8"));
			} finally {
				if (out != null) {
					try {
						// The body must be fully written and closed before getInputStream, which
						// sends the request and reads the status.
						out.close();
					} catch (IOException ignore) {
					} // Nothing to do, just close the connection
				}
			}
			StringBuilder data = new StringBuilder();
			InputStream in = new BufferedInputStream(urlConn.getInputStream());
			// No charset is given, so the response is decoded with the platform default.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null && httpPostCancelled == false) {
				// Each line gets "\n" appended, including the last one, so "a\r\nb" comes back as
				// "a\nb\n".
				data.append(line + "\n");
			}
			in.close();
			return data.toString();
		} catch (SocketTimeoutException e) {
			Log.e(LOG_TAG, "HttpURLConnection SocketTimeoutException" + e.getMessage());
			throw e;
		} catch (ConnectException e) {
			Log.e(LOG_TAG, "HttpURLConnection ConnectException" + e.getMessage());
			throw e;
		} catch (Exception e) {
			// A location that is no valid URL leaves urlConn null; there is no response to read.
			if (urlConn == null) {
				Log.e(LOG_TAG, "Error while connecting: " + e.getMessage(), e);
				return null;
			}
			try {
				Log.e(LOG_TAG, "Error while reading HTTP response: " + urlConn.getResponseCode() + " - " + urlConn.getResponseMessage()); // could cause IOException
			} catch (IOException ioe) {
				Log.e(LOG_TAG, "Error while reading HTTP response: " + e.getMessage(), e);
				/*
				 * When HTTP response code is client side error (or server side),
				 * reading the response code may fail; the error stream is read instead.
				 */
				InputStream err=null;
				try {
					// Read from error stream, useful for example to detect errors in input parameters or case: authentication failures (http code 401)
					StringBuilder data = new StringBuilder();
					// The error body is read only to log it, which helps for cases like a 401.
					err = new BufferedInputStream(urlConn.getErrorStream());
					BufferedReader reader = new BufferedReader(new InputStreamReader(err));
					String line;
					while ((line = reader.readLine()) != null && httpPostCancelled == false) {
						data.append(line + "\n");
					}
					err.close();
					Log.w(LOG_TAG, "Server responded with error: " + data);
				} catch(Exception err_read) {
					Log.e(LOG_TAG, "Error while reading HTTP error response: " + err_read.toString(), err_read);
				}
			}
		} finally {
			if (urlConn != null) urlConn.disconnect(); // Quickly release the connection
		}
		return null;
	}

	/**
	 * Send HTTP Get
	 * 
	 * @param location
	 * @return
	 * @throws SocketTimeoutException
	 * @throws ConnectException
	 */
	private String doHttpGetFor(String location) throws SocketTimeoutException, ConnectException {
		Log.i(LOG_TAG, "Connecting to: " + location);
		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(location);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(CONECTION_TIMEOUT_MS);
			urlConn.setReadTimeout(READ_TIMEOUT_MS);
			urlConn.setRequestProperty("Accept-Charset", "UTF-8"); // "charset=utf-8"
			urlConn.setRequestProperty("Accept", "application/json");
			urlConn.setDoOutput(false);
			StringBuilder data = new StringBuilder();
			// getInputStream throws for an error status, which leads to the generic catch and a
			// null return.
			InputStream in = new BufferedInputStream(urlConn.getInputStream());
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null && httpGetCancelled == false) {
				data.append(line + "\n");
			}
			in.close();
			return data.toString();
		} catch (SocketTimeoutException e) {
			Log.e(LOG_TAG, "HttpURLConnection SocketTimeoutException" + e.getMessage());
			throw e;
		} catch (ConnectException e) {
			Log.e(LOG_TAG, "HttpURLConnection ConnectException" + e.getMessage());
			throw e;
		} catch (Exception e) {
			// A location that is no valid URL leaves urlConn null; there is no response to read.
			if (urlConn == null) {
				Log.e(LOG_TAG, "Error while connecting: " + e.getMessage(), e);
				return null;
			}
			try {
				Log.e(LOG_TAG, "Error while reading HTTP response: " + urlConn.getResponseCode() + " - " + urlConn.getResponseMessage()); // could cause IOException
			} catch (IOException ioe) {
				Log.e(LOG_TAG, "Error while reading HTTP response: " + e.getMessage());
			}
		} finally {
			if (urlConn != null) urlConn.disconnect();
		}
		return null;
	}

}
