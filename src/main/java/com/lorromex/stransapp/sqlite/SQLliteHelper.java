/*
 * Opens and migrates the app's local SQLite database "stransApp.db" at schema version 12. onCreate
 * builds every table in its current layout when the file is new. onUpgrade brings an older file
 * forward by falling through a switch from the stored version, so each step from oldVersion up to
 * 11 runs in order.
 */
package com.lorromex.stransapp.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

public class SQLliteHelper extends SQLiteOpenHelper {
	private final static String TAG = "TestSQLite";
	//数据库名称
    private static String DBNAME = "stransApp.db";
    //数据库版本号
    private static int VERSION_NUM = 12;
	private static String DB_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	// 构造函数
	public SQLliteHelper(Context context) {
		// Raising VERSION_NUM makes SQLiteOpenHelper call onUpgrade on an existing file, passing
		// its stored version as oldVersion. A new case must then be added so that upgraded and
		// freshly created schemas stay equal.
		super(context, DBNAME, null, VERSION_NUM);
	}

	// 创建表
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet; the "if not exists" clauses let
		// each statement run again without error.
		Log.i(TAG, "create Database------------->");
		String massNameMsg = "create table if not exists " +
				"massNameMsg(id integer primary key autoincrement," +
				"masscode varchar(100)," +
				"massname varchar(100)," +
				"massstan varchar(100))";
		db.execSQL(massNameMsg);
		
		String massStyleMsg = "create table if not exists " +
				"massStyleMsg(id integer primary key autoincrement," +
				"massstycode varchar(100)," +
				"massstyname varchar(100)," +
				"massstystan varchar(100)," +
				"massstydcode varchar(100))";
		db.execSQL(massStyleMsg);
		
		String massDepMsg = "create table if not exists " +
				"massDepMsg(id integer primary key autoincrement,"+
				"massdepcode varchar(100)," +
				"massdepname varchar(100)," +
				"massdepstan varchar(100)," +
				"massdepdcode varchar(100))";
		db.execSQL(massDepMsg);
		
		String upMassTableMsg = "create table if not exists "+
				"upMassTableMsg(id integer primary key autoincrement,"+
				"recordRmk varchar(100)," +
				"itemRmk varchar(100)," +
				"photos varchar(800)," +
				"partCode varchar(100)," +
				"partName varchar(100)," +
				"type varchar(100)," +
				"level varchar(100)," +
				"count varchar(100)," +
				"code varchar(100))";		
			db.execSQL(upMassTableMsg);
		
		// gpsTask holds points waiting for upload; plan_arrive_time is the column that case 10
		// adds to older files.
		String gpsTask = "create table if not exists "+
				"gpsTask(taskid integer,"+
				"latitude double,"+
				"longitude double,"+
				"dt varchar(30)," +
				"type varchar(10)," +
				"whid varchar(10),"+
				"remark varchar2(20),"+
				"plan_arrive_time varchar2(50))";
			db.execSQL(gpsTask);
			
		// This layout must match the one that case 11 recreates in onUpgrade, or new and upgraded
		// installs would differ.
		String locBean = "create table if not exists "+
				"locBean(taskid integer,"+
				"src_latitude double,"+
				"src_longitude double,"+
				"src_distance double,"+
				"dest_latitude double,"+
				"dest_longitude double,"+
				"dest_distance double,"+
				"type varchar(10)," +
				"src_warehouse_id integer,"+
				"dest_warehouse_id integer,"+
				"dt integer,"+
				"acceptdt integer,"+
				"last_latitude double,"+
				"last_longitude double," +
				"has_leave_logged integer,"+
				"task_code varchar(30),"+
				"dest_arrive_time integer,"+
				"isstart varchar(10),"+
				"fence varchar(10),"+
				"upload varchar(10))";
			db.execSQL(locBean);

		// locBean_fence is also created by case 11 for upgraded files, with the same columns.
		String locBean_fence = "create table if not exists "+
				"locBean_fence(taskid integer,"+
				"vin varchar(20),"+
				"dest_latitude double,"+
				"dest_longitude double,"+
				"dest_distance double,"+
				"type varchar(10),"+
				"dt integer,"+
				"task_code varchar(30)," +
				"fence varchar(10)," +
				"retailerid varchar(20))";
			db.execSQL(locBean_fence);
			
		// The table is named theMessge with column messege; queries must use these spellings.
		String therole = "create table if not exists "+
				"theMessge(id integer primary key autoincrement,"+
				"messege varchar(100))";
		db.execSQL(therole);
		
		String dzstore="create table if not exists "+
		               "dzstore(taskid integer,"+
		               "inorout varchar(10),"+
		               "whid varchar(10))";
		db.execSQL(dzstore);

