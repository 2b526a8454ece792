package com.valdanix.sab.gps.server.services;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.valdanix.ncs.bean.ChannelCache;
import com.valdanix.sab.gps.server.SabGpsServerApplication;

import io.netty.channel.Channel;

import java.io.*;
import java.net.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.*;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.*;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 平台链路，平台端是测试在127.0.0.1上开的ServerSocket
 */
@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class ClientServiceTest {

	static final String LOGIN = "{\"PktType\":\"Login\",\"AccessKey\":\"sab\",\"AccessToken\":\"sab-token\"}";
	static final String HEARTBEAT = "{\"PktType\":\"Heartbeat\"}";

	static ServerSocket platform;
	static Socket link;

	@Autowired
	ConfigurableApplicationContext context;

	@DynamicPropertySource
	static void platformPort(DynamicPropertyRegistry registry) throws IOException {
		platform = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		platform.setSoTimeout(5000);
		registry.add("das.port", platform::getLocalPort);
	}

	static ConfigurableApplicationContext start(int port) {
		return SpringApplication.run(SabGpsServerApplication.class, "--das.port=" + port);
	}

	static void linkCheck(ConfigurableApplicationContext app) {
		ReflectionTestUtils.invokeMethod(app.getBean(ClientService.class), "linkCheck");
	}

	static Channel channel(ConfigurableApplicationContext app) {
		return app.getBean(ChannelCache.class).get("tj-vehicle");
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	/** 链路检查连上平台，返回平台收到的行 */
	static BufferedReader connect(ConfigurableApplicationContext app) throws Exception {
		linkCheck(app);
		link = platform.accept();
		link.setSoTimeout(5000);
		await(() -> channel(app) != null);
		return new BufferedReader(new InputStreamReader(link.getInputStream(), UTF_8));
	}

	@AfterEach
	void dropLink() throws Exception {
		if (channel(context) != null)
			channel(context).close();
		await(() -> channel(context) == null);
	}

	@Test
	void logsInOnceThenBeatsOnEachLinkCheck() throws Exception {
		BufferedReader platformIn = connect(context);
		linkCheck(context);
		String login = platformIn.readLine();
		assertEquals(0, login.getBytes(UTF_8).length % 16);
		assertEquals(LOGIN, login.trim());
		assertEquals(HEARTBEAT, platformIn.readLine().trim());
		linkCheck(context);
		assertEquals(HEARTBEAT, platformIn.readLine().trim());
	}

	@Test
	void reconnectsAndLogsInAgainWhenPlatformCloses() throws Exception {
		BufferedReader platformIn = connect(context);
		linkCheck(context);
		assertEquals(LOGIN, platformIn.readLine().trim());
		link.close();
		await(() -> channel(context) == null);
		platformIn = connect(context);
		linkCheck(context);
		assertEquals(LOGIN, platformIn.readLine().trim());
	}

	@Test
	void startsWithoutPlatformKeepsTryingAndSendsNothing(CapturedOutput output) throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		try (ConfigurableApplicationContext app = start(closed.getLocalPort())) {
			linkCheck(app);
			linkCheck(app);
			await(() -> output.toString().split("connect to platform tj-vehicle failed").length == 3);
			PacketSendService packetSendService = app.getBean(PacketSendService.class);
			assertFalse(packetSendService.sendLogin());
			assertFalse(packetSendService.sendHeartBeat());
			assertTrue(output.toString().contains("can't find channel for deviceId: tj-vehicle"));
		}
	}

	@Test
	void stopEndsWorkerAndClosesLink() throws Exception {
		ConfigurableApplicationContext app = start(platform.getLocalPort());
		ExecutorService worker = (ExecutorService) ReflectionTestUtils.getField(app.getBean(ClientService.class),
				"executor");
		BufferedReader platformIn = connect(app);
		app.close();
		assertNull(platformIn.readLine());
		assertTrue(worker.awaitTermination(1, TimeUnit.SECONDS));
	}
}
