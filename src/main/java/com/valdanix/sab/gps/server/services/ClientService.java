/*
 * Keeps a TCP client link to the platform alive. After construction it starts one background
 * worker that checks the channel every 15 seconds. If the channel is missing or inactive, the
 * worker reconnects; otherwise PacketSendService sends a login (only while not logged in) and then
 * a heartbeat. Reconnecting first clears the login flag, so the next check logs in again. Incoming
 * frames are split on CRLF with a 2000-byte limit and passed to PlatformMsgHandler; the handler
 * and listeners are looked up as beans through ctx.
 */
package com.valdanix.sab.gps.server.services;

import com.valdanix.das.pojo.DeviceGuid;
import com.valdanix.device.util.thread.NamedThreadFactory;
import com.valdanix.ncs.bean.ChannelCache;
import com.valdanix.ncs.core.DefaultChannelCloseListener;
import com.valdanix.ncs.dto.SupAddress;
import com.valdanix.ncs.tcp.AbsSimpleTcpClient;
import com.valdanix.sab.gps.server.ChannelConnectListener;
import com.valdanix.sab.gps.server.PlatformMsgHandler;
import com.valdanix.sab.gps.server.cfg.DasConfig;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelFutureListener;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * @ClassName: ClientService 
 */
@Service
public class ClientService extends AbsSimpleTcpClient implements Runnable{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ClientService.class);
	
	@Autowired
	PacketSendService packetSendService;
	

	@Autowired
	private DasConfig dasConfig;

	@Autowired
	private ChannelCache channelCache;
	
	private final static ByteBuf DELIMITER = Unpooled.wrappedBuffer("\r\n".getBytes());
	private static final int FRAME_MAX_LENGTH = 2000;

	// 单线程的线程池
    private final int cpuSize = Runtime.getRuntime().availableProcessors();
    private ExecutorService executor;
    private final String poolName = "linkCheckWorker";
    private final int queueSize = 1;
    
    @PostConstruct
    public void init() {
        // Uses one core thread, one maximum thread and a queue of one. The rejection handler
        // blocks until the queue has room instead of discarding the task. Only this service is
        // submitted, and its endless run loop occupies the single thread.
        this.executor = new ThreadPoolExecutor(queueSize, queueSize,
                120L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(queueSize),
                new NamedThreadFactory(poolName),
                (r, executor) -> {
                    try {
                        executor.getQueue().put(r);
                    } catch (InterruptedException e) {
                        LOGGER.error("put back to queue error", e);
                    }
                });
        this.executor.submit(this);
    }

	@Override
	public void run() {
		// Loops until interrupted; shutdownNow in stop interrupts the sleep, which ends the loop.
		// Exceptions from a check are logged so that later checks still run.
		while(true){
			try {
				TimeUnit.SECONDS.sleep(15);
			} catch (InterruptedException e) {
				// 已停止
				return;
			}
			try {
				// 链路检查
				linkCheck();
			} catch (Exception e) {
				LOGGER.error(e.toString(),e);
			}
		}
		
	}
	
	private void linkCheck() {
		// 即使没有此App连接的channel，也重连下
		Channel channel = channelCache.get(dasConfig.getId());
		if (channel == null)
			channel = channelCache.get(DeviceGuid.getCloudType() + dasConfig.getId());
		if (channel == null) {
			LOG.warn("linkCheck, no channel for client: {}", dasConfig.getId());
			connect();
			return;
		}
		// Login is attempted before the heartbeat; sendLogin returns true at once when the flag
		// says it is already logged in.
		if (channel.isActive()) {
			// 登录
			packetSendService.sendLogin();
			// 发送心跳
			packetSendService.sendHeartBeat();
		} else {
			LOG.warn("linkCheck, channel is inactive for client: {}", dasConfig.getId());
			connect();
		}
	}

	private void connect() {
		// 非登录状态
		packetSendService.setLogin(false);
		
		// 连接平台
		SupAddress address = new SupAddress();
		address.setIp(dasConfig.getIp());
		address.setPort(dasConfig.getPort());
		super.connect(address);
	}

	@PreDestroy
	public void stop() {
		executor.shutdownNow();
		// Interrupts the worker, then closes the channel cached under the plain id, if there is
		// one.
		Channel channel = channelCache.get(dasConfig.getId());
		if (channel != null)
			channel.close();
	}

	protected ByteToMessageDecoder getFrameDecoder() {
		// Frames end at CRLF, and this constructor strips the delimiter; input exceeding 2000
		// bytes without a delimiter is rejected by the decoder as too long.
		return new DelimiterBasedFrameDecoder(FRAME_MAX_LENGTH, DELIMITER);
	}
	
	protected ChannelHandler getMsgHandler() {
		return ctx.getBean(PlatformMsgHandler.class);
	}

	protected ChannelFutureListener getOpenFutureListener(SupAddress sup) {
		return ctx.getBean(ChannelConnectListener.class);
	}
	
	protected ChannelFutureListener getCloseFutureListener(SupAddress sup) {
		return ctx.getBean(DefaultChannelCloseListener.class);
	}

}