        // InstoreTask has the same columns as gpsTask, without remark and plan_arrive_time.
        String InstoreTask = "create table if not exists "+
                "InstoreTask(taskid integer,"+
                "latitude double,"+
                "longitude double,"+
                "dt varchar(30)," +
                "type varchar(10)," +
                "whid varchar(10))";
        db.execSQL(InstoreTask);
        //无轨迹点原因
        String noPointReson = "create table if not exists "+
			"noPointReson(taskid integer,"+
			"remark varchar(50),"+
			"dt varchar(30))";
        db.execSQL(noPointReson);
	}
		
	// 更新表
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Through this class's constructor newVersion is always VERSION_NUM, so the check passes
		// on every upgrade.
		if (newVersion == VERSION_NUM) {
			// No case ends in break, so execution falls through from oldVersion to the end. From
			// 8, for example, it adds a column, drops and recreates locBean (9), adds
			// plan_arrive_time to gpsTask (10), then recreates locBean with fence and upload and
			// creates locBean_fence (11). Any upgrade from 11 or below therefore empties locBean.
			switch (oldVersion) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
					// Versions 1 to 5 rebuild locBean with its 14 original columns; later cases
					// extend it.
					db.execSQL("DROP TABLE locBean");
					String locBean = "create table if not exists "+
						"locBean(taskid integer,"+
						"src_latitude double,"+
						"src_longitude double,"+
						"src_distance double,"+
						"dest_latitude double,"+
						"dest_longitude double,"+
						"dest_distance double,"+
						"type varchar(10)," +
						"src_warehouse_id integer,"+
						"dest_warehouse_id integer,"+
						"dt integer,"+
						"acceptdt integer,"+
						"last_latitude double,"+
						"last_longitude double)";
					db.execSQL(locBean);
			case 6:
					db.execSQL("ALTER table locBean add has_leave_logged integer");
			case 7:
					db.execSQL("ALTER table locBean add task_code varchar(30)");
					db.execSQL("ALTER table locBean add dest_arrive_time integer");
			case 8:
					// Whatever this adds is discarded, since case 9 drops and rebuilds locBean
					// right after.
					db.execSQL("ALTER table locBean add istart varchar(10)");
			case 9:
					db.execSQL("DROP table locBean");
					String locBean1 = "create table if not exists "+
							"locBean(taskid integer,"+
							"src_latitude double,"+
							"src_longitude double,"+
							"src_distance double,"+
							"dest_latitude double,"+
							"dest_longitude double,"+
							"dest_distance double,"+
							"type varchar(10)," +
							"src_warehouse_id integer,"+
							"dest_warehouse_id integer,"+
							"dt integer,"+
							"acceptdt integer,"+
							"last_latitude double,"+
							"last_longitude double,"+
							"has_leave_logged integer,"+
							"task_code varchar(30),"+
							"dest_arrive_time integer,"+
							"isstart varchar(10))";
						db.execSQL(locBean1);
			case 10:
				// gpsTask is altered rather than rebuilt, so its stored points survive the
				// upgrade.
				String exc = "alter table gpsTask add column plan_arrive_time varchar2(50)";
				db.execSQL(exc);
			case 11:
				//增加电子围栏表
				db.execSQL("DROP TABLE locBean");
				String locBean2 = "create table if not exists "+
						"locBean(taskid integer,"+
						"src_latitude double,"+
						"src_longitude double,"+
						"src_distance double,"+
						"dest_latitude double,"+
						"dest_longitude double,"+
						"dest_distance double,"+
						"type varchar(10)," +
						"src_warehouse_id integer,"+
						"dest_warehouse_id integer,"+
						"dt integer,"+
						"acceptdt integer,"+
						"last_latitude double,"+
						"last_longitude double,"+
						"has_leave_logged integer,"+
						"task_code varchar(30),"+
						"dest_arrive_time integer,"+
						"isstart varchar(10),"+
						"fence varchar(10),"+
						"upload varchar(10))";
				db.execSQL(locBean2);
				String locBean_fence = "create table if not exists "+
						"locBean_fence(taskid integer,"+
						"vin varchar(20),"+
						"dest_latitude double,"+
						"dest_longitude double,"+
						"dest_distance double,"+
						"type varchar(10),"+
						"dt integer,"+
						"task_code varchar(30)," +
						"fence varchar(10)," +
						"retailerid varchar(20))";
				db.execSQL(locBean_fence);
			default:
				break;
			}
			Log.e(TAG, "unhandled database version: " + oldVersion);
		}
	}
}
