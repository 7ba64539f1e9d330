package com.drabebex.logisticscar.bean;

import java.util.ArrayList;

/**
 * Reply of /user/carousel. url is a path on the server; content is the detail page.
 */
public class LunboBean {
    private ArrayList<LunboItem> list;

    public ArrayList<LunboItem> getList() {
        return list;
    }

    public static class LunboItem {
        private String url;
        private String content;

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
