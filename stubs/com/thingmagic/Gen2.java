/*
 * Device stand-in for the com.thingmagic API (the maker's altered Mercury API):
 * only the members com.norrilin.ThingMagicReader calls, playing one module in memory.
 */
package com.thingmagic;

import sim.SimTag;

public class Gen2 {

	/** The ordinal is the Gen2 bank number. */
	public enum Bank {
		RESERVED, EPC, TID, USER
	}

	public enum Session {
		S0, S1, S2, S3
	}

	public enum TagEncoding {
		FM0, M2, M4, M8
	}

	public enum Target {
		A, B, AB, BA
	}

	public enum WriteMode {
		WORD_ONLY, BLOCK_ONLY
	}

	public enum Tari {
		TARI_25US, TARI_12_5US, TARI_6_25US
	}

	public enum DivideRatio {
		DR8, DR64_3
	}

	public static class Password {
		public final int password;

		public Password(int pwd) {
			password = pwd;
		}
	}

	public static class Q {
	}

	public static class DynamicQ extends Q {
	}

	public static class StaticQ extends Q {
		public final int initialQ;

		public StaticQ(int q) {
			initialQ = q;
		}
	}

	public static class TagData extends com.thingmagic.TagData {
		public TagData(byte[] epc) {
			super(epc);
		}
	}

	/** Gen2 Select: the tags whose bank holds the mask at the bit pointer, or the others when inverted. */
	public static class Select implements TagFilter {
		final boolean invert;
		final Bank bank;
		final int bitPointer, bitLength;
		final byte[] mask;

		public Select(boolean pinvert, Bank pbank, int pbitPointer, int pbitLength, byte[] pmask) {
			invert = pinvert;
			bank = pbank;
			bitPointer = pbitPointer;
			bitLength = pbitLength;
			mask = pmask;
		}

		public boolean matches(SimTag t) {
			return !t.Killed() && t.Matches(bank.ordinal(), bitPointer, bitLength, mask) != invert;
		}
	}

	public static class LockAction implements TagLockAction {
		final int mask, action;

		public LockAction(int pmask, int paction) {
			mask = pmask;
			action = paction;
		}

		public void apply(SimTag t, int accessPassword) throws SimTag.Refused {
			t.Lock(mask, action, accessPassword);
		}
	}

	public static class ReadData implements TagOp {
		final Bank bank;
		final int wordAddress, len;

		public ReadData(Bank pbank, int pwordAddress, int plen) {
			bank = pbank;
			wordAddress = pwordAddress;
			len = plen;
		}

		public Object run(SimTag t, int pwd) throws SimTag.Refused {
			return t.Read(bank.ordinal(), wordAddress, len, pwd);
		}
	}

	public static class WriteData implements TagOp {
		final Bank bank;
		final int wordAddress;
		final short[] data;

		public WriteData(Bank pbank, int pwordAddress, short[] pdata) {
			bank = pbank;
			wordAddress = pwordAddress;
			data = pdata;
		}

		public Object run(SimTag t, int pwd) throws SimTag.Refused {
			t.Write(bank.ordinal(), wordAddress, data, pwd);
			return null;
		}
	}

	public static class BlockWrite extends WriteData {
		public BlockWrite(Bank pbank, int wordPtr, byte wordCount, short[] pdata) {
			super(pbank, wordPtr, java.util.Arrays.copyOf(pdata, wordCount));
		}
	}

	public static class WriteTag implements TagOp {
		final com.thingmagic.TagData epc;

		public WriteTag(com.thingmagic.TagData pepc) {
			epc = pepc;
		}

		public Object run(SimTag t, int pwd) throws SimTag.Refused {
			t.WriteEpc(epc.epcBytes(), pwd);
			return null;
		}
	}

	public static class Kill implements TagOp {
		final int killPassword;

		public Kill(int pkillPassword) {
			killPassword = pkillPassword;
		}

		public Object run(SimTag t, int pwd) throws SimTag.Refused {
			t.Kill(killPassword);
			return null;
		}
	}

	public static class Lock implements TagOp {
		final int accessPassword;
		final LockAction action;

		public Lock(int paccessPassword, LockAction paction) {
			accessPassword = paccessPassword;
			action = paction;
		}

		public Object run(SimTag t, int pwd) throws SimTag.Refused {
			action.apply(t, accessPassword);
			return null;
		}
	}

	/** Block permalock is not simulated: the module refuses it. */
	public static class BlockPermaLock implements TagOp {
		/**
		 * Every argument is dropped, so this op keeps no bank, block pointer, range or mask,
		 * whereas the Mercury API class holds them for the module to apply.
		 */
		public BlockPermaLock(Bank bank, byte readLock, int blockPtr, byte blockRange, short[] mask) {
		}

		public Object run(SimTag t, int pwd) throws ReaderException {
			throw new ReaderException("block permalock unsupported");
		}
	}
}
