/*
 * One space adds one UTF-8 byte, so 20 bytes get 12 spaces, and the outer % 16 gives 32 bytes
 * none.
 */
package com.valdanix.sab.gps.server.util;

import java.nio.charset.StandardCharsets;

/**
 * @ClassName: AESSecurityUtil
 */
public class AESSecurityUtil {

	/** 补空格到UTF-8长度为16字节的整数倍 */
	public static String padding(String str) {
		return str + " ".repeat((16 - str.getBytes(StandardCharsets.UTF_8).length % 16) % 16);
	}
}
