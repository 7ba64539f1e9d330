/*
 * Wraps the server's car-type list, whose entries are the mutable, Serializable CarType.
 */
package com.drabebex.logisticscar.bean;

import java.util.ArrayList;

/**
 * Reply of /basedata/carType.
 */
public class CarTypeBean {
    private ArrayList<CarType> carType;

    public ArrayList<CarType> getCarType() {
        return carType;
    }
}
