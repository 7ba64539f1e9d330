/*
 * Holds one page of goods listings: an int status and a Page with paging totals, a last-page flag
 * and a list of ViewGoods entries carrying ids, addresses, prices, coordinates, dates and weight
 * data. All three classes implement Serializable, so the whole tree goes through Java
 * serialization together; Page and ViewGoods are non-static inner classes, so each keeps a hidden
 * reference to its enclosing instance, which is written out with it.
 */
package com.drabebex.logisticscar.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ViewGoodsBean implements Serializable {
    private int suc;
    /**
     * Null until setPage runs; getPage hands back the same Page object.
     */
    private Page page;

    public int getSuc() {
        return suc;
    }

    public void setSuc(int suc) {
        this.suc = suc;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * As a non-static inner class, a Page can only be created from an enclosing ViewGoodsBean,
     * e.g. bean.new Page().
     */
    public class Page implements Serializable {
        /**
         * The field is named last while its accessors are isLastPage and setLastPage; code that
         * reaches it by field name must use last.
         */
        private boolean last;
        private int totalPages;
        /**
         * totalPages and totalElements are separate ints; neither is derived from the other or
         * from the content list's size.
         */
        private int totalElements;
        /**
         * Null until set; the getter returns the list itself, not a copy.
         */
        private ArrayList<ViewGoods> content;

        public void setTotalPages(int totalPages) {
            this.totalPages = totalPages;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public void setTotalElements(int totalElements) {
            this.totalElements = totalElements;
        }

        public int getTotalElements() {
            return totalElements;
        }

        public ArrayList<ViewGoods> getContent() {
            return content;
        }

        public void setContent(ArrayList<ViewGoods> content) {
            this.content = content;
        }

        public boolean isLastPage() {
            return last;
        }

        public void setLastPage(boolean lastPage) {
            this.last = lastPage;
        }
    }

    /**
     * One listing; like Page it needs an enclosing ViewGoodsBean to be created.
     */
    public class ViewGoods implements Serializable {
        private int id;
        /**
         * A long field named String; Java keeps variable and type names apart, so String in the
         * declarations below still means java.lang.String.
         */
        private long String;
        private String car_type;
        /**
         * A double, so the amount is subject to binary floating-point rounding.
         */
        private double hope_price;
        private String pickup_addr;
        private String delivery_addr;
        private String note;
        private int commodityId;
        private int status;
        /**
         * lat and lng are doubles stored without any range check.
         */
        private double lat;
        private double lng;
        /**
         * A long with no conversion applied here.
         */
        private long start_date;
        private String type;
        /**
         * weight, weight1 and weight_type are kept side by side; nothing here converts between
         * them.
         */
        private String weight;
        private String weight1;
        private int weight_type;
        private String image_url;
        /**
         * isResh is an int, so values other than 0 and 1 are stored as given.
         */
        private int isResh;

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight1(String weight1) {
            this.weight1 = weight1;
        }

        public String getWeight1() {
            return weight1;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setIsResh(int isResh) {
            this.isResh = isResh;
        }

        public int getIsResh() {
            return isResh;
        }

        public void setWeight_type(int weight_type) {
            this.weight_type = weight_type;
        }

        public int getWeight_type() {
            return weight_type;
        }

        public long getStart_date() {
            return start_date;
        }

        public void setStart_date(long start_date) {
            this.start_date = start_date;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getCommodityId() {
            return commodityId;
        }

        public void setCommodityId(int commodityId) {
            this.commodityId = commodityId;
        }

        public double getHope_price() {
            return hope_price;
        }

        public void setHope_price(double hope_price) {
            this.hope_price = hope_price;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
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

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Returns the long held in the field named String, not text.
         */
        public long getString() {
            return String;
        }

        public void setString(long string) {
            this.String = string;
        }

        public String getCar_type() {
            return car_type;
        }

        public void setCar_type(String car_type) {
            this.car_type = car_type;
        }
    }
}
