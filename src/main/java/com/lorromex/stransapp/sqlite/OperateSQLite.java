/*
 * Stores and reads two groups of app data in one SQLite database through short per-call helpers.
 * The first group is the reference lists massNameMsg, massStyleMsg and massDepMsg, plus per-part
 * inspection records in upMassTableMsg holding remarks, photos, type, level and count. The second
 * group is transport-task tracking: locBean, gpsTask, noPointReson and locBean_fence. Each data
 * method gets its own database handle from the shared helper, runs its statements and closes the
 * handle and cursor before returning, so callers need no setup beyond construction. An int
 * msgStyle picks the table: 1 to 3 are the reference tables and 4 or 5 the per-part records.
 * Unhandled values leave data unchanged or give an empty result.
 */
package com.lorromex.stransapp.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorromex.stransapp.bean.GpsReason;
import com.lorromex.stransapp.bean.LocBeanFence;
import com.lorromex.stransapp.bean.MassBean;
import com.lorromex.stransapp.bean.TrackInfoBean;
import com.lorromex.stransapp.gps.GPSBean;
import com.lorromex.stransapp.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OperateSQLite {
    /**
     * Source of the database for every method. Each call asks it for a new readable or writable
     * handle and closes that handle itself.
     */
    private SQLliteHelper dbHelper;

    /**
     * Only builds the helper from the given context. No database is opened until a method needs
     * one.
     */
    public OperateSQLite(Context context) {
        dbHelper = new SQLliteHelper(context);
    }


    //新增质损秒录   数据(基础数据)
    public void insertMassData(String code, String name, String dcode, String dname, int msgStyle) {
        // Adds a reference row only when no matching row exists yet, so a repeat call leaves the
        // stored row and its other columns untouched. For msgStyle 1, dcode goes into massstan and
        // dname is not stored. For 2 and 3, dname goes into the stan column and dcode into the
        // dcode column. Any other msgStyle only opens and closes the database.
        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();

        if (msgStyle == 1) {//部位
            // The key is code and name together, so the same code under a new name is stored as a
            // second part row.
            Cursor cursor = dataBase.query("massNameMsg", new String[]{"masscode", "massname"}, "masscode=? and massname=?",
                    new String[]{code, name}, null, null, null);

            if (cursor.getCount() == 0) {//没有
                ContentValues cv = new ContentValues();
                cv.put("masscode", code);
                cv.put("massname", name);
                cv.put("massstan", dcode);

                dataBase.insert("massNameMsg", null, cv);
            }
            cursor.close();

        } else if (msgStyle == 2) {//类别
            // Here the key is the code alone, so a second call with the same code but a new name
            // adds nothing; style 3 below keys the same way.
            Cursor cursor = dataBase.query("massStyleMsg", new String[]{"massstycode"}
                    , "massstycode=? ", new String[]{code}, null, null, null);

            if (cursor.getCount() == 0) {//没有

                ContentValues cv = new ContentValues();
                cv.put("massstycode", code);
                cv.put("massstyname", name);
                cv.put("massstystan", dname);
                cv.put("massstydcode", dcode);

                dataBase.insert("massStyleMsg", null, cv);
            }
            cursor.close();
        } else if (msgStyle == 3) {//程度
            Cursor cursor = dataBase.query("massDepMsg", new String[]{"massdepcode"}
                    , "massdepcode=? ", new String[]{code}, null, null, null);

            if (cursor.getCount() == 0) {//没有
                ContentValues cv = new ContentValues();
                cv.put("massdepcode", code);
                cv.put("massdepname", name);
                cv.put("massdepstan", dname);
                cv.put("massdepdcode", dcode);

                dataBase.insert("massDepMsg", null, cv);
            }
            cursor.close();
        }
        dataBase.close();
    }

    // 更新部位状态
    public void updateMassNamebyStan(String partSta) {
        // Bulk rewrite: every part row whose massstan is exactly the text S gets partSta. Rows
        // with any other value, including null, are left alone. Example: stored stans S, S, Y with
        // partSta Y leave all three at Y.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update massNameMsg set massstan=? where massstan=?", new Object[]{partSta, "S"});
        db.close();
    }

    //查询部位对应的stan  根据partCode,partName
    public String queryMassStan(String partCode, String partName) {
        // Returns massstan of the matching part, or null when no row matches. When several rows
        // share the name and code, the loop keeps the last one read.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String st = null;

        // String.valueOf turns a null argument into the text null, so a null name or code is
        // looked up as that literal rather than rejected.
        Cursor cursor = db.rawQuery("select massstan from massNameMsg where massname=? and masscode=? ",
                new String[]{String.valueOf(partName), String.valueOf(partCode)});
        while (cursor.moveToNext()) {
            st = cursor.getString(cursor.getColumnIndexOrThrow("massstan"));
        }
        cursor.close();

        db.close();
        return st;
    }


    //查询部位  类别  程度  秒录表数据
    public ArrayList<MassBean> queryMassDataByStyle(String name, int msgStyle) {
        // name is used only by msgStyle 5, and a msgStyle outside 1 to 5 returns an empty list.
        // Columns are read by name here, so their order in these tables does not matter.
        SQLiteDatabase dataBase = dbHelper.getReadableDatabase();
        ArrayList<MassBean> massBeens = new ArrayList<>();

        if (msgStyle == 1) {//部位
            Cursor cursor = dataBase.rawQuery("select * from massNameMsg", null);
            while (cursor.moveToNext()) {
                String masscode = cursor.getString(cursor.getColumnIndexOrThrow("masscode"));
                String massname = cursor.getString(cursor.getColumnIndexOrThrow("massname"));
                String massstan = cursor.getString(cursor.getColumnIndexOrThrow("massstan"));
                // Part rows have no dcode column, so the third constructor argument is an empty
                // string.
                MassBean massBean = new MassBean(masscode, massname,"", massstan);
                massBeens.add(massBean);
            }
            cursor.close();
        } else if (msgStyle == 2) {//类别
            Cursor cursor = dataBase.rawQuery("select * from massStyleMsg", null);
            while (cursor.moveToNext()) {
                String massstycode = cursor.getString(cursor.getColumnIndexOrThrow("massstycode"));
                String massstyname = cursor.getString(cursor.getColumnIndexOrThrow("massstyname"));
                String massstystan = cursor.getString(cursor.getColumnIndexOrThrow("massstystan"));
                String massstydcode = cursor.getString(cursor.getColumnIndexOrThrow("massstydcode"));
                MassBean massBean = new MassBean(massstycode, massstyname,massstydcode, massstystan);
                massBeens.add(massBean);
            }
            cursor.close();
        } else if (msgStyle == 3) {//程度
            Cursor cursor = dataBase.rawQuery("select * from massDepMsg", null);
            while (cursor.moveToNext()) {
                String massdepcode = cursor.getString(cursor.getColumnIndexOrThrow("massdepcode"));
                String massdepname = cursor.getString(cursor.getColumnIndexOrThrow("massdepname"));
                String massdepstan = cursor.getString(cursor.getColumnIndexOrThrow("massdepstan"));
                String massdepdcode = cursor.getString(cursor.getColumnIndexOrThrow("massdepdcode"));
                MassBean massBean = new MassBean(massdepcode, massdepname, massdepdcode,massdepstan);
                massBeens.add(massBean);
            }
            cursor.close();
        }else if (msgStyle == 4) {//秒录表
            // Style 4 reads every stored part record. Style 5 below reads the same columns but
            // only for one partName.
            Cursor cursor = dataBase.rawQuery("select * from upMassTableMsg", null);
            while (cursor.moveToNext()) {
                //content values
                String recordRmk = cursor.getString(cursor.getColumnIndexOrThrow("recordRmk"));
                String  itemRmk = cursor.getString(cursor.getColumnIndexOrThrow("itemRmk"));
                String  photos = cursor.getString(cursor.getColumnIndexOrThrow("photos"));
                //表
                String  partCode = cursor.getString(cursor.getColumnIndexOrThrow("partCode"));
                String  partName = cursor.getString(cursor.getColumnIndexOrThrow("partName"));
                String  tyy = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                String  level = cursor.getString(cursor.getColumnIndexOrThrow("level"));
                String  count = cursor.getString(cursor.getColumnIndexOrThrow("count"));
                String  codeString = cursor.getString(cursor.getColumnIndexOrThrow("code"));
                // The two leading constructor arguments are empty strings; the remaining nine
                // follow the columns read above.
                MassBean massBean = new MassBean("", "",recordRmk,itemRmk,photos,partCode,partName,tyy,level,count,codeString);

                massBeens.add(massBean);
            }
            cursor.close();
        }else if (msgStyle == 5) {//秒录表
            // Matches partName exactly, so a part saved under several codes yields one bean per
            // row.
            Cursor cursor = dataBase.rawQuery("select * from upMassTableMsg where partName=? ", new String[]{name});
            while (cursor.moveToNext()) {
                //content values
                String recordRmk = cursor.getString(cursor.getColumnIndexOrThrow("recordRmk"));
                String  itemRmk = cursor.getString(cursor.getColumnIndexOrThrow("itemRmk"));
                String  photos = cursor.getString(cursor.getColumnIndexOrThrow("photos"));
                //表
                String  partCode = cursor.getString(cursor.getColumnIndexOrThrow("partCode"));
                String  partName = cursor.getString(cursor.getColumnIndexOrThrow("partName"));
                String  tyy = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                String  level = cursor.getString(cursor.getColumnIndexOrThrow("level"));
                String  count = cursor.getString(cursor.getColumnIndexOrThrow("count"));
                String  codeString = cursor.getString(cursor.getColumnIndexOrThrow("code"));
                MassBean massBean = new MassBean("", "",recordRmk,itemRmk,photos,partCode,partName,tyy,level,count,codeString);

                massBeens.add(massBean);
            }
            cursor.close();
        }
        dataBase.close();
        return massBeens;
    }


    //功能:更新部位  类别  程度  基础数据
    public boolean updateMassData(String code, String name, String stan, int msgStyle) {
        // Returns true only when a row with the key existed; a missing key returns false and
        // writes nothing. Style 1 matches name and code and rewrites massstan from stan. Styles 2
        // and 3 match the code and rewrite only the name column, so stan has no effect for them.
        // Any other msgStyle returns false.
        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();

        boolean isSaved = false;
        if (msgStyle == 1) {
            Cursor cursor = dataBase.query("massNameMsg", new String[]{"masscode", "massname", "massstan"}
                    , "massname=? and masscode=?", new String[]{name, code}, null, null, null);

            //判断是否有该name
            if (cursor.getCount() == 0) {
                isSaved = false;
            } else {
                // The update matches on the same name and code that the existence check uses.
                dataBase.execSQL("update massNameMsg set massstan=? where massname=? and masscode=?", new Object[]{stan, name, code});
                isSaved = true;
            }
            cursor.close();
        } else if (msgStyle == 2) {
            Cursor cursor = dataBase.query("massStyleMsg", new String[]{"massstycode", "massstyname", "massstystan"}
                    , "massstycode=?", new String[]{code}, null, null, null);

            if (cursor.getCount() == 0) {
                isSaved = false;
            } else {
                dataBase.execSQL("update massStyleMsg set massstyname=? where massstycode=?", new Object[]{name, code});
                isSaved = true;
            }
            cursor.close();
        } else if (msgStyle == 3) {
            Cursor cursor = dataBase.query("massDepMsg", new String[]{"massdepcode", "massdepname", "massdepstan"}
                    , "massdepcode=?", new String[]{code}, null, null, null);

            if (cursor.getCount() == 0) {
                isSaved = false;
            } else {
                dataBase.execSQL("update massDepMsg set massdepname=? where massdepcode=?", new Object[]{name, code});
                isSaved = true;
            }
            cursor.close();
        }
        dataBase.close();
        return isSaved;
    }

    //功能:获取部位类别等数据是否存在
    public int countMassDataByStyle(String code, int msgStyle) {
        // Gives the number of rows holding code in the table chosen by msgStyle, so 0 means
        // absent. Style 1 matches masscode only, so a code stored with two names counts 2. Unknown
        // styles give 0.
        SQLiteDatabase dataBase = dbHelper.getReadableDatabase();
        int countNuber = 0;
        if (msgStyle == 1) {
            Cursor cursor = dataBase.query("massNameMsg", new String[]{"masscode", "massname", "massstan"}
                    , "masscode=?", new String[]{code}, null, null, null);
            countNuber += cursor.getCount();
            cursor.close();
        } else if (msgStyle == 2) {
            Cursor cursor = dataBase.query("massStyleMsg", new String[]{"massstycode", "massstyname", "massstystan"}
                    , "massstycode=?", new String[]{code}, null, null, null);
            countNuber += cursor.getCount();
            cursor.close();
        } else if (msgStyle == 3) {
            Cursor cursor = dataBase.query("massDepMsg", new String[]{"massdepcode", "massdepname", "massdepstan"}
                    , "massdepcode=?", new String[]{code}, null, null, null);
            countNuber += cursor.getCount();
            cursor.close();
        }
        dataBase.close();
        return countNuber;
    }

    //插入一条新的质损数据  到质损秒录表模块, 如果有原来的话,那么就是替换
    public boolean insertMassData(MassBean massBean) {
        // Replace-by-key save: all rows with the same partCode and partName are deleted, then one
        // full row is inserted, so a successful call leaves exactly one row for that pair. Returns
        // true when insert reports a row id, false when it returns -1.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean isSave = false;

        Cursor cursor = db.query("upMassTableMsg", new String[]{"partCode", "partName"}, "partCode=? and partName=?",
                new String[]{massBean.getPartCode(), massBean.getPartName()}, null, null, null);

        // The cursor only decides whether the delete runs; the delete itself removes every row
        // with the pair, not just one.
        if (cursor.getCount() != 0) {//那之前有数据的话  就删除掉,然后重新储存
            db.execSQL("delete from upMassTableMsg where partCode=? and partName=?", new String[]{massBean.getPartCode(), massBean.getPartName()});
        }
        ContentValues cv = new ContentValues();

        cv.put("recordRmk", massBean.getRecordRmk());

        cv.put("itemRmk", massBean.getItemRmk());
        cv.put("photos", massBean.getPhotoss());

        cv.put("partCode", massBean.getPartCode());
        cv.put("partName", massBean.getPartName());
        cv.put("type", massBean.getType());
        cv.put("level", massBean.getLevel());
        cv.put("count", massBean.getCount());
        cv.put("code", massBean.getCode());

        // insert signals failure by returning -1 rather than throwing. By then the earlier rows
        // for the pair have already been deleted.
        long nub = db.insert("upMassTableMsg", null, cv);
        cursor.close();
        db.close();

        if (nub != -1) {
            isSave = true;
        }
        return isSave;
    }


    //插入一条新的质损数据  到质损秒录表模块, 如果看有原来的话,那么就是替换, 单独保存备注开始
    public void insertMassSingleData(MassBean massBean) {
        // Saves only the record remark for a part, so it can be stored before the rest of the row
        // exists. insertMassData(MassBean) replaces the whole row, remark included, by deleting
        // and reinserting.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query("upMassTableMsg", new String[]{"partCode", "partName"}, "partCode=? and partName=?",
                new String[]{massBean.getPartCode(), massBean.getPartName()}, null, null, null);

        // With no record yet for this part, a row is inserted holding the part code, part name
        // and recordRmk.
        if (cursor.getCount() == 0) {//没有 先保存
            ContentValues cv = new ContentValues();
            cv.put("recordRmk", massBean.getRecordRmk());
            cv.put("partCode", massBean.getPartCode());
            cv.put("partName", massBean.getPartName());

            db.insert("upMassTableMsg", null, cv);
        } else {//有 就  先选择,再更新 ,再保存

            // Only recordRmk changes. Photos, type, level, count and the other columns keep their
            // stored values, and every row with this pair is updated.
            db.execSQL("update upMassTableMsg set recordRmk=? where partCode=? and partName=?",
                    new Object[]{massBean.getRecordRmk(), massBean.getPartCode(), massBean.getPartName()});
        }
        cursor.close();
        db.close();
    }


    //delete删除一条质损数据   质损秒录表模块
    public void deleteMassData(String partName) {
        // Removes every record with this partName whatever its partCode. The query only decides
        // whether the delete runs, so with no match nothing is executed.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query("upMassTableMsg", new String[]{"partCode", "partName"}, "partName=?",
                new String[]{partName}, null, null, null);


        if (cursor.getCount() != 0) {//那之前有数据的话  就删除掉
            db.execSQL("delete from upMassTableMsg where partName=?", new String[]{partName});
        }
        cursor.close();
        db.close();
    }

    //deleted 删除所有  部位类别程度  基础信息
    public void deleteAllMassData(int msgStyle) {
        // msgStyle 1 to 3 empty the reference tables and 4 empties the per-part records; any other
        // value changes nothing. The tables remain; only their rows go.
        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();

        if (msgStyle == 1) {
            dataBase.execSQL("delete from massNameMsg");
        } else if (msgStyle == 2) {
            dataBase.execSQL("delete from massStyleMsg");
        } else if (msgStyle == 3) {
            dataBase.execSQL("delete from massDepMsg");
        } else if (msgStyle == 4) {
            dataBase.execSQL("delete from upMassTableMsg");
        }

        dataBase.close();
    }

    public void saveTrackInfoBean(TrackInfoBean gps) {
        // Keeps one tracking row per task, source warehouse and destination warehouse by deleting
        // the row for that triple before inserting a new one with all twenty columns.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from locBean where taskid = ? and src_warehouse_id=? and dest_warehouse_id = ?",
                new Object[]{gps.getId(), gps.getSrcWarehouseId(), gps.getDestWarehouseId()});
        // NaN last coordinates are stored as SQL null, and the readers turn null back into NaN.
        // The two leave flags share has_leave_logged as bits: source is 1 and destination is 2, so
        // source only gives 1, destination only 2 and both 3. isstart is always written as 2;
        // updateStart changes it later by task code.
        db.execSQL("insert into locBean(taskid,src_latitude,src_longitude,src_distance," +
                        "dest_latitude,dest_longitude,dest_distance,type,src_warehouse_id," +
                        "dest_warehouse_id,dt,acceptdt,last_latitude,last_longitude,has_leave_logged,task_code,dest_arrive_time,isstart,fence,upload) " +
                        "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{
                        gps.getId(),
                        gps.getSrcLatitude(),
                        gps.getSrcLongitude(),
                        gps.getSrcDistance(),
                        gps.getDestLatitude(),
                        gps.getDestLongitude(),
                        gps.getDestDistance(),
                        gps.getTaskStatus(),
                        gps.getSrcWarehouseId(),
                        gps.getDestWarehouseId(),
                        gps.getLastLocationTime(),
                        gps.getAcceptTime(),
                        Double.isNaN(gps.getLastLatitude()) ? null : gps.getLastLatitude(),
                        Double.isNaN(gps.getLastLongitude()) ? null : gps.getLastLongitude(),
                        (gps.hasLeaveSourceLogged() ? 0x01 : 0x00) | (gps.hasLeaveDestLogged() ? 0x02 : 0x00),
                        gps.getTaskCode(),
                        gps.getDestarrivetime(),
                        "2",
                        gps.getFence(),
                        gps.getUpload()

                });

        db.close();
    }

    public void deleteTrackInfoBean() {
        // Empties locBean entirely. The null check only returns early when the helper gives no
        // database.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db==null){
            return;
        }
        db.execSQL("delete from locBean", new Object[]{});
        db.close();
    }

    public List<TrackInfoBean> selectTrackInfoBean() {
        // Returns every tracking row, or an empty list if there are none.
        List<TrackInfoBean> mList = new ArrayList<>();
        TrackInfoBean gps;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from locBean", new String[]{});
        // Only taskid and src_latitude are looked up by name, and a missing one throws
        // IllegalArgumentException. The rest are read by positions 2 to 19, which assumes
        // locBean's columns follow the order of the insert in saveTrackInfoBean.
        int idColIdx = cursor.getColumnIndexOrThrow("taskid");
        int srcLatitudeColIdx = cursor.getColumnIndexOrThrow("src_latitude");
        while (cursor.moveToNext()) {
            // Column 14 is split back into the two leave flags. A value of 3 gives 3&1==1 true and
            // 3&2==2 true; a value of 2 gives false, then true.
            gps = new TrackInfoBean(
                    cursor.getInt(idColIdx),
                    cursor.getDouble(srcLatitudeColIdx),
                    cursor.getDouble(2),
                    cursor.getDouble(3),
                    cursor.getDouble(4),
                    cursor.getDouble(5),
                    cursor.getDouble(6),
                    cursor.getString(7),
                    cursor.getInt(8),
                    cursor.getInt(9),
                    cursor.getLong(10),
                    cursor.getLong(11),
                    cursor.isNull(12) ? Double.NaN : cursor.getDouble(12),
                    cursor.isNull(13) ? Double.NaN : cursor.getDouble(13),
                    (cursor.getInt(14)&0x1)==1,
                    (cursor.getInt(14)&0x2)==2,
                    cursor.getString(15),
                    cursor.getLong(16),
                    cursor.getString(17),
                    cursor.getString(18),
                    cursor.getString(19)
            );

            mList.add(gps);
        }
        cursor.close();
        db.close();
        return mList;

    }

    public TrackInfoBean selectTrackInfoBean(int taskid, int srcWarehouseId, int destWarehouseId) {

        // Returns null when no row matches; with several matches the loop keeps the last. The
        // three ids are bound as decimal text formatted with the default locale.
        TrackInfoBean gps = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("select * from locBean where taskid=? and src_warehouse_id=? and dest_warehouse_id=?",
                new String[]{
                        String.format(Locale.getDefault(), "%d", taskid),
                        String.format(Locale.getDefault(), "%d", srcWarehouseId),
                        String.format(Locale.getDefault(), "%d", destWarehouseId)
                }
        );

        while (cursor.moveToNext()) {
            gps = new TrackInfoBean(
                    cursor.getInt(0),
                    cursor.getDouble(1),
                    cursor.getDouble(2),
                    cursor.getDouble(3),
                    cursor.getDouble(4),
                    cursor.getDouble(5),
                    cursor.getDouble(6),
                    cursor.getString(7),
                    cursor.getInt(8),
                    cursor.getInt(9),
                    cursor.getLong(10),
                    cursor.getLong(11),
                    cursor.isNull(12) ? Double.NaN : cursor.getDouble(12),
                    cursor.isNull(13) ? Double.NaN : cursor.getDouble(13),
                    (cursor.getInt(14)&0x1)==1,
                    (cursor.getInt(14)&0x2)==2,
                    cursor.getString(15),
                    cursor.getLong(16),
                    cursor.getString(17),
                    cursor.getString(18),
                    cursor.getString(19)
            );
        }
        cursor.close();
        db.close();
        return gps;

    }



    public TrackInfoBean selectTrackInfoBean(String taskcode) {

        // Looks up by task_code instead of ids. As above, it returns null on no match and the last
        // row read when several share the code.
        TrackInfoBean gps = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("select * from locBean where task_code=?",
                new String[]{
                        taskcode
                }
        );

        while (cursor.moveToNext()) {
            gps = new TrackInfoBean(
                    cursor.getInt(0),
                    cursor.getDouble(1),
                    cursor.getDouble(2),
                    cursor.getDouble(3),
                    cursor.getDouble(4),
                    cursor.getDouble(5),
                    cursor.getDouble(6),
                    cursor.getString(7),
                    cursor.getInt(8),
                    cursor.getInt(9),
                    cursor.getLong(10),
                    cursor.getLong(11),
                    cursor.isNull(12) ? Double.NaN : cursor.getDouble(12),
                    cursor.isNull(13) ? Double.NaN : cursor.getDouble(13),
                    (cursor.getInt(14)&0x1)==1,
                    (cursor.getInt(14)&0x2)==2,
                    cursor.getString(15),
                    cursor.getLong(16),
                    cursor.getString(17),
                    cursor.getString(18),
                    cursor.getString(19)
            );
        }
        cursor.close();
        db.close();
        return gps;

    }

    public List<TrackInfoBean> selectTrackInfoBean(int taskid){
        // Returns every row for the task across all warehouse pairs, or an empty list, using the
        // same positional mapping as the other readers.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from locBean where taskid=?",
                new String[]{String.valueOf(taskid)});
        ArrayList<TrackInfoBean> result = new ArrayList<>();
        while(cursor.moveToNext()){
            TrackInfoBean gps = new TrackInfoBean(
                    cursor.getInt(0),
                    cursor.getDouble(1),
                    cursor.getDouble(2),
                    cursor.getDouble(3),
                    cursor.getDouble(4),
                    cursor.getDouble(5),
                    cursor.getDouble(6),
                    cursor.getString(7),
                    cursor.getInt(8),
                    cursor.getInt(9),
                    cursor.getLong(10),
                    cursor.getLong(11),
                    cursor.isNull(12) ? Double.NaN : cursor.getDouble(12),
                    cursor.isNull(13) ? Double.NaN : cursor.getDouble(13),
                    (cursor.getInt(14)&0x1)==1,
                    (cursor.getInt(14)&0x2)==2,
                    cursor.getString(15),
                    cursor.getLong(16),
                    cursor.getString(17),
                    cursor.getString(18),
                    cursor.getString(19)
            );
            result.add(gps);
        }
        cursor.close();
        db.close();
        return result;
    }

    public void updateTrackInfoBean(TrackInfoBean locbean) {
        // Writes only dt, taken from getLastLocationTime; the other columns of the matching row
        // stay as saved.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update locBean set dt = ?  where taskid = ? and src_warehouse_id = ? and dest_warehouse_id = ?";
        db.execSQL(sql, new Object[]{locbean.getLastLocationTime(), locbean.getId(),
                locbean.getSrcWarehouseId(), locbean.getDestWarehouseId()});
        db.close();
    }

    public void updateTrackInfoBeanFence(String fence, int taskid)
    {
        // Sets fence on every locBean row of the task, whatever its warehouse pair.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update locBean set fence = ?  where taskid = ?";
        db.execSQL(sql, new Object[]{fence, taskid});
        db.close();
    }

    public void updateTrackInfoStatus(int taskId, String states,double src_lat,double src_lon,double src_dis,double dest_lat,double dest_lon,double dest_dis) {
        // Rewrites status and both endpoint positions and distances for every row of taskId. Last
        // position, leave flags, times and fence keep their values.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update locBean set type=?,src_latitude=?,src_longitude=?,src_distance=?,dest_latitude=?,dest_longitude=?,dest_distance=? where taskid=?",
                new Object[]{states,src_lat,src_lon,src_dis,dest_lat,dest_lon,dest_dis, taskId});
        db.close();
    }

    public void saveGps(GPSBean gps) {
        // Appends one point to gpsTask. Nothing is replaced, so saving the same point twice stores
        // two rows.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("insert into gpsTask(taskid,latitude,longitude,dt,type,whid,remark,plan_arrive_time) values(?,?,?,?,?,?,?,?)",
                new Object[]{gps.getTaskid(), gps.getLatitude(), gps.getLongitude(), gps.getDt(),
                        gps.getType(), gps.getWhid(), gps.getRemark(), gps.getPlan_arrive_time()});
        db.close();
    }

    public List<GPSBean> selectGPSBean() {
        List<GPSBean> mList = new ArrayList<>();
        GPSBean gps;
        // Reads every stored point by positions 0 to 7, which assumes gpsTask's columns follow the
        // insert order in saveGps. No order by is given, so rows come in whatever order SQLite
        // returns.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from gpsTask", new String[]{});
        while (cursor.moveToNext()) {
            gps = new GPSBean(cursor.getInt(0), cursor.getDouble(1), cursor.getDouble(2),
                    cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6),
                    cursor.getString(7));
            mList.add(gps);
        }
        cursor.close();
        db.close();
        return mList;

    }

    public void deleteGpsBean(int taskid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every stored point of the task at once.
        db.execSQL("delete from  gpsTask where taskid= ?", new Object[]{taskid});

        db.close();
    }

    public void deleteGpsBean() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from gpsTask", new Object[]{});
        db.close();
    }

    /** Deletes the given points (by task and time), leaving points stored after they were read. */
    public void deleteGpsBean(List<GPSBean> gpsList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (GPSBean gps : gpsList) {
            db.execSQL("delete from gpsTask where taskid=? and dt=?", new Object[]{gps.getTaskid(), gps.getDt()});
        }
        db.close();
    }

    public void saveReason(GpsReason gr) {
        // Appends one reason row with no duplicate check.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.execSQL("insert into noPointReson(taskid,remark,dt) values(?,?,?)", new Object[]{gr.getTaskid(), gr.getRemark(), gr.getDt()});
        db.close();
    }

    public List<GpsReason> selectReason() {

        List<GpsReason> mList = new ArrayList<>();
        GpsReason gr;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Sorted by dt descending. Fields are read by positions 0 to 2 in the order taskid,
        // remark, dt used by saveReason.
        Cursor cursor = db.rawQuery("select * from noPointReson order by dt desc", new String[]{});

        while (cursor.moveToNext()) {
            gr = new GpsReason(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
            mList.add(gr);
        }
        cursor.close();
        db.close();
        return mList;

    }

    public void deletePont(int days) {
        // The cutoff is now minus three days: 3*24*60*60*1000 is 259,200,000 ms, which fits in an
        // int. It is formatted by Utils.getFormatDate, and rows whose dt compares below it are
        // deleted.
        String formaDate = Utils.getFormatDate(new Date(System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000));
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from noPointReson where dt<?", new Object[]{formaDate});
        db.close();
    }

    public void updateStart(String starttype, String taskcode) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Sets isstart on every locBean row with this task code, replacing the 2 written by
        // saveTrackInfoBean.
        db.execSQL("update locBean set isstart=? where task_code=?", new Object[]{starttype, taskcode});
        db.close();
    }

    public void deletePont() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from noPointReson", new Object[]{});
        db.close();
    }

    public void updateLocbeanFence(String fence, int taskId,String vin) {
        // Keyed on taskid and vin, while the save and the object-based update of locBean_fence key
        // on taskid and retailerid. Only fence changes.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "update locBean_fence set fence = ?  where taskid = ? and vin=?";
        db.execSQL(sql, new Object[]{fence, taskId,vin});
        db.close();
    }

    public void saveLocBeanFence(LocBeanFence locBeanFence) {
        // Keeps one fence row per taskid and retailerid by deleting any row with that pair before
        // inserting the new one.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from locBean_fence where taskid = ? and retailerid=?",
                new Object[]{locBeanFence.getTaskid(), locBeanFence.getRetailerid()});
        // Column order here is the order the fence readers rely on when they read by position.
        db.execSQL("insert into locBean_fence(taskid,vin,dest_latitude,dest_longitude,dest_distance,type,dt,task_code,fence,retailerid) " +
                        "values(?,?,?,?,?,?,?,?,?,?)",
                new Object[]{
                        locBeanFence.getTaskid(),
                        locBeanFence.getVin(),
                        locBeanFence.getDesLat(),
                        locBeanFence.getDestLon(),
                        locBeanFence.getDesDis(),
                        locBeanFence.getStatus(),
                        locBeanFence.getDt(),
                        locBeanFence.getTaskcode(),
                        locBeanFence.getFence(),
                        locBeanFence.getRetailerid()
                });

        db.close();
    }

    public List<LocBeanFence> selectlocBeanFence(String taskid) {
        LocBeanFence fenceBean;
        List<LocBeanFence> mList = new ArrayList<LocBeanFence>();
        // taskid arrives as text and is bound as a string. Fields are read by positions 0 to 9 in
        // saveLocBeanFence's insert order, with dt at position 6 read as an int.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("select * from locBean_fence where taskid=?", new String[]{taskid});
        while (cursor.moveToNext()) {
            fenceBean = new LocBeanFence(cursor.getInt(0), cursor.getString(1), cursor.getDouble(2),
                    cursor.getDouble(3), cursor.getDouble(4), cursor.getString(5), cursor.getInt(6), cursor.getString(7),
                    cursor.getString(8), cursor.getString(9));

            mList.add(fenceBean);
        }

        cursor.close();
        db.close();

        return mList;

    }

    public LocBeanFence selectlocBeanFence(String taskid,String vin) {
        LocBeanFence fenceBean = null;
        // Returns null when no row has this taskid and vin; with several matches the last one read
        // is kept.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("select * from locBean_fence where taskid=? and vin=?", new String[]{taskid,vin});
        while (cursor.moveToNext()) {
            fenceBean = new LocBeanFence(cursor.getInt(0), cursor.getString(1), cursor.getDouble(2),
                    cursor.getDouble(3), cursor.getDouble(4), cursor.getString(5), cursor.getInt(6), cursor.getString(7),
                    cursor.getString(8), cursor.getString(9));
        }

        cursor.close();
        db.close();

        return fenceBean;

    }

    public void updateLocbeanFence(LocBeanFence locBeanFence) {
        // Inserts a full row when nothing matches. Otherwise it rewrites only the destination
        // position, distance and type, so vin, dt, task_code and fence keep their stored values,
        // and every matching row is changed.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Both the existence check and the update branch match on taskid and retailerid.
        Cursor cursor = db.rawQuery("select * from locBean_fence where taskid=? and retailerid=?",
                new String[]{locBeanFence.getTaskid() + "", locBeanFence.getRetailerid()});
        // Only the cursor's count picks the branch; its rows are never read.
        if (cursor.getCount() == 0) {
            db.execSQL("insert into locBean_fence(taskid,vin,dest_latitude,dest_longitude,dest_distance,type,dt,task_code,fence,retailerid) " +
                            "values(?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{locBeanFence.getTaskid(), locBeanFence.getVin(),
                            locBeanFence.getDesLat(), locBeanFence.getDestLon(), locBeanFence.getDesDis(),
                            locBeanFence.getStatus(), locBeanFence.getDt(), locBeanFence.getTaskcode(),
                            locBeanFence.getFence(), locBeanFence.getRetailerid()
                    });
        } else {

                String sql = "update locBean_fence set dest_latitude = ?,dest_longitude=?, dest_distance=?,type=? where taskid = ? and retailerid=?";
                db.execSQL(sql, new Object[]{
                        locBeanFence.getDesLat(),locBeanFence.getDestLon(),
                        locBeanFence.getDesDis(),locBeanFence.getStatus(), locBeanFence.getTaskid(),locBeanFence.getRetailerid()});

        }
        cursor.close();
        db.close();
    }

    public void deleteLocBeanFen(int taskid,String vin) {
        // Removes the fence rows for one task and vin; rows of that task with other vins stay.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.execSQL("delete from  locBean_fence where taskid= ? and vin=?", new Object[]{taskid,vin});

        db.close();
    }

    public void deleteLocBeanFen() {
        // Empties locBean_fence for all tasks.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from  locBean_fence", new Object[]{});
        db.close();
    }

}
