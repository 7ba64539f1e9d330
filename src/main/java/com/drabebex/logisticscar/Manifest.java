package com.drabebex.logisticscar;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.drabebex.logisticscar.permission.JPUSH_MESSAGE";
    }
}
