/*
 * Holds one page of points-exchange records. isLast tells a pager whether to ask for another page,
 * and each item gives the goods name, points and date through getters only.
 */
package com.drabebex.logisticscar.bean;

import java.util.ArrayList;

/**
 * Paged reply of /mall/exchange. point is the points spent; create_date is epoch milliseconds.
 */
public class ExchangeLogBean {
    private ArrayList<ExchangeLogItem> content;
    private boolean last;

    public ArrayList<ExchangeLogItem> getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }

    public static class ExchangeLogItem {
        private String goods_name;
        private int point;
        /**
         * Epoch milliseconds kept as text, so it must be parsed to a long, e.g. with
         * Long.parseLong, before it can be formatted as a date.
         */
        private String create_date;

        public String getGoods_name() {
            return goods_name;
        }

        public int getPoint() {
            return point;
        }

        public String getCreate_date() {
            return create_date;
        }
    }
}
