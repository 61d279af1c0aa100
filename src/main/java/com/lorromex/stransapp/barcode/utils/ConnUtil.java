/*
 * Static network helpers. One asks the system connectivity service for a connected network and
 * logs its type. Another fetches a URL with a plain GET and returns the body as text, or null when
 * the status is not 200 or the request fails. A private helper releases an Apache HttpEntity.
 */
package com.lorromex.stransapp.barcode.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 网络工具类
 *
 */
public class ConnUtil {
    private final static String TAG = "ConnUtil";
    
    /**
     * 判断网络是否连接，并打印连接方式
     * <p>
     * 0 MOBILE 移动数据连接
     * 4 MOBILE_DUN 特定的移动数据连接
     * 5 MOBILE_HIPRI 一个高优先级的移动数据连接
     * 2 MOBILE_MMS MMS特定的移动数据连接
     * 3 MOBILE_SUPL SUPL特定的移动数据连接
     * 6 WIMAX WiMAX的数据连接
     * 1 WIFI WIFI数据连接
     *
     * @return true 网络连接, false 网络没有连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // If the service is null, the scan is skipped and the method logs an error and falls
        // through to false.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // Scans every known network and returns true at the first connected one, so only that
            // network's type is logged; a null or empty array gives false.
            NetworkInfo[] netWorkinfo = manager.getAllNetworkInfo();
            if (netWorkinfo != null) {
                int length = netWorkinfo.length;
                for (int i = 0; i < length; i++) {
                    if (netWorkinfo[i].isConnected()) {
                        int type = netWorkinfo[i].getType();
                        // The type checks are independent ifs on distinct constants, so at most
                        // one message is logged for the connected network.
                        if (type == ConnectivityManager.TYPE_MOBILE) {
                            Log.i(TAG, "网络连接方式:MOBILE,移动数据连接");
                        }
                        if (type == ConnectivityManager.TYPE_MOBILE_DUN) {
                            Log.i(TAG, "网络连接方式:MOBILE_DUN,特定的移动数据连接");
                        }
                        if (type == ConnectivityManager.TYPE_MOBILE_HIPRI) {
                            Log.i(TAG, "网络连接方式:MOBILE_HIPRI,一个高优先级的移动数据连接");
                        }
                        if (type == ConnectivityManager.TYPE_MOBILE_MMS) {
                            Log.i(TAG, "网络连接方式:MOBILE_MMS,MMS特定的移动数据连接");
                        }
                        if (type == ConnectivityManager.TYPE_MOBILE_SUPL) {
                            Log.i(TAG, "网络连接方式:MOBILE_SUPL,SUPL特定的移动数据连接");
                        }
                        if (type == ConnectivityManager.TYPE_WIMAX) {
                            Log.i(TAG, "网络连接方式:WIMAX,WiMAX的数据连接");
                        }
                        if (type == ConnectivityManager.TYPE_WIFI) {
                            Log.i(TAG, "网络连接方式:WIFI,WIFI数据连接");
                        }
                        return true;
                    }
                }
            }
        } else {
            Log.e(TAG, "网络管理器空");
        }
        return false;
    }

    /**
     * 从URL中获取更新信息
     *
     * @param url 地址
     * @param params 未使用
     * @return 响应内容字符串，失败时为 null
     */
    public static String getUpdataVerJSON(String url,Map<String, Object> params) {
    	// params is never read; the request carries only the URL.
    	String versionCode = null;
    	Log.i(TAG, "请求url :"+url);
		
		try {
			URL urls = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
			// The result stays null unless the server answers 200, in which case StreamUtil reads
			// the whole body into a string.
			conn.connect();
			// 获得响应状态
			int resultCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == resultCode) {
				versionCode = StreamUtil.inputStreamToString(conn.getInputStream());
			}else{
				versionCode = null;
			}
			// getResponseCode here returns the status already received rather than sending a new
			// request.
			System.out.println(conn.getResponseCode() + " " + conn.getResponseMessage());
		} catch (Exception e) {
			// Malformed URLs and I/O errors are printed and swallowed, so callers get null when
			// the failure happens before the body is read and must check for it.
			e.printStackTrace();
		}
		
		return  versionCode;
	
    }
    
    /**
     * 关闭http实体类
     */
    private static void closeHttpEntity(HttpEntity entity) {
        // consumeContent drains the entity's remaining content so its connection can be reused;
        // any exception, including one from a null entity, is logged instead of thrown.
        try {
            entity.consumeContent();
        } catch (Exception e1) {
            Log.e(TAG, e1.getMessage());
        }
    }

}
