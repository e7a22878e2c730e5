/*
 * Device stand-in for the com.thingmagic API (the maker's altered Mercury API):
 * only the members com.norrilin.ThingMagicReader calls, playing one module in memory.
 */
package com.thingmagic;

import java.util.Arrays;

import sim.SimTag;

public class Iso180006b {

	/** Selects the tag whose id is the data. */
	public static class TagData extends com.thingmagic.TagData implements TagFilter {
		public TagData(byte[] id) {
			super(id);
		}

		public boolean matches(SimTag t) {
			return !t.Killed() && Arrays.equals(t.Epc(), epc);
		}
	}

	/** Locks the byte at the address. */
	public static class LockAction implements TagLockAction {
		final int address;

		public LockAction(int paddress) {
			address = paddress;
		}

		public void apply(SimTag t, int accessPassword) {
			t.LockByte(address);
		}
	}
}
