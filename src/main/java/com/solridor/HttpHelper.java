/*
 * Performs HTTPS GET and POST requests for native code on a background worker. Requests are queued
 * as HttpRequestData in a bounded queue of 50. The worker, started by the first request, takes
 * them one at a time in order and reuses a single 4096-byte buffer for every response. Each
 * request yields a result code (1 success, -2 bad URL, -3 connection problem or unexpected status,
 * -4 server error). If asked, it also calls back into native code with the id, code, buffer and
 * byte count.
 */
package com.solridor;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

public class HttpHelper {
	
	
	/**
	 * add on a full queue throws IllegalStateException instead of waiting, so a caller gets an
	 * exception when 50 requests are already pending.
	 */
	private static BlockingQueue<HttpRequestData> httpRequestQueue = new ArrayBlockingQueue<HttpRequestData>(50);
	private static native void nativeDelivertHttpData(int id, int result, byte[] data, int size);
	private static HttpHelper m_httpHelper = new HttpHelper();
	private boolean threadStarted = false;
	private Thread handlerThread = null;
	
	public static boolean printCertInfo = false;
	
	private float timeout = 5;
	
	/**
	 * Result codes returned by httpGet and httpPost and passed to native code.
	 */
	final int HttpErrorCodeNoError = 1;
	final int HttpErrorCodeNone = 0;
	
	final int HttpErrorCodeNoData = -1;
	final int HttpErrorCodeMalformedURL = -2;
	final int HttpErrorCodeConnectionIssue = -3;
	final int HttpErrorCodeServerIssue = -4;
	
	private final int BufferSize = 1024*4;
	
	/**
	 * Takes an int flag for native callers. Only the value 1 turns native delivery on; any other
	 * value turns it off.
	 */
	public static void staticHttpGetNonBlock(String url, int id, int deliverToNative){
		m_httpHelper.httpGetNonBlock(url, id, deliverToNative==1);
	}
	
	public static void staticHttpPostNonBlock(String url, String data, int id, int deliverToNative){
		m_httpHelper.httpPostNonBlock(url, data, id, deliverToNative==1);
	}	
	
	public void httpPostNonBlock(String url, String data, int id, boolean deliverToNative){
		
		// The worker starts on the first request; later calls only enqueue.
		if (!threadStarted){
			threadStarted = true;
			HttpHandlerThread handler = new HttpHandlerThread();
			Thread handlerThread = new Thread(handler);
			handlerThread.setPriority(Thread.MIN_PRIORITY);
			handlerThread.start();
		}
		
		HttpRequestData requestData = new HttpRequestData();
		requestData.post  = true;
		requestData.url = url;
		requestData.data = data;
		requestData.id = id;
		requestData.deliverToNative = deliverToNative;
		httpRequestQueue.add(requestData);
	}
	
	public void httpGetNonBlock(String url, int id, boolean deliverToNative){
		if (!threadStarted){
			threadStarted = true;
			HttpHandlerThread handler = new HttpHandlerThread();
			Thread handlerThread = new Thread(handler);
			handlerThread.setPriority(Thread.MIN_PRIORITY);
			handlerThread.start();
		}

		HttpRequestData requestData = new HttpRequestData();
		requestData.post  = false;
		requestData.url = url;
		requestData.data = null;
		requestData.id = id;
		requestData.deliverToNative = deliverToNative;
		httpRequestQueue.add(requestData);
	}
	
	public int httpGet(String targetURL, int id, boolean deliverToNative,byte[] httpData) {	    
		int result = HttpErrorCodeNoData;
		HttpsURLConnection con = null;

	    try {
	    	String https_url=targetURL;
	    	if (!targetURL.startsWith("https"))
	    		https_url = "https://"+targetURL;

	    	URL url =new URL(https_url);
			con = (HttpsURLConnection) url.openConnection();
			con.setReadTimeout(30000);
			con.setConnectTimeout(30000);
	    	    
	    	int size = 0;
	    	if (printCertInfo){
	    		print_https_cert(con);
	    	}
	    	Log.i("CE_JNI","http code "+con.getResponseCode());
	    	// 200 and 204 count as success and 500 as a server error, and both read the body. Any
	    	// other status, such as 404, reports -3 with a size of 0.
	    	if((con.getResponseCode() == HttpURLConnection.HTTP_OK) || (con.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT)){
	    		result = HttpErrorCodeNoError;
	    		size = getContent(con, httpData);
	    		// getContent returns -3 on failure; the clamp turns that into an empty payload
	    		// while the result code stays as set.
	    		if(size<0)size=0;
	    	}else if(con.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR){
	    		result = HttpErrorCodeServerIssue;
	    		size = getContent(con, httpData);
	    		if(size<0)size=0;
	    	}else{
	    		result = HttpErrorCodeConnectionIssue;
	    	}
			// Delivery runs on the worker thread before the next request is taken, so the shared
			// buffer isn't overwritten until the native call returns.
			if(deliverToNative){
				nativeDelivertHttpData(id, result, httpData, size);
			}
		} catch (MalformedURLException e) {
			result = HttpErrorCodeMalformedURL;
			if(deliverToNative){
				nativeDelivertHttpData(id, result, httpData,0);
			}
			e.printStackTrace();
		} catch (IOException e) {
			result = HttpErrorCodeConnectionIssue;
			if(deliverToNative){
				nativeDelivertHttpData(id, result, httpData,0);
			}
			e.printStackTrace();
		} finally {
			// disconnect runs on the success and the caught-failure paths alike, after any
			// delivery.
			if (con != null)
				con.disconnect();
		}
	    return result;
	}

