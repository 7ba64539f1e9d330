/*
 * Holds one goods detail for the current user: the top-level flag and contact phone sit beside a
 * nested Commodity carrying addresses, vehicle needs, weights, note and price. Every value is read
 * through getters; isRush is the only one with a setter, so it is the one value a caller can
 * change after the reply is filled.
 */
package com.drabebex.logisticscar.bean;

/**
 * Reply of /goods/info. isRush is 0 until this user has grabbed the goods; startDate is epoch
 * milliseconds, carLength "0.0" and hopePrice 0.0 mean negotiable.
 */
public class GoodsInfoBean {
    private int isRush;
    private String goodser_phone;
    private Commodity commodity;

    public int getIsRush() {
        return isRush;
    }

    public void setIsRush(int isRush) {
        this.isRush = isRush;
    }

    public String getGoodser_phone() {
        return goodser_phone;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public static class Commodity {
        /**
         * Epoch milliseconds as a string; parse it with Long.parseLong before building a Date.
         */
        private String startDate;
        /**
         * The two image fields are separate, and each getter returns only its own, so one may be
         * null while the other is set.
         */
        private String scalingImage;
        private String imageUrl;
        private String pickupAddr;
        private String pickupFulladdr;
        private String deliveryAddr;
        private String deliveryFullAddr;
        private String type;
        private String carType;
        /**
         * Negotiable is the text "0.0" here, so test it with "0.0".equals(getCarLength()); a
         * numerically equal "0" or "0.00" would not match.
         */
        private String carLength;
        private String weight;
        private String weight1;
        private String note;
        /**
         * Negotiable is the number 0.0 here, so compare it numerically with == 0.0 rather than as
         * text.
         */
        private double hopePrice;
        private String acceptancePhone;

        public String getStartDate() {
            return startDate;
        }

        public String getScalingImage() {
            return scalingImage;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getPickupAddr() {
            return pickupAddr;
        }

        public String getPickupFulladdr() {
            return pickupFulladdr;
        }

        public String getDeliveryAddr() {
            return deliveryAddr;
        }

        public String getDeliveryFullAddr() {
            return deliveryFullAddr;
        }

        public String getType() {
            return type;
        }

        public String getCarType() {
            return carType;
        }

        public String getCarLength() {
            return carLength;
        }

        public String getWeight() {
            return weight;
        }

        public String getWeight1() {
            return weight1;
        }

        public String getNote() {
            return note;
        }

        public double getHopePrice() {
            return hopePrice;
        }

        public String getAcceptancePhone() {
            return acceptancePhone;
        }
    }
}
