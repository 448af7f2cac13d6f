/*
 * Loads a localized option table from an asset JSON into the static sValueBeans and answers
 * lookups against it, mapping ids to display text and back within a named group. loadValuesFile
 * must run before any lookup; until a load succeeds sValueBeans is null and every lookup returns
 * null. Each lookup first finds its group through getStringArrayByAttrName, then scans that
 * group's entries in file order.
 */
package com.brivevia.healthapplication.utils;

import android.content.Context;
import android.text.TextUtils;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.MyApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ValuesJsonUtil {

    private static final String TAG = "ValuesJsonUtil";
    /**
     * Table shared by the whole process; a successful load replaces it, and a failed load leaves
     * it as it was.
     */
    public static ValueBeans sValueBeans;

    public static void loadValuesFile(Context context) {
        try {
            InputStream inputStream;
            // MyApplication.isZH selects the Chinese asset; otherwise the en-rUS asset is read.
            if (MyApplication.isZH) {
                inputStream = context.getAssets().open("values_CH.json");
            } else {
                inputStream = context.getAssets().open("values_en-rUS.json");
            }
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    inputStream));
            String line;
            StringBuffer stringBuffer = new StringBuffer();
            // Lines are joined with no separator, so the JSON must not depend on line breaks
            // inside string values.
            while ((line = bf.readLine()) != null) {
                stringBuffer.append(line);
            }
            bf.close();
            String s = FileUtils.formatString(stringBuffer.toString());
            BleLog.e(TAG,s);
            sValueBeans = JsonSeriaUtil.beanFromJson(s, ValueBeans.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Maps a comma-separated id list to a comma-separated text list in the order of the ids; with
     * entries 1→A and 2→B, "2,1" gives "B,A". Returns null for empty input or an unknown group,
     * and "" when no id matches.
     */
    public static String getValuesByAttrNameAndIds(String attrName,String ids){
        if (TextUtils.isEmpty(attrName) || TextUtils.isEmpty(ids))
            return null;
        String[] split = ids.split(",");
        List<ValueBeans.ValueBean> stringArrayByAttrName = getStringArrayByAttrName(attrName);
        String text = "";
        if (stringArrayByAttrName != null && stringArrayByAttrName.size() > 0) {
            for (int i = 0; i < split.length; i++) {
                for (ValueBeans.ValueBean valueBean : stringArrayByAttrName) {
                    // Entry ids are trimmed but the split pieces are not, so in "1, 2" the piece "
                    // 2" never matches id 2; matched values are appended untrimmed.
                    if (valueBean.id.trim().equals(split[i])) {
                        if (TextUtils.isEmpty(text)){
                            text = valueBean.value;
                        } else {
                            text = text + "," + valueBean.value;
                        }
                    }
                }
            }
            return text;
        }
        return null;
    }
    public static List<ValueBeans.ValueBean> getStringArrayByAttrName(String attrName) {
        if (TextUtils.isEmpty(attrName) || sValueBeans == null)
            return null;
        List<ValueBeans.ResultBean> results;
        results = sValueBeans.result;
        if (results != null && results.size() > 0) {
            for (ValueBeans.ResultBean result : results) {
                // Returns the values of the first group whose name equals attrName exactly.
                if (result.name.equals(attrName)) {
                    return result.values;
                }
            }
        }
        return null;
    }
    /**
     * Returns the withText flags in entry order, aligned index by index with getIdsByAttrName and
     * getValuesByAttrName for the same group.
     */
    public static boolean[] getValuesWithAttrName(String attrName) {
        if (TextUtils.isEmpty(attrName))
            return null;
        List<ValueBeans.ValueBean> stringArrayByAttrName = getStringArrayByAttrName(attrName);
        if (stringArrayByAttrName != null && stringArrayByAttrName.size() > 0) {
            boolean[] values = new boolean[stringArrayByAttrName.size()];
            for (int i = 0; i < stringArrayByAttrName.size(); i++) {
                values[i] = stringArrayByAttrName.get(i).withText;
            }
            return values;

        }
        return null;
    }

    /**
     * Returns the trimmed text of the first entry whose trimmed id equals attrId, or null when no
     * entry matches.
     */
    public static String getValueByAttrNameAndId(String attrName, String attrId) {
        if (TextUtils.isEmpty(attrName) || TextUtils.isEmpty(attrName)) {
            return null;
        }
        List<ValueBeans.ValueBean> stringArrayByAttrName = getStringArrayByAttrName(attrName);
        if (stringArrayByAttrName != null && stringArrayByAttrName.size() > 0) {
            for (ValueBeans.ValueBean s : stringArrayByAttrName) {
                if (s.id.trim().equals(attrId)) {
                    return s.value.trim();
                }
            }
        }
        return null;
    }

    /**
     * Reverse of getValueByAttrNameAndId: compares each entry's trimmed text with attrValue and
     * returns the trimmed id of the first match.
     */
    public static String getIdByAttrNameAndValue(String attrName, String attrValue) {
        if (TextUtils.isEmpty(attrName) || TextUtils.isEmpty(attrName)) {
            return null;
        }
        List<ValueBeans.ValueBean> stringArrayByAttrName = getStringArrayByAttrName(attrName);
        if (stringArrayByAttrName != null && stringArrayByAttrName.size() > 0) {
            for (ValueBeans.ValueBean s : stringArrayByAttrName) {
                if (s.value.trim().equals(attrValue)) {
                    return s.id.trim();
                }
            }
        }
        return null;
    }

    /**
     * Trimmed ids in entry order; index i here and in getValuesByAttrName refer to the same entry.
     */
    public static String[] getIdsByAttrName(String attrName) {
        if (TextUtils.isEmpty(attrName))
            return null;
        List<ValueBeans.ValueBean> stringArrayByAttrName = getStringArrayByAttrName(attrName);
        if (stringArrayByAttrName != null && stringArrayByAttrName.size() > 0) {
            String[] ids = new String[stringArrayByAttrName.size()];
            for (int i = 0; i < stringArrayByAttrName.size(); i++) {
                ids[i] = stringArrayByAttrName.get(i).id.trim();
            }
            return ids;

        }
        return null;
    }

    public static String[] getValuesByAttrName(String attrName) {
        if (TextUtils.isEmpty(attrName))
            return null;
        List<ValueBeans.ValueBean> stringArrayByAttrName = getStringArrayByAttrName(attrName);
        if (stringArrayByAttrName != null && stringArrayByAttrName.size() > 0) {
            String[] values = new String[stringArrayByAttrName.size()];
            for (int i = 0; i < stringArrayByAttrName.size(); i++) {
                // Values are trimmed here, unlike the text that getValuesByAttrNameAndIds joins.
                values[i] = stringArrayByAttrName.get(i).value.trim();
            }
            return values;

        }
        return null;
    }
}
