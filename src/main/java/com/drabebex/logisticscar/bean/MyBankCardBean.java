/*
 * Holds the user's bank cards one level down, under page.content, so reading them takes
 * getPage().getContent(), with a null check at each step.
 */
package com.drabebex.logisticscar.bean;

import java.util.ArrayList;

/**
 * Reply of /user/bankcard/mine.
 */
public class MyBankCardBean {
    private Page page;

    public Page getPage() {
        return page;
    }

    public static class Page {
        private ArrayList<BankCardItem> content;

        public ArrayList<BankCardItem> getContent() {
            return content;
        }
    }

    public static class BankCardItem {
        private String bankName;
        /**
         * The card number is kept as a String, so leading zeros and digit runs longer than an int
         * survive.
         */
        private String cardNo;

        public String getBankName() {
            return bankName;
        }

        public String getCardNo() {
            return cardNo;
        }
    }
}
