/*
 * Carries HTTP traffic over Apache HttpClient and HttpURLConnection: form and GET requests that
 * return body text, a multipart log upload, a raw byte POST, a bitmap fetch that merges Set-Cookie
 * values into a stored token, and a retrying object POST. Most calls share one lazily built static
 * client with a pooled, thread-safe connection manager. getVcodeImageData builds a throwaway
 * client instead. The default proxy is reset from the current network type before each use.
 * Failures are mostly turned into null, and response entities are consumed in finally blocks so
 * pooled connections go back to the pool.
 */
package com.torvivex.client.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.CookieUtils;
import com.torvivex.client.util.FileUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpDataUtil {
	
	/**
	 * 16 s to connect and 18 s of socket read inactivity; both limits are applied by getHttpParams
	 * and by the shared client.
	 */
	private static final int CONN_TIME_OUT = 16000;
	private static final int SO_TIME_OUT = 18000;
	public static final int BUF_SIZE = 8192;
	/**
	 * Stays null until the first getHttpClient call builds it; every later call reuses the same
	 * instance.
	 */
	public static DefaultHttpClient httpClient = null;

	public static BasicHttpParams getHttpParams() {
		final BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONN_TIME_OUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIME_OUT);
		return params;
	}
	/**
	 * Unlike getHttpClient, each call builds a new client, so no connection pool or cookie store
	 * carries over between calls.
	 */
	private static HttpClient getHttp(Context mContext){
		DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParams());
		httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, getHttpHost(mContext));
		return httpClient;
	}
	public static HttpClient getHttpClient(Context mContext) {
		if (httpClient == null) {
			BasicHttpParams mHttpParams = new BasicHttpParams();
			// Waits at most 3 s for a free pooled connection.
			ConnManagerParams.setTimeout(mHttpParams, 3000);
			ConnManagerParams
					.setMaxConnectionsPerRoute(mHttpParams, new ConnPerRouteBean(10));
			ConnManagerParams.setMaxTotalConnections(mHttpParams, 10);
			HttpConnectionParams.setStaleCheckingEnabled(mHttpParams, true);
			HttpConnectionParams.setSoTimeout(mHttpParams, SO_TIME_OUT);
			HttpConnectionParams.setConnectionTimeout(mHttpParams,
					CONN_TIME_OUT);
			HttpConnectionParams.setTcpNoDelay(mHttpParams, true);
			HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(mHttpParams, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(mHttpParams, true);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Only the http scheme on port 80 is registered, so this client can route only http
			// URLs.
			schemeRegistry.register(new Scheme("http",
					ShortPlainSocketFactory.getSocketFactory(), 80));
			ClientConnectionManager conman = new ThreadSafeClientConnManager(
					mHttpParams, schemeRegistry);
			httpClient = new DefaultHttpClient(conman, mHttpParams);
			httpClient
					.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
						public long getKeepAliveDuration(HttpResponse response,
								HttpContext context) {
							// Idle connections are kept for 30 s, whatever keep-alive the server
							// announces.
							return 30000;
						}
					});
		}
		// The proxy is reassigned on every call, even when the client is cached, so a change of
		// network is picked up. A null host from getHttpHost means no default proxy.
		httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, getHttpHost(mContext));
		return httpClient;
	}

	public static HttpGet getHttpGet(String url,Context c) {
		HttpGet httpGet = null;
		try {
			// Any exception while building the request or setting headers yields null, which
			// callers must check.
			httpGet = new HttpGet(new String(url.getBytes("utf-8")));
			httpGet.setHeader("Referer", SharedPreUtil.getReferer(c));
			httpGet.setHeader("User-Agent", CommonUtil._getDefaultUserAgent(c));
		} catch (Exception e) {
			httpGet = null;
		}
		return httpGet;
	}

	public static HttpResponse executeRequest(HttpClient httpClient,
			HttpUriRequest request) {
		HttpResponse httpResopnse = null;
		// A null client or request skips execution and returns null.
		if (httpClient != null && request != null) {
			try {
				httpResopnse = httpClient.execute(request);
				if (httpResopnse == null) {
					return null;
				}
				int statusCode = httpResopnse.getStatusLine().getStatusCode();
				// Both 200 and 206 partial content count as success; any other status has its body
				// consumed and yields null.
				if (statusCode != 206 && statusCode != 200) {
					responseClose(httpResopnse);
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		}
		return httpResopnse;
	}

	public static void responseClose(HttpResponse httpResopnse) {
		if (httpResopnse != null) {
			try {
				// Exceptions are ignored, including one caused by a response without an entity.
				httpResopnse.getEntity().consumeContent();
			} catch (Exception e) {
			}
		}
	}

	public static void consumeResponse(HttpEntity httpEntity) {
		if (httpEntity != null) {
			try {
				httpEntity.consumeContent();
			} catch (IOException e) {
			}
		}
	}

	public static void requestClose(HttpUriRequest request) {
		if (request != null) {
			try {
				// Aborting stops the request and its connection; an UnsupportedOperationException
				// from the request is ignored.
				request.abort();
			} catch (UnsupportedOperationException e) {
			}
		}
	}

	/**
	 * Reads the whole entity as UTF-8 in chunks of 8192 chars. The reader is closed even on error,
	 * and exceptions reach the caller.
	 */
	public static String getContent(HttpEntity httpEntity) throws Exception {
		StringBuilder sb = new StringBuilder();
		InputStreamReader isr = null;
		char[] buffer = new char[BUF_SIZE];
		int count;
		try {
			isr = new InputStreamReader(httpEntity.getContent(), "utf-8");
			while ((count = isr.read(buffer)) != -1) {
				sb.append(buffer, 0, count);
			}
		} finally {
			FileUtil.ipStreamClose(isr);
		}
		return sb.toString();
	}

	public static String getData(Context mContext,String url) {
		String strResult = null;
		// An empty URL returns null without touching the network.
		if (!TextUtils.isEmpty(url)) {
			HttpClient client = null;
			HttpGet request = null;
			HttpResponse httpResopnse = null;
			HttpEntity httpEntity = null;
			try {
				client = getHttpClient(mContext);
				request = new HttpGet(new String(url.getBytes("utf-8")));
				// executeRequest already filters the status, so a non-null response here is 200 or
				// 206.
				httpResopnse = executeRequest(client, request);
				if (httpResopnse == null) {
					return null;
				}
				httpEntity = httpResopnse.getEntity();
				strResult = getContent(httpEntity);
				return strResult;
			} catch (Exception e) {
				// the request is only aborted when it failed
				requestClose(request);
			} finally {
				// Runs after the return as well, so the entity is consumed on success and its
				// pooled connection released.
				consumeResponse(httpEntity);
				System.gc();
			}
		}
		return strResult;
	}

	/**
	 * Posts a multipart body with the parts uid, log (the file) and logName. It returns the reply
	 * text, or null on a bad status or exception.
	 */
	public static String upLoadFile(Context mContext,String url, String filePath) {
		String strResult = null;
		HttpClient client = null;
		HttpPost request = null;
		HttpResponse httpResopnse = null;
		HttpEntity httpEntity = null;
		try {
			client = getHttpClient(mContext);
			request = new HttpPost(url);
			FileBody fileBody = new FileBody(new File(filePath));
			StringBody filename = new StringBody(fileBody.getFilename());
			StringBody uid = new StringBody(TorvivexConfig.getUid());
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("uid", uid);
			reqEntity.addPart("log", fileBody);
			reqEntity.addPart("logName", filename);
			request.setEntity(reqEntity);
			httpResopnse = executeRequest(client, request);
			if (httpResopnse == null) {
				return null;
			}
			httpEntity = httpResopnse.getEntity();
			strResult = getContent(httpEntity);
			return strResult;
		} catch (Exception e) {
			requestClose(request);
		} finally {
			consumeResponse(httpEntity);
			System.gc();
		}
		return strResult;
	}

	/**
	 * 发送数据
	 * 
	 * @param mContext
	 * @param urlPath
	 *            访问链接
	 * @param sendStr
	 *            发送的数据
	 * @return 返回的数据
	 */
	public static String sendData(Context mContext,String urlPath, String sendStr) {
		// POSTs sendStr through HttpURLConnection, using the proxy from getProxy when there is
		// one. It returns the reply text on status 200, otherwise null.
		StringBuffer strBuffer = null;
		String str = null;
		OutputStream out = null;
		BufferedInputStream in = null;
		int ch = 0;
		byte[] data = null;
		URL uri = null;
		java.net.Proxy httpproxy = null;
		HttpURLConnection conn = null;
		try {
			System.out.println("sendData->"+sendStr);
			// The UTF-8 bytes pass through ISO-8859-1 unchanged, because that charset maps each
			// byte to one char and back. For example, "é" gives C3 A9, then the chars U+00C3
			// U+00A9, then C3 A9 again.
			data = new String(sendStr.getBytes("utf-8"), "iso-8859-1")
					.getBytes("iso-8859-1");
			uri = new URL(urlPath);
			httpproxy = getProxy(mContext);
			conn = (HttpURLConnection) (httpproxy != null ? uri.openConnection(httpproxy) : uri.openConnection());
			conn.setRequestMethod("POST");
			// Only the connect timeout is set here, at 8 s.
			conn.setConnectTimeout(8000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("Content-Type", "application/x----");
			// The length is the byte count, not the character count; "é" counts as 2.
			conn.setRequestProperty("Content-Length", data.length + "");
			conn.setRequestProperty("Connection", "keep-Alive");
			out = conn.getOutputStream();
			out.write(data);
			out.flush();
			out.close();
			// Any code other than 200 skips the body, and the method returns null.
			if (conn.getResponseCode() == 200) {
				in = new BufferedInputStream(conn.getInputStream());
				strBuffer = new StringBuffer();
				// Each byte becomes one char from 0 to 255. Re-encoding as ISO-8859-1 restores the
				// bytes, so decoding them as UTF-8 rebuilds multi-byte characters.
				while ((ch = in.read()) != -1) {
					strBuffer.append((char) ch);
				}
				str = new String(strBuffer.toString().getBytes("iso-8859-1"),
						"utf-8");
				return str;
			}
		} catch (Exception e) {
			str = null;
		} finally {
			// Close errors are ignored so that the result already computed is still returned.
			try {
				if (conn != null) {
					conn.disconnect();
				}
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		return str;
	}

	/**
	 * Fetches an image through a fresh client, using the headers built by getHttpGet. Cookies from
	 * the response are merged into the stored token before the body is decoded into a Bitmap.
	 */
	public static Bitmap getVcodeImageData(Context c,String url,String referer,String userAgent) {
		if(TextUtils.isEmpty(url)){
			return null;
		}
		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse httpResopnse = null;
		HttpEntity httpEntity = null;
		BufferedInputStream bufferedInputStream = null;
		Bitmap bMap =null;
		try{
			String oldCookie = SharedPreUtil.getToken(c);
			httpClient = getHttp(c);
			httpGet = getHttpGet(url,c);
			if(httpGet==null){
				return null;
			}
			httpResopnse = executeRequest(httpClient, httpGet);
			if(httpResopnse==null){
				return null;
			}
			StringBuilder sb = new StringBuilder();
			// The stored token comes first, then the part of each Set-Cookie header that subCookie
			// keeps, and filterCookie processes the whole string.
			sb.append(oldCookie);
			HeaderIterator headerIterator = httpResopnse.headerIterator("Set-Cookie");
			while (headerIterator.hasNext()) {
				Header header = headerIterator.nextHeader();
				sb.append(CookieUtils.subCookie(header.getValue()));
			}
			String filterCookie = CookieUtils.filterCookie(sb.toString());
			// Saved before decoding, so a body that is not an image still updates the stored
			// cookie.
			SharedPreUtil.saveToken(c, filterCookie);
			httpEntity = httpResopnse.getEntity();
			bufferedInputStream = new BufferedInputStream(httpEntity.getContent());
			// decodeStream returns null for undecodable data, and the method then returns null.
			bMap = BitmapFactory.decodeStream(bufferedInputStream);
			if(bMap!=null){
				return bMap;
			}
		}catch(Exception e){
			bMap =null;
			requestClose(httpGet);
		}finally{
			consumeResponse(httpEntity);
			FileUtil.ipStreamClose(bufferedInputStream);
			System.gc();
		}
		return null;
	}
	
	/**
	 * Calls execute directly rather than executeRequest so it can read Content-Encoding. Like
	 * executeRequest, it accepts only 200 or 206 and returns null otherwise.
	 */
	public static String postData(Context context,String urlPath, HashMap<String,String> paramHashMap){
		if (TextUtils.isEmpty(urlPath)) {
			return null;
		}
		HttpClient httpClient = null;
		HttpPost httpPost = null;
		HttpResponse httpResopnse = null;
		HttpEntity httpEntity = null;
		boolean gzip = false;
		GZIPInputStream gzipInputStream = null;
		InputStreamReader isr = null;
		try {
			httpClient = getHttpClient(context);
			httpPost = new HttpPost(new String(urlPath.getBytes("utf-8")));
			httpPost.addHeader("Accept-Encoding", "gzip");
			// Turns off expect-continue for this request only; the shared client enables it by
			// default.
			httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			if(paramHashMap!=null){
				List<NameValuePair> postpameList = new ArrayList<NameValuePair>();
				List<NameValuePair> paramsList = CommonUtil.constructPostParams(paramHashMap);
				httpPost.setEntity(new UrlEncodedFormEntity(paramsList, "utf-8"));
			}
			httpResopnse = httpClient.execute(httpPost);
			if (httpResopnse == null) {
				return null;
			}
			int statusCode = httpResopnse.getStatusLine().getStatusCode();
			if (statusCode == 206 || statusCode == 200) {
				httpEntity = httpResopnse.getEntity();
				Header contentEncoding = httpEntity.getContentEncoding();
				// The body is gunzipped only when a Content-Encoding element is named gzip,
				// ignoring case; otherwise it is read as plain UTF-8.
				if (contentEncoding != null) {
					HeaderElement[] codecs = contentEncoding.getElements();
					for (HeaderElement codec : codecs) {
						if (codec.getName().equalsIgnoreCase("gzip")) {
							gzip = true;
							break;
						}
					}
				}
				
				if (gzip) {
					gzipInputStream = new GZIPInputStream(httpEntity.getContent());
					isr = new InputStreamReader(gzipInputStream, "utf-8");
				}else{
					isr = new InputStreamReader(httpEntity.getContent(), "utf-8");
				}

				StringBuilder sb = new StringBuilder();
				char[] buffer = new char[BUF_SIZE];
				int count;

				while ((count = isr.read(buffer)) != -1) {
					sb.append(buffer, 0, count);
				}
				return sb.toString();
			} else {
				return null;
			}
		} catch (Exception localException) {
			return null;
		} finally {
			if (httpPost != null) {
				// Aborted on every path, after the body has been read or after a failure.
				httpPost.abort();
			}
			consumeResponse(httpEntity);
			FileUtil.ipStreamClose(isr);
			FileUtil.ipStreamClose(gzipInputStream);
			System.gc();
		}
		
	}
	/**
	 * Picks the proxy for HttpClient. On EVDO_A the result is always null, even when a system
	 * proxy exists. Otherwise the system default host and port win when both are set. Failing
	 * that, CDMA and EVDO_0 each get a fixed host on port 80, and any other network type gets
	 * null.
	 */
	public static HttpHost getHttpHost(Context context){
		String proxyHost = null;
		int proxyPort = -1;
		HttpHost httpHost = null;
		TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int type = phoneManager.getNetworkType();
		if(type==TelephonyManager.NETWORK_TYPE_EVDO_A){
			return null;
		}else{
			proxyHost = Proxy.getDefaultHost();
			proxyPort = Proxy.getDefaultPort();
			if ((proxyHost != null) && (proxyPort != -1)) {
				httpHost = new HttpHost(proxyHost, proxyPort);
			} else {
				if (type == TelephonyManager.NETWORK_TYPE_CDMA){
					httpHost = new HttpHost("10.0.0.172", 80);
				} else if (type == TelephonyManager.NETWORK_TYPE_EVDO_0){
					httpHost = new HttpHost("10.0.0.200", 80);
				} 
			}
			return httpHost;
		}
	}
	/**
	 * Applies the same rules as getHttpHost but builds a java.net.Proxy of type HTTP for
	 * HttpURLConnection.
	 */
	public static java.net.Proxy getProxy(Context context){
		
		String proxyHost = null;
		int proxyPort = -1;
		java.net.Proxy httpproxy = null;
		TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int type = phoneManager.getNetworkType();
		if(type==TelephonyManager.NETWORK_TYPE_EVDO_A){
			return null;
		}else{
			proxyHost = Proxy.getDefaultHost();
			proxyPort = Proxy.getDefaultPort();
			if ((proxyHost != null) && (proxyPort != -1)) {
				httpproxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
						new InetSocketAddress(proxyHost, proxyPort));
			} else {
				if (type == TelephonyManager.NETWORK_TYPE_CDMA) {
					httpproxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
							new InetSocketAddress("10.0.0.172", 80));
				} else {
					if (type == TelephonyManager.NETWORK_TYPE_EVDO_0){
						httpproxy = new java.net.Proxy(
								 java.net.Proxy.Type.HTTP, new InetSocketAddress(
										"10.0.0.200", 80));
					}
				}
			}
			return httpproxy;
		}
	}
	public static String postObject(Context context,String urlPath, Object object){
		try {
			HttpClient httpClient = getHttpClient(context);
			HttpPost httpPost = new HttpPost(new String(urlPath.getBytes("utf-8")));
			// UrlEncodedFormEntity is repeatable, so the same HttpPost can be resent on each
			// retry.
			List<NameValuePair> paramsList = CommonUtil.getParams(object);
			httpPost.setEntity(new UrlEncodedFormEntity(paramsList, "utf-8"));
			int code = -1;
			HttpResponse response = null;
			// Up to 5 attempts with 200 ms pauses; non-OK responses are consumed between
			// attempts.
			for(int i=0;i<5;i++){
				response = httpClient.execute(httpPost);
				code = response.getStatusLine().getStatusCode();
				// Only 200 stops the loop; unlike executeRequest, 206 is retried here.
				if(code==HttpStatus.SC_OK){
					break;
				}
				consumeResponse(response.getEntity());
				Thread.sleep(200);
			}
			// code holds the status of the last attempt. The body is read byte for byte as
			// ISO-8859-1 and then decoded as UTF-8, the same trick as in sendData. Any exception,
			// including a network failure during execute, returns null.
			if(code==HttpStatus.SC_OK){
				String result = EntityUtils.toString(response.getEntity(), "iso-8859-1");
				return new String(result.getBytes("iso-8859-1"), "utf-8");
			}
		} catch (Exception e) {
		}
		return null;
	}
}
