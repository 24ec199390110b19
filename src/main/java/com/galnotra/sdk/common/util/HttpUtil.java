/*
 * HTTP helpers for the SDK: building query strings, synchronous POST, GET and HEAD requests, a GET
 * that reports to an HttpRequestListener, and parsing JSON bodies into error code and message.
 * Each request method opens one HttpURLConnection, sets 5 s connect and 10 s read timeouts, checks
 * for status 200 or 206, and on any other status calls itself again with retryCount reduced by
 * one. The body is read into a single string by handleInputStream, and the connection is
 * disconnected in a finally block. The singleton constructor fills the static SSL context and
 * hostname verifier, so getInstance must run before an HTTPS URL reaches getHttpRequestAsync or
 * headHttpRequestSync; until then mSSLContext is null and getSocketFactory throws
 * NullPointerException.
 */
package com.galnotra.sdk.common.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.common.Constant.LogConstants;
import com.galnotra.sdk.logger.ApplicationHolder;
import com.galnotra.sdk.logger.Info;
import com.galnotra.sdk.logger.LogManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	private static final String TAG = "HttpUtil";

	/**
	 * Holds the raw body, its parsed JSONObject and the extracted error code and message;
	 * instances come only from parseData, since the constructor is private.
	 */
	public static final class JsonResponse {
		private String jsonResponse;
		private JSONObject data;
		private int errCode;
		private String errMsg;

		/**
		 * Example: {"error":{"code":5,"message":"x"}} gives errCode 5 and errMsg "x"; {"error":{}}
		 * gives ERR_UNKNOWN and null; {"ok":1} gives ERR_SUCCESS. A null body leaves data null and
		 * errCode 0, so isSuccess is false.
		 */
		public static final JsonResponse parseData(String jsonResponse) {
			JsonResponse ret = new JsonResponse(jsonResponse);
			if (ret.jsonResponse != null) {
				try {
					ret.data = new JSONObject(ret.jsonResponse);
					if (ret.data.has("error")) {
						ret.errCode = LogConstants.ERR_UNKNOWN;
						ret.errMsg = null;
						// getJSONObject throws JSONException when "error" is not an object, which
						// the catch turns into ERR_UNKNOWN while data stays assigned.
						JSONObject error = ret.data
								.getJSONObject("error");
						if (error != null
								&& error.has("code")) {
							ret.errCode = error.getInt("code");
							// If "code" is present but "message" is missing, getString throws, and
							// the catch overwrites the code just read with ERR_UNKNOWN.
							ret.errMsg = error.getString("message");
						}
					} else {
						ret.errCode =LogConstants.ERR_SUCCESS;
						ret.errMsg = null;

					}
				} catch (JSONException e) {
					LogUtils.w(TAG, "warning:", e);
					ret.errCode = LogConstants.ERR_UNKNOWN;
					ret.errMsg = null;
				}
			}

			return ret;
		}

		private JsonResponse(String jsonResponse) {
			super();
			this.jsonResponse = jsonResponse;
		}

		public int getErrCode() {
			return errCode;
		}

		public String getErrMsg() {
			return errMsg;
		}

		public String getJsonResponse() {
			return jsonResponse;
		}

		public JSONObject getData() {
			return data;
		}

		/**
		 * All three conditions must hold, so a parsed body carrying an "error" key never counts as
		 * success, whatever its code.
		 */
		public boolean isSuccess() {
			return data != null && errMsg == null && errCode == LogConstants.ERR_SUCCESS;
		}

	}
	/**
	 * Put in Response.responseCode when an IOException ends a synchronous request, so it cannot be
	 * mistaken for an HTTP status.
	 */
	private static final int ERR_NETWORK = -2;
	/**
	 * Milliseconds; the value 5000 is also used as the penalty latency in headHttpRequestSync.
	 */
	public static final int CONNECTION_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

    public interface ResponseHandler {
        void onSuccess(byte[] bytes);
    }

	/**
	 * Result of the synchronous calls: responseMsg carries the body only for status 200 or 206 and
	 * is null otherwise; exception is set only for network errors.
	 */
	public static final class Response {
		private int responseCode;
		private String responseMsg;
		private Bundle extra;
		private Exception exception;

        public Response(int responseCode, String responseMsg, Bundle extra, Exception exception) {
            this.responseCode = responseCode;
            this.responseMsg = responseMsg;
            this.extra = extra;
            this.exception = exception;
        }

        /**
         * Same 200/206 test the request methods use to decide whether to read the body or retry.
         */
        public boolean isSuccess() {
			return responseCode == HttpsURLConnection.HTTP_OK
					|| responseCode == HttpsURLConnection.HTTP_PARTIAL;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public void setResponseCode(int responseCode) {
			this.responseCode = responseCode;
		}

		public String getResponseMsg() {
			return responseMsg;
		}

		public void setResponseMsg(String responseMsg) {
			this.responseMsg = responseMsg;
		}

		public Bundle getExtra() {
			return extra;
		}

		public void setExtra(Bundle extra) {
			this.extra = extra;
		}

		public Exception getException() {
			return exception;
		}

		public void setException(Exception exception) {
			this.exception = exception;
		}

	}

	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile HttpUtil sInstance = null;
	/**
	 * Static but assigned only in the private constructor; stays null until getInstance has run
	 * once.
	 */
	private static SSLContext mSSLContext = null;
	private static HostnameVerifier mHostnameVerifier = null;

	public static HttpUtil getInstance() {
		if (sInstance == null) {
			synchronized (HttpUtil.class) {
				if (sInstance == null) {
					sInstance = new HttpUtil();
				}
			}
		}
		return sInstance;
	}

	/**
	 * If SSLContext.getInstance fails, mSSLContext stays null; if init fails, the context exists
	 * but is uninitialised and getSocketFactory throws IllegalStateException later.
	 */
	private HttpUtil() {
		try {
			mHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			mSSLContext = SSLContext.getInstance("TLS");
			// null trust managers: the platform's default certificate validation is used
			mSSLContext.init(null, null,
					new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty or null string writes nothing. Closing the writer also closes the connection's
	 * output stream, which ends the request body. OutputStreamWriter is built without a charset,
	 * so the platform default encoding is used.
	 */
	private static void writeStringToStream(String string,
                                            OutputStream outputStream) {
		if (TextUtils.isEmpty(string) || outputStream == null) {
			return;
		}
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				outputStream));
		try {
			writer.write(string);
			writer.flush();
		} catch (IOException e) {
			LogUtils.w(TAG, "warning:", e);
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				LogUtils.w(TAG, "warning:", e);
			}
		}
	}

	/**
	 * Closing the writer is what finishes the GZIPOutputStream and writes the gzip trailer; flush
	 * alone would leave an incomplete stream on the wire.
	 */
	private static void writeStringToStreamWithGzip(String request,
                                                    OutputStream outputStream) {
		if (TextUtils.isEmpty(request) || outputStream == null) {
			return;
		}

		BufferedWriter writer = null;
		try {
			
			writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(
					outputStream)));
			writer.write(request);
			writer.flush();
		} catch (IOException e) {
			LogUtils.w(TAG, "warning:", e);
		} finally {
			if(writer != null){
				try {
					writer.close();
				} catch (IOException e) {
					LogUtils.w(TAG, "warning:", e);
				}
			}
		}
	}

	/**
	 * Lines are joined with no separator, so a body "a\nb" comes back as "ab". The result is null
	 * for a null stream or a read error, and the stream is always closed.
	 */
	private static String handleInputStream(InputStream inputStream) {
		String retString = null;
		if (inputStream != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream));
			StringBuilder response = new StringBuilder();
			String line;
			try {
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
				retString = response.toString();
			} catch (IOException e) {
				LogUtils.w(TAG, "warning:", e);
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					LogUtils.w(TAG, "warning:", e);
				}
			}
		}
		return retString;
	}

	/**
	 * Shorthand for unquoted, URL-encoded values.
	 */
	public static String buildRequestParams(Map<String, String> attrs){
		return buildRequestParams(attrs, false, true);
	}
	/**
	 * 在http中有些参数在取值时需要加“或不加“”
	 */
	public static String buildRequestParams(Map<String, String> attrs, boolean hasQuoteInValue, boolean bEncode) {
		// A null map gives null and an empty map gives "". Pairs follow the map's key order, null
		// keys are skipped, and a key with a null value is written without "=". Example: {a:"1 2",
		// b:null} gives "a=1+2&b", and with hasQuoteInValue true gives a="1+2"&b. UTF-8 is a
		// charset every Java platform must support, so the encode catch blocks are not reached in
		// practice.
		if(attrs != null){
			Set<String> keys = attrs.keySet();
			if(keys != null){
				StringBuilder sb = new StringBuilder();
				boolean firstKey = true;
				for(String key : keys){
					if(key != null){
						if(firstKey){
							firstKey = false;
						}else{
							sb.append("&");
						}
						if(bEncode){
							try {
                                sb.append(URLEncoder.encode(key, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
						}else{
							sb.append(key);
						}
						String value = attrs.get(key);
						if(value != null){
							sb.append("=");
							if(hasQuoteInValue){
								sb.append("\"");
							}
							if(bEncode) {
                                try {
                                    sb.append(URLEncoder.encode(value, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }else{
								sb.append(value);
							}
							
							if(hasQuoteInValue){
								sb.append("\"");
							}
						}
					}
				}
				
				return sb.toString();
			}
		}
		return null;
	}
	public static Response postHttpRequestSync(URL url, String request, Bundle extra, boolean doZip, int retryCount){
		Response response;
		// Returns null instead of a Response when the URL is null, retryCount is negative or Info
		// reports no network info, so callers must check for null.
		if(url == null || retryCount < 0 || (Info.getNetworkInfo(ApplicationHolder.getInstance().get())) == null){
			response = null;
		}else{
			long start = System.currentTimeMillis();
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Accept-Encoding", "");

				connection.setUseCaches(false);
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				connection.setDoOutput(true);
				// getOutputStream connects implicitly, so the body is written before connect() is
				// reached, and connect() is then a no-op.
				OutputStream os = connection .getOutputStream();
				if (doZip) {
                    writeStringToStreamWithGzip(request, os);
                } else {
                    writeStringToStream(request, os);
                }
				
				connection.connect();
				int responseCode = connection.getResponseCode();
				LogUtils.d(TAG, "HttpsRequest received," + "responseCode="
						+ responseCode + "," + "interval="
						+ (System.currentTimeMillis() - start));
				if (responseCode == HttpsURLConnection.HTTP_OK
						|| responseCode == HttpsURLConnection.HTTP_PARTIAL) {
					response = new Response(responseCode, handleInputStream(connection.getInputStream()), extra, null);
				}else {
					// Only a non-200/206 status leads to a retry; an IOException returns at once.
					// A retryCount of 2 allows up to three attempts in all.
					if(retryCount > 0){
						URL retryUrl;
						// A failed POST to this one fixed log address is retried against
						// LogManager's log URL; any other failed POST is retried against the log
						// retry URL rather than its own URL.
						if("http://bidata.example/log/client_log".equals(url.toString())){
							retryUrl = LogManager.getInstance().getLogURL();
						}else{
							retryUrl = LogManager.getInstance().getLogRetryURL();
						}
						// The nested result is returned as is, and it may be null if the network
						// info is gone by then.
						response =  postHttpRequestSync(retryUrl, request, extra, doZip, retryCount - 1);
					}else{
						response = new Response(responseCode, null, extra, null);
					}
				}
			} catch (IOException e) {
				// extra is dropped on network errors; only the exception and ERR_NETWORK are kept.
				response = new Response(ERR_NETWORK, null, null, e);
			} finally {
				if (connection != null) {
                    connection.disconnect();
                }
			}
		}
		return response;
	}
	
	public static Response getHttpRequestSync(URL rawUrl,
			Map<String, String> attrs, Bundle extra, int retryCount) {
		Response response;
		if(rawUrl == null){
			response = null;
		}else{
			URL url = null;	
			String requestparams = buildRequestParams(attrs);
			if(TextUtils.isEmpty(requestparams)){
				url = rawUrl;
			}else{
				try {
					if(rawUrl.getQuery() == null){
						url = new URL(rawUrl.toString() + "?" + requestparams);
					}else{
						url = new URL(rawUrl.toString() + "&" + requestparams);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
			response = getHttpRequestSync(url , extra, retryCount);
		}
		return response;
	}
	
	/**
	 * Null-return rules match postHttpRequestSync, but retries repeat the same URL.
	 */
	public static Response getHttpRequestSync(URL url, Bundle extra,
			int retryCount) {
		Response response;
		if (url == null || retryCount < 0 || (Info.getNetworkInfo(ApplicationHolder.getInstance().get())) == null) {
			response = null;
		}else{
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Accept-Encoding", "");

				connection.setUseCaches(false);
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				connection.connect();
				int responseCode = connection.getResponseCode();

				if (responseCode == HttpsURLConnection.HTTP_OK
						|| responseCode == HttpsURLConnection.HTTP_PARTIAL) {
					response = new Response(responseCode, handleInputStream(connection.getInputStream()), extra, null);
				}else {
					if(retryCount > 0){
						response = getHttpRequestSync(url, extra, retryCount - 1);
					}else{
						response = new Response(responseCode, null, extra, null);
					}
				}

			} catch (IOException e) {
                e.printStackTrace();
				response = new Response(ERR_NETWORK, null, null, e);
			}finally {
				if (connection != null) {
                    connection.disconnect();
                }
			}
		}
		return response;
	}


    /**
     * Measures the milliseconds taken by a HEAD request to the given host and port over http, for
     * example 120 when a 200 arrives after 120 ms. A null pair, any other status or any exception
     * yields 5000, equal to CONNECTION_TIMEOUT. It is an instance method, so a caller reaches it
     * through getInstance.
     */
    public long headHttpRequestSync(Pair<String, Integer> domain) {
        long timeCost;
        if (domain == null) {
            timeCost = 5000;
        } else {
            long start = System.currentTimeMillis();
            HttpURLConnection connection = null;
            URL url;
            try {
                url = new URL("http", domain.first, domain.second, "");
                connection = (HttpURLConnection) url.openConnection();
                if (connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection)
                            .setSSLSocketFactory(mSSLContext
                                    .getSocketFactory());
                    ((HttpsURLConnection) connection)
                            .setHostnameVerifier(mHostnameVerifier);
                }
                connection.setRequestMethod("HEAD");
                connection.setRequestProperty("Accept-Encoding", "");

                connection.setUseCaches(false);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.connect();
                int responseCode = connection.getResponseCode();
                LogUtils.d(TAG, "HttpsRequest received, "
                        + ",responseCode=" + responseCode + ","
                        + "interval=" + (System.currentTimeMillis() - start));
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    long end = System.currentTimeMillis();
                    timeCost = end - start;
                } else {
                    timeCost = 5000;
                }
            } catch (MalformedURLException e) {
                timeCost = 5000;
                e.printStackTrace();

            } catch (IOException e) {
                LogUtils.re(TAG, "warning:", e);
                timeCost = 5000;

            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        return timeCost;
    }

	/**
	 * Runs on the calling thread even though the result goes to the listener. The query comes from
	 * LogConstants.buildRequestParams rather than this class's method and is always appended with
	 * "?". The call passes retryCount 0, so there is no retry. It returns false for an empty host
	 * or path.
	 */
	public static boolean getHttpRequestAsync(String host, int port,
			String path, Map<String, String> attrs, final Bundle extra,
			final HttpRequestListener listener) {

		boolean ret = false;

		if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
			String params = LogConstants.buildRequestParams(attrs);
			if (!TextUtils.isEmpty(params)) {
				path += "?" + params;
			}
			try {
				URL url = new URL("http", host, port, path);

				ret = getHttpRequestAsync(url, extra, listener, 0);
			} catch (MalformedURLException e) {
				LogUtils.re(TAG, "warning:", e);
                if (listener != null){
                    listener.onFail(LogConstants.ERR_UNKNOWN, e, extra);
                }
			}

		}

		return ret;
	}
	 /**
	  * Only a connect timeout is set, so reads use the connection's default. The caller owns the
	  * returned stream and must close it; the connection is not disconnected here. A 4xx or 5xx
	  * status makes getInputStream throw IOException.
	  */
	 public static InputStream getServerListFromUrl(URL url) throws IOException {
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(5000);
	        conn.setRequestProperty( "User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)") ;
	        conn.connect();
	        return conn.getInputStream();

	    }
	/**
	 * Returns true after a 200/206 reply, or after the final non-success status has been reported
	 * through onFail. It returns false for a null URL, a negative retryCount, or an IOException,
	 * which is reported as onFail(-1, exception, extra). The listener may be null.
	 */
	public static boolean getHttpRequestAsync(URL url, final Bundle extra,
			final HttpRequestListener listener, int retryCount) {

		boolean ret;

		if (url != null && retryCount >= 0) {
			long start = System.currentTimeMillis();
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) url.openConnection();
				if (connection instanceof HttpsURLConnection) {
					((HttpsURLConnection) connection)
							.setSSLSocketFactory(mSSLContext
									.getSocketFactory());
					((HttpsURLConnection) connection)
							.setHostnameVerifier(mHostnameVerifier);
				}
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Accept-Encoding", "");

				connection.setUseCaches(false);
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				connection.connect();
				int responseCode = connection.getResponseCode();
				LogUtils.d(TAG, "HttpsRequest received, "
						+ ",responseCode=" + responseCode + ","
						+ "interval=" + (System.currentTimeMillis() - start));
				if (responseCode == HttpsURLConnection.HTTP_OK
						|| responseCode == HttpsURLConnection.HTTP_PARTIAL) {
					if (listener != null) {
						listener.onSuccess(responseCode,
								handleInputStream(connection.getInputStream()),
								extra);
					}
					ret = true;
				} else {
					// Each failing attempt is logged with the server's resolved IP before any
					// retry.
					onHttpRequestFailed(url, responseCode);
					if(retryCount > 0){
                        ret = getHttpRequestAsync(url, extra, listener, retryCount - 1);
                    }else{
						onHttpRequestFailed(url, responseCode);
						if (listener != null) {
                            listener.onFail(responseCode, null, extra);
                        }
						ret = true;
					}

				}

			} catch (MalformedURLException e) {
 				e.printStackTrace();
 				ret = true;
			} 
			catch (IOException e) {
				ret = false;
				
				LogUtils.re(TAG, "warning:", e);
				if (listener != null) {
                    listener.onFail(-1, e, extra);
                }
			}finally {
				if (connection != null) {
                    connection.disconnect();
                }
			}
		} else {
			ret = false;
		}
		return ret;
	}

    /**
     * Performs a blocking DNS lookup of the URL's host; it returns null for a null URL or a host
     * that cannot be resolved.
     */
    public static String queryIPAddress(URL url) {
        String domain = null;
        if (url != null) {
            domain = url.getHost();
            try {

                return InetAddress.getByName(domain).getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Builds a JSON tag holding the resolved IP, or "" when resolution fails, and logs protocol,
     * host, path and status through LogUtils.re.
     */
    private static void onHttpRequestFailed(URL url, int responseCode) {
        if (url != null) {
            JSONObject tag = new JSONObject();
            String ip;
            try {
                ip = queryIPAddress(url);
				if (ip == null) {
                    ip = "";
                }
				tag.put("ip", ip);
            } catch (JSONException e) {
                LogUtils.w(TAG, "warning:", e);
            }
            LogUtils.re(TAG, url.getProtocol() + " request to "
                    + url.getHost() + " path "
							+ url.getFile() + " failed, responseCode = "
							+ responseCode, tag);
        }
    }

    private class MyHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}

	private class MyTrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {

		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {

		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}

}
