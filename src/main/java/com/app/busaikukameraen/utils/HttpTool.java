/*
 * Performs a blocking HTTP GET with Apache HttpClient and reports the outcome to a
 * CallBackListener on the calling thread. A 200 response body, decoded with the given encoding,
 * goes to onComplete in a map. Any other status goes to onError with that status as the code. A
 * thrown exception goes to onError with code -1 and the exception attached. ErrorInfo carries
 * code, message and cause.
 */
package com.app.busaikukameraen.utils;

import com.app.busaikukameraen.constant.Constant;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 同期のGETリクエストを行い、結果をCallBackListenerで返すツール
 */
public class HttpTool {

	private static HttpTool tool;

	private HttpTool() {
	}

	public static HttpTool getInstance() {
		if (tool == null) {
			tool = new HttpTool();
		}
		return tool;
	}

	/**
	 * Runs on the calling thread; the body goes to onComplete under "data_key".
	 */
	public void getData(String url, String encoding, CallBackListener listener) {
		int statusCode;
		String data = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// Gives up after 5 seconds when connecting and after 10 seconds without data while
			// reading. Either timeout arrives as an exception, and so as error code -1.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
			statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				data = EntityUtils.toString(httpResponse.getEntity(), encoding);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here means statusCode, assigned only inside the try, is never read
			// unassigned, and the listener gets exactly one callback.
			listener.onError(new ErrorInfo(-1, e.getMessage(), e));
			return;
		}
		// Example: a 404 leaves data null and reaches onError with code 404. A 200 with an empty
		// body still reaches onComplete, with an empty string.
		if (statusCode == 200) {
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put(Constant.DATA_KEY, data);
			listener.onComplete(dataMap);
		} else {
			listener.onError(new ErrorInfo(statusCode, "网络请求出错"));
		}
	}

	public interface CallBackListener {
		void onComplete(HashMap<String, Object> values);

		void onError(ErrorInfo error);

		void onCancel();
	}

	public static class ErrorInfo {
		private int errorCode;
		private String errorMessage;
		private Exception exception;

		public ErrorInfo(int errorCode, String errorMessage) {
			this(errorCode, errorMessage, null);
		}

		public ErrorInfo(int errorCode, String errorMessage, Exception exception) {
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
			this.exception = exception;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}
}
