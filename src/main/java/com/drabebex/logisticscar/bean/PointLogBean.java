/*
 * Holds one page of point changes under page, with a text success flag; each PointLog has a type
 * label, a date and a signed point amount.
 */
package com.drabebex.logisticscar.bean;

import java.util.ArrayList;

/**
 * Paged reply of /user/memPoint/mine. point is signed; createDate is epoch milliseconds.
 */
public class PointLogBean {
    /**
     * Text here, unlike the int suc of OrderBean, so compare it as a string with equals, not with
     * ==.
     */
    private String suc;
    private Page page;

    public String getSuc() {
        return suc;
    }

    public Page getPage() {
        return page;
    }

    public static class Page {
        private ArrayList<PointLog> content;
        private boolean last;

        public ArrayList<PointLog> getContent() {
            return content;
        }

        public boolean isLast() {
            return last;
        }
    }

    public static class PointLog {
        private String type;
        private String createDate;
        /**
         * May be negative, so it should be shown with its sign.
         */
        private int point;

        public String getType() {
            return type;
        }

        public String getCreateDate() {
            return createDate;
        }

        public int getPoint() {
            return point;
        }
    }
}
