/*
 * Carries one profile: openid, nickname, the sex value as an int, headimgurl and unionid, each
 * behind a plain getter and setter.
 */
package com.brivevia.healthapplication.bean;

/**
 * The WeChat web API's profile reply (/sns/userinfo); sex 1 is male.
 */
public class WeChat_UserInfo {
    private String openid;
    private String nickname;
    /**
     * sex stays a numeric code, and turning it into text is left to whoever reads it.
     */
    private int sex;
    private String headimgurl;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    @Override
    public String toString() {
        // Prints all five values by position in declaration order, with no field names.
        return "WeChat_UserInfo{" + openid + ", " + nickname + ", " + sex + ", " + headimgurl + ", " + unionid + "}";
    }
}
