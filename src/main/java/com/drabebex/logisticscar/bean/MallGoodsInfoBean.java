/*
 * Holds the detail of one mall goods item: a numeric success flag beside a nested Goods with its
 * price in points, name, rule text and image.
 */
package com.drabebex.logisticscar.bean;

/**
 * Reply of /mall/goods/info. suc is 1 on success.
 */
public class MallGoodsInfoBean {
    /**
     * An int, so test it with getSuc() == 1; any other value, including the default 0 when unset,
     * is not success.
     */
    private int suc;
    private Goods goods;

    public int getSuc() {
        return suc;
    }

    public Goods getGoods() {
        return goods;
    }

    public static class Goods {
        private int point;
        private String goods_name;
        private String goods_rule;
        private String goods_img;

        public int getPoint() {
            return point;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getGoods_rule() {
            return goods_rule;
        }

        public String getGoods_img() {
            return goods_img;
        }
    }
}
