/*
 * Carries the QQ profile values the login screen reads: an int ret, the nickname, the gender as
 * text and figureurl_qq_2.
 */
package com.brivevia.healthapplication.bean;

/**
 * The QQ profile reply, as the QQ SDK hands it to the login screen.
 */
public class QQBean {
    private int ret;
    private String nickname;
    private String gender;
    /**
     * The field keeps the reply's own underscored name, and its accessors follow it.
     */
    private String figureurl_qq_2;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }

    public void setFigureurl_qq_2(String figureurl_qq_2) {
        this.figureurl_qq_2 = figureurl_qq_2;
    }

    @Override
    public String toString() {
        // Prints the four values by position in declaration order, without field names, so the
        // output has to be read by position.
        return "QQBean{" + ret + ", " + nickname + ", " + gender + ", " + figureurl_qq_2 + "}";
    }
}
