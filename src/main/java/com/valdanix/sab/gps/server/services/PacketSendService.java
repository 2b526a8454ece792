/*
 * Sends packets to the platform over the cached Netty channel and tracks whether a login has
 * succeeded. sendMsg wraps a packet in a DeviceMsg addressed to the configured id and checks the
 * target type and id. It then finds the channel under the plain id or the type-prefixed id and
 * writes the message. A login is sent only while the login flag is false; ClientService clears the
 * flag on each reconnect.
 */
package com.valdanix.sab.gps.server.services;

import com.google.common.base.Strings;
import com.valdanix.common.protocol.packet.AbstractPacket;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.device.util.netty.NettyUtil;
import com.valdanix.ncs.bean.ChannelCache;
import com.valdanix.sab.gps.server.cfg.DasConfig;
import com.valdanix.sab.gps.server.protocol.packet.HeartBeatPacket;
import com.valdanix.sab.gps.server.protocol.packet.LoginPacket;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @ClassName: PacketSendService 
 */
@Service
public class PacketSendService {

	private static final Logger LOGGER = LoggerFactory.getLogger(PacketSendService.class);
	
	@Autowired
	private DasConfig dasConfig;
	
	@Autowired
	ChannelCache channelCache;
	
	/**
	 * Boxed flag that starts null; sendLogin unboxes it, so setLogin(false) must run first, as
	 * ClientService.connect does before connecting.
	 */
	private Boolean login;
	
	private boolean sendMsg(AbstractPacket abstractPacket) {
		DeviceMsg msg = DeviceMsg.newMsgToCloud(abstractPacket.getPacketId());
		msg.setTargetDeviceId(dasConfig.getId());
		msg.setSourceDevice("vehic", dasConfig.getId());
		// The packet is serialised here; the login and heartbeat packets return an empty array on
		// failure rather than throwing.
		msg.setBody(abstractPacket.pack());
		String targetDeviceType = msg.getTargetDeviceType();
		String targetDeviceId = msg.getTargetDeviceId();
		if (Strings.isNullOrEmpty(targetDeviceType)) {
			LOGGER.warn("sendMsg error: targetDeviceType is null or empty");
			return false;
		}
		if (Strings.isNullOrEmpty(targetDeviceId)) {
			LOGGER.warn("sendMsg error: targetDeviceId is null or empty");
			return false;
		}
		// Tries the plain id first, then the target type prefixed to the id, and returns false if
		// neither key has a channel.
		Channel channel = channelCache.get(targetDeviceId);
		if (channel == null) {
			channel = channelCache.get(targetDeviceType + targetDeviceId);
		}
		if (channel == null) {
			LOGGER.warn("sendMsg error. can't find channel for deviceId: {}", targetDeviceId);
			return false;
		}
		boolean result = NettyUtil.writeDataR(channel, msg);
		LOGGER.info("send message result[{}]: {} -> {} \n message: {}", result,  msg.getSourceDeviceId(), targetDeviceId, msg);
		return result;
	}
	
	public boolean sendLogin() {
		if (!login) {
			LoginPacket loginPacket = new LoginPacket();
			loginPacket.setAccessKey(dasConfig.getAccessKey());
			loginPacket.setAccessToken(dasConfig.getAccessToken());
			// The flag takes the send result, so a failed write leaves it false and the next link
			// check tries the login again.
			login = sendMsg(loginPacket);
			return login;
		}
		return true;
	}
	
	public boolean sendHeartBeat() {
		return sendMsg(new HeartBeatPacket());
	}

	public Boolean getLogin() {
		return login;
	}

	public void setLogin(Boolean login) {
		this.login = login;
	}
}
