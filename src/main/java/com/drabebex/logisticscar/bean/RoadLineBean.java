/*
 * Holds the driver's saved routes; each RoadLine has an id plus start and end names, and is
 * Serializable, so a single route can be passed on by itself.
 */
package com.drabebex.logisticscar.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of /user/line/mine: the driver's routes between two city names.
 */
public class RoadLineBean {
    private ArrayList<RoadLine> list;

    public ArrayList<RoadLine> getList() {
        return list;
    }

    public static class RoadLine implements Serializable {
        private int id;
        private String start;
        private String end;

        public int getId() {
            return id;
        }

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }
    }
}
