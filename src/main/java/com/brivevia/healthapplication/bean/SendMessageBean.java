/*
 * Builds the body of a message push: a messageMode, the user's openID and phone number, and a data
 * object holding one of the two nested reading types. The outer class and both nested classes have
 * setters but no getters, so their own methods give no way to read a value back.
 */
package com.brivevia.healthapplication.bean;

/**
 * A reading pushed to the user's WeChat (/wx/sendmessage): messageMode 0 carries a Data_BO,
 * 1 a Data_BPM.
 */
public class SendMessageBean {
    private int messageMode;
    private String openID;
    /**
     * phoneNumber is a long, so it holds only the digits, and any leading zero or plus sign is
     * lost.
     */
    private long phoneNumber;
    /**
     * data is typed Object so either Data_BO or Data_BPM can be set; nothing here checks that it
     * matches messageMode.
     */
    private Object data;

    public void setMessageMode(int messageMode) {
        this.messageMode = messageMode;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public void setPhoneNumber(long phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** A blood-oxygen reading as text. */
    public static class Data_BO {
        /**
         * Every value is a String, so the caller formats the numbers before setting them.
         */
        private String spo2;
        private String bmp;
        private String pi;
        private String time;
        private String message;

        public void setSpo2(String spo2) {
            this.spo2 = spo2;
        }

        public void setBmp(String bmp) {
            this.bmp = bmp;
        }

        public void setPi(String pi) {
            this.pi = pi;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /** A blood-pressure reading as text. */
    public static class Data_BPM {
        /**
         * Same shape as Data_BO, with high and low in place of spo2 and pi.
         */
        private String high;
        private String low;
        private String bmp;
        private String time;
        private String message;

        public void setHigh(String high) {
            this.high = high;
        }

        public void setLow(String low) {
            this.low = low;
        }

        public void setBmp(String bmp) {
            this.bmp = bmp;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
