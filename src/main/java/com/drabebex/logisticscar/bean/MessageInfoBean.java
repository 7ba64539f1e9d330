/*
 * Holds one message detail behind an int success flag. Message carries two date fields and two
 * text fields side by side, and each getter returns only its own field.
 */
package com.drabebex.logisticscar.bean;

/**
 * Reply of /user/message/info and /basedata/sysMessage/info. suc is 1 on success; dates are
 * epoch milliseconds.
 */
public class MessageInfoBean {
    /**
     * Int flag: compare with getSuc() == 1; an unset flag keeps the default 0.
     */
    private int suc;
    private Message message;

    public int getSuc() {
        return suc;
    }

    public Message getMessage() {
        return message;
    }

    public static class Message {
        private String createDate;
        private String message;
        private String send_time;
        private String content;

        public String getCreateDate() {
            return createDate;
        }

        public String getMessage() {
            return message;
        }

        public String getSend_time() {
            return send_time;
        }

        public String getContent() {
            return content;
        }
    }
}
