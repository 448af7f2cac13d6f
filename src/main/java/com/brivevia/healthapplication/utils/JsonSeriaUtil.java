/*
 * Converts between beans and JSON using Gson set to include only fields marked @Expose, in both
 * directions, so unmarked fields are neither sent nor filled. Both methods catch every exception
 * and return null instead.
 */
package com.brivevia.healthapplication.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonSeriaUtil {

    /**
     * 将实体bean转换成json
     * @param object
     * @return
     */
    public static String beanToJson(Object object) {
        String json = null;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = gsonBuilder.create();
            json = gson.toJson(object);
            // Strips runs of two or more whitespace characters and every tab, CR and LF anywhere
            // in the text, string values included. A value "a  b" becomes "ab", while a single
            // space stays.
            Pattern p = Pattern.compile("\\s{2,}|\t|\r|\n");
            Matcher m = p.matcher(json);
            json = m.replaceAll("");
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * 将json转换成实体bean
     * @param json
     * @param classofT
     * @param <T>
     * @return
     */
    public static <T> T beanFromJson(String json, Class<T> classofT) {
        T object = null;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = gsonBuilder.create();
            object = gson.fromJson(json, classofT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
