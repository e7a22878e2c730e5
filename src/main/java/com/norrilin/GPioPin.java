/*
 * Pin id and level exchanged through Reader.GPIGet and GPOSet.
 */
package com.norrilin;

public class GPioPin {
	int id;
	boolean high;

	public GPioPin(int pid, boolean phigh) {
		id = pid;
		high = phigh;
	}

	public int ID() {
		return id;
	}

	public boolean High() {
		return high;
	}
}
