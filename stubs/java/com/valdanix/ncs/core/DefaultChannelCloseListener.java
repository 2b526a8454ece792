package com.valdanix.ncs.core;

import com.valdanix.ncs.bean.ChannelCache;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the maker's close listener (com.valdanix.ncs): drops a closed channel from the cache.
 */
@Component
public class DefaultChannelCloseListener implements ChannelFutureListener {

	@Autowired
	private ChannelCache channelCache;

	@Override
	public void operationComplete(ChannelFuture future) {
		channelCache.remove(future.channel());
	}
}
