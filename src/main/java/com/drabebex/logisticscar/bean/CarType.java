package com.drabebex.logisticscar.bean;

import java.io.Serializable;

/**
 * One car type of /basedata/carType, or the one the user typed in.
 */
public class CarType implements Serializable {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
