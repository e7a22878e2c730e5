/*
 * Device stand-in for the com.thingmagic API (the maker's altered Mercury API):
 * only the members com.norrilin.ThingMagicReader calls, playing one module in memory.
 */
package com.thingmagic;

import java.util.Date;

public class TagReadData {
	final TagData tag;
	final int antenna, readCount, rssi, frequency;
	final Date time = new Date();

	TagReadData(TagData ptag, int pantenna, int preadCount, int prssi, int pfrequency) {
		tag = ptag;
		antenna = pantenna;
		readCount = preadCount;
		rssi = prssi;
		frequency = pfrequency;
	}

	public TagData getTag() {
		return tag;
	}

	public int getAntenna() {
		return antenna;
	}

	public int getReadCount() {
		return readCount;
	}

	public int getRssi() {
		return rssi;
	}

	public int getFrequency() {
		return frequency;
	}

	public Date getTime() {
		return time;
	}
}
