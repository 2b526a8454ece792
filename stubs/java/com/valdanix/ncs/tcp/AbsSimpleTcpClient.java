package com.valdanix.ncs.tcp;

import com.valdanix.ncs.dto.SupAddress;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Stand-in for the maker's netty TCP client base (com.valdanix.ncs).
 */
public abstract class AbsSimpleTcpClient {

	protected final Logger LOG = LoggerFactory.getLogger(getClass());

	@Autowired
	protected ApplicationContext ctx;

	private final NioEventLoopGroup group = new NioEventLoopGroup(1);

	protected abstract ByteToMessageDecoder getFrameDecoder();

	protected abstract ChannelHandler getMsgHandler();

	protected abstract ChannelFutureListener getOpenFutureListener(SupAddress sup);

	protected abstract ChannelFutureListener getCloseFutureListener(SupAddress sup);

	protected void connect(SupAddress sup) {
		new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<NioSocketChannel>() {
			@Override
			protected void initChannel(NioSocketChannel ch) {
				ch.pipeline().addLast(getFrameDecoder(), getMsgHandler());
			}
		}).connect(sup.getIp(), sup.getPort()).addListener(getOpenFutureListener(sup))
				.channel().closeFuture().addListener(getCloseFutureListener(sup));
	}
}
