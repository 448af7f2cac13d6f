/*
 * Holds the option table read from a values JSON: a list of named groups, each holding entries
 * with an id, a display text and a withText flag. With a Gson that honours @Expose, every field is
 * read from JSON but left out when serializing.
 */
package com.brivevia.healthapplication.utils;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ValueBeans implements IBean{

    @Expose(serialize = false)
    public List<ResultBean> result;

    public static class ResultBean {

        @Expose(serialize = false)
        public String name;
        @Expose(serialize = false)
        public List<ValueBean> values;

        @Override
        public String toString() {
            return "ResultBean{" +
                    "name='" + name + '\'' +
                    ", values=" + values +
                    '}';
        }
    }
    public static class ValueBean {

        @Expose(serialize = false)
        public String id;
        @Expose(serialize = false)
        public String value;
        /**
         * Stays false when a JSON entry omits it, because Gson can build ValueBean through its
         * no-arg constructor, which runs this initializer.
         */
        @Expose(serialize = false)
        public boolean withText = false ;

        public ValueBean() {
        }

        public ValueBean(String id, String value, boolean withText) {
            this.id = id;
            this.value = value;
            this.withText = withText;
        }

        @Override
        public String toString() {
            return "ValueBean{" +
                    "id='" + id + '\'' +
                    ", value='" + value + '\'' +
                    ", withText=" + withText +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "ValueBeans{" +
                "result=" + result +
                '}';
    }
}
