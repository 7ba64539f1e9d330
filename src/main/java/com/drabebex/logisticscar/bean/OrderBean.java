/*
 * Holds one page of orders for the pending, in-progress and history lists: an int success flag,
 * then page.content with the OrderItem rows and page.last for the final page. OrderItem carries
 * ids, status codes, addresses, cargo details, contacts and evaluation fields as plain values, all
 * read through getters only.
 */
package com.drabebex.logisticscar.bean;

import java.util.ArrayList;

/**
 * Paged reply of the order lists (pending, in progress, history). suc is 1 on success;
 * start_date holds whole hours left as text.
 */
public class OrderBean {
    /**
     * Int flag: check getSuc() == 1; the default 0 counts as not successful.
     */
    private int suc;
    private Page page;

    public int getSuc() {
        return suc;
    }

    public Page getPage() {
        return page;
    }

    public static class Page {
        private ArrayList<OrderItem> content;
        private boolean last;

        public ArrayList<OrderItem> getContent() {
            return content;
        }

        /**
         * Returns the field last; the getter name differs from the field, unlike isLast in the
         * other paged beans.
         */
        public boolean isLastPage() {
            return last;
        }
    }

    public static class OrderItem {
        /**
         * orderId and rushId are separate ids, and each int defaults to 0 when the reply leaves it
         * out.
         */
        private int orderId;
        private int rushId;
        private int rushCount;
        private int status;
        /**
         * Both spellings of each address are separate fields: getPickupAddr and getPickup_addr
         * return different fields, so code must read the one its reply fills, while the other
         * stays null.
         */
        private String pickupAddr;
        private String deliveryAddr;
        private String pickup_addr;
        private String delivery_addr;
        private String type;
        private String weight;
        private String carType;
        private String note;
        /**
         * Whole hours as text: parse with Integer.parseInt before any arithmetic, e.g. "5" gives
         * 5.
         */
        private String start_date;
        private String phone;
        private String goodsPhone;
        private int pay_way;
        private String name;
        private String finishDate;
        private int userLevel;
        private int isEva;
        private String exception_reason;

        public int getOrderId() {
            return orderId;
        }

        public int getRushId() {
            return rushId;
        }

        public int getRushCount() {
            return rushCount;
        }

        public int getStatus() {
            return status;
        }

        public String getPickupAddr() {
            return pickupAddr;
        }

        public String getDeliveryAddr() {
            return deliveryAddr;
        }

        public String getPickup_addr() {
            return pickup_addr;
        }

        public String getDelivery_addr() {
            return delivery_addr;
        }

        public String getType() {
            return type;
        }

        public String getWeight() {
            return weight;
        }

        public String getCarType() {
            return carType;
        }

        public String getNote() {
            return note;
        }

        public String getStart_date() {
            return start_date;
        }

        public String getPhone() {
            return phone;
        }

        public String getGoodsPhone() {
            return goodsPhone;
        }

        public int getPay_way() {
            return pay_way;
        }

        public String getName() {
            return name;
        }

        public String getFinishDate() {
            return finishDate;
        }

        public int getUserLevel() {
            return userLevel;
        }

        public int getIsEva() {
            return isEva;
        }

        public String getException_reason() {
            return exception_reason;
        }
    }
}
