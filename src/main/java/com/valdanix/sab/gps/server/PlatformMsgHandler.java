/*
 * Turns JSON lines pushed by the platform into GPS records: each frame is decoded as UTF-8 and
 * parsed once into a map to read PktType, and only DirectFromDev packets go on to a
 * DirectFromDevPacket built from that map and the raw bytes. The handler keeps no per-channel
 * state, so one Sharable bean can serve every channel.
 */
package com.valdanix.sab.gps.server;

import com.alibaba.fastjson.JSON;
import com.valdanix.sab.gps.server.protocol.packet.DirectFromDevPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandler.Sharable;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 平台推送数据：DirectFromDev转为GPS数据
 */
@Sharable
@Component
public class PlatformMsgHandler extends SimpleChannelInboundHandler<ByteBuf> {

	private static final Logger LOGGER = LoggerFactory.getLogger(PlatformMsgHandler.class);

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) {
		byte[] data = ByteBufUtil.getBytes(frame);
		Map<String, Object> map = JSON.parseObject(new String(data, StandardCharsets.UTF_8).trim());
		// Any other PktType, or none at all, ends handling here with nothing logged.
		if (!DirectFromDevPacket.NAME.equals(map.get("PktType")))
			return;
		DirectFromDevPacket packet = new DirectFromDevPacket();
		packet.setParamMap(map);
		packet.unpack(data);
		// Logging depends on unpack leaving a non-empty packet id; the tests expect a push without
		// a Position to log nothing.
		if (!packet.getPacketId().isEmpty())
			LOGGER.info("GPS records of {}: {}", map.get(DirectFromDevPacket.DEVICE_CODE), map.get("dataContent"));
	}
}
