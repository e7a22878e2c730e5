/*
 * Holds Gen2 air-protocol settings as enums, and the value objects passed to Reader methods or to
 * a SimpleReadPlan: a tag filter, a lock action, a password, the Q choice and the TagOp classes
 * for reading, writing, locking, killing and block operations. Each class only stores its
 * constructor arguments, with no check on ranges or array lengths, so whatever consumes them must
 * check them. Arrays are stored as given, not copied, so a caller that changes one later changes
 * the stored value.
 */
package com.norrilin;

public class Gen2 {

	/**
	 * @brief  Gen2 memory banks; the ordinal is the bank number sent to the module.
	 * */
	public enum MemBankE {
		/**
		 * Reordering or inserting a constant changes the bank addressed; TID, for example, is sent
		 * as 2 because it is third.
		 */
		RESERVED, EPC, TID, USER
	}

	public enum SessionE {
		Session0, Session1, Session2, Session3
	}

	public enum WriteModeE {
		WORD_ONLY, BLOCK_ONLY
	}

	public enum DivideRatioE {
		DR8, DR64_3
	}

	public enum TagEncodingE {
		FM0, M2, M4, M8
	}

	public enum TargetE {
		A, B, AB, BA
	}

	public enum TariE {
		TARI_25US, TARI_12_5US, TARI_6_25US
	}

	/**
	 * @brief  Selects tags whose bank holds data at bit address, over bit length bits.
	 * */
	public static class Gen2TagFilter implements TagFilter {
		MemBankE bank;
		int address;
		byte[] data;
		/**
		 * length counts bits, not bytes, so matching 96 bits means 12 bytes in data and a length
		 * of 96.
		 */
		int length;
		/**
		 * The constructor does not set this, so it stays false (a plain match) unless the caller
		 * assigns it afterwards.
		 */
		public boolean invert;

		public Gen2TagFilter(MemBankE pbank, int bitaddress, byte[] pdata,
				int bitlength) {
			bank = pbank;
			address = bitaddress;
			data = pdata;
			length = bitlength;
		}

		public Object GetAttribe() {
			return bank;
		}

		public int Filteraddress() {
			return address;
		}

		public int Filterlength() {
			return length;
		}

		public byte[] FilterData() {
			return data;
		}

		public boolean Invert() {
			return invert;
		}
	}

	/**
	 * @brief  Gen2 lock: mask and action, two bits each for kill password,
	 *         access password, EPC, TID and USER.
	 * */
	public static class Gen2LockAction implements TagLockAction {
		public short mask;
		public short action;

		public Gen2LockAction(int pmask, int paction) {
			// The casts keep only the low 16 bits; e.g. 0x1FFFF becomes 0xFFFF, which is stored as
			// -1.
			mask = (short) pmask;
			action = (short) paction;
		}
	}

	public static class Gen2Password extends Password {
		public int password;

		public Gen2Password(int pwd) {
			password = pwd;
		}
	}

	/**
	 * Marker base class: DynamicQ carries no value and StaticQ carries the initial Q.
	 */
	public static abstract class Q {
	}

	public static class DynamicQ extends Q {
	}

	public static class StaticQ extends Q {
		public int initialQ;

		public StaticQ(int q) {
			initialQ = q;
		}
	}

	public static class BlockPermaLock implements TagOp {
		public MemBankE Bank;
		public byte ReadLock;
		public int BlockPtr;
		public byte BlockRange;
		public short[] Mask;

		public BlockPermaLock(MemBankE bank, byte readlock, int blockptr,
				byte blockrange, short[] mask) {
			Bank = bank;
			ReadLock = readlock;
			BlockPtr = blockptr;
			BlockRange = blockrange;
			Mask = mask;
		}
	}

	public static class BlockWrite implements TagOp {
		public MemBankE Bank;
		public int WordPtr;
		/**
		 * WordCount is kept as given rather than taken from Data.length, and as a signed byte it
		 * holds at most 127.
		 */
		public byte WordCount;
		public short[] Data;

		public BlockWrite(MemBankE bank, int wordptr, byte wordcount,
				short[] data) {
			Bank = bank;
			WordPtr = wordptr;
			WordCount = wordcount;
			Data = data;
		}
	}

	public static class Kill implements TagOp {
		public int KillPassword;

		public Kill(int killpassword) {
			KillPassword = killpassword;
		}
	}

	public static class Lock implements TagOp {
		public int AccessPassword;
		public Gen2LockAction Action;

		public Lock(int accesspassword, Gen2LockAction action) {
			AccessPassword = accesspassword;
			Action = action;
		}
	}

	public static class ReadData implements TagOp {
		public MemBankE Bank;
		public int WordAddress;
		public int Len;

		public ReadData(MemBankE bank, int wordaddress, int len) {
			Bank = bank;
			WordAddress = wordaddress;
			Len = len;
		}
	}

	public static class WriteData implements TagOp {
		public MemBankE Bank;
		public int WordAddress;
		public short[] Data;

		public WriteData(MemBankE bank, int wordaddress, short[] data) {
			Bank = bank;
			WordAddress = wordaddress;
			Data = data;
		}
	}

	public static class WriteTag implements TagOp {
		public TagData Epc;

		public WriteTag(TagData epc) {
			Epc = epc;
		}
	}
}
