/*
 * Builds the heartbeat message: a JSON object with PktType Heartbeat, padded through
 * AESSecurityUtil and encoded as UTF-8, which becomes the message body; unpack does nothing.
 */
package com.valdanix.sab.gps.server.protocol.packet;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.common.protocol.packet.AbstractPacket;
import com.valdanix.sab.gps.server.util.AESSecurityUtil;

import java.util.Map;

/**
 * 心跳
 * 
 * @ClassName: HeartBeatPacket 
 */
public class HeartBeatPacket extends AbstractPacket {

	public final static String NAME = "RtHeartbeat";

	public HeartBeatPacket() {
		super(NAME);
	}

	@Override
	public byte[] pack() {
		try {
			// The map is also stored as the packet's parameter map before it is serialised.
			Map<String, Object> map = Maps.newLinkedHashMap();

			map.put("PktType", "Heartbeat");

			super.setParamMap(map);
			String str = AESSecurityUtil.padding(JSON.toJSONString(map));
			byte[] byteContent = str.getBytes("utf-8");
			super.setMessageBody(byteContent);
			return byteContent;
		} catch (Exception e) {
			// Any failure during building or encoding returns the shared empty byte array instead
			// of throwing.
			return ByteUtil.EMPTY_BYTE;
		}
	}

	@Override
	public void unpack(byte[] data) {

	}

}
