/*
 * Keeps the app's local SQLite records of blood pressure, blood oxygen, glucose and sleep, turning
 * bean objects into ContentValues rows and cursor rows back into beans. Every method builds its
 * own DBHelper, opens the database, does one operation and closes both in finally, so no
 * connection outlives a call and the methods can be called in any order. Exceptions are printed
 * and swallowed: writes report nothing to the caller, and queries return whatever list or bean was
 * filled before the failure. Rows dated "now" take their date from the calendar fields captured
 * when the instance was built. The sleep table and the three OD tables are linked: OD rows carry a
 * valueid equal to a sleep row's id, and updataSleep counts them to fill that sleep row's index
 * columns.
 */
package com.brivevia.healthapplication.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivevia.healthapplication.bean.BOAvgBean;
import com.brivevia.healthapplication.bean.BgmBean;
import com.brivevia.healthapplication.bean.BloodOxBean;
import com.brivevia.healthapplication.bean.BpmAvgBean;
import com.brivevia.healthapplication.bean.BpmBean;
import com.brivevia.healthapplication.bean.DateBean;
import com.brivevia.healthapplication.bean.ODBean;
import com.brivevia.healthapplication.bean.SleepBean;
import com.brivevia.healthapplication.utils.PublicStatics;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no database handle of its own. The only instance state is the five date fields below, so
 * one instance can be reused across calls as long as its captured date is still wanted.
 */
public class DBOpera {

