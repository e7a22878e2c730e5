/*
 * Holds an EPC byte array as given, without copying it.
 */
package com.norrilin;

public class TagData {
	byte[] epc;

	public TagData(byte[] pepc) {
		epc = pepc;
	}

	public byte[] Epc() {
		return epc;
	}
}
