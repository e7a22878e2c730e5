package com.norrilin;

/**
 * @brief  Network module address: dotted ip, subnet, gateway and mac (six decimal bytes), and port.
 * */
public class ReaderIpInfo {
	String ip;
	String mac;
	String subnet;
	String gateway;
	int port;

	public ReaderIpInfo(String pip, String pmac, String psubnet,
			String pgateway, int pport) {
		ip = pip;
		mac = pmac;
		subnet = psubnet;
		gateway = pgateway;
		port = pport;
	}

	public String IP() {
		return ip;
	}

	public String Mac() {
		return mac;
	}

	public String Subnet() {
		return subnet;
	}

	public String GateWay() {
		return gateway;
	}

	public int Port() {
		return port;
	}
}
