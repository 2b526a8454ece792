package com.valdanix.das.msg;

import com.valdanix.das.pojo.DeviceGuid;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's device message (com.valdanix.das): ids of both ends and the packed packet.
 */
public class DeviceMsg {

	private String msgId;
	private String targetDeviceType;
	private String targetDeviceId;
	private String sourceDeviceType;
	private String sourceDeviceId;
	private byte[] body;

	public static DeviceMsg newMsgToCloud(String msgId) {
		DeviceMsg msg = new DeviceMsg();
		msg.msgId = msgId;
		msg.targetDeviceType = DeviceGuid.getCloudType();
		return msg;
	}

	public void setSourceDevice(String type, String id) {
		this.sourceDeviceType = type;
		this.sourceDeviceId = id;
	}

	public String getSourceDeviceId() {
		return sourceDeviceId;
	}

	public String getTargetDeviceType() {
		return targetDeviceType;
	}

	public String getTargetDeviceId() {
		return targetDeviceId;
	}

	public void setTargetDeviceId(String targetDeviceId) {
		this.targetDeviceId = targetDeviceId;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return msgId + " " + sourceDeviceType + ":" + sourceDeviceId + " -> " + targetDeviceType + ":" + targetDeviceId
				+ " " + new String(body, StandardCharsets.UTF_8);
	}
}
