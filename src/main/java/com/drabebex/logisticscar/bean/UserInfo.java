/*
 * Holds a user's profile and vehicle details as text fields and int counters and flags, each with
 * a plain getter and setter. It implements Serializable and every field is a String or an int, so
 * a whole instance can go through Java serialization, for example into an Android Bundle.
 */
package com.drabebex.logisticscar.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * carImage and image are separate fields; setting one leaves the other unchanged.
     */
    private String carImage;
    private String carLength;
    private String carNo;
    private String carType;
    private String carWeight;
    private String image;
    /**
     * Kept as a String, so leading zeros and symbols survive as given.
     */
    private String phone;
    private String city;
    private String name;
    /**
     * memPoint, status, suc, carstatus and userLevel are unchecked ints; unset they read 0, which
     * looks the same as an explicit 0.
     */
    private int memPoint;
    private int status;
    private int suc;
    private int carstatus;
    private int userLevel;
    /**
     * A String here, stored as received with no numeric parsing.
     */
    private String evaluation;
    /**
     * haveMessage is an int rather than a boolean, so any count or code passed in is kept.
     */
    private int haveMessage;

    /**
     * haveLine is declared further down; a field's position in the class does not limit which
     * methods can use it.
     */
    public void setHaveLine(int haveLine) {
        this.haveLine = haveLine;
    }

    public int getHaveLine() {
        return haveLine;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyName() {
        return companyName;
    }

    private int haveLine;
    private String companyName;
    /**
     * finishCount is not range-checked, so a negative value is stored as given.
     */
    private int finishCount;

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public int getCarstatus() {
        return carstatus;
    }

    public void setCarstatus(int carstatus) {
        this.carstatus = carstatus;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCarWeight() {
        return carWeight;
    }

    public void setCarWeight(String carWeight) {
        this.carWeight = carWeight;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getCarImage() {
        return carImage;
    }

    public void setCarImage(String carImage) {
        this.carImage = carImage;
    }

    public String getCarLength() {
        return carLength;
    }

    public void setCarLength(String carLength) {
        this.carLength = carLength;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public int getHaveMessage() {
        return haveMessage;
    }

    public void setHaveMessage(int haveMessage) {
        this.haveMessage = haveMessage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSuc() {
        return suc;
    }

    public void setSuc(int suc) {
        this.suc = suc;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMemPoint() {
        return memPoint;
    }

    public void setMemPoint(int memPoint) {
        this.memPoint = memPoint;
    }

}
