/*
 * Holds an int update flag and an address string with plain accessors; when unset they read 0 and
 * null.
 */
package com.drabebex.logisticscar.bean;

public class VersionBean {
    private int isUpdate;
    private String addr;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }


}
