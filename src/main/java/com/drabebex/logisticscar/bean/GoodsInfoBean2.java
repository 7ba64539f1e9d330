/*
 * Holds one page of mall goods bought with points: content lists the items and isLast marks the
 * final page. GoodsInfo2 is Serializable, so one item can be handed on by itself, while the paged
 * wrapper cannot.
 */
package com.drabebex.logisticscar.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Paged reply of /mall/list: goods bought with points, point being the unit price.
 */
public class GoodsInfoBean2 {
    private ArrayList<GoodsInfo2> content;
    private boolean last;

    public ArrayList<GoodsInfo2> getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }

    public static class GoodsInfo2 implements Serializable {
        private int id;
        private String goods_img;
        private String goods_name;
        /**
         * Whole points as an int, so no fractional price can be held.
         */
        private int point;
        private String remark;

        public int getId() {
            return id;
        }

        public String getGoods_img() {
            return goods_img;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public int getPoint() {
            return point;
        }

        public String getRemark() {
            return remark;
        }
    }
}
