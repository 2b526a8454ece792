package com.valdanix.common.protocol.packet;

import com.valdanix.common.protocol.ByteUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's packet base (com.valdanix.common): packet id, param map and message body.
 */
public abstract class AbstractPacket {

	private String packetId;

	private Map<String, Object> paramMap = new HashMap<>();

	private byte[] messageBody = ByteUtil.EMPTY_BYTE;

	public AbstractPacket(String name) {
		this.packetId = name;
	}

	public byte[] pack() {
		return messageBody;
	}

	public abstract void unpack(byte[] data);

	public void put(String key, Object value) {
		paramMap.put(key, value);
	}

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public Map<String, Object> getParamMap() {
		return paramMap;
	}

	public void setParamMap(Map<String, Object> paramMap) {
		this.paramMap = paramMap;
	}

	public void setMessageBody(byte[] messageBody) {
		this.messageBody = messageBody;
	}
}
