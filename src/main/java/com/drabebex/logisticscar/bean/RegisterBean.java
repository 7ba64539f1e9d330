package com.drabebex.logisticscar.bean;

/**
 * The logged-in user as stored by LogisticsDBHelper, and the generic {suc, mes} reply of the
 * server. suc is "1" on success; mes is the text shown to the user.
 */
public class RegisterBean {
    private String suc;
    private String mes;
    private int userId;
    private String name;
    private String phone;
    private int status;
    private int point;

    public String getSuc() {
        return suc;
    }

    public String getMes() {
        return mes;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
