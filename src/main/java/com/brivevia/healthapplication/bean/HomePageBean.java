package com.brivevia.healthapplication.bean;

/**
 * One row of the home list: its icon, the small line above the name, the name and the line below.
 */
public class HomePageBean {
    private int imageid;
    private String upToast;
    private String name;
    private String botToast;

    public int getImageid() {
        return imageid;
    }

    public void setImageid(int imageid) {
        this.imageid = imageid;
    }

    public String getUpToast() {
        return upToast;
    }

    public void setUpToast(String upToast) {
        this.upToast = upToast;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBotToast() {
        return botToast;
    }

    public void setBotToast(String botToast) {
        this.botToast = botToast;
    }
}
