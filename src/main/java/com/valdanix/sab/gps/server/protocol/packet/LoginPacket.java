/*
 * Builds the login message from the platform access key and token, which must be set before pack
 * is called. The JSON map is padded through AESSecurityUtil, encoded as UTF-8 and stored as the
 * message body, and incoming login packets are not unpacked.
 */
package com.valdanix.sab.gps.server.protocol.packet;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.common.protocol.packet.AbstractPacket;
import com.valdanix.sab.gps.server.util.AESSecurityUtil;

import java.util.Map;

/**
 * 登录
 * 
 * @ClassName: LoginPacket 
 */
public class LoginPacket extends AbstractPacket {

	public final static String NAME = "RtLogin";

	/** 平台接入账号 */
	private String accessKey;

	/** 接入令牌 */
	private String accessToken;

	public LoginPacket() {
		super(NAME);
	}

	@Override
	public byte[] pack() {
		try {
			// A linked map keeps PktType, AccessKey and AccessToken in insertion order in the JSON
			// output.
			Map<String, Object> map = Maps.newLinkedHashMap();

			map.put("PktType", "Login");

			map.put("AccessKey", accessKey);
			map.put("AccessToken", accessToken);

			super.setParamMap(map);
			String str = AESSecurityUtil.padding(JSON.toJSONString(map));
			byte[] byteContent = str.getBytes("utf-8");
			super.setMessageBody(byteContent);
			return byteContent;
		} catch (Exception e) {
			// On failure callers receive an empty body rather than an exception.
			return ByteUtil.EMPTY_BYTE;
		}
	}

	@Override
	public void unpack(byte[] data) {

	}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

}
