package com.drabebex.logisticscar.util;

/**
 * 全局常量
 */
public class Contant {

	/** 默认的出发城市名, 空时找货不限出发地 */
	public static String startAddress;
}
