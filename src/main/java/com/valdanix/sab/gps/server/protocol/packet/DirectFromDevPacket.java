/*
 * Turns a device push message, already parsed into the base packet's parameter map, into a single
 * GPS record holding the device code, a timestamp, and the latitude, longitude and speed from the
 * nested Position map. The record is put back into the packet under dataContent as a one-element
 * list. Messages without a Position get an empty packet id and no record. pack is inherited
 * unchanged.
 */
package com.valdanix.sab.gps.server.protocol.packet;

import com.google.common.collect.Lists;
import com.valdanix.common.protocol.DateUtil;
import com.valdanix.common.protocol.packet.AbstractPacket;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: tj-vehicle->sab 推送数据
 */
public class DirectFromDevPacket extends AbstractPacket {

	private static final Logger LOGGER = LoggerFactory.getLogger(DirectFromDevPacket.class);

	public static final String NAME = "DirectFromDev";

	public static final String DEVICE_CODE = "ProductID";
	public static final String TIME = "Time";

	public static final String POSITION = "Position";
	public static final String LAT = "Lat";
	public static final String LNG = "Lng";
	public static final String SPEED = "Speed";

	/**
	 * 东八区时区时差
	 */
	public static final int TIME_ZONE_OFFSET = 28800000;

	public static final String SUB_TYPE = "SubType";

	public DirectFromDevPacket() {
		super(NAME);
	}

	@Override
	public byte[] pack() {
		return super.pack();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void unpack(byte[] data) {
		// The data argument is not read; every field comes from the parameter map held by the base
		// packet.
		Map<String, Object> map = super.getParamMap();

		String deviceCode = map.get(DEVICE_CODE).toString();
		if (!map.containsKey(POSITION)) {
			//无位置信息，不处理
			super.setPacketId("");
			return;
		}

		String gpsTimeStr = map.get(TIME).toString();
		// Defaults to the current time, so a record is still produced when Time cannot be parsed;
		// the parse error is only logged.
		Long gpsTime = System.currentTimeMillis();
		try {
			Date date = DateUtil.parse(gpsTimeStr, "yyyy-MM-dd HH:mm:ss");
			// The parsed instant is shifted forward by 28800000 ms, which is eight hours.
			gpsTime = date.getTime() + TIME_ZONE_OFFSET;
		} catch (Exception ex) {
			LOGGER.error("设备{}的时间格式错误{}", deviceCode, gpsTimeStr);
		}
		// Position is read as a nested map holding Lat, Lng and Speed, and each value is converted
		// through toString and parsed as a double.
		Map<String, Object> position = (Map<String, Object>) map.get(POSITION);

		//纬度
		double gpsLatitude = Double.parseDouble(position.get(LAT).toString());
		//经度
		double gpsLongitude = Double.parseDouble(position.get(LNG).toString());
		//车速 --> km/h
		double gpsSpeed = Double.parseDouble(position.get(SPEED).toString()) * 3.6;
		// Speed is multiplied by 3.6, so 10 becomes 36. The same value is stored as both gps_speed
		// and ct_speed. The validity, ignition and fire flags are fixed to true, and gps_num is
		// fixed to -1.
		Map<String, Object> gpsParamMap = new HashMap<>(9);

		gpsParamMap.put("ProductID", deviceCode);
		gpsParamMap.put("gps_latitude", gpsLatitude);
		gpsParamMap.put("gps_longitude", gpsLongitude);
		gpsParamMap.put("gps_speed", gpsSpeed);
		gpsParamMap.put("ct_speed", gpsSpeed);
		gpsParamMap.put("gps_datetime", gpsTime);
		gpsParamMap.put("gpsValid", true);
		gpsParamMap.put("ignition", true);
		gpsParamMap.put("fire", true);
		gpsParamMap.put("gps_num", -1);

		List<Map<String, Object>> gpsParamMapList = Lists.newArrayList();
		gpsParamMapList.add(gpsParamMap);

		super.put("dataContent", gpsParamMapList);
	}

}
