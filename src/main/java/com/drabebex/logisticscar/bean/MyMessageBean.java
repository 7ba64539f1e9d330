/*
 * Holds one page of messages under page: content lists the items and last marks the final page.
 * Each MessageItem carries its own id and a separate orderId, plus title, text, two date fields
 * and start and end texts, all read through getters only.
 */
package com.drabebex.logisticscar.bean;

import java.util.ArrayList;

/**
 * Paged reply of /user/message/mine and /basedata/sysMessage. Dates are epoch milliseconds;
 * status "1" means read.
 */
public class MyMessageBean {
    private Page page;

    public Page getPage() {
        return page;
    }

    public static class Page {
        private ArrayList<MessageItem> content;
        private boolean last;

        public ArrayList<MessageItem> getContent() {
            return content;
        }

        public boolean isLast() {
            return last;
        }
    }

    public static class MessageItem {
        /**
         * The message's own id, kept apart from orderId below; the two are unrelated fields.
         */
        private int id;
        /**
         * Read state as text: "1".equals(getStatus()) tests it and also copes with a null status
         * without throwing.
         */
        private String status;
        private String message;
        /**
         * createDate and send_time are two separate date fields, and each getter returns only its
         * own.
         */
        private String createDate;
        private String start;
        private String end;
        private int orderId;
        private String title;
        private String send_time;

        public int getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }

        public int getOrderId() {
            return orderId;
        }

        public String getTitle() {
            return title;
        }

        public String getSend_time() {
            return send_time;
        }
    }
}
