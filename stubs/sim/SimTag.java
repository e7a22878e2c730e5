package sim;

import java.util.Arrays;
import java.util.BitSet;

/**
 * Device stand-in: one simulated Gen2 tag in the field of a simulated module,
 * used by both stand-ins (sim.R902Module and com.thingmagic). Four banks of
 * words: RESERVED (kill and access passwords), EPC (CRC, PC, EPC), TID, USER;
 * Gen2 lock and kill rules.
 */
public class SimTag {

	/** Why a tag refuses an operation, with the status each module reports. */
	public enum Fault {
		OVERRUN(0x21, 0x423), LOCKED(0x22, 0x424), PASSWORD(0x50, 0x40C);

		public final int R902Status;
		public final int TmCode;

		Fault(int r902, int tm) {
			R902Status = r902;
			TmCode = tm;
		}
	}

	public static class Refused extends Exception {
		private static final long serialVersionUID = 1L;
		public final Fault fault;

		Refused(Fault f) {
			super(f.name());
			fault = f;
		}
	}

	public static final int RESERVED = 0, EPC = 1, TID = 2, USER = 3;

	final short[][] banks = { new short[4], new short[18], new short[6], new short[32] };
	/** Gen2 lock state, laid out as the lock action bits. */
	int lockBits;
	/** ISO 18000-6B byte locks, on the EPC bank's bytes. */
	final BitSet lockedBytes = new BitSet();
	boolean killed;

	public SimTag(byte[] epc, int serial) {
		short[] tid = banks[TID];
		tid[0] = (short) 0xE280;
		tid[1] = 0x1105;
		tid[5] = (short) serial;
		SetEpc(Words(epc));
	}

	public static short[] Words(byte[] b) {
		short[] w = new short[(b.length + 1) / 2];
		for (int i = 0; i < b.length; i++)
			w[i / 2] |= (b[i] & 0xff) << (i % 2 == 0 ? 8 : 0);
		return w;
	}

	public static byte[] Bytes(short[] w) {
		byte[] b = new byte[w.length * 2];
		for (int i = 0; i < w.length; i++) {
			b[2 * i] = (byte) (w[i] >> 8);
			b[2 * i + 1] = (byte) w[i];
		}
		return b;
	}

	int EpcWords() {
		return Math.min((banks[EPC][1] >> 11) & 0x1f, banks[EPC].length - 2);
	}

	public boolean Killed() {
		return killed;
	}

	public byte[] Epc() {
		return Bytes(Arrays.copyOfRange(banks[EPC], 2, 2 + EpcWords()));
	}

	/** PC, EPC and CRC, as an inventory reports the tag. */
	public byte[] PcEpcCrc() {
		short[] w = Arrays.copyOfRange(banks[EPC], 1, 3 + EpcWords());
		w[w.length - 1] = banks[EPC][0];
		return Bytes(w);
	}

	/** Whether the bank holds data at bitAddr over bitLen bits; a killed tag never answers. */
	public boolean Matches(int bank, int bitAddr, int bitLen, byte[] data) {
		if (killed)
			return false;
		short[] m = banks[bank];
		for (int i = 0; i < bitLen; i++) {
			int a = bitAddr + i;
			if (a / 16 >= m.length
					|| ((m[a / 16] >> (15 - a % 16)) & 1) != ((data[i / 8] >> (7 - i % 8)) & 1))
				return false;
		}
		return true;
	}

	int Pwd(int which) {
		return (banks[RESERVED][2 * which] & 0xffff) << 16 | (banks[RESERVED][2 * which + 1] & 0xffff);
	}

	/** field: 0 kill password, 1 access password, 2 EPC, 3 TID, 4 USER. */
	boolean Locked(int field, int pwd) {
		if ((lockBits & 1 << (9 - 2 * field)) == 0)
			return false;
		return (lockBits & 1 << (8 - 2 * field)) != 0 || Pwd(1) == 0 || pwd != Pwd(1);
	}

	void Check(int bank, int addr, int count, int pwd, boolean write) throws Refused {
		if (addr < 0 || count < 0 || addr + count > banks[bank].length)
			throw new Refused(Fault.OVERRUN);
		// only the passwords are locked for reading
		if (write || bank == RESERVED)
			for (int w = addr; w < addr + count; w++)
				if (Locked(bank == RESERVED ? w / 2 : bank + 1, pwd))
					throw new Refused(Fault.LOCKED);
		int lb = lockedBytes.nextSetBit(addr * 2);
		if (write && bank == EPC && lb >= 0 && lb < (addr + count) * 2)
			throw new Refused(Fault.LOCKED);
	}

	public short[] Read(int bank, int addr, int count, int pwd) throws Refused {
		Check(bank, addr, count, pwd, false);
		return Arrays.copyOfRange(banks[bank], addr, addr + count);
	}

	public void Write(int bank, int addr, short[] data, int pwd) throws Refused {
		Check(bank, addr, data.length, pwd, true);
		System.arraycopy(data, 0, banks[bank], addr, data.length);
		if (bank == EPC)
			UpdateCrc();
	}

	/** Writes the EPC from word 2 and its length into the PC. */
	public void WriteEpc(byte[] epc, int pwd) throws Refused {
		short[] w = Words(epc);
		Check(EPC, 1, w.length + 1, pwd, true);
		SetEpc(w);
	}

	void SetEpc(short[] w) {
		banks[EPC][1] = (short) ((banks[EPC][1] & 0x07ff) | w.length << 11);
		System.arraycopy(w, 0, banks[EPC], 2, w.length);
		UpdateCrc();
	}

	/** Gen2 StoredCRC over PC and EPC: CRC-16, polynomial 0x1021, start 0xFFFF, complemented. */
	void UpdateCrc() {
		int crc = 0xffff;
		for (int i = 1; i < 2 + EpcWords(); i++)
			for (int b = 15; b >= 0; b--) {
				boolean x = (((crc >> 15) ^ (banks[EPC][i] >> b)) & 1) != 0;
				crc = (crc << 1) & 0xffff;
				if (x)
					crc ^= 0x1021;
			}
		banks[EPC][0] = (short) ~crc;
	}

	/** Gen2 lock: needs the access password when it is not zero; a permalocked field can't change. */
	public void Lock(int mask, int action, int pwd) throws Refused {
		if (Pwd(1) != 0 && pwd != Pwd(1))
			throw new Refused(Fault.PASSWORD);
		for (int f = 0; f < 5; f++)
			if ((lockBits & 1 << (8 - 2 * f)) != 0 && ((lockBits ^ action) & mask & 3 << (8 - 2 * f)) != 0)
				throw new Refused(Fault.LOCKED);
		lockBits = (lockBits & ~mask) | (action & mask);
	}

	public void LockByte(int address) {
		lockedBytes.set(address);
	}

	/** Kill needs the tag's kill password, which must not be zero. */
	public void Kill(int pwd) throws Refused {
		if (Pwd(0) == 0 || pwd != Pwd(0))
			throw new Refused(Fault.PASSWORD);
		killed = true;
	}
}
