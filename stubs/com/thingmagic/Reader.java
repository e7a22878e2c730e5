/*
 * Device stand-in for the com.thingmagic API (the maker's altered Mercury API):
 * only the members com.norrilin.ThingMagicReader calls, playing one module in memory.
 */
package com.thingmagic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sim.SimTag;

public abstract class Reader {

	/** Each region's hop table: first frequency, step and count, in kHz. */
	public enum Region {
		NA(902750, 500, 50), EU(865700, 600, 4), KR(910700, 150, 18), PRC(920625, 250, 16);

		final int first, step, count;

		Region(int pfirst, int pstep, int pcount) {
			first = pfirst;
			step = pstep;
			count = pcount;
		}

		int[] HopTable() {
			int[] t = new int[count];
			for (int i = 0; i < count; i++)
				t[i] = first + i * step;
			return t;
		}
	}

	public static class GpioPin {
		public final int id;
		public final boolean high;

		public GpioPin(int pid, boolean phigh) {
			id = pid;
			high = phigh;
		}
	}

	Map<String, Object> params = Defaults();
	final List<SimTag> tags = new ArrayList<SimTag>();
	final boolean[] outputs = new boolean[5];
	boolean connected;

	public static Reader create(String uri, com.norrilin.ReaderType.ReaderTypeE type) {
		return new SerialReader();
	}

	/** A module's plain parameters. */
	static Map<String, Object> Defaults() {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("/reader/baudRate", 115200);
		p.put("/reader/antenna/txRxMap", new int[][] { { 1, 1, 1 }, { 2, 2, 2 }, { 3, 3, 3 }, { 4, 4, 4 } });
		p.put("/reader/antenna/portSwitchGpos", new int[0]);
		p.put("/reader/antenna/portList", new int[] { 1, 2, 3, 4 });
		p.put("/reader/antenna/connectedPortList", new int[] { 1, 2, 3, 4 });
		p.put("/reader/antenna/checkPort", false);
		p.put("/reader/gen2/accessPassword", new Gen2.Password(0));
		p.put("/reader/gen2/BLF", 250);
		p.put("/reader/gen2/q", new Gen2.DynamicQ());
		p.put("/reader/gen2/tari", Gen2.Tari.TARI_25US);
		p.put("/reader/gen2/session", Gen2.Session.S0);
		p.put("/reader/gen2/tagEncoding", Gen2.TagEncoding.M4);
		p.put("/reader/gen2/target", Gen2.Target.A);
		p.put("/reader/radio/enablePowerSave", false);
		p.put("/reader/radio/portReadPowerList", new int[0][]);
		p.put("/reader/radio/portWritePowerList", new int[0][]);
		p.put("/reader/radio/powerMax", 3000);
		p.put("/reader/radio/powerMin", 500);
		p.put("/reader/radio/temperature", 34);
		p.put("/reader/radio/readPower", 3000);
		p.put("/reader/radio/writePower", 3000);
		p.put("/reader/read/plan", new SimpleReadPlan(new int[0], TagProtocol.GEN2));
		p.put("/reader/region/id", Region.NA);
		p.put("/reader/region/hopTable", Region.NA.HopTable());
		p.put("/reader/tagop/antenna", 1);
		p.put("/reader/tagop/protocol", TagProtocol.GEN2);
		p.put("/reader/version/software", "1.0.0-sim");
		p.put("/reader/version/hardware", "sim");
		p.put("/reader/version/supportedProtocols", new TagProtocol[] { TagProtocol.GEN2, TagProtocol.ISO180006B });
		p.put("/reader/commandTimeout", 1000);
		p.put("/reader/transportTimeout", 5000);
		return p;
	}

	/** Fills the field with one Gen2 tag per EPC in hex, comma-separated, in the system property stub.tags. */
	public void connect() {
		tags.clear();
		for (String epc : System.getProperty("stub.tags", "").split(","))
			if (!epc.trim().isEmpty())
				tags.add(new SimTag(HexFormat.of().parseHex(epc.trim()), tags.size()));
		connected = true;
	}

	public void destroy() {
		connected = false;
	}

	void Connected() throws ReaderException {
		if (!connected)
			throw new ReaderCommException("not connected");
	}

	public Object paramGet(String name) throws ReaderException {
		if (!params.containsKey(name))
			throw new ReaderException("unknown parameter " + name);
		return params.get(name);
	}

	/**
	 * Accepts any value for any known name, with no type check, read-only names such as
	 * /reader/version/software included; the library rejects sets of read-only parameters.
	 */
	public void paramSet(String name, Object value) throws ReaderException {
		paramGet(name);
		params.put(name, value);
		if (name.equals("/reader/region/id"))
			params.put("/reader/region/hopTable", ((Region) value).HopTable());
		if (name.equals("/reader/antenna/txRxMap")) {
			int[][] map = (int[][]) value;
			int[] ports = new int[map.length];
			for (int i = 0; i < map.length; i++)
				ports[i] = map[i][0];
			params.put("/reader/antenna/portList", ports);
			params.put("/reader/antenna/connectedPortList", ports);
		}
	}

