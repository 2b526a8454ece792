package com.valdanix.das.pojo;

/**
 * Stand-in for the maker's device id helpers (com.valdanix.das).
 */
public class DeviceGuid {

	/** 云平台的设备类型 */
	public static String getCloudType() {
		return "cloud";
	}
}
