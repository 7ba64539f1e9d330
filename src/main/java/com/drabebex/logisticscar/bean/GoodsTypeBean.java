/*
 * Wraps the server's goods-type list; each GoodsType exposes only its name, and the entries are
 * Serializable while the wrapper is not.
 */
package com.drabebex.logisticscar.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of /basedata/goodsType.
 */
public class GoodsTypeBean {
    private ArrayList<GoodsType> goodsType;

    public ArrayList<GoodsType> getGoodsType() {
        return goodsType;
    }

    public static class GoodsType implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
