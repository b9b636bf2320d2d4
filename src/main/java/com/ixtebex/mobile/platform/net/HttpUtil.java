/*
 * Sends HTTP POST form requests through one shared, lazily built client and downloads images with
 * a separate client for each call. Both return the response body only on status 200, and return
 * null on any other status or exception, logging instead of throwing. shutdown closes the shared
 * client's connections and clears it, so the next post builds a new client.
 */
package com.ixtebex.mobile.platform.net;

import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	private static HttpClient client = null;

	private static synchronized HttpClient getClient() {
		if (client == null) {
			BasicHttpParams params = new BasicHttpParams();
			// Waits up to 1000 ms for a pooled connection and 5000 ms to connect. A socket timeout
			// of 0 means reads never time out.
			ConnManagerParams.setTimeout(params, 1000);
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 0);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			// A thread-safe connection manager lets posts from several threads share this one
			// client.
			ClientConnectionManager connManager = new ThreadSafeClientConnManager(
					params, schemeRegistry);

			client = new DefaultHttpClient(connManager, params);
		}
		
		return client;
	}

	public static String post(String url, NameValuePair... params) {
		// A null varargs array becomes a null list, so the request is sent with no body.
		return post(url, params != null ? Arrays.asList(params) : null);
	}

	public static String post(String url, List<NameValuePair> params) {
		try {
			HttpPost httpPost = new HttpPost(url);
			if (params != null) {
				// Parameters are sent as a form-encoded body in UTF-8.
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			HttpResponse response = getClient().execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				return EntityUtils.toString(response.getEntity());
			} else {
				// Aborting releases the connection without reading the error body.
				httpPost.abort();
				Log.w("Http Request", "Response error:" + url);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.w("Http Request", "Connection failed:" + url);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] downloadImage(String url) {
		DefaultHttpClient hc = null;
		try {
			Log.i("downloadImage:start", url);
			HttpGet httpGet = new HttpGet(url);
			// This uses a fresh default client, not the shared one, so the timeouts above and
			// shutdown() don't apply to it; its connections are shut down when the download ends.
			hc = new DefaultHttpClient();
			Log.i("downloadImage:excute get request", url);
			HttpResponse response = hc.execute(httpGet);
			Log.i("downloadImage:wait response", url);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				Log.i("downloadImage:get bytes", url);
				// The whole image body is read into memory as one array.
				byte[] data = EntityUtils.toByteArray(response.getEntity());
				Log.i("downloadImage:got bytes", url);
				return data;
			} else {
				httpGet.abort();
				Log.w("Http Download Image", "getImageFromNet(url) failed... url = "+url);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.w("Http Download Image", "Connection failed:" + url);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
		}

		return null;
	}

	public static void shutdown() {
		if(client!=null) {
			ClientConnectionManager manager = client.getConnectionManager();
			if(manager!=null) {
				manager.shutdown();
			}
			// Clearing the field makes getClient build a fresh client on the next post.
			client = null;
		}
	}
}
