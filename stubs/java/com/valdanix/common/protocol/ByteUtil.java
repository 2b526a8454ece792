package com.valdanix.common.protocol;

/**
 * Stand-in for the maker's byte helpers (com.valdanix.common).
 */
public class ByteUtil {

	public static final byte[] EMPTY_BYTE = new byte[0];
}