	public int httpPost(String targetURL, String data, int id, boolean deliverToNative,byte[] httpData){
		int result = HttpErrorCodeNoData;
		HttpsURLConnection con = null;
	    try {

	    	String https_url=targetURL;
	    	if (!targetURL.startsWith("https"))
	    		https_url = "https://"+targetURL;

	    	URL url =new URL(https_url);
			con = (HttpsURLConnection) url.openConnection();
			con.setReadTimeout(30000);
			con.setConnectTimeout(30000);
			// POST together with setDoOutput makes getOutputStream send the request body.
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			
			// The body goes as UTF-8, and the length sent is that of its bytes.
			if(data.length()>0){
				// For example "a=é" is 3 characters but 4 UTF-8 bytes, so 4 is sent as the length.
				byte[] body = data.getBytes(StandardCharsets.UTF_8);
				con.setRequestProperty("Content-length", String.valueOf(body.length));
				DataOutputStream output = new DataOutputStream(con.getOutputStream());
		        output.write(body);
			    output.flush();
			    output.close();				
			}else{
				// An empty body still opens and closes the output stream, so the request goes out
				// as a POST with no body.
				con.setRequestProperty("Content-length", "0");
				DataOutputStream output = new DataOutputStream(con.getOutputStream());
				output.flush();
			    output.close();
			}

			int size = 0;
		    if (printCertInfo){
				print_https_cert(con);	    	
			}    	    
			Log.i("CE_JNI","http code "+con.getResponseCode());
			if((con.getResponseCode() == HttpURLConnection.HTTP_OK) || (con.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT)){
				result = HttpErrorCodeNoError;
				size = getContent(con, httpData);
				if(size<0)size=0;
			}else if(con.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR){
				result = HttpErrorCodeServerIssue;
				size = getContent(con, httpData);
				if(size<0)size=0;
			}else{
				result = HttpErrorCodeConnectionIssue;
			}					    
		    
			if(deliverToNative){
				nativeDelivertHttpData(id, result, httpData, size);
			}
			
		} catch (MalformedURLException e) {
			result = HttpErrorCodeMalformedURL;
			if(deliverToNative){
				nativeDelivertHttpData(id, result, httpData,0);
			}
			e.printStackTrace();
		} catch (IOException e) {
			result = HttpErrorCodeConnectionIssue;
			if(deliverToNative){
				nativeDelivertHttpData(id, result, httpData,0);
			}
			e.printStackTrace();
		} finally {
			if (con != null)
				con.disconnect();
		}
		  
	    return result;
	}
	
	
	
	private void print_https_cert(HttpsURLConnection con){
     
    if(con!=null){
			try {
				// getResponseCode connects if needed, and getServerCertificates can only return
				// the peer's chain after the connection is made.
				Log.i("CE","Response Code : " + con.getResponseCode());
				Log.i("CE","Cipher Suite : " + con.getCipherSuite());
				Log.i("CE","\n");
				 
				Certificate[] certs = con.getServerCertificates();
				for(Certificate cert : certs){
				    Log.i("CE","Cert Type : " + cert.getType());
				    Log.i("CE","Cert Hash Code : " + cert.hashCode());
				    Log.i("CE","Cert Public Key Algorithm : " + cert.getPublicKey().getAlgorithm());
				    Log.i("CE","Cert Public Key Format : " + cert.getPublicKey().getFormat());
				    Log.i("CE","\n");
				}
				
			} catch (SSLPeerUnverifiedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}

	/**
	 * take blocks until a request is queued, and an interrupt during the wait ends the thread.
	 * byteArray is the one buffer shared by every request this worker runs.
	 */
	private class HttpHandlerThread implements Runnable {
		byte[] byteArray = new byte[BufferSize];
		
		@Override
		public void run() {
			HttpRequestData requestData;
			while(true){
				try {
					requestData = httpRequestQueue.take();
					if(requestData.post){
						httpPost(requestData.url, requestData.data, requestData.id, requestData.deliverToNative,byteArray);
					}else{
						httpGet(requestData.url, requestData.id, requestData.deliverToNative,byteArray);
					}							
				}catch (InterruptedException e) {
					Log.e("CE","InterruptedException while picking httpRequestData",e);
					return;
				}
			}
		}
	}
	
	/**
	 * Returns the number of bytes read (0 to 4096), or HttpErrorCodeConnectionIssue (-3) on
	 * failure; callers clamp negative sizes to 0.
	 */
	private int getContent(HttpsURLConnection con,byte[] byteArray){
		try {
			if(con!=null){
				int read = 0;
				int numCharsRead;
				
				if((con.getResponseCode() == HttpURLConnection.HTTP_OK) || (con.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT)){
					// Reads in chunks until end of stream or a full buffer, asking each time only
					// for the space left. A 10000-byte body stops at 4096 with the rest unread,
					// and a 204 reaches end of stream at once and returns 0.
					do {
						numCharsRead = con.getInputStream().read(byteArray,read, BufferSize - read);
						if(numCharsRead != -1) {
							read += numCharsRead;
						}
					} while (numCharsRead != -1 && read < BufferSize);
					return read;
				}else{
					// For other statuses the error stream is read. If that stream is null, the
					// exception is caught below and -3 is returned.
					do {
						numCharsRead = con.getErrorStream().read(byteArray,read, BufferSize - read);
						if(numCharsRead != -1) {
							read += numCharsRead;
						}
					} while (numCharsRead != -1 && read < BufferSize);
					return read;
				}
			}else{
				return HttpErrorCodeConnectionIssue;
			}
		}catch (Exception e) {
			e.printStackTrace();
			return HttpErrorCodeConnectionIssue;
		}
	}	
	
	/**
	 * Holds one queued request; data is null for a GET.
	 */
	public static class HttpRequestData{
		String url;
		String data;
		int id;
		boolean post;
		boolean deliverToNative;
	}
}
