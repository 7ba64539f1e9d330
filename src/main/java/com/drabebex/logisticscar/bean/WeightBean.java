/*
 * Wraps the weight-option list; each Weight holds its value as text, so numeric use needs
 * Double.parseDouble first.
 */
package com.drabebex.logisticscar.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of /basedata/weight. weight is in tons.
 */
public class WeightBean {
    private ArrayList<Weight> weightList;

    public ArrayList<Weight> getWeightList() {
        return weightList;
    }

    public static class Weight implements Serializable {
        private String weight;

        public String getWeight() {
            return weight;
        }
    }
}