    /**
     * 获得系统当前年份（year_now）、月份（monthOfYear_now）、日（dayOfMonth_now）、周数（week_now）、周几（weekDay_now）
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Read once, when the instance is constructed. Every insert that uses these fields stamps rows
     * with that construction date, not the moment of the call, and the lookups that default to
     * "today" compare against the same captured values.
     */
    public int year_now = calendar.get(Calendar.YEAR);
    /**
     * Calendar.MONTH counts from 0, so the +1 stores months as 1 to 12. That 1-based value is what
     * the year/month filters in the query methods compare against.
     */
    public int monthOfYear_now = calendar.get(Calendar.MONTH) + 1;
    public int dayOfMonth_now = calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * WEEK_OF_MONTH and DAY_OF_WEEK keep Calendar's own numbering (DAY_OF_WEEK runs from 1 for
     * Sunday to 7 for Saturday). They are written unchanged into the week and weekday columns.
     */
    public int week_now = calendar.get(Calendar.WEEK_OF_MONTH);
    public int weekDay_now = calendar.get(Calendar.DAY_OF_WEEK);

    /**
     * 向缓存中插入血压数据
     * @param context
     * @param bean
     */
    public void insertBpm(Context context, BpmBean bean, int type) {
        // type selects where the row's date comes from. With 0, the row gets the current time and
        // this instance's date, and data_code is left at 0. With any other value, date, data_code
        // and objectid are copied from the bean, and ispush is forced to 1.
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues value = new ContentValues();
            // The data_code 0 written here is what queryBpm type 8 selects on. The ispush taken
            // from the bean decides whether queryBpm type 9 will list the row.
            if(type == 0){
                value.put("hour", PublicStatics.getTime());
                value.put("day",dayOfMonth_now);
                value.put("week",week_now);
                value.put("weekday",weekDay_now);
                value.put("month",monthOfYear_now);
                value.put("year",year_now);
                value.put("data_code",0);
                // Only fresh readings let the caller choose ispush; the other branch ignores the
                // bean's value.
                value.put("ispush",bean.getIspush());
            }else {
                // Rows from this branch keep the bean's own date. A reading dated earlier
                // therefore lands in the year/month/day groups for that date rather than today's.
                value.put("hour", bean.getHour());
                value.put("day",bean.getDay());
                value.put("week",bean.getWeek());
                value.put("weekday",bean.getWeekday());
                value.put("month",bean.getMonth());
                value.put("year",bean.getYear());
                value.put("data_code",bean.getVersion_code());
                // objectid is only set on this branch. Rows inserted with type 0 get it later
                // through updateBpm when their ispush is 0.
                value.put("objectid",bean.getData_id());
                value.put("ispush",1);
            }
            // The measurement columns and user_tel are written on both branches. user_tel is read
            // from shared preferences at insert time, never from the bean.
            value.put("high", bean.getHigh());
            value.put("low", bean.getLow());
            value.put("heart", bean.getHert());
            value.put("level", bean.getLevel());
            value.put("user_tel",new SharedPreferencesUtils(context).getTellNumber());
            // The row id returned by insert is discarded. A caller that needs the new id has to
            // read it back, for example with queryBpm type 3, which returns the row with the
            // highest id.
            db.insert("bpm", null, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the database even when building the values throws; the
            // exception itself is only printed.
            db.close();
            helper.close();
        }
    }

    /**
     * Adds one row to the per-day table bpm_dayavg, always dated with this instance's captured
     * date; the bean supplies high, low, heart and time. Nothing here checks for an existing row
     * on the same day. queryBpm(Context) reads today's row, and updataAvgBpm rewrites a row by its
     * id.
     */
    public void insertBpm(Context context, BpmAvgBean bean) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues value = new ContentValues();
            value.put("year",year_now);
            value.put("month",monthOfYear_now);
            value.put("day",dayOfMonth_now);
            value.put("high", bean.getHigh());
            value.put("low", bean.getLow());
            value.put("heart", bean.getHeart());
            value.put("time",bean.getTime());
            db.insert("bpm_dayavg", null, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * 对缓存中某一条血压数据删除
     * @param context
     * @param bean
     */
    public void deleteBpm(Context context, BpmBean bean) {
        // Matches on the bean's id alone; the other bean fields are ignored. An id with no
        // matching row deletes nothing and raises no error.
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.delete("bpm", "id=?", new String[]{String.valueOf(bean.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * 从缓存中查询血压数据
     * type=0:查询全部数据
     * type=1:跳过最新一条后查询三条数据
     * type=2:从第item条起查询15条数据
     * type=3:查询最新一条数据
     * type=4~7:按年、月、日分组或筛选(year:年 ，month:月，day:日)
     * type=8:查询data_code为0的数据
     * type=9:查询ispush为0的数据
     */
    public List<BpmBean> queryBpm(Context context, int type, int item, int year, int month, int day) {
        // Filled row by row from whichever cursor the type selects. It is returned even after a
        // failure, holding any rows read before the exception.
        List<BpmBean> bpm_list = new ArrayList<BpmBean>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null ;
        try {
            if (type == 0) {
                cursor = db.rawQuery("select * from bpm order by id desc ", null);
            } else if (type == 1) {
                // limit 1,3 is SQLite's offset,count form. It skips the newest row by id and
                // returns the next three, newest first, so with ids 10, 9, 8, 7, 6 it yields 9, 8,
                // 7.
                cursor = db.rawQuery("select * from bpm order by id desc limit 1,3 ", null);
            } else if (type == 2) {
                // item is an offset, so pages of 15 come from item = 0, 15, 30 and so on. For
                // example, item 15 returns the 16th to 30th newest rows, and an offset past the
                // end gives an empty list.
                cursor = db.rawQuery("select * from bpm order by id desc limit " + item + ",15 ", null);
            } else if (type == 3) {
                cursor = db.rawQuery("select * from bpm order by id desc limit 0,1 ", null);
            } else if (type == 4) {
                // Selecting * with group by returns one row per distinct year. SQLite chooses
                // which member row supplies the other columns, so the id, values and hour in these
                // beans come from a single reading of that year.
                cursor = db.rawQuery("select * from bpm group by year", null);
            } else if (type == 5) {
                // Types 5 and 6 narrow the grouping step by step: type 5 gives one row per month
                // of the given year, and type 6 one row per day of the given year and month. The
                // day argument is ignored until type 7.
                cursor = db.rawQuery("select * from bpm where(year=" + year + ") group by month", null);
            } else if (type == 6) {
                cursor = db.rawQuery("select * from bpm where(year=" + year + " and month=" + month + " ) group by day", null);
            } else if (type == 7) {
                // Returns every reading of one calendar day. There is no order clause, so the rows
                // come in whatever order SQLite yields.
                cursor = db.rawQuery("select * from bpm where(year=" + year + " and month=" + month + " and day=" + day + ")", null);
            } else if (type == 8) {
                // Selects the rows still holding the data_code 0 written by insertBpm type 0,
                // which updateBpm replaces when called with ispush 0.
                cursor = db.rawQuery("select * from bpm where(data_code=0)", null);
            }else if (type == 9) {
                cursor = db.rawQuery("select *from bpm where(ispush=0) order by id desc",null);
            }
            // Any type without a branch, such as 10, leaves cursor null. The loop is then skipped
            // and an empty list comes back.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int bpmId = cursor.getInt(cursor.getColumnIndex("id"));
                    int bpmHigh = cursor.getInt(cursor.getColumnIndex("high"));
                    int bpmLow = cursor.getInt(cursor.getColumnIndex("low"));
                    int bpmHeart = cursor.getInt(cursor.getColumnIndex("heart"));
                    int bpmLevel = cursor.getInt(cursor.getColumnIndex("level"));
                    String bpmHour = cursor.getString(cursor.getColumnIndex("hour"));
                    int bpmDay = cursor.getInt(cursor.getColumnIndex("day"));
                    int bpmWeek = cursor.getInt(cursor.getColumnIndex("week"));
                    int bpmWeekday = cursor.getInt(cursor.getColumnIndex("weekday"));
                    int bpmMonth = cursor.getInt(cursor.getColumnIndex("month"));
                    int bpmYear = cursor.getInt(cursor.getColumnIndex("year"));
                    BpmBean bpmBean = new BpmBean();
                    bpmBean.setId(bpmId);
                    bpmBean.setHigh(bpmHigh);
                    bpmBean.setLow(bpmLow);
                    bpmBean.setHert(bpmHeart);
                    bpmBean.setLevel(bpmLevel);
                    bpmBean.setHour(bpmHour);
                    bpmBean.setDay(bpmDay);
                    bpmBean.setWeek(bpmWeek);
                    bpmBean.setWeekday(bpmWeekday);
                    bpmBean.setMonth(bpmMonth);
                    bpmBean.setYear(bpmYear);
                    bpm_list.add(bpmBean);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // Cursor, database and helper are closed in that order whether or not the query
            // failed.
            if (cursor != null)
                cursor.close();
            db.close();
            helper.close();
        }
        return bpm_list;
    }

    /**
     * Performs one of two updates on the bpm row with the bean's id, chosen by the bean's ispush.
     * With 0 it writes objectid, user_tel and data_code and leaves ispush untouched; with any
     * other value it writes only ispush. Writing those three fields and changing ispush therefore
     * take two separate calls.
     */
    public void updateBpm(Context context, BpmBean bean){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            ContentValues values = new ContentValues();
            int ispush = bean.getIspush();
           if (ispush == 0){
               values.put("objectid",bean.getData_id());
               values.put("user_tel",bean.getUser_tel());
               values.put("data_code",bean.getVersion_code());
           }else {
               values.put("ispush",ispush);
           }
            // If no row has that id, update changes nothing and no error is raised.
            db.update("bpm",values, "id=?", new String[]{String.valueOf(bean.getId())});
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Lists the bpm_dayavg rows of one year and month, ordered by day ascending. Days without a
     * row are simply absent, so the list can be shorter than the month.
     */
    public List<BpmAvgBean> queryAvgBpm(Context context,int year,int month){
        List<BpmAvgBean> bpmAvgBeanList = new ArrayList<BpmAvgBean>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null ;
        try {
            // year and month are concatenated into the SQL as ints. Ordering is by day only, so
            // two rows for the same day come back in no defined order relative to each other.
            cursor = db.rawQuery("select * from bpm_dayavg where year="+year+" and month="+month+" order by day ",null);
            if (null != cursor){
                while (cursor.moveToNext()){
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int bpmHigh = cursor.getInt(cursor.getColumnIndex("high"));
                    int bpmLow = cursor.getInt(cursor.getColumnIndex("low"));
                    int bpmHeart = cursor.getInt(cursor.getColumnIndex("heart"));
                    int bpmDay = cursor.getInt(cursor.getColumnIndex("day"));
                    int bpmMonth = cursor.getInt(cursor.getColumnIndex("month"));
                    int bpmYear = cursor.getInt(cursor.getColumnIndex("year"));
                    int time = cursor.getInt(cursor.getColumnIndex("time"));
                    BpmAvgBean bpmAvgBean = new BpmAvgBean();
                    bpmAvgBean.setId(id);
                    bpmAvgBean.setHigh(bpmHigh);
                    bpmAvgBean.setLow(bpmLow);
                    bpmAvgBean.setHeart(bpmHeart);
                    bpmAvgBean.setDay(bpmDay);
                    bpmAvgBean.setMonth(bpmMonth);
                    bpmAvgBean.setYear(bpmYear);
                    bpmAvgBean.setTime(time);
                    bpmAvgBeanList.add(bpmAvgBean);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (null != cursor){
                cursor.close();
            }
            db.close();
            helper.close();
        }
        return bpmAvgBeanList ;
    }

    /**
     * Looks up the bpm_dayavg row for this instance's captured date. The bean is created before
     * the query, so with no matching row it comes back with BpmAvgBean's defaults. With several
     * matches each row overwrites the previous one, leaving the last row read. Its id is what
     * updataAvgBpm needs to rewrite that row.
     */
    public BpmAvgBean queryBpm(Context context){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        BpmAvgBean bpmBean = new BpmAvgBean();
        Cursor cursor = null ;
        try {
            // Uses the captured date fields, so an instance created before midnight keeps looking
            // up the previous day.
            cursor = db.rawQuery("select * from bpm_dayavg where(year="+year_now+" and month="+monthOfYear_now+" and day="+dayOfMonth_now+") ",null);
            while (cursor.moveToNext()){
                bpmBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                bpmBean.setHigh(cursor.getInt(cursor.getColumnIndex("high")));
                bpmBean.setLow(cursor.getInt(cursor.getColumnIndex("low")));
                bpmBean.setHeart(cursor.getInt(cursor.getColumnIndex("heart")));
                bpmBean.setTime(cursor.getInt(cursor.getColumnIndex("time")));
                bpmBean.setYear(cursor.getInt(cursor.getColumnIndex("year")));
                bpmBean.setDay(cursor.getInt(cursor.getColumnIndex("day")));
                bpmBean.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (null != cursor){
                cursor.close();
            }
            db.close();
            helper.close();
        }

        return bpmBean ;
    }

    /**
     * Rewrites high, low, heart and time of the bpm_dayavg row with the bean's id. The date
     * columns are never touched, so a row keeps the day it was inserted under.
     */
    public void updataAvgBpm(Context context,BpmAvgBean bpmAvgBean){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("high",bpmAvgBean.getHigh());
            contentValues.put("low",bpmAvgBean.getLow());
            contentValues.put("heart",bpmAvgBean.getHeart());
            contentValues.put("time",bpmAvgBean.getTime());
            db.update("bpm_dayavg",contentValues,"id=?",new String[]{String.valueOf(bpmAvgBean.getId())});
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.close();
            helper.close();
        }
    }


    /**
     * Uses the same two-branch scheme as insertBpm with a type argument, writing to bloodox. Type
     * 0 stamps the current time and this instance's date with data_code 0; other types copy date,
     * data_code and objectid from the bean and set ispush to 1. spo2, heartall and pi are stored
     * either way.
     */
    public void insertBloodOx(Context context,BloodOxBean bean, int type){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues value = new ContentValues();
            if(type == 0){
                value.put("hour", PublicStatics.getTime());
                value.put("day",dayOfMonth_now);
                value.put("week",week_now);
                value.put("weekday",weekDay_now);
                value.put("month",monthOfYear_now);
                value.put("year",year_now);
                value.put("data_code",0);
                value.put("ispush",bean.getIspush());
            }else {
                value.put("hour", bean.getHour());
                value.put("day",bean.getDay());
                value.put("week",bean.getWeek());
                value.put("weekday",bean.getWeekday());
                value.put("month",bean.getMonth());
                value.put("year",bean.getYear());
                value.put("data_code",bean.getVersion_code());
                value.put("objectid",bean.getData_id());
                value.put("ispush",1);
            }
            // user_tel comes from shared preferences on both branches, never from the bean.
            value.put("user_tel",new SharedPreferencesUtils(context).getTellNumber());
            value.put("spo2", bean.getSpo2());
            value.put("heartall", bean.getHeartall());
            value.put("pi", bean.getPi());

            db.insert("bloodox", null, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Adds a bloodox_dayavg row dated with the captured date. Like the bpm average insert, it does
     * not look for an existing row for that day; updataBOAvg rewrites one by id.
     */
    public void insertBOAvg(Context context,BOAvgBean bean){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues value = new ContentValues();
            value.put("day",dayOfMonth_now);
            value.put("month",monthOfYear_now);
            value.put("year",year_now);
            value.put("spo2", bean.getSpo2());
            value.put("heartall", bean.getHeartall());
            value.put("pi", bean.getPi());
            value.put("time",bean.getTime());
            db.insert("bloodox_dayavg", null, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Deletes the bloodox row with the bean's id; a missing id is not an error.
     */
    public void deleteBloodOx(Context context, BloodOxBean bean) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.delete("bloodox", "id=?", new String[]{String.valueOf(bean.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Mirrors queryBpm for the bloodox table with two differences. Type 1 returns the three newest
     * rows including the latest (limit 0,3). Type 3 has no branch, so it returns an empty list.
     */
    public List<BloodOxBean> queryBloodOx(Context context, int type, int item, int year, int month, int day) {
        List<BloodOxBean> boList = new ArrayList<BloodOxBean>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null ;
        try {
            if (type == 0) {
                cursor = db.rawQuery("select * from bloodox order by id desc ", null);
            } else if (type == 1) {
                cursor = db.rawQuery("select * from bloodox order by id desc limit 0,3 ", null);
            } else if (type == 2) {
                // Offset paging as in queryBpm: item rows are skipped and up to 15 are returned,
                // newest first.
                cursor = db.rawQuery("select * from bloodox order by id desc limit " + item + ",15 ", null);
            } else if (type == 4) {
                cursor = db.rawQuery("select * from bloodox group by year", null);
            } else if (type == 5) {
                cursor = db.rawQuery("select * from bloodox where(year=" + year + ") group by month", null);
            } else if (type == 6) {
                cursor = db.rawQuery("select * from bloodox where(year=" + year + " and month=" + month + " ) group by day", null);
            } else if (type == 7) {
                cursor = db.rawQuery("select * from bloodox where(year=" + year + " and month=" + month + " and day=" + day + ")", null);
            } else if (type == 8) {
                cursor = db.rawQuery("select * from bloodox where(data_code=0)", null);
            }else if (type == 9) {
                cursor = db.rawQuery("select *from bloodox where(ispush=0) order by id desc",null);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int bloodId = cursor.getInt(cursor.getColumnIndex("id"));
                    int bloodSpo2 = cursor.getInt(cursor.getColumnIndex("spo2"));
                    int bloodHeartall = cursor.getInt(cursor.getColumnIndex("heartall"));
                    // pi is the only non-integer reading here, read as a double to match
                    // BloodOxBean's setter.
                    double bloodPi = cursor.getDouble(cursor.getColumnIndex("pi"));
                    String bloodHour = cursor.getString(cursor.getColumnIndex("hour"));
                    int bloodDay = cursor.getInt(cursor.getColumnIndex("day"));
                    int bloodWeek = cursor.getInt(cursor.getColumnIndex("week"));
                    int bloodWeekday = cursor.getInt(cursor.getColumnIndex("weekday"));
                    int bloodMonth = cursor.getInt(cursor.getColumnIndex("month"));
                    int bloodYear = cursor.getInt(cursor.getColumnIndex("year"));
                    BloodOxBean bloodOxBean = new BloodOxBean();
                    bloodOxBean.setId(bloodId);
                    bloodOxBean.setSpo2(bloodSpo2);
                    bloodOxBean.setHeartall(bloodHeartall);
                    bloodOxBean.setPi(bloodPi);
                    bloodOxBean.setHour(bloodHour);
                    bloodOxBean.setDay(bloodDay);
                    bloodOxBean.setWeek(bloodWeek);
                    bloodOxBean.setWeekday(bloodWeekday);
                    bloodOxBean.setMonth(bloodMonth);
                    bloodOxBean.setYear(bloodYear);
                    boList.add(bloodOxBean);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
            helper.close();
        }
        return boList;
    }

    /**
     * Same split as updateBpm. ispush 0 writes objectid, data_code and user_tel; any other ispush
     * writes just that value.
     */
    public void updateBO(Context context,BloodOxBean bean){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            ContentValues values = new ContentValues();
            int ispush = bean.getIspush();
            if (ispush == 0){
                values.put("objectid",bean.getData_id());
                values.put("data_code",bean.getVersion_code());
                values.put("user_tel",bean.getUser_tel());
            }else {
                values.put("ispush",ispush);
            }
            db.update("bloodox",values, "id=?", new String[]{String.valueOf(bean.getId())});
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Per-day bloodox averages for one month, sorted by day. The time column is not read, so each
     * bean's time stays at BOAvgBean's default.
     */
    public List<BOAvgBean> queryBOAvg(Context context,int year, int month) {
        List<BOAvgBean> BOAvgBeanList = new ArrayList<BOAvgBean>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from bloodox_dayavg where year=" + year + " and month=" + month + " order by day", null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    int bloodId = cursor.getInt(cursor.getColumnIndex("id"));
                    int bloodSpo2 = cursor.getInt(cursor.getColumnIndex("spo2"));
                    int bloodHeartall = cursor.getInt(cursor.getColumnIndex("heartall"));
                    double bloodPi = cursor.getDouble(cursor.getColumnIndex("pi"));
                    int bloodDay = cursor.getInt(cursor.getColumnIndex("day"));
                    int bloodMonth = cursor.getInt(cursor.getColumnIndex("month"));
                    int bloodYear = cursor.getInt(cursor.getColumnIndex("year"));
                    BOAvgBean boAvgBean = new BOAvgBean();
                    boAvgBean.setId(bloodId);
                    boAvgBean.setSpo2(bloodSpo2);
                    boAvgBean.setHeartall(bloodHeartall);
                    boAvgBean.setPi(bloodPi);
                    boAvgBean.setDay(bloodDay);
                    boAvgBean.setMonth(bloodMonth);
                    boAvgBean.setYear(bloodYear);
                    BOAvgBeanList.add(boAvgBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            db.close();
            helper.close();
        }
        return BOAvgBeanList;
    }

    /**
     * Fetches one day's bloodox_dayavg row. Type 0 uses this instance's captured date; any other
     * type uses the year, month and day of dateBean. The SQL is built before the try, so a null
     * dateBean with a non-zero type throws to the caller instead of being caught. With no match
     * the bean keeps its defaults, and with several matches the last row's values win.
     */
    public BOAvgBean queryBloodOx(Context context,int type,DateBean dateBean) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        BOAvgBean boAvgBean = new BOAvgBean();
        Cursor cursor = null;
        String sql = "" ;
        if (type == 0){
            sql = "select * from bloodox_dayavg where(year=" + year_now + " and month=" +monthOfYear_now +" and day=" + dayOfMonth_now + ") ";
        }else {
            sql = "select * from bloodox_dayavg where(year=" + dateBean.getYear() + " and month=" +dateBean.getMonth() +" and day=" + dateBean.getDay() + ") ";
        }
        try {
            // The time column is not among the fields copied below, so the returned bean's time is
            // whatever BOAvgBean starts with.
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                boAvgBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                boAvgBean.setSpo2(cursor.getInt(cursor.getColumnIndex("spo2")));
                boAvgBean.setHeartall(cursor.getInt(cursor.getColumnIndex("heartall")));
                boAvgBean.setPi(cursor.getDouble(cursor.getColumnIndex("pi")));
                boAvgBean.setDay(cursor.getInt(cursor.getColumnIndex("day")));
                boAvgBean.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
                boAvgBean.setYear(cursor.getInt(cursor.getColumnIndex("year")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            db.close();
            helper.close();
        }

        return boAvgBean;
    }

    /**
     * Rewrites spo2, heartall, pi and time for the row with the bean's id. time comes from the
     * bean, so a bean obtained from the query methods above carries a time only if the caller set
     * one.
     */
    public void updataBOAvg(Context context, BOAvgBean boAvgBean) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("spo2", boAvgBean.getSpo2());
            contentValues.put("heartall", boAvgBean.getHeartall());
            contentValues.put("pi", boAvgBean.getPi());
            contentValues.put("time",boAvgBean.getTime());
            db.update("bloodox_dayavg", contentValues, "id=?", new String[]{String.valueOf(boAvgBean.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Adds a blood-glucose row dated with the captured date. All seven reading columns are written
     * from the bean, so a getter returning null stores NULL in that column.
     */
    public void insertBgm(Context context, BgmBean bgmBean) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("day",dayOfMonth_now);
            contentValues.put("month",monthOfYear_now);
            contentValues.put("year",year_now);

            contentValues.put("bg_data_br_null", bgmBean.getBg_data_br_null());
            contentValues.put("bg_data_br_full", bgmBean.getBg_data_br_full());
            contentValues.put("bg_data_lu_before", bgmBean.getBg_data_lu_before());
            contentValues.put("bg_data_lu_after", bgmBean.getBg_data_lu_after());
            contentValues.put("bg_data_di_after", bgmBean.getBg_data_di_after());
            contentValues.put("bg_data_di_before", bgmBean.getBg_data_di_before());
            contentValues.put("bg_data_sleep_before", bgmBean.getBg_data_sleep_before());
            db.insert("bgm", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Deletes the bgm row with the bean's id.
     */
    public void deleteBgm(Context context, BgmBean bgmBean) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.delete("bgm", "id=?", new String[]{String.valueOf(bgmBean.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Types 0 to 2 page the bgm table the way the other queries do; type 1 takes the three newest
     * rows without skipping any. Type 3 returns the rows of one date, and any other type returns
     * an empty list.
     */
    public List<BgmBean> queryBgm(Context context, int type, int item, int year, int month, int day) {
        List<BgmBean> bgm_list = new ArrayList<BgmBean>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            if (type == 0) {
                cursor = db.rawQuery("select * from bgm order by id desc ", null);
            } else if (type == 1) {
                cursor = db.rawQuery("select * from bgm order by id desc limit 0,3 ", null);
            } else if (type == 2) {
                cursor = db.rawQuery("select * from bgm order by id desc limit " + item + ",15 ", null);
            } else if (type == 3) {
                // Only type 3 uses year, month and day. The other types ignore them, and item is
                // used only by type 2.
                cursor = db.rawQuery("select * from bgm where year="+year+" and month="+month+" and day="+day+" ", null);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int bgmId = cursor.getInt(cursor.getColumnIndex("id"));
                    // The seven reading columns are read back as strings, matching the String
                    // setters they are passed to.
                    String bgmBRNull = cursor.getString(cursor.getColumnIndex("bg_data_br_null"));
                    String bgmBrFull = cursor.getString(cursor.getColumnIndex("bg_data_br_full"));
                    String bgmLuBefore = cursor.getString(cursor.getColumnIndex("bg_data_lu_before"));
                    String bgmLuAfter = cursor.getString(cursor.getColumnIndex("bg_data_lu_after"));
                    String bgmDiBefore = cursor.getString(cursor.getColumnIndex("bg_data_di_before"));
                    String bgmDiAfter = cursor.getString(cursor.getColumnIndex("bg_data_di_after"));
                    String bgmSleep = cursor.getString(cursor.getColumnIndex("bg_data_sleep_before"));
                    int bgmmonth = cursor.getInt(cursor.getColumnIndex("month"));
                    int bgmyear = cursor.getInt(cursor.getColumnIndex("year"));
                    int bgmDay = cursor.getInt(cursor.getColumnIndex("day"));
                    BgmBean mbmBean = new BgmBean();
                    mbmBean.setId(bgmId);
                    mbmBean.setBg_data_br_null(bgmBRNull);
                    mbmBean.setBg_data_br_full(bgmBrFull);
                    mbmBean.setBg_data_lu_before(bgmLuBefore);
                    mbmBean.setBg_data_lu_after(bgmLuAfter);
                    mbmBean.setBg_data_di_before(bgmDiBefore);
                    mbmBean.setBg_data_di_after(bgmDiAfter);
                    mbmBean.setBg_data_sleep_before(bgmSleep);
                    mbmBean.setDay(bgmDay);
                    mbmBean.setMonth(bgmmonth);
                    mbmBean.setYear(bgmyear);
                    bgm_list.add(mbmBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
            helper.close();
        }

        return bgm_list;
    }

    /**
     * Partially updates the bgm row whose id is passed as a separate argument; data's own id is
     * not used. Only readings that are non-null in data are written, so one slot of the day can be
     * filled without clearing the others. If every reading is null, values is empty and
     * SQLiteDatabase.update rejects it with an IllegalArgumentException, which the catch prints.
     */
    public void updataBgm(Context context, int id, BgmBean data) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            ContentValues values = new ContentValues();
            if (data.getBg_data_br_null() != null) {
                values.put("bg_data_br_null", data.getBg_data_br_null());
            }

            if (data.getBg_data_br_full() != null) {
                values.put("bg_data_br_full", data.getBg_data_br_full());
            }

            if (data.getBg_data_lu_before() != null) {
                values.put("bg_data_lu_before", data.getBg_data_lu_before());
            }

            if (data.getBg_data_lu_after() != null) {
                values.put("bg_data_lu_after", data.getBg_data_lu_after());
            }

            if (data.getBg_data_di_before() != null) {
                values.put("bg_data_di_before", data.getBg_data_di_before());
            }

            if (data.getBg_data_di_after() != null) {
                values.put("bg_data_di_after", data.getBg_data_di_after());
            }

            if (data.getBg_data_sleep_before() != null) {
                values.put("bg_data_sleep_before", data.getBg_data_sleep_before());
            }

            // Matches on the id argument only, so the bean may come from anywhere.
            db.update("bgm", values, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }

    }

    /**
     * Adds a sleep row with the captured date, start time and SpO2 baseline. The other summary
     * columns stay unset until updataSleep fills them.
     */
    public void insertSleep(Context context, SleepBean bean) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("day",dayOfMonth_now);
            contentValues.put("month",monthOfYear_now);
            contentValues.put("year",year_now);
            contentValues.put("starttime", bean.getStarttime());
            contentValues.put("spo2_baseline", bean.getSpo2_baseline());
            db.insert("sleep", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
            // Runs after the database is closed. querySleep type 1 reads the newest sleep row, and
            // its id is stored in PublicStatics.valueID. Because this sits in finally it runs even
            // when the insert failed, and get(0) needs at least one sleep row to exist.
            List<SleepBean> sleepBeen = querySleep(context,1,0, 0,0,0);
            PublicStatics.valueID = sleepBeen.get(0).getId();
        }
    }

    /**
     * Deletes the sleep row by id. OD rows whose valueid points at it are not touched here.
     */
    public void deleteSleep(Context context, SleepBean bean) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.delete("sleep", "id=?", new String[]{String.valueOf(bean.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * type 0 lists all sleep rows newest first, 1 returns only the newest, and 2 returns the row
     * whose id equals item. No branch uses year, month or day.
     */
    public List<SleepBean> querySleep(Context context, int type, int item, int year, int month, int day) {
        List<SleepBean> sleepBeanList = new ArrayList<SleepBean>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            if (type == 0) {
                cursor = db.rawQuery("select * from sleep order by id desc ", null);
            } else if (type == 1) {
                // This is how insertSleep recovers the id of the row it just inserted, since
                // ordering by id desc puts the latest insert first.
                cursor = db.rawQuery("select * from sleep order by id desc limit 0,1", null);
            } else if (type == 2) {
                // Here item is an id, not an offset as in the other query methods.
                cursor = db.rawQuery("select * from sleep where id="+item, null);
            } else if (type == 3) {
                cursor = db.rawQuery("", null);
            } else if (type == 4) {
                cursor = db.rawQuery("", null);
            }
            if(cursor != null){
                while (cursor.moveToNext()){
                    // Each bean gets the full set of summary columns, including the od2, od3 and
                    // od4 index values that updataSleep computes.
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String starttime = cursor.getString(cursor.getColumnIndex("starttime"));
                    String lasttime = cursor.getString(cursor.getColumnIndex("lasttime"));
                    String endtime = cursor.getString(cursor.getColumnIndex("endtime"));
                    int happenedTime = cursor.getInt(cursor.getColumnIndex("happened_time"));
                    float spo2_baseline = cursor.getFloat(cursor.getColumnIndex("spo2_baseline"));
                    float spo2_avg= cursor.getFloat(cursor.getColumnIndex("spo2_avg"));
                    float hr_avg = cursor.getFloat(cursor.getColumnIndex("hr_avg"));
                    int spo2_min = cursor.getInt(cursor.getColumnIndex("spo2_min"));
                    int sleepMonth = cursor.getInt(cursor.getColumnIndex("month"));
                    int sleepyear = cursor.getInt(cursor.getColumnIndex("year"));
                    int sleepDay = cursor.getInt(cursor.getColumnIndex("day"));
                    float od2 = cursor.getFloat(cursor.getColumnIndex("od2_odi"));
                    float od3 = cursor.getFloat(cursor.getColumnIndex("od3_odi"));
                    float od4 = cursor.getFloat(cursor.getColumnIndex("od4_odi"));
                    SleepBean bean = new SleepBean() ;
                    bean.setId(id);
                    bean.setStarttime(starttime);
                    bean.setEndtime(endtime);
                    bean.setLasttime(lasttime);
                    bean.setHappened_time(happenedTime);
                    bean.setSpo2_baseline(spo2_baseline);
                    bean.setSpo2_avg(spo2_avg);
                    bean.setHr_avg(hr_avg);
                    bean.setSpo2_min(spo2_min);
                    bean.setMonth(sleepMonth);
                    bean.setYear(sleepyear);
                    bean.setDay(sleepDay);
                    bean.setOdi_2(od2);
                    bean.setOdi_3(od3);
                    bean.setOdi_4(od4);
                    sleepBeanList.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
            helper.close();
        }
        return sleepBeanList;
    }

    /**
     * Fills a sleep row's closing fields from the bean, then derives three index values from the
     * OD tables. All reads and the final update use the same open database. The write happens only
     * after all three counts succeed, so a failure in any count skips the update entirely.
     */
    public void updataSleep(Context context,SleepBean sleepBean){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("lasttime",sleepBean.getLasttime());
            contentValues.put("endtime",sleepBean.getEndtime());
            contentValues.put("happened_time",sleepBean.getHappened_time());
            contentValues.put("spo2_avg",sleepBean.getSpo2_avg());
            contentValues.put("hr_avg",sleepBean.getHr_avg());
            contentValues.put("spo2_min",sleepBean.getSpo2_min());

            // Counts the od_4p rows whose valueid equals this sleep row's id and divides that
            // count by PublicStatics.lasttime_num. The stored value is that count scaled by the
            // shared divisor.
            Cursor cursor = db.rawQuery("select * from od_4p where valueid="+sleepBean.getId(),null);
            float od4 = cursor.getCount() / PublicStatics.lasttime_num ;
            cursor.close();
            // BigDecimal rounds to one decimal place with HALF_UP, so 2.25 becomes 2.3 and 0.04
            // becomes 0.0. The float is first widened to its exact binary value, so a float that
            // only prints as a .x5 decimal can round down.
            BigDecimal num = new BigDecimal(od4) ;
            float num_od4 =  num.setScale(1, RoundingMode.HALF_UP).floatValue();
            contentValues.put("od4_odi",num_od4 );

            // The same count, divide and round steps follow for od_3p and then od_2p. The three
            // blocks differ only in the table read and the target column.
            cursor = db.rawQuery("select * from od_3p where valueid="+sleepBean.getId(),null);
            float od3 = cursor.getCount() / PublicStatics.lasttime_num ;
            cursor.close();
            BigDecimal num3 = new BigDecimal(od3) ;
            float num_od3 =  num3.setScale(1, RoundingMode.HALF_UP).floatValue();
            contentValues.put("od3_odi",num_od3 );

            cursor = db.rawQuery("select * from od_2p where valueid="+sleepBean.getId(),null);
            float od2 = cursor.getCount() / PublicStatics.lasttime_num ;
            cursor.close();
            BigDecimal num2 = new BigDecimal(od2) ;
            float num_od2 =  num2.setScale(1, RoundingMode.HALF_UP).floatValue();
            contentValues.put("od2_odi",num_od2);

            // All nine columns go to the one row with the bean's id; the date, starttime and
            // baseline set by insertSleep are left as they were.
            db.update("sleep",contentValues,"id=?",new String[]{String.valueOf(sleepBean.getId())});
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Stores one OD event in the table chosen by type: 0 is od_4p, 1 is od_3p and 2 is od_2p. Any
     * other type inserts nothing. The bean's valueid links the event to a sleep row, since
     * updataSleep and queryOD select on that column.
     */
    public void insertOD(Context context,ODBean bean,int type){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues() ;
            contentValues.put("valueid",bean.getValueid());
            contentValues.put("starttime",bean.getStarttime());
            contentValues.put("lasttime",bean.getLasttime());
            contentValues.put("spo2_avg",bean.getSpo2_avg());
            contentValues.put("hr_avg",bean.getHr_avg());
            contentValues.put("spo2_min",bean.getSpo2_min());
            // The values are built before the switch, so an unmapped type still builds them but
            // writes nothing.
            switch (type){
                case 0:
                    db.insert("od_4p",null,contentValues);
                    break;
                case 1:
                    db.insert("od_3p",null,contentValues);
                    break;
                case 2:
                    db.insert("od_2p",null,contentValues);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Deletes by id from the table that type selects, using the same 0/1/2 mapping as insertOD.
     * Any other type deletes nothing.
     */
    public void deleteOD(Context context,ODBean bean, int type){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try{
            switch (type){
                case 0:
                    db.delete("od_4p","id=?",new String[]{String.valueOf(bean.getId())});
                    break;
                case 1:
                    db.delete("od_3p","id=?",new String[]{String.valueOf(bean.getId())});
                    break;
                case 2:
                    db.delete("od_2p","id=?",new String[]{String.valueOf(bean.getId())});
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Lists the events of one sleep row, newest first, from the table type selects with the same
     * 0/1/2 mapping as insertOD. An unmapped type leaves the cursor null and returns an empty
     * list.
     */
    public List<ODBean> queryOD(Context context, int valueId,int type) {
        List<ODBean> odBeanList = new ArrayList<ODBean>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor Odcursor = null;
        try {
            switch (type) {
                case 0:
                    Odcursor = db.rawQuery("select * from od_4p where valueid=" + valueId + " order by id desc ", null);
                    break;
                case 1:
                    Odcursor = db.rawQuery("select * from od_3p where valueid=" + valueId + " order by id desc ", null);
                    break;
                case 2:
                    Odcursor = db.rawQuery("select * from od_2p where valueid=" + valueId + " order by id desc ", null);
                    break;
            }
            if (null != Odcursor) {
                while (Odcursor.moveToNext()) {
                    int id = Odcursor.getInt(Odcursor.getColumnIndex("id"));
                    int odValueId = Odcursor.getInt(Odcursor.getColumnIndex("valueid"));
                    String odStartTime = Odcursor.getString(Odcursor.getColumnIndex("starttime"));
                    String odLastTime = Odcursor.getString(Odcursor.getColumnIndex("lasttime"));
                    float odSpo2Avg = Odcursor.getFloat(Odcursor.getColumnIndex("spo2_avg"));
                    float odHrAvg = Odcursor.getFloat(Odcursor.getColumnIndex("hr_avg"));
                    int odSpo2Min = Odcursor.getInt(Odcursor.getColumnIndex("spo2_min"));
                    ODBean bean = new ODBean();
                    bean.setId(id);
                    bean.setValueid(odValueId);
                    bean.setStarttime(odStartTime);
                    bean.setLasttime(odLastTime);
                    bean.setSpo2_avg(odSpo2Avg);
                    bean.setHr_avg(odHrAvg);
                    bean.setSpo2_min(odSpo2Min);
                    odBeanList.add(bean);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (null != Odcursor) {
                Odcursor.close();
            }
            db.close();
            helper.close();
        }

        return odBeanList;
    }


}