	List<SimTag> Select(TagFilter filter) {
		List<SimTag> sel = new ArrayList<SimTag>();
		for (SimTag t : tags)
			if (filter == null ? !t.Killed() : filter.matches(t))
				sel.add(t);
		return sel;
	}

	int AccessPassword() {
		return ((Gen2.Password) params.get("/reader/gen2/accessPassword")).password;
	}

	/** Carries out the op on the first tag the filter selects. */
	Object Op(TagFilter filter, TagOp op) throws ReaderException {
		Connected();
		List<SimTag> sel = Select(filter);
		if (sel.isEmpty())
			throw new ReaderCodeException(0x400, "no tag found");
		try {
			return op.run(sel.get(0), AccessPassword());
		} catch (SimTag.Refused r) {
			throw new ReaderCodeException(r.fault.TmCode, r.getMessage());
		}
	}

	/** The tags the read plan selects, each once, carrying out its op on each. */
	public TagReadData[] read(long duration) throws ReaderException {
		Connected();
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ReadPlan plan = (ReadPlan) params.get("/reader/read/plan");
		SimpleReadPlan[] plans = plan instanceof MultiReadPlan ? ((MultiReadPlan) plan).plans
				: new SimpleReadPlan[] { (SimpleReadPlan) plan };
		int frequency = ((int[]) params.get("/reader/region/hopTable"))[0];
		Set<SimTag> seen = new LinkedHashSet<SimTag>();
		List<TagReadData> reads = new ArrayList<TagReadData>();
		for (SimpleReadPlan p : plans) {
			int ant = p.antennas.length > 0 ? p.antennas[0] : ((int[]) params.get("/reader/antenna/portList"))[0];
			for (SimTag t : Select(p.filter)) {
				if (!seen.add(t))
					continue;
				reads.add(new TagReadData(new TagData(t.Epc()), ant, (int) Math.max(1, duration / 50), -60, frequency));
				if (p.op != null)
					try {
						p.op.run(t, AccessPassword());
					} catch (SimTag.Refused r) {
						// the op failed on this tag; the read stands
					}
			}
		}
		return reads.toArray(new TagReadData[0]);
	}

	public void writeTag(TagFilter filter, TagData epc) throws ReaderException {
		Op(filter, new Gen2.WriteTag(epc));
	}

	public short[] readTagMemWords(TagFilter filter, int bank, int address, int count) throws ReaderException {
		return (short[]) Op(filter, new Gen2.ReadData(Gen2.Bank.values()[bank], address, count));
	}

	public void writeTagMemWords(TagFilter filter, int bank, int address, short[] data) throws ReaderException {
		Op(filter, new Gen2.WriteData(Gen2.Bank.values()[bank], address, data));
	}

	public byte[] readTagMemBytes(TagFilter filter, int bank, int address, int count) throws ReaderException {
		byte[] words = SimTag.Bytes(readTagMemWords(filter, bank, address / 2, (address + count + 1) / 2 - address / 2));
		return Arrays.copyOfRange(words, address % 2, address % 2 + count);
	}

	/** Reads the words the bytes fall in, puts the bytes in and writes them back. */
	public void writeTagMemBytes(TagFilter filter, int bank, int address, byte[] data) throws ReaderException {
		int words = (address + data.length + 1) / 2 - address / 2;
		byte[] b = SimTag.Bytes(readTagMemWords(filter, bank, address / 2, words));
		System.arraycopy(data, 0, b, address % 2, data.length);
		writeTagMemWords(filter, bank, address / 2, SimTag.Words(b));
	}

	public void lockTag(TagFilter filter, final TagLockAction action) throws ReaderException {
		Op(filter, new TagOp() {
			public Object run(SimTag t, int pwd) throws SimTag.Refused {
				action.apply(t, pwd);
				return null;
			}
		});
	}

	public void killTag(TagFilter filter, Gen2.Password password) throws ReaderException {
		Op(filter, new Gen2.Kill(password.password));
	}

	/** The inputs read back the outputs set, as if wired together. */
	public GpioPin[] gpiGet() throws ReaderException {
		Connected();
		GpioPin[] pins = new GpioPin[4];
		for (int i = 0; i < 4; i++)
			pins[i] = new GpioPin(i + 1, outputs[i + 1]);
		return pins;
	}

	public void gpoSet(GpioPin[] state) throws ReaderException {
		Connected();
		for (GpioPin p : state)
			outputs[p.id] = p.high;
	}
}
