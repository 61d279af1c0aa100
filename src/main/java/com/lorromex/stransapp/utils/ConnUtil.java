/*
 * Offers two static network helpers. One reports whether any network interface is connected. The
 * other performs a single HTTP GET and returns the response body as a string. The GET builds a
 * fresh AndroidHttpClient, timeouts and cookie context on every call, and reads the body through
 * StreamUtil. It closes the client and consumes the entity before returning, and reports any
 * failure by returning null after logging.
 */
package com.lorromex.stransapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * http网络请求类
 */
public class ConnUtil {

	private final static String TAG = "ConnUtil";

	/**
	 * 判断网络链接成功与否
	 * @param cx
	 * @return
	 */
	public static boolean isNetworkAvailable( Context cx ) {
		// A null ConnectivityManager is treated as no network.
		ConnectivityManager connectivity = ( ConnectivityManager ) cx.getSystemService( Context.CONNECTIVITY_SERVICE );
		if ( connectivity != null ) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if ( info != null ) {
				for ( NetworkInfo niTmp : info ) {
					// Returns true on the first connected interface of any type. Wi-Fi only adds a
					// log line and is not required.
					if ( niTmp.isConnected() ) {
						if ( niTmp.getType() == ConnectivityManager.TYPE_WIFI ) {
							Log.i(TAG, "网络连接方式:WIFI,WIFI数据连接");
						}
						return true;
					}
				}
				return false;
			}
			return false;
		} else {
			Log.e(TAG, "网络管理器空");
			return false;
		}
	}
	
	/**
	 * 根据给出的url得到返回的json格式字符串,Get方式
	 * @param url
	 * @param params
	 * @return josn String
	 */
	public static String getUpdataVerJSON( String url, Map<String, Object> params) {
		Log.i(TAG, "请求url :" + url);
		HttpResponse httpResponse = null;
		HttpEntity entity = null;
		String jsonStr = null;
	
		// Creates a new client with an empty user-agent string for each request.
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("");
		
		//设置超时时间
		HttpParams params1 = httpClient.getParams();
		// Both the connect timeout and the socket read timeout are 10000 ms, so a stalled server
		// makes execute throw after about 10 seconds.
		HttpConnectionParams.setConnectionTimeout(params1, 10000);
		HttpConnectionParams.setSoTimeout(params1, 10000);
		
		// 设置Get请求体
		HttpGet httpGet = new HttpGet( url );

		// 创建保存Cookie的上下文
		HttpContext httpContext = new BasicHttpContext();
		// A new cookie store per call means no cookies carry over between requests.
		httpContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore() );
		
		int statusCode = 0;
		try {
			// 取得HttpResponse
			httpResponse = httpClient.execute( httpGet, httpContext );
		} catch (Exception e) {
			// Any failure while executing the request, including a timeout or an unknown host,
			// gives a null result.
			Log.e(TAG, "地址不可达或主机路由错误:" + e.getMessage() );
			return null;
		}	
		statusCode = httpResponse.getStatusLine().getStatusCode();
		entity = httpResponse.getEntity();
		// Only status 200 yields a body. Any other status returns null, and a read failure during
		// a 200 response also leaves jsonStr null.
		if ( statusCode == HttpStatus.SC_OK ) {
			try {
				jsonStr = StreamUtil.inputStreamToString( entity.getContent() );
				entity.consumeContent();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			Log.i(TAG, "StatusCode：" + statusCode);
		} else {
			Log.e(TAG, "StatusCode：" + statusCode);
			jsonStr = null;
		}
			
		httpClient.close();
		closeHttpEntity(entity);
		Log.i(TAG, "VerJSON: " + jsonStr);
		return jsonStr;	
		
	}

	
	/**
	 * 关闭HttpEntity
	 * @param httpEntity
	 */
	private static void closeHttpEntity( HttpEntity httpEntity ) {
		// Consume errors are logged and swallowed, so cleanup never throws to the caller.
		try {
			httpEntity.consumeContent();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
}
