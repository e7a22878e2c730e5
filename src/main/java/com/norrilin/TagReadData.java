/*
 * One tag reported by a read: its EPC bytes plus antenna, read count, RSSI, frequency and time.
 * Only the longer constructor sets CRC, PC and phase; the shorter one leaves them null or 0.
 */
package com.norrilin;

import java.util.Date;
import java.util.HexFormat;

/**
 * @brief  One tag seen by a read, with its metadata.
 * */
public class TagReadData {
	byte[] epc;
	byte[] crc;
	byte[] pc;
	int antenna;
	int readcount;
	int rssi;
	int frequency;
	Date time;
	int phase;

	public TagReadData(byte[] pepc, byte[] pcrc, byte[] ppc, int ant,
			int count, int prssi, int freq, Date ptime, int pphase) {
		this(pepc, ant, count, prssi, freq, ptime);
		crc = pcrc;
		pc = ppc;
		phase = pphase;
	}

	public TagReadData(byte[] pepc, int ant, int count, int prssi, int freq,
			Date ptime) {
		epc = pepc;
		antenna = ant;
		readcount = count;
		rssi = prssi;
		frequency = freq;
		time = ptime;
	}

	public byte[] EPCbytes() {
		return epc;
	}

	public String EPCHexstr() {
		// Upper-case hex with no separators; e.g. bytes {0xE2, 0x0A} give "E20A".
		return HexFormat.of().withUpperCase().formatHex(epc);
	}

	public int Antenna() {
		return antenna;
	}

	public int ReadCount() {
		return readcount;
	}

	public int Rssi() {
		return rssi;
	}

	public int Frequency() {
		return frequency;
	}

	public Date Time() {
		return time;
	}
}
