package com.valdanix.device.util.netty;

import com.valdanix.das.msg.DeviceMsg;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

/**
 * Stand-in for the maker's netty helpers (com.valdanix.device.util).
 */
public class NettyUtil {

	/** 写出消息加 "\r\n"，等待写完，返回是否成功 */
	public static boolean writeDataR(Channel channel, DeviceMsg msg) {
		return channel.writeAndFlush(Unpooled.wrappedBuffer(msg.getBody(), "\r\n".getBytes()))
				.awaitUninterruptibly().isSuccess();
	}
}
