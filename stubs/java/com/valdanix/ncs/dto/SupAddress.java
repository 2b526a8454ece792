package com.valdanix.ncs.dto;

/**
 * Stand-in for the maker's address (com.valdanix.ncs): ip and port.
 */
public class SupAddress {

	private String ip;
	private int port;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
