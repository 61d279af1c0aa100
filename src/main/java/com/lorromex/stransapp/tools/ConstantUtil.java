/*
 * Holds shared constants: identifiers that appear to be codes, the update file names checked on
 * the server, and a folder path on external storage.
 */
package com.lorromex.stransapp.tools;

import android.os.Environment;

public class ConstantUtil {
	/** 程序包名 **/
	final static String APP_PACK_NAME = "com.lorromex.stransapp";
	/** 数据库标识 **/
	public static final String  SXDB = "01";

	/** 分类标识 **/
	public static final String  TLDB = "90";
	//服务器版本检查 Name
	public static final String  HTTP_APK_Name = "StransApp.apk";
	//服务器版本检查 JSON
	public static final String  HTTP_APK_JSON= "StransApp.json";
	/**
	 * Computed once when the class loads, from the external storage root at that moment. The field
	 * is not final, so other code can reassign it.
	 */
	public static String SDCARD_URL = Environment.getExternalStorageDirectory().getAbsolutePath()+"/e_mobilepolice";
	public static final String  KJDB = "09";
}
