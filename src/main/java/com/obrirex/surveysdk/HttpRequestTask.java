package com.obrirex.surveysdk;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one GET or POST off the main thread. A failing request calls onError from the worker thread
 * inside the request method, not from onPostExecute.
 */
class HttpRequestTask extends AsyncTask<Void, Void, String> {

	private final ResponseCallback callback;
	private final String url;
	private final String body;
	/**
	 * Either Method.GET or Method.POST. Any other value makes doInBackground return null, so no
	 * success callback fires.
	 */
	private final int method;
	private final int requestId;

	/**
	 * Represents HTTP Methods
	 */
	public static final class Method {
		public static final int GET = 1;
		public static final int POST = 2;
	}

	public interface ResponseCallback {
		/**
		 * Called on Success with the response body.
		 * @param apiResponse : The apiResponse in String Format
		 * @param requestId : The request Id given to the task.
		 */
		void onSuccess(String apiResponse, int requestId);

		/**
		 * Called on Error
		 * @param apiResponse : ErrorMessage
		 * @param requestId : The request Id given to the task.
		 */
		void onError(String apiResponse, int requestId);
	}

	public HttpRequestTask(String url, int method, String body, ResponseCallback callback, int requestId) {
		this.url = url;
		this.method = method;
		this.body = body;
		this.callback = callback;
		this.requestId = requestId;
	}

	/**
	 * Perform POST Request on given BaseUrl with body
	 *
	 * @param urlString : The url to which to post the body
	 * @param body      : the body to be send
	 * @return response in string format, null in case of error
	 */
	private String postRequest(String urlString, String body) {
		final StringBuilder sb = new StringBuilder();
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			// Values are in milliseconds: 100000 gives a 100 s read timeout and 150000 a 150 s
			// connect timeout.
			conn.setReadTimeout(100000);
			conn.setConnectTimeout(150000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setAllowUserInteraction(false);

			// getOutputStream already opens the connection, so the body is sent before the later
			// connect() call, which then does nothing.
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(body);
			writer.flush();
			writer.close();

			conn.connect();
			InputStream in = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(in);
			// No charset is given, so the platform default decodes the response.
			BufferedReader r = new BufferedReader(new InputStreamReader(bis));
			String inp;
			// readLine drops line terminators, so a multi-line body is joined without newlines.
			while ((inp = r.readLine()) != null) {
				sb.append(inp);
			}// end while
			return sb.toString();
		} catch (Exception ex) {
			callback.onError(ex.getMessage(), requestId);
			ex.printStackTrace();
		} finally {
			if (null != conn)
				conn.disconnect();
		}
		return null;
	}

	/**
	 * Perform GET (Encoded Query appended) Request on Given Base Url
	 *
	 * @param url : Base url on which to perform the request with encoded
	 *            quries.
	 * @return response in string format, null in case of error
	 */
	private String getRequest(String url) {
		final StringBuilder sb = new StringBuilder();
		HttpURLConnection conn = null;
		try {
			URL obj = new URL(url);
			conn = (HttpURLConnection) obj.openConnection();
			conn.setReadTimeout(100000);
			conn.setConnectTimeout(150000);
			conn.setRequestMethod("GET");
			conn.connect();
			// The status value is discarded. For a 4xx or 5xx status, getInputStream throws and
			// control goes to the catch block.
			conn.getResponseCode();
			InputStream in = new BufferedInputStream(conn.getInputStream());
			BufferedReader r = new BufferedReader(new InputStreamReader(in));
			String inp;
			while ((inp = r.readLine()) != null) {
				sb.append(inp);
			}
			return sb.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			callback.onError(ex.getLocalizedMessage(), requestId);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}

	@Override
	protected String doInBackground(Void... params) {
		switch (method) {
			case Method.GET:
				// The body is appended to the url as is, so it must already carry its own
				// separator and encoding.
				return getRequest(url + body);
			case Method.POST:
				return postRequest(url, body);
			default:
				return null;
		}
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		// A null response fires nothing here, because the request method has already reported its
		// error.
		if (response != null && !isCancelled()) {
			callback.onSuccess(response, requestId);
		} else if (isCancelled()) {
			this.callback.onError("Request Cancelled by user", requestId);
		}
	}

	@Override
	protected void onCancelled(String response) {
		super.onCancelled(response);
		callback.onError("Request Cancelled by user", requestId);
	}
}
