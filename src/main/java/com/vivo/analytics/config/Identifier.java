/*
 * Defines single-bit flags for device and user identifier kinds, which are combined with bitwise
 * OR into the int masks Config stores. MASK_IEMI and MASK_IMEI are both 1, so they select the same
 * bit. MAK_ALL_ID ORs bits 0 through 8, giving 511.
 */
package com.vivo.analytics.config;

public interface Identifier {

	/**
	 * IMEI（旧的拼写）
	 */
	@Deprecated
	public static final int MASK_IEMI = 1;

	/**
	 * IMEI
	 */
	public static final int MASK_IMEI = 1;

	/**
	 * 存储芯片号串号
	 */
	public static final int MASK_EMMC_ID = 1 << 1;


	/**
	 * 用户ID
	 */
	public static final int MASK_USER_ID = 1 << 2;


	/**
	 * 匿名设备号
	 */
	public static final int MASK_AAID = 1 << 3;



	/**
	 * 开放匿名设备号
	 */
	public static final int MASK_OAID = 1 << 4;


	/**
	 * 厂商匿名设备号
	 */
	public static final int MASK_VAID = 1 << 5;


	/**
	 * UDID
	 */
	public static final int MASK_UDID = 1 << 6;


	/**
	 * GAID
	 */
	public static final int MASK_GAID = 1 << 7;


	/**
	 * 设备唯一标识
	 */
	public static final int MASK_GUID = 1 << 8;

	/**
	 * 所有 ID 的 MASK 值
	 */
	public static final int MAK_ALL_ID = MASK_IEMI | MASK_EMMC_ID | MASK_USER_ID | MASK_AAID |
			MASK_OAID | MASK_VAID | MASK_UDID | MASK_GAID | MASK_GUID;
}
