/*
 * Sends HTTP requests to the app's servers with Apache HttpClient and returns the response body as
 * a string, or null when the status is not 200 or anything fails. Upload methods build a multipart
 * entity with one or more binary parts, and the S3 variants add a command header made by
 * UploadUtil; form methods null-guard and URL-encode each map value before wrapping them in a form
 * entity. Every request goes through _execute, which applies limits and timeouts from
 * PocketColonyDirector, adds User-Agent and gzip headers, runs the request with
 * GZIPResponseHandler, and shuts the client's connection manager down afterwards, so each client
 * serves one request. The URL builders join a scheme, a host from Variables and a module path.
 */
package jp.elbeza.minime.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.Variables;
import jp.elbeza.minime.common.util.s3.UploadUtil;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpUtils {

	/**
	 * Log tag passed to DebugManager.printLog by the upload and post methods.
	 */
	private static final String tag = HttpUtils.class.getSimpleName();

	/**
	 * Name of the request header that carries the command string built by UploadUtil on the S3
	 * upload paths.
	 */
	private static final String UPLOAD_HEADER_COMMAND = "ca_cmd";
	
	/** encoding */
	private static final String encoding = "UTF-8";
	
	private static ClientConnectionManager connectionMgr;

	private final static int HTTP_PORT = 80;

	private static TrustManager easyTrustManager = new X509TrustManager() {

		public void checkClientTrusted(X509Certificate[] chain, String authType)
															throws CertificateException {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
															throws CertificateException {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	};
	
	/**
	 * S3だけで使用可能です。
	 * post file data
	 * 
	 * @param url
	 * @param targetPath : upload path
	 * @param file : file to upload
	 * @return
	 */
	public static String postS3FileData(String url, String targetPath, File file) {

		// Stays null unless _execute returns a body; if _execute returns null, trim throws
		// NullPointerException, the inner catch logs it, and null is returned.
		String result = null;
		
		try {
			
			DebugManager.printLog(tag, url);
			
			HttpPost httppost = new HttpPost(url);
			
			try {
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("file", new FileBody(file));
	
				// The header is computed from the same file that is sent, the current user's mid
				// and the target path, and it is attached before the request runs.
				String cmdHeader = UploadUtil.makeUploadImageAuthHeader(file, PocketColonyDirector.getInstance().getMyMid(), targetPath);
				
				httppost.addHeader(UPLOAD_HEADER_COMMAND, cmdHeader);
				
				httppost.setEntity(reqEntity);
				
				result = _execute(httppost).trim();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
		
		return result;
	}

	/**
	 * post s3 file data (image)
	 * 
	 * @param url
	 *            : mutipart data url
	 * @param targetPath : upload path
	 * @param fileData
	 *            : upload file data in bytes
	 * @return result string
	 */
	public static String postS3FileData(String url, String targetPath, byte[] fileData) {
		// Delegates with a null params map, which is handed unchanged to
		// UploadUtil.makeUploadImageAuthHeader.
		return postS3FileData(null, url, targetPath, fileData);
	}
	
	/**
	 * post s3 file data
	 * 
	 * @param params : upload process need like data
	 * @param url
	 * @param targetPath : upload path
	 * @param fileData
	 * @return
	 */
	public static String postS3FileData(Map<String, Object> params, String url, String targetPath, byte[] fileData) {

		String result = null;
		
		try {
			
			DebugManager.printLog(tag, url);
			
			HttpPost httppost = new HttpPost(url);
			
			try {
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				// The part is always labelled image/png with the name imgfile.png, whatever the
				// bytes actually contain.
				ContentBody body = new ByteArrayBody(fileData, "image/png", "imgfile.png");

				reqEntity.addPart("file", body);

				// This overload passes the extra params map to the header builder together with
				// the raw bytes.
				String cmdHeader = UploadUtil.makeUploadImageAuthHeader(params, fileData, PocketColonyDirector.getInstance().getMyMid(), targetPath);

				httppost.addHeader(UPLOAD_HEADER_COMMAND, cmdHeader);
				
				httppost.setEntity(reqEntity);
				
				result = _execute(httppost).trim();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
		
		return result;
	}

	/**
	 * log data upload
	 * 
	 * @param url
	 * @param targetFileName
	 * @param fileData
	 * @return
	 */
	public static String postS3FileLogData(String url, String targetFileName, byte[] fileData) {

		String result = null;
		
		try {
			
			DebugManager.printLog(tag, url);
			
			HttpPost httppost = new HttpPost(url);
			
			try {
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				// Log archives go up as one application/zip part named log.zip under the field
				// "file".
				ContentBody body = new ByteArrayBody(fileData, "application/zip", "log.zip");

				reqEntity.addPart("file", body);

				// Uses the log-specific header builder, keyed by the target file name instead of
				// an upload path.
				String cmdHeader = UploadUtil.makeUploadLogHeader(fileData, PocketColonyDirector.getInstance().getMyMid(), targetFileName);

				httppost.addHeader(UPLOAD_HEADER_COMMAND, cmdHeader);
				
				httppost.setEntity(reqEntity);
				
				result = _execute(httppost).trim();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
		
		return result;
	}

	/**
	 * post file data
	 * 
	 * @param url
	 * @param file : file to upload
	 * @param rpc_name
	 * @param params
	 * @return
	 */
	@Deprecated
	public static String postFileData(String url, File file, String rpc_name, Map<String, String> params) {

		String result = null;
		
		try {
			
			DebugManager.printLog(tag, url);
			
			HttpPost httppost = new HttpPost(url);
			
			// params must not be null: keySet would throw NullPointerException, the outer catch
			// swallows it, and the method returns null.
			Iterator<String> keyIter = params.keySet().iterator();
	
			MultipartEntity reqEntity = null;

			try {
				reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("file", new FileBody(file));
				// The rpc_name goes in a "filename" text part, URL-encoded; a null rpc_name makes
				// URLEncoder throw, which also ends in a null result.
				reqEntity.addPart("filename", new StringBody(URLEncoder.encode(rpc_name, encoding)));
				
				while (keyIter.hasNext()) {
					final String key = keyIter.next();
					// Each value is null-guarded and URL-encoded before it becomes a text part, so
					// "a b" is sent as "a+b" and a null value as an empty part.
					reqEntity.addPart(key,
							new StringBody(
									URLEncoder.encode(
											convertNull(
													params.get(key)),
													encoding)
											));
				}

				httppost.setEntity(reqEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			httppost.setEntity(reqEntity);
			
			result = _execute(httppost);
		} catch (Exception e) {
		}
		
		return result;
	}

	/**
	 * post multipart data
	 * 이미지(데이터) 하나만 업로드 할때만 사용함.
	 * 파일명 : images
	 * 
	 * @param url
	 * @param data
	 * @param rpc_name
	 * @param params
	 * @return
	 */
	@Deprecated
	public static String postMultipartData(String url, byte[] data, String rpc_name, Map<String, String> params) {
		return postMultipartData(url, data, null, rpc_name, params);
	}

	/**
	 * post multipart data
	 * 이미지(데이터) 하나만 업로드 할때만 사용함.
	 * cmd_key값이 없으면 파일명 : images
	 * 
	 * @param url
	 * @param data
	 * @param cmd_key
	 * @param rpc_name
	 * @param params
	 * @return
	 */
	@Deprecated
	public static String postMultipartData(String url, byte[] data, String cmd_key, String rpc_name, Map<String, String> params) {
		return postMultipartData(url, data, "image/png", "photo.png", cmd_key, rpc_name, params);
	}


	/**
	 * post multipart data
	 * 이미지(데이터) 하나만 업로드 할때만 사용함.
	 * cmd_key값이 없으면 파일명 : images
	 * 
	 * @param url
	 * @param data : image data in bytes
	 * @param mimetype : image mimetype
	 * @param filename : file name
	 * @param cmd_key : command key
	 * @param rpc_name : rpc name
	 * @param params : params map
	 * @return
	 */
	@Deprecated
	public static String postMultipartData(String url, byte[] data, String mimetype, String filename, String cmd_key, String rpc_name, Map<String, String> params) {
		String result = null;
		
		try {
			
			DebugManager.printLog(tag, url);
			
			HttpPost httppost = new HttpPost(url);
			
			Iterator<String> keyIter = params.keySet().iterator();
	
			MultipartEntity reqEntity = null;
			
			try {
				reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				// An empty or null mimetype falls back to image/png.
				String theMimeType = "image/png";
				if(mimetype != null && mimetype.length()>0){
					theMimeType = mimetype;
				}
	
				// An empty or null filename falls back to the literal name FILE CONTENT.
				String theFileName = "FILE CONTENT";
				if(filename != null && filename.length()>0) {
					theFileName = filename;
				}
	
				ContentBody associate_card = new ByteArrayBody(data, theMimeType, theFileName);
				// The binary part's field name is cmd_key when one is given, otherwise "images".
				if(cmd_key != null && cmd_key.length()>0){
					reqEntity.addPart(cmd_key, associate_card);
				} else {
					reqEntity.addPart("images", associate_card);
				}
				
				reqEntity.addPart("filename", new StringBody(URLEncoder.encode(rpc_name, encoding)));
				
				while (keyIter.hasNext()) {
					final String key = keyIter.next();
					reqEntity.addPart(key,
							new StringBody(
									URLEncoder.encode(
											convertNull(
													params.get(key)),
													encoding)
											));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	
			httppost.setEntity(reqEntity);
			
			result = _execute(httppost);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * post multipart data
	 * thumb, body, profile, body_thumb 4개 같이 업로드 할경우만 사용함.
	 * 
	 * @param url
	 * @param data1
	 * @param data2
	 * @param data3
	 * @param data4
	 * @param params
	 * @return
	 */
	@Deprecated
	public static String postMultipartDataNew(String url, byte[] data1, byte[] data2, byte[] data3, byte[] data4, Map<String, String> params) {

		String result = null;
		
		try {
			
			DebugManager.printLog(tag, url);
			
			HttpPost httppost = new HttpPost(url);
			
			Iterator<String> keyIter = params.keySet().iterator();
	
			MultipartEntity reqEntity = null;
			
			try {
				reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				// Four PNG parts with fixed field and file names: thumb under "images", then body,
				// profile and body_thumb; the text params follow them.
				ContentBody image1 = new ByteArrayBody(data1, "image/png", "thumb.png");
				reqEntity.addPart("images", image1);
				
				ContentBody image2 = new ByteArrayBody(data2, "image/png", "body.png");
				reqEntity.addPart("body", image2);
				
				ContentBody image3 = new ByteArrayBody(data3, "image/png", "profile.png");
				reqEntity.addPart("profile", image3);
				
				ContentBody image4 = new ByteArrayBody(data4, "image/png", "body_thumb.png");
				reqEntity.addPart("body_thumb", image4);
				
				while (keyIter.hasNext()) {
					final String key = keyIter.next();
					reqEntity.addPart(key,
							new StringBody(
									URLEncoder.encode(
											convertNull(
													params.get(key)),
									encoding)
											));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	
			httppost.setEntity(reqEntity);
			
			result = _execute(httppost);
			
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * post data
	 * 
	 * @param rpc_url
	 * @param params
	 * @return
	 */
	public static String postData(String rpc_url, Map<String, String> params) {
		
		String result = null;
		
		try {
			DebugManager.printLog(tag, " postData request url : " + rpc_url);

			HttpPost httppost = new HttpPost(rpc_url);
			
			List<NameValuePair> params_list = new ArrayList<NameValuePair>();
			
			Iterator<String> keyIter = params.keySet().iterator();
	
			UrlEncodedFormEntity formEntity = null;
	
			try {
				while (keyIter.hasNext()) {
					final String key = keyIter.next();
					// Values are URL-encoded here and encoded again by UrlEncodedFormEntity, so "a
					// b" becomes "a+b" and then "a%2Bb" in the body; after the server decodes the
					// form it still sees "a+b".
					params_list.add(new BasicNameValuePair(key, URLEncoder.encode(convertNull(params.get(key)),encoding)));
				}

				formEntity = new UrlEncodedFormEntity(params_list);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// formEntity is still null if encoding failed, so the request would go out with no
			// body.
			httppost.setEntity(formEntity);

			result = _execute(httppost);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * send params to HttPS server 
	 * 
	 * @param rpc_url
	 * @param params
	 * @return
	 */
	public static String postSSLData(String rpc_url, Map<String, String> params) {

		DebugManager.printLog(tag, "postSSLData request url : " + rpc_url);
		
		HttpPost httppost = new HttpPost(rpc_url);
		
		List<NameValuePair> params_list = new ArrayList<NameValuePair>();
		
		Iterator<String> keyIter = params.keySet().iterator();
		
		String rt = null;

		try {
			while (keyIter.hasNext()) {
				final String key = keyIter.next();
				// escapeEncodeString ignores the key and only null-guards and URL-encodes the
				// value, the same encoding postData uses.
				params_list.add(new BasicNameValuePair(key, escapeEncodeString(key, params.get(key))));
			}
			
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params_list);

			httppost.setEntity(formEntity);

			// Unlike the other posts, this uses a client with its own ThreadSafeClientConnManager;
			// _execute shuts that manager down after the call.
			HttpClient httpClient = getSSLClient();

			rt = _execute(httpClient, httppost);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return rt;
	}

	private static String escapeEncodeString(String key, String value) throws Exception {
		return URLEncoder.encode(convertNull(value), encoding);
	}
    
	private static HttpClient getSSLClient() throws Exception {
		HttpClient httpclient = null;
		
		try {
			// HttpClient's default SSL socket factory serves https on 443, and plain sockets serve
			// http on 80.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
	        // HttpClient HttpParams
	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "UTF-8");
	        
	        // register http and https
	        SchemeRegistry registry = new SchemeRegistry();
	        
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));
	        
	        // The connection manager shares the params set above; bindHttpParams later adds limits
	        // and timeouts to the client's params.
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
	        
	        httpclient = new DefaultHttpClient(ccm, params);
			
		} catch (Exception e) {
			e.printStackTrace();
			
			// Fallback when building the registry fails: a default client with an https scheme on
			// 443 registered on its own connection manager.
			httpclient = new DefaultHttpClient();
	        SSLContext ctx = SSLContext.getInstance("TLS");
	        ctx.init(null, null, null);
	    
	        // regist a new scheme
	        Scheme sch = new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
	        httpclient.getConnectionManager().getSchemeRegistry().register(sch);
		}
		
		return httpclient;
	}

	/**
	 * Turns null into an empty string so URLEncoder, which rejects null, can be called on every
	 * map value.
	 */
	private static String convertNull(String data) {
		String result = data;

		if (data == null) {
			return "";
		}

		return result;
	}
	
	/**
	 * get data 
	 * 
	 * @param rpc_url
	 * @return
	 */
	public static String getData(String rpc_url) {
		
		String result = null;
		
		try {
			HttpGet httpget = new HttpGet(rpc_url);
			
			result = _execute(httpget);

			// The result is logged even when it is null, which happens on a non-200 status or an
			// error.
			DebugManager.printLog("minimiconn", "24 http get date result : " + result);
		} catch (Exception e) {
			e.printStackTrace();
			DebugManager.printLog("minimiconn","25 Exception occus ");
		}
		
		return result;
	}


	/**
	 * make request url of RPC and HTTP
	 * 
	 * @param moduleurl
	 * @param isBillServer
	 * @param isSSL
	 * @return
	 */
	public static String makeUrl(final String moduleurl, boolean isBillServer, boolean isSSL) {
		StringBuffer url = new StringBuffer();
		
		url.append(isSSL ? "https://" : "http://");
		url.append(
				isBillServer ? 
						Variables.RPC_HOST_BILLING 
						: isSSL ? 
								Variables.RPC_SSLHOST : Variables.RPC_HOST);

		// moduleurl is appended verbatim with no separator added.
		url.append(moduleurl);

		return url.toString();
	}
	
	public static String makeUrlWithAvtPathComponent(final String moduleurl, boolean isBillServer, boolean isSSL, boolean isAuth) {
		StringBuffer url = new StringBuffer();
		
		url.append(isSSL ? "https://" : "http://");
		url.append(
				isBillServer ? 
						Variables.RPC_HOST_BILLING 
						: isSSL ? 
								Variables.RPC_SSLHOST : Variables.RPC_HOST);
		
		url.append(moduleurl);
		
		// With isAuth, "/avt" goes after the module path, so "/x" ends in "/x/avt".
		if (isAuth) {
			url.append( "/avt" );
		}
		
		return url.toString();
	}	
	
	/**
	 * 과금 서버용 URL을 생성한다.
	 * 
	 * @param moduleurl
	 * @param isSSL
	 * @return
	 */
	public static String makeChargeUrl(final String moduleurl, boolean isSSL) {
		StringBuffer chgurl = new StringBuffer();
		
		chgurl.append(isSSL ? "https://" : "http://");
		// Always uses the billing-charge host; only the scheme varies.
		chgurl.append(Variables.RPC_HOST_BILLING_CHARGE);
		chgurl.append(moduleurl);

		return chgurl.toString();
	}

	public static String makeEncrpytUtime() {
		String utime = System.currentTimeMillis()+"";
		
		return null;
	}
	
	private static String _execute(HttpUriRequest method) {
		// A new client for every request; the finally block in the overload below shuts it down,
		// so it cannot be reused.
		HttpClient httpclient = new DefaultHttpClient();
    	
		return _execute(httpclient, method);
	}

	private static String _execute(HttpClient httpclient, HttpUriRequest method) {
		String resp = null;
		
		try {
			// Params must be bound before execute so that the timeouts and connection limits apply
			// to this request.
			bindHttpParams(httpclient);
			
			method.addHeader("User-Agent", CommonServiceLocator.getInstance().getUserAgent());

			// Advertises gzip and deflate; GZIPResponseHandler deals with the encoded response.
			method.addHeader("Accept-Encoding", "gzip, deflate");
			
			// The cast expects the handler to return a GZIPResponseWrapper; any other type throws
			// ClassCastException, which the catch below turns into null.
			final GZIPResponseWrapper wrappedResponse = (GZIPResponseWrapper) httpclient.execute(method, new GZIPResponseHandler());
			
			HttpResponse httpResp = wrappedResponse.getHttpResponse();
	        
	        // Only status 200 yields a body; any other code, including other 2xx codes, gives
	        // null, and so does a 200 with no entity.
	        if (httpResp.getStatusLine().getStatusCode() == 200) {
	
	            HttpEntity entity = httpResp.getEntity();
	            
	            if (entity != null) {
	            	resp = convertStreamToString(entity.getContent());
	            }
	        } else {
	        	resp = null;
	        }
	        
			
		} catch (Exception e) {
			// Every failure is folded into a null return, so callers cannot tell a network error
			// from a non-200 status.
			e.getLocalizedMessage();
			resp = null;
		} finally {
			try {
				// Shutting down in finally releases the connections on every path; an error during
				// shutdown is ignored.
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
		}
		
		return resp;
	}
	
	/**
	 * Reads the entity of a response into a string, or returns null when the response has no
	 * entity.
	 */
	private static String getResponseBodyString(HttpResponse response) throws IllegalStateException, IOException {
        String body = null;
        
        HttpEntity entity = response.getEntity();
        
        if (entity != null) {
        	body = convertStreamToString(entity.getContent());
        }

        return body;
    }
	
	/**
	 * Reads the stream line by line in the platform's default charset and appends "\n" after each
	 * line, so "a\r\nb" becomes "a\nb\n"; this trailing newline is why the S3 upload methods call
	 * trim. An IOException partway through returns what was read up to that point.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = null; 
		StringBuilder sb = new StringBuilder();
		
		try {
			try{
				reader = new BufferedReader(
						new InputStreamReader(is), 
						4096);

				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}	
		} finally {
			// The reader, and with it the underlying stream, is closed even if reading fails.
			IOUtils.closeQuietly(reader);
		}
		
		return sb.toString();
	}

    /**
     * Copies settings into the client's params: one connection per route, a total connection limit
     * and connect and socket timeouts in milliseconds from PocketColonyDirector, HTTP/1.1 and
     * UTF-8 content.
     */
    private static void bindHttpParams(HttpClient httpclient) {
		HttpParams httpParams = httpclient.getParams();
		
		PocketColonyDirector dnet = PocketColonyDirector.getInstance();
		
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
				new ConnPerRouteBean(1));
        // Set the maximum number of connections
        ConnManagerParams.setMaxTotalConnections(httpParams,
        										 dnet.getNetworkMaxTotalConnections());

        // HTTP protocol settings
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, encoding);
		HttpConnectionParams.setConnectionTimeout(httpParams,
				dnet.getNetworkTimeoutMS());
		HttpConnectionParams.setSoTimeout(httpParams,
				dnet.getNetworkSoTimeoutMS());

		// Turns off Expect: 100-continue so the body goes out immediately without waiting for an
		// interim 100 response; the next line sets the same parameter by its key.
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		httpParams.setBooleanParameter("http.protocol.expect-continue", false);
	}

}
