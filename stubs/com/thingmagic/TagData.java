/*
 * Device stand-in for the com.thingmagic API (the maker's altered Mercury API):
 * only the members com.norrilin.ThingMagicReader calls, playing one module in memory.
 */
package com.thingmagic;

public class TagData {
	final byte[] epc;

	public TagData(byte[] pepc) {
		epc = pepc;
	}

	public byte[] epcBytes() {
		return epc;
	}
}
