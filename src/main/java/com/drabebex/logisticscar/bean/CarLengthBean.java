/*
 * Holds the car-length list from the server, read through getters only; each CarLength entry is
 * Serializable, so one entry can go through Java serialization on its own while the outer reply
 * cannot.
 */
package com.drabebex.logisticscar.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of /basedata/carLength. length is in metres.
 */
public class CarLengthBean {
    private ArrayList<CarLength> carLength;

    public ArrayList<CarLength> getCarLength() {
        return carLength;
    }

    public static class CarLength implements Serializable {
        private double length;

        public double getLength() {
            return length;
        }
    }
}
