/*
 * Device stand-in for the com.thingmagic API (the maker's altered Mercury API):
 * only the members com.norrilin.ThingMagicReader calls, playing one module in memory.
 */
package com.thingmagic;

import com.norrilin.GPioPin;

/** The module with its ARM7 network board: address, GPIO and reset. */
public class SerialReader extends Reader {

	String[] ip = { "192.168.1.100", "255.255.255.0", "192.168.1.1" };
	final boolean[] armOutputs = new boolean[5];

	public String[] GetIP() throws ReaderException {
		Connected();
		return ip.clone();
	}

	public void SetIP(String pip, String subnet, String gateway) throws ReaderException {
		Connected();
		ip = new String[] { pip, subnet, gateway };
	}

	public GPioPin[] IOGET_Arm() throws ReaderException {
		Connected();
		GPioPin[] pins = new GPioPin[4];
		for (int i = 0; i < 4; i++)
			pins[i] = new GPioPin(i + 1, armOutputs[i + 1]);
		return pins;
	}

	public boolean IOSET_Arm(GPioPin[] gp) throws ReaderException {
		Connected();
		for (GPioPin p : gp)
			armOutputs[p.ID()] = p.High();
		return true;
	}

	/** Puts the module's parameters back to their defaults. */
	public void ResetModule_arm7b() throws ReaderException {
		Connected();
		params = Defaults();
	}
}
