/*
 * Runs SQLite reads and writes of resident health-exam records on a new background thread per
 * call. It hands the outcome back on the main thread through a Handler bound to the main Looper.
 * Saving writes each bean's fields into separate columns and also stores the whole bean as Gson
 * JSON in CLAZZ. Querying rebuilds beans only from that CLAZZ JSON, so the other columns serve for
 * filtering and ordering. Results go to an OnResultFromDB listener, and OnResultFromDBImpl lets
 * callers override just the callback they need.
 */
package com.brivevia.healthapplication.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBean;
import com.brivevia.healthapplication.db.SqliteOperater;

import java.util.ArrayList;
import java.util.List;

public class DataOptionUtils {
    public static  DataOptionUtils optionUtils;

    private DataOptionUtils() {
    }

    /**
     * Creates the shared instance on the first call and returns the same object afterwards; the
     * class holds no per-call state, so all callers share one object.
     */
    public static DataOptionUtils getInstance(){
        if (optionUtils == null) {
            optionUtils = new DataOptionUtils();
        }
        return optionUtils;
    }

    /**
     * 保存体检结果记录，结果在主线程回调
     * @param cxt
     * @param mlist
     * @param onResultFromDB
     */
    public void saveRESIDENT_HEALTH_DATA_EXAM_exem(final Context cxt, final List<ResidentHealthExamDataBean> mlist,
                                                      final OnResultFromDB onResultFromDB){
        // The Handler is created on the caller's thread but bound to the main Looper, so the
        // posted callback runs on the UI thread whichever thread called this method.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable(){
            @Override
            public void run() {
                // flag starts true and turns false on the first failed insert, staying false while
                // later rows are still tried. tip_msg keeps only the last row's message, so rows
                // [ok, fail, ok] report false with the success text. An empty list reports true
                // with a null message.
                boolean flag = true;
                String tip_msg = null;
                for (int i = 0; i < mlist.size(); i++) {

                    try {
                        // The parameters follow the column order of the insert statement: ten
                        // fields, then the full bean serialized by a plain Gson into CLAZZ.
                        SqliteOperater.getDbInstance().insertBySql2(returnCreateSFGL_SQL(),new Object[] {
                                mlist.get(i).id,mlist.get(i).residentId,mlist.get(i).documentSerialNumber,mlist.get(i).itemCode,
                                mlist.get(i).itemName,mlist.get(i).valueType,mlist.get(i).value,mlist.get(i).descValue,mlist.get(i).unit,
                                mlist.get(i).createTime,new Gson().toJson(mlist.get(i))});
                        tip_msg = "保存成功";
                    } catch (Exception e) {
                        flag = false;
                        tip_msg = "保存失败";
                    }
                }
                // The results are copied into finals so that the posted Runnable can capture them.
                final boolean success = flag;
                final String msg = tip_msg;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (onResultFromDB != null) {
                            onResultFromDB.onResult(success, msg);
                        }
                    }
                });
            }

            private String returnCreateSFGL_SQL() {
                return "insert into "
                        + "RESIDENT_HEALTH_DATA_EXAM" + "(ID,residentId,documentSerialNumber,itemCode,itemName,valueType,value,descValue,unit,createTime,CLAZZ) values(?,?,?,?,?,?,?,?,?,?,?)";
            }
        }).start();
    }

    /**
     * 查询某居民指定的三个项目编码下的历史记录，按createTime倒序，结果在主线程回调
     *
     * @param residentId
     * @param itemCodeLvdhh
     * @param itemCode
     * @param itemCodeYwGxy
     * @param onResultFromDB
     */
    public void selectRESIDENT_HEALTH_DATA_exem(final String residentId, final String itemCodeLvdhh, final String itemCode, final String itemCodeYwGxy,
                                                   final OnResultFromDB onResultFromDB){

        final Handler mHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable(){

            @Override
            public void run() {
                // There are three possible outcomes. Rows found gives true with the list. No rows
                // gives false, an empty message and a null list. An exception gives false with its
                // message and a null list.
                boolean flag = false;
                String tip_msg = null;
                Cursor cursor = null;
                List<ResidentHealthExamDataBean> dataBeanList = null;
                try {
                    // The four arguments bind in order to residentId and the three itemCode
                    // placeholders, so a row matches when its code equals any one of the three.
                    cursor = SqliteOperater.getDbInstance().queryBySql(returnRandom10JKDA(),new String[]{residentId,itemCodeLvdhh, itemCode, itemCodeYwGxy});
                    if (cursor != null && cursor.getCount() > 0) {
                        dataBeanList = new ArrayList<ResidentHealthExamDataBean>();
                        // Iterates getCount times. If moveToNext fails, the default-constructed
                        // bean is still added, so the list size always equals the row count.
                        for (int i = 0; i < cursor.getCount(); i++) {
                            ResidentHealthExamDataBean dataBean = new ResidentHealthExamDataBean();
                            if (cursor.moveToNext()) {
                                String results = cursor.getString(cursor.getColumnIndex("CLAZZ"));
                                // Each bean is rebuilt from the CLAZZ JSON alone; the other
                                // columns are not read.
                                dataBean=new Gson().fromJson(results,ResidentHealthExamDataBean.class);
                            }
                            dataBeanList.add(dataBean);
                        }
                        cursor.close();
                        flag = true;
                    } else {
                        tip_msg = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tip_msg = e.getMessage();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                final boolean success = flag;
                final String msg = tip_msg;
                final List<ResidentHealthExamDataBean> datas = dataBeanList;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onResultFromDB != null) {
                            onResultFromDB.onResultForRESIDENT_HEALTH_DATA_exem(success,msg,datas);
                        }
                    }
                });
            }

            private String returnRandom10JKDA() {
                return "SELECT * FROM "+ "RESIDENT_HEALTH_DATA_EXAM" + " WHERE residentId =? AND  (itemCode = ? OR itemCode = ? OR itemCode = ?) order by createTime desc  ";
            }
        }).start();
    }

    /**
     * 接口回调当前 访问的结果
     *
     */
    public static interface OnResultFromDB {
        /**
         * Called by the save method with the overall outcome.
         */
        public void onResult(boolean success, String msg);
        /**
         * Called by the query method; datas is null unless rows were found.
         */
        public void onResultForRESIDENT_HEALTH_DATA_exem(boolean success, String msg,List<ResidentHealthExamDataBean> datas);

    }

    /**
     *
     *底层拓展 自定义 实现每一个方法为空方法便于子类重写 实现
     *
     */
    public static class OnResultFromDBImpl implements OnResultFromDB {

        @Override
        public void onResult(boolean success, String msg) {

        }
        @Override
        public void onResultForRESIDENT_HEALTH_DATA_exem(boolean success, String msg, List<ResidentHealthExamDataBean> datas) {

        }

    }
}
