/*
 * Holds the platform link settings read from the das.* properties; each key has no default, so a
 * missing one fails startup, and das.port must parse as an int.
 */
package com.valdanix.sab.gps.server.cfg;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 平台连接配置 (application.properties, das.*)
 */
@Component
public class DasConfig {

	/** 平台id，channel缓存的key */
	@Value("${das.id}")
	private String id;

	@Value("${das.ip}")
	private String ip;

	@Value("${das.port}")
	private int port;

	@Value("${das.accessKey}")
	private String accessKey;

	@Value("${das.accessToken}")
	private String accessToken;

	public String getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
