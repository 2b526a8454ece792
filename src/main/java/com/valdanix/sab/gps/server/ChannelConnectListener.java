/*
 * Stores a successfully connected channel in the shared ChannelCache under the configured platform
 * id, the key later lookups use to find the link; a failed attempt only logs a warning and leaves
 * the cache unchanged.
 */
package com.valdanix.sab.gps.server;

import com.valdanix.ncs.bean.ChannelCache;
import com.valdanix.sab.gps.server.cfg.DasConfig;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 连接平台结果：成功则缓存channel
 */
@Component
public class ChannelConnectListener implements ChannelFutureListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(ChannelConnectListener.class);

	@Autowired
	private DasConfig dasConfig;

	@Autowired
	private ChannelCache channelCache;

	@Override
	public void operationComplete(ChannelFuture future) {
		if (future.isSuccess()) {
			channelCache.put(dasConfig.getId(), future.channel());
			LOGGER.info("connected to platform {}: {}", dasConfig.getId(), future.channel());
		} else {
			// A completed future that is not a success always has a non-null cause, so toString()
			// here cannot throw.
			LOGGER.warn("connect to platform {} failed: {}", dasConfig.getId(), future.cause().toString());
		}
	}
}
