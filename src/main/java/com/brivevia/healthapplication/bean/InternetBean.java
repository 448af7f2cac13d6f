/*
 * Plain holder of a push flag, a version code, a telephone number and a data id, each with a
 * getter and a setter.
 */
package com.brivevia.healthapplication.bean;

public class InternetBean {
    public int getIspush() {
        return ispush;
    }

    public void setIspush(int ispush) {
        this.ispush = ispush;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    /**
     * Both ints read 0 and both strings read null until they are set.
     */
    private int ispush;
    private int version_code;
    private String user_tel;
    private String data_id;

    public String getUser_tel() {
        return user_tel;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }
}
