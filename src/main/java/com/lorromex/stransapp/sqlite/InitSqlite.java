/*
 * Calls updateMassNamebyStan("N") and then deleteAllMassData for kinds 1 to 4, each on its own new
 * OperateSQLite.
 */
package com.lorromex.stransapp.sqlite;

import android.content.Context;

public class InitSqlite {
	/**
	 *初始化sql数据，起到校正作用
	 */
	public void InitSqliteData(Context activity){
		new OperateSQLite(activity).updateMassNamebyStan("N");
		new OperateSQLite(activity).deleteAllMassData(1);
		new OperateSQLite(activity).deleteAllMassData(2);
		new OperateSQLite(activity).deleteAllMassData(3);
		new OperateSQLite(activity).deleteAllMassData(4);
	}
}
