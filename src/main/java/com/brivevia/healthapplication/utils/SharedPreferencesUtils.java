/*
 * Persists the app's user, login and measurement data in one private SharedPreferences file,
 * storing scalars directly and lists as Gson JSON strings under a tag. Each setter stages its
 * change in the single Editor created in the constructor and commits at once, so the value is
 * written before the setter returns. Each getter reads the file and falls back to a default when
 * the key is absent. Blood oxygen and blood pressure lists are replaced whole per tag, while fetal
 * heart records grow by appending one at a time and are read back newest first.
 */
package com.brivevia.healthapplication.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivevia.healthapplication.bean.BloodOxBean;
import com.brivevia.healthapplication.bean.BpmBean;
import com.brivevia.healthapplication.fetalheart.FetalHeartObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SharedPreferencesUtils {

    /**
     * sp and editor are created once per instance; every setter stages its change in this same
     * editor, and commit() writes it synchronously while its boolean result is ignored.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Name of the preferences file, opened in private mode and shared by every instance.
     */
    public static String name = "briveVia";

    public static String Bpm = "bpm";
    public static String Bo = "bo";
    /**
     * Key under which addFhrData and getFhrDataList keep the fetal heart list.
     */
    public static String fhr = "fhr";

    public SharedPreferencesUtils(Context context) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Overwrites the whole list stored under tag with its JSON form; a null list leaves the stored
     * value untouched, while an empty list is stored as an empty JSON array.
     */
    public void setDataList(String tag, List<BloodOxBean> datasList) {
        if (null == datasList)
            return;

        Gson gson = new Gson();
        String strJson = gson.toJson(datasList);
        editor.putString(tag, strJson);
        editor.commit();
    }

    /**
     * Returns a new empty list when nothing is stored under tag, otherwise the list Gson rebuilds
     * from the stored JSON.
     */
    public List<BloodOxBean> getDataList(String tag) {

        List<BloodOxBean> datasList = new ArrayList<BloodOxBean>();

        String strJson = sp.getString(tag, null);
        if (null == strJson) {
            return datasList;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass carries the generic element type, so Gson builds
        // BloodOxBean objects rather than untyped maps.
        datasList = gson.fromJson(strJson, new TypeToken<List<BloodOxBean>>(){}.getType());
        return datasList;
    }

    /**
     * Same replace-the-whole-list behaviour as setDataList, applied to blood pressure records.
     */
    public void setBpmBeanList(String tag, List<BpmBean> bpmBeans) {
        if (null == bpmBeans)
            return;
        Gson gson = new Gson();
        String strJson = gson.toJson(bpmBeans);
        editor.putString(tag, strJson);
        editor.commit();
    }
    public List<BpmBean> getBpmBeanList(String tag) {
        List<BpmBean> bpmBeans = new ArrayList<BpmBean>();
        String strJson = sp.getString(tag, null);
        if (null == strJson) {
            return bpmBeans;
        }
        Gson gson = new Gson();
        bpmBeans = gson.fromJson(strJson, new TypeToken<List<BpmBean>>(){}.getType());
        return bpmBeans;
    }


    /**
     * Loads the stored list, or starts an empty one when the key is absent, appends the record at
     * the end and writes the whole list back, so records are stored oldest first.
     */
    public void addFhrData(@NonNull FetalHeartObject fetalHeartObject) {
        Gson gson = new Gson();
        String strJson = sp.getString(fhr, null);
        List<FetalHeartObject> fetalHeartObjects;
        if (strJson == null){
            fetalHeartObjects = new ArrayList<>();
        }else {
            fetalHeartObjects = gson.fromJson(strJson, new TypeToken<List<FetalHeartObject>>(){}.getType());
        }
        fetalHeartObjects.add(fetalHeartObject);
        editor.putString(fhr,gson.toJson(fetalHeartObjects));
        editor.commit();
    }

    /**
     * Unlike the other list getters, this returns null rather than an empty list when no record
     * has ever been added.
     */
    public List<FetalHeartObject> getFhrDataList() {
        String strJson = sp.getString(fhr, null);
        if (null == strJson) {
            return null;
        }
        Gson gson = new Gson();
        List<FetalHeartObject> fetalHeartObjects = gson.fromJson(strJson, new TypeToken<List<FetalHeartObject>>(){}.getType());
        // Reverses the stored order so the newest record comes first; after adding A then B, the
        // stored JSON holds [A, B] and this returns [B, A].
        Collections.reverse(fetalHeartObjects);
        return  fetalHeartObjects;
    }

    /**
     * 缓存TellNumber
     * @param str
     */
    public void setTellNumber(String str) {
        editor.putString("tellNumber", str);
        editor.commit();
    }

    public String getTellNumber() {
        return sp.getString("tellNumber", null);
    }

    /**
     * 保存mResidentId
     * @param str
     */
    public void setmResidentId(String str) {
        editor.putString("mResidentId", str);
        editor.commit();

    }

    public String getmResidentId() {
        return sp.getString("mResidentId", null);

    }

    public void setTell(String str) {
        // Kept under the "mDataSource" key; getTell reads the same key.
        editor.putString("mDataSource", str);
        editor.commit();

    }

    public String getTell() {
        return sp.getString("mDataSource", null);

    }

    public void setresidentId(String str) {
        editor.putString("residentId", str);
        editor.commit();

    }

    public String getresidentId() {
        return sp.getString("residentId", null);

    }

    /**
     * 微信登录用户信息保存
     *
     * @param str
     */
    public void setOpenID(String str) {
        editor.putString("openID", str);
        editor.commit();

    }

    public String getOpenID() {
        return sp.getString("openID", null);

    }

    public void setUnionID(String str) {
        editor.putString("unionID", str);
        editor.commit();

    }

    public String getUnionID() {
        return sp.getString("unionID", null);

    }

    /**
     * 是否第一次安装程序
     */
    public void setIsFirst() {
        // Only ever writes false, so getIsFirst reports true until this has run once; clear() also
        // calls it.
        editor.putBoolean("isFirst", false);
        editor.commit();

    }

    public boolean getIsFirst() {
        // Defaults to true while the key is absent, that is, before setIsFirst has run.
        return sp.getBoolean("isFirst", true);

    }

    public void setIconUrl(String str) {
        editor.putString("iconUrl", str);
        editor.commit();

    }

    public String getIconUrl() {
        return sp.getString("iconUrl", null);

    }

    public void setLocalIconUrl(String str) {
        editor.putString("LocalIconUrl", str);
        editor.commit();
    }

    public String getLocalIconUrl() {
        return sp.getString("LocalIconUrl", null);

    }

    public void setUserNickname(String str) {
        editor.putString("Nickname", str);
        editor.commit();

    }

    public String getUserNickname() {
        return sp.getString("Nickname", null);

    }
    public void setSex(String str) {
        editor.putString("Sex", str);
        editor.commit();

    }

    public String getSex() {
        return sp.getString("Sex", null);
    }

    public void setSexId(String str) {
        editor.putString("SexId", str);
        editor.commit();
    }

    public String getSexId() {
        return sp.getString("SexId", null);
    }

    public void setDateofbirth(String str) {
        editor.putString("Dateofbirth", str);
        editor.commit();
    }

    public String getDateofbirth() {
        return sp.getString("Dateofbirth", null);
    }

    /**
     * QQ用户信息保存
     */
    public void setQQNickName(String str) {
        editor.putString("qq_Nickname", str);
        editor.commit();

    }

    public String getQQNickName() {
        return sp.getString("qq_Nickname", null);

    }

    /**
     * 微信 userinfo
     * @param str
     */
    public void setWeChatNickName(String str) {
        editor.putString("wechat_Nickname", str);
        editor.commit();
    }

    public String getWeChatNickName() {
        return sp.getString("wechat_Nickname", null);
    }

    public void setLocalBOVersion(int version) {
        editor.putInt("LocalBoVersion", version);
        editor.commit();
    }

    public int getLocalBOVersion() {
        // Returns 0 when no version has been saved.
        return sp.getInt("LocalBoVersion",0);
    }

    public void setLocalBPMVersion(int version) {
        editor.putInt("LocalBpmVersion", version);
        editor.commit();
    }

    public int getLocalBPMVersion() {
        return sp.getInt("LocalBpmVersion",0);
    }

    /**
     * 记录弹窗次数
     * @param count
     */
    public void setDialogCount(int count) {
        // Stored as an int under the "wechat_openid" key; getDialogCount returns 0 until a count
        // is set.
        editor.putInt("wechat_openid", count);
        editor.commit();
    }

    public int getDialogCount() {
        return sp.getInt("wechat_openid", 0);
    }

    /**
     * 清除缓存
     */
    public void clear() {
        // Removes every key in the file, including login data and saved lists; the clear applies
        // before any puts staged in the same commit.
        editor.clear();
        editor.commit();
        // Marks the app as already launched again, so a cleared store does not make getIsFirst
        // report a first install.
        setIsFirst();

    }

    public void setFhrMode(boolean isBluetooth){
        // Stored under the "isWire" key; getFhrMode returns false until a mode is set.
        editor.putBoolean("isWire", isBluetooth);
        editor.commit();
    }
    public boolean getFhrMode(){
        return sp.getBoolean("isWire", false);
    }
}
