/*
 * Boots the Spring context; scanning all of com.valdanix also picks up library beans such as
 * ChannelCache.
 */
package com.valdanix.sab.gps.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 启动类
 */
@SpringBootApplication(scanBasePackages = "com.valdanix")
public class SabGpsServerApplication {

	public static void main(String[] args) {
		SpringApplication.run(SabGpsServerApplication.class, args);
	}
}
