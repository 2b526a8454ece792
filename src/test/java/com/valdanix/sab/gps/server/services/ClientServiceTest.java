/*
 * Runs the application against a loopback ServerSocket that plays the platform, checking login,
 * heartbeats, reconnects, shutdown and how pushed positions are logged. The socket opens before
 * the shared context starts so its port can become das.port. Tests call linkCheck by reflection to
 * drive the link step by step: as asserted here, the first call connects, the next on a fresh link
 * sends login then a heartbeat, and later calls send only a heartbeat. The static platform and
 * link fields are shared across tests, and dropLink clears the cached channel after each test so
 * the next one starts unconnected.
 */
package com.valdanix.sab.gps.server.services;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.valdanix.ncs.bean.ChannelCache;
import com.valdanix.sab.gps.server.SabGpsServerApplication;

import io.netty.channel.Channel;

import java.io.*;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.*;
import org.springframework.context.*;
import org.springframework.test.context.*;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 平台端: ServerSocket on 127.0.0.1
 */
@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class ClientServiceTest {

	/**
	 * Expected after trim(), because the sent line is padded with spaces; the key and token must
	 * match the configured das values.
	 */
	static final String LOGIN = "{\"PktType\":\"Login\",\"AccessKey\":\"sab\",\"AccessToken\":\"sab-token\"}";
	static final String HEARTBEAT = "{\"PktType\":\"Heartbeat\"}";

	/**
	 * Fragment placed after Time inside a push object; passing an empty string instead gives a
	 * push with no Position.
	 */
	static final String POSITION = ",\"Position\":{\"Lat\":31.2,\"Lng\":121.5,\"Speed\":10}";
	static ServerSocket platform;
	static Socket link;

	@Autowired
	ApplicationContext context;

	@DynamicPropertySource
	static void platformPort(DynamicPropertyRegistry registry) throws IOException {
		// Port 0 picks a free port; the 5 s timeout makes accept() throw instead of hanging if the
		// service never connects.
		platform = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		platform.setSoTimeout(5000);
		// Runs before the shared context is built, so that context connects to this socket.
		registry.add("das.port", platform::getLocalPort);
	}

	static ConfigurableApplicationContext start(int port) {
		// Command-line das.port overrides the configured port; the caller must close the returned
		// context.
		return SpringApplication.run(SabGpsServerApplication.class, "--das.port=" + port);
	}

	static void linkCheck(ApplicationContext app) {
		ReflectionTestUtils.invokeMethod(app.getBean(ClientService.class), "linkCheck");
	}

	static Channel channel(ApplicationContext app) {
		// The key must equal das.id, since ChannelConnectListener caches the channel under that
		// id.
		return app.getBean(ChannelCache.class).get("tj-vehicle");
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about 5 s, then asserts once more so a timeout fails the
		// test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	/** 连上平台，返回平台收到的行 */
	static BufferedReader connect(ApplicationContext app) throws Exception {
		// Order matters: linkCheck starts the connect, accept() takes it within 5 s, and the wait
		// covers the gap until the connect listener has cached the channel.
		linkCheck(app);
		link = platform.accept();
		link.setSoTimeout(5000);
		await(() -> channel(app) != null);
		return new BufferedReader(new InputStreamReader(link.getInputStream(), UTF_8));
	}

	/** 平台推送 */
	static void push(String device, String time, String position) throws IOException {
		link.getOutputStream().write(("{\"PktType\":\"DirectFromDev\",\"ProductID\":\"" + device + "\",\"Time\":\"" + time
				+ "\"" + position + "}\r\n").getBytes(UTF_8));
	}

	@AfterEach
	void dropLink() throws Exception {
		// Closing fires the channel's close listener; waiting for the cache entry to go keeps it
		// from leaking into the next test.
		if (channel(context) != null)
			channel(context).close();
		await(() -> channel(context) == null);
	}

	@Test
	void logsInOnceThenBeatsOnEachLinkCheck() throws Exception {
		BufferedReader platformIn = connect(context);
		linkCheck(context);
		String login = platformIn.readLine();
		// readLine has already dropped the line ending, so the padded login alone must be a
		// multiple of 16 UTF-8 bytes.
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
		// The service must notice the platform closing and drop its channel before a new connect
		// can be tried.
		link.close();
		await(() -> channel(context) == null);
		platformIn = connect(context);
		linkCheck(context);
		assertEquals(LOGIN, platformIn.readLine().trim());
	}

	@Test
	void startsWithoutPlatformKeepsTryingAndSendsNothing(CapturedOutput output) throws Exception {
		// Binding then closing leaves a port with most likely nothing listening, so the connect is
		// refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		try (var app = start(closed.getLocalPort())) {
			linkCheck(app);
			await(() -> output.toString().contains("connect to platform tj-vehicle failed"));
			var sender = app.getBean(PacketSendService.class);
			assertFalse(sender.sendLogin());
			assertFalse(sender.sendHeartBeat());
			// With no cached channel both sends return false and log the missing channel instead
			// of writing.
			assertTrue(output.toString().contains("can't find channel for deviceId: tj-vehicle"));
		}
	}

	@Test
	void stopEndsWorkerAndClosesLink() throws Exception {
		var app = start(platform.getLocalPort());
		// Taken before connecting; closing the context must end this executor within the 1 s wait
		// below.
		var worker = (ExecutorService) ReflectionTestUtils.getField(app.getBean(ClientService.class), "executor");
		BufferedReader platformIn = connect(app);
		app.close();
		// Null means the platform side saw end of stream, so closing the context closed the link.
		assertNull(platformIn.readLine());
		assertTrue(worker.awaitTermination(1, TimeUnit.SECONDS));
	}

	@Test
	void turnsPushedPositionsIntoGpsRecords(CapturedOutput output) throws Exception {
		BufferedReader platformIn = connect(context);
		String time = "2026-12-10 08:00:00";
		push("V1", time, POSITION);
		push("V2", time, POSITION);
		await(() -> output.toString().contains("GPS records of V2"));
		assertTrue(output.toString().contains("GPS records of V1"));
		// Expected stamp: Time parsed in the JVM's default zone, plus 28800000 ms.
		long gpsTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() + 28800000;
		// The pushed Speed of 10 is expected as 36.0 in both speed fields.
		for (String field : List.of("gps_latitude=31.2", "gps_longitude=121.5", "gps_speed=36.0",
				"ct_speed=36.0", "gps_datetime=" + gpsTime, "gpsValid=true", "ignition=true", "fire=true", "gps_num=-1"))
			assertTrue(output.toString().contains(field), field);
		// Pushes leave the login state untouched: the next linkCheck still sends login and then a
		// heartbeat.
		linkCheck(context);
		assertEquals(LOGIN, platformIn.readLine().trim());
		assertEquals(HEARTBEAT, platformIn.readLine().trim());
	}

	@Test
	void skipsPushWithoutPositionAndStampsBadTimeWithNow(CapturedOutput output) throws Exception {
		connect(context);
		long before = System.currentTimeMillis();
		push("V3", "2026-12-10 08:00:00", "");
		// Time not in yyyy-MM-dd HH:mm:ss form still gives a record, stamped with the current
		// time, while the raw text stays in the log.
		push("V4", "10.12.2026", POSITION);
		await(() -> output.toString().contains("GPS records of V4"));
		assertFalse(output.toString().contains("GPS records of V3"));
		assertTrue(output.toString().contains("10.12.2026"));
		// The greedy (?s).* skips to the last gps_datetime, which is V4's, since V3 logs no
		// record.
		long stamp = Long.parseLong(output.toString().replaceAll("(?s).*gps_datetime=(\\d+).*", "$1"));
		assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
	}
}
