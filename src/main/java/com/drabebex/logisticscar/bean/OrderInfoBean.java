/*
 * Holds one order's details with two pairs of evaluation lists, int flags and counters, a finish
 * date string and an id, each reached through a plain getter and setter. No setter checks or
 * copies its argument, so lists are stored and handed back as the same object; fields never set
 * keep Java defaults, null for objects and 0 for numbers.
 */
package com.drabebex.logisticscar.bean;

import java.util.ArrayList;

public class OrderInfoBean {
    /**
     * Nothing here creates the order, so getOrder returns null until setOrder has run.
     */
    private OrderInfo order;
    /**
     * rushCount and rushId are unrelated ints as far as this class goes; neither updates the
     * other.
     */
    private int rushCount;
    /**
     * eva1 and eva2 share the Eva type but are independent lists; callers must null-check them
     * before iterating.
     */
    private ArrayList<Eva> eva1;
    private ArrayList<Eva> eva2;
    /**
     * isEva and isMyEva are ints, not booleans, and any value passed in is kept unchanged, e.g.
     * setIsEva(2) stores 2.
     */
    private int isEva;
    /**
     * myeva1 and myeva2 follow the same rules as eva1 and eva2.
     */
    private ArrayList<Eva> myeva1;
    private int isMyEva;
    private ArrayList<Eva> myeva2;
    /**
     * Plain text; no parsing or format check happens here, unlike start_date in OrderInfo, which
     * is a long.
     */
    private String finishDate;
    private int rushId;

    public void setRushId(int rushId) {
        this.rushId = rushId;
    }

    public int getRushId() {
        return rushId;
    }

    public void setIsMyEva(int isMyEva) {
        this.isMyEva = isMyEva;
    }

    public int getIsMyEva() {
        return isMyEva;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setMyeva1(ArrayList<Eva> myeva1) {
        this.myeva1 = myeva1;
    }

    /**
     * Returns the stored list itself, so adding to it changes this bean without a setter call.
     */
    public ArrayList<Eva> getMyeva1() {
        return myeva1;
    }

    public void setMyeva2(ArrayList<Eva> myeva2) {
        this.myeva2 = myeva2;
    }

    public ArrayList<Eva> getMyeva2() {
        return myeva2;
    }

    public int getIsEva() {
        return isEva;
    }

    public void setIsEva(int isEva) {
        this.isEva = isEva;
    }

    public ArrayList<Eva> getEva1() {
        return eva1;
    }

    public void setEva1(ArrayList<Eva> eva1) {
        this.eva1 = eva1;
    }

    public ArrayList<Eva> getEva2() {
        return eva2;
    }

    public void setEva2(ArrayList<Eva> eva2) {
        this.eva2 = eva2;
    }

    public int getRushCount() {
        return rushCount;
    }

    public void setRushCount(int rushCount) {
        this.rushCount = rushCount;
    }

    /**
     * Returns the same OrderInfo instance, so edits to it show through this bean.
     */
    public OrderInfo getOrder() {
        return order;
    }

    public void setOrder(OrderInfo order) {
        this.order = order;
    }

    /**
     * Order details as flat fields; as a non-static inner class, an instance can only be made from
     * an enclosing bean, as outerBean.new OrderInfo().
     */
    public class OrderInfo {
        private int id;
        /**
         * cargo_owner, driver and id are plain ints; nothing links them to other objects here.
         */
        private int cargo_owner;
        private int driver;
        /**
         * price and hope_price are doubles, so amounts carry binary floating-point rounding; 0.1,
         * for instance, is not held exactly.
         */
        private double price;
        private String acceptance_phone;
        /**
         * A long with no unit conversion or validation applied here.
         */
        private long start_date;
        private int status;
        /**
         * Short and full addresses are separate fields for both pickup and delivery; setting one
         * never changes the other.
         */
        private String pickup_addr;
        private String delivery_addr;
        private String type;
        /**
         * weight and weight1 are strings and are neither parsed nor compared in this class.
         */
        private String weight;
        private String weight1;
        private String note;
        private String image_url;
        private String car_type;
        private String car_length;
        /**
         * Phone numbers are strings, so leading zeros and symbols are kept as given.
         */
        private String driver_phone;
        private String delivery_full_addr;
        private String pickup_fulladdr;
        private String goodser_phone;
        private double hope_price;
        private String code;
        /**
         * pay_way, selectUser and status are stored without any range check.
         */
        private int pay_way;
        private int selectUser;

        public void setSelectUser(int selectUser) {
            this.selectUser = selectUser;
        }

        public int getSelectUser() {
            return selectUser;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public void setDelivery_full_addr(String delivery_full_addr) {
            this.delivery_full_addr = delivery_full_addr;
        }

        public String getDelivery_full_addr() {
            return delivery_full_addr;
        }

        /**
         * Accessors keep the field names exactly, so this is pickup_fulladdr while the delivery
         * pair is delivery_full_addr.
         */
        public void setPickup_fulladdr(String pickup_fulladdr) {
            this.pickup_fulladdr = pickup_fulladdr;
        }

        public String getPickup_fulladdr() {
            return pickup_fulladdr;
        }

        public void setGoodser_phone(String goodser_phone) {
            this.goodser_phone = goodser_phone;
        }

        public String getGoodser_phone() {
            return goodser_phone;
        }

        public void setHope_price(double hope_price) {
            this.hope_price = hope_price;
        }

        public double getHope_price() {
            return hope_price;
        }

        public int getPay_way() {
            return pay_way;
        }

        public void setPay_way(int pay_way) {
            this.pay_way = pay_way;
        }

        public String getWeight1() {
            return weight1;
        }

        public void setWeight1(String weight1) {
            this.weight1 = weight1;
        }

        public void setDriver_phone(String driver_phone) {
            this.driver_phone = driver_phone;
        }

        public String getDriver_phone() {
            return driver_phone;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getStart_date() {
            return start_date;
        }

        public void setStart_date(long start_date) {
            this.start_date = start_date;
        }

        public String getPickup_addr() {
            return pickup_addr;
        }

        public void setPickup_addr(String pickup_addr) {
            this.pickup_addr = pickup_addr;
        }

        public String getDelivery_addr() {
            return delivery_addr;
        }

        public void setDelivery_addr(String delivery_addr) {
            this.delivery_addr = delivery_addr;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getCar_type() {
            return car_type;
        }

        public void setCar_type(String car_type) {
            this.car_type = car_type;
        }

        public String getCar_length() {
            return car_length;
        }

        public void setCar_length(String car_length) {
            this.car_length = car_length;
        }

        public String getAcceptance_phone() {
            return acceptance_phone;
        }

        public void setAcceptance_phone(String acceptance_phone) {
            this.acceptance_phone = acceptance_phone;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getCargo_owner() {
            return cargo_owner;
        }

        public void setCargo_owner(int cargo_owner) {
            this.cargo_owner = cargo_owner;
        }

        public int getDriver() {
            return driver;
        }

        public void setDriver(int driver) {
            this.driver = driver;
        }
    }

    /**
     * One evaluation entry with an id, text and an int level; like OrderInfo it is non-static and
     * needs an enclosing bean to be created.
     */
    public class Eva {
        private int id;
        private String content;
        /**
         * The level is stored as given; no range is enforced.
         */
        private int level;

        public void setLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
