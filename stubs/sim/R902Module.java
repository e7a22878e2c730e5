package sim;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

/**
 * Device stand-in: a simulated MT100/MT200 (R902) module on its network board,
 * listening on TCP on this machine. It speaks the frames com.norrilin.r902Command
 * builds and parses (request 0xAA, length, opcode, data, CRC; response 0xAA,
 * length, opcode, status, data, CRC) and the network board's raw requests, on
 * simulated Gen2 tags (SimTag), one per EPC given.
 * Run: java -cp target/classes sim.R902Module PORT [EPC_HEX ...]
 */
public class R902Module {

	static final int OK = 0, NO_TAG_FOUND = 1, OPTION_ERROR = 2;
	/** First frequency of each region's hop table, by region code (0 is the custom table). */
	static final int[] FIRST_FREQUENCY = { 0, 902750, 865700, 910700, 920625 };

	final ServerSocket server;
	final List<SimTag> tags = new ArrayList<SimTag>();
	int power = 30;
	int region = 1;
	int[] hopTable = new int[0];
	int session;
	int antennas = 1;
	int gpio;
	int armGpio;
	boolean amplifier = true;
	/** ip, subnet, gateway, mac, port (low byte first) */
	byte[] netinfo = { (byte) 192, (byte) 168, 1, 100, (byte) 255, (byte) 255, (byte) 255, 0,
			(byte) 192, (byte) 168, 1, 1, 0, 1, 2, 3, 4, 5, (byte) 0xA1, 0x0F };
	List<SimTag> pending = new ArrayList<SimTag>();
	int reads;

	public R902Module(int port, String... epcs) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		for (String epc : epcs)
			tags.add(new SimTag(HexFormat.of().parseHex(epc), tags.size()));
	}

	public static void main(String[] args) throws IOException {
		R902Module m = new R902Module(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("simulated R902 module on 127.0.0.1:" + m.Port() + " with " + m.tags.size() + " tags");
		m.Accept();
	}

	public int Port() {
		return server.getLocalPort();
	}

	/** Serves connections on a background thread. */
	public R902Module Start() {
		Thread t = new Thread(this::Accept);
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void Close() throws IOException {
		server.close();
	}

	void Accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> Serve(s));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	void Serve(Socket s) {
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				byte[] resp;
				if (b == 'I') {
					byte[] name = new byte[4];
					in.readFully(name);
					resp = Ascii("I" + new String(name, StandardCharsets.US_ASCII), in);
				} else if (b == 0xAA) {
					byte[] frame = new byte[3];
					frame[0] = (byte) b;
					in.readFully(frame, 1, 2);
					frame = Arrays.copyOf(frame, 5 + (frame[1] & 0xff));
					in.readFully(frame, 3, frame.length - 3);
					if (Crc(frame, 1, frame.length - 2) != ((frame[frame.length - 2] & 0xff) << 8 | (frame[frame.length - 1] & 0xff)))
						continue;
					synchronized (this) {
						resp = Handle(frame[2] & 0xff, Arrays.copyOfRange(frame, 3, frame.length - 2));
					}
				} else
					continue;
				if (resp != null)
					out.write(resp);
			}
		} catch (IOException e) {
			// the reader went away
		}
	}

	/** The CRC r902Command computes: polynomial 0x1021, start 0xFFFF, each bit shifted in at the bottom. */
	static int Crc(byte[] b, int from, int to) {
		int crc = 0xffff;
		for (int i = from; i < to; i++)
			for (int bit = 7; bit >= 0; bit--) {
				boolean x = (crc & 0x8000) != 0;
				crc = ((crc << 1) | ((b[i] >> bit) & 1)) & 0xffff;
				if (x)
					crc ^= 0x1021;
			}
		return crc;
	}

	public static byte[] Frame(int op, int status, byte[] data) {
		byte[] f = new byte[6 + data.length];
		f[0] = (byte) 0xAA;
		f[1] = (byte) data.length;
		f[2] = (byte) op;
		f[3] = (byte) status;
		System.arraycopy(data, 0, f, 4, data.length);
		int crc = Crc(f, 1, f.length - 2);
		f[f.length - 2] = (byte) (crc >> 8);
		f[f.length - 1] = (byte) crc;
		return f;
	}

	static int Int(byte[] d, int pos, int n) {
		int v = 0;
		for (int i = 0; i < n; i++)
			v = v << 8 | (d[pos + i] & 0xff);
		return v;
	}

	/** The network board's GPIO: "IOGET" and "IOSET", n, (id, level) * n. */
	synchronized byte[] Ascii(String cmd, DataInputStream in) throws IOException {
		if (cmd.equals("IOGET"))
			return new byte[] { 'I', 'O', 'G', 'E', 'T', (byte) armGpio };
		int n = in.read();
		for (int i = 0; i < n; i++) {
			int bit = 1 << (in.read() - 1);
			armGpio = in.read() == 1 ? armGpio | bit : armGpio & ~bit;
		}
		return "IOSETOK".getBytes(StandardCharsets.US_ASCII);
	}

	int Antenna() {
		return antennas == 0 ? 1 : Integer.numberOfTrailingZeros(antennas) + 1;
	}

	/** The tags that answer: all, or those the filter after the option byte at pos selects. */
	List<SimTag> Select(int option, byte[] d, int pos) {
		List<SimTag> sel = new ArrayList<SimTag>();
		int code = option & 0x07;
		// filter banks: 1 tag id, 2 TID, 3 USER, 4 EPC
		int bank = code == 2 ? SimTag.TID : code == 3 ? SimTag.USER : SimTag.EPC;
		for (SimTag t : tags)
			if (amplifier && (code == 0 ? !t.Killed()
					: t.Matches(bank, Int(d, pos, 4), d[pos + 4] & 0xff, Arrays.copyOfRange(d, pos + 5, d.length))))
				sel.add(t);
		return sel;
	}

	interface Action {
		byte[] Run(SimTag t) throws SimTag.Refused;
	}

	/** Runs the action on the first tag selected, and answers with its status. */
	byte[] OnTag(int op, byte[] d, int filterAt, Action a) {
		List<SimTag> sel = Select(d[2], d, filterAt);
		if (sel.isEmpty())
			return Frame(op, NO_TAG_FOUND, new byte[0]);
		try {
			return Frame(op, OK, a.Run(sel.get(0)));
		} catch (SimTag.Refused r) {
			return Frame(op, r.fault.R902Status, new byte[0]);
		}
	}

	byte[] Handle(int op, byte[] d) {
		byte[] none = new byte[0];
		switch (op) {
		case 69: // CarrytoProgram
			return Frame(op, OK, none);
		case 68: // GetVersion
			return Frame(op, OK, new byte[] { 2, 1, 0, 5 });
		case 7: // OpenPwdElarger
		case 6: // ClosePwdElarger
			amplifier = op == 7;
			return Frame(op, OK, none);
		case 15: // RFPwdSet
			power = d[0];
			return Frame(op, OK, none);
		case 65: // GetRFPower
			return Frame(op, OK, new byte[] { (byte) power });
		case 16: // FrequencySelect
			region = d[0];
			return Frame(op, OK, none);
		case 17: // CustomFrequencySelect
			region = 0;
			hopTable = new int[d[0] & 0xff];
			for (int i = 0; i < hopTable.length; i++)
				hopTable[i] = Int(d, 1 + 4 * i, 4);
			return Frame(op, OK, none);
		case 66: // GetCurrentFrequency
			if (region != 0)
				return Frame(op, OK, new byte[] { (byte) region });
			byte[] f = new byte[2 + 2 * hopTable.length];
			f[1] = (byte) hopTable.length;
			for (int i = 0; i < hopTable.length; i++) {
				f[2 + 2 * i] = (byte) (hopTable[i] / 50 >> 8);
				f[3 + 2 * i] = (byte) (hopTable[i] / 50);
			}
			return Frame(op, OK, f);
		case 19: // SetSession
			session = d[0];
			return Frame(op, OK, none);
		case 67: // GetCurrentSession
			return Frame(op, OK, new byte[] { (byte) session });
		case 20: // SetAnt
			antennas = (d[0] & 0xff) | (d[1] & 0xff) << 8;
			return Frame(op, OK, none);
		case 22: // GetConnetedAnt: both ports connected
			return Frame(op, OK, new byte[] { 3 });
		case 34: // MuliteTagInventry: timeout, option, 0, 0, filter
			int timeout = Int(d, 0, 2);
			try {
				Thread.sleep(timeout);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			pending = Select(d[2], d, 5);
			reads = Math.max(1, timeout / 50);
			if (pending.isEmpty())
				return Frame(op, NO_TAG_FOUND, none);
			return Frame(op, OK, new byte[] { d[2], (byte) (antennas >> 8), (byte) antennas, (byte) pending.size() });
		case 41: // FetchTag: metadata flags, 0
			return Fetch(op, Int(d, 0, 2));
		case 35: // WriteEPC: timeout, option, 0, 0, words, epc, password, filter
			int n = d[5] & 0xff;
			return OnTag(op, d, 10 + 2 * n, t -> {
				t.WriteEpc(Arrays.copyOfRange(d, 6, 6 + 2 * n), Int(d, 6 + 2 * n, 4));
				return new byte[] { d[2], 0, (byte) Antenna() };
			});
		case 36: // WriteTagMem: timeout, option, 0, 0, words, data, bank, address, password, filter
			int w = d[5] & 0xff;
			return OnTag(op, d, 15 + 2 * w, t -> {
				t.Write(d[6 + 2 * w], Int(d, 7 + 2 * w, 4), SimTag.Words(Arrays.copyOfRange(d, 6, 6 + 2 * w)),
						Int(d, 11 + 2 * w, 4));
				return none;
			});
		case 40: // ReadTagMem: timeout, option, 0, 0, bank, address, words, password, filter
			return OnTag(op, d, 15, t -> {
				byte[] data = SimTag.Bytes(t.Read(d[5], Int(d, 6, 4), d[10] & 0xff, Int(d, 11, 4)));
				byte[] r = Arrays.copyOf(new byte[] { (byte) 0xFF, 0, d[2], 0, (byte) Antenna() }, 5 + data.length);
				System.arraycopy(data, 0, r, 5, data.length);
				return r;
			});
		case 37: // LockTag: timeout, option, 0, 0, password, mask, action, filter
			return OnTag(op, d, 13, t -> {
				t.Lock(Int(d, 9, 2), Int(d, 11, 2), Int(d, 5, 4));
				return none;
			});
		case 38: // KillTag: timeout, option, 0, 0, password, 0, filter
			return OnTag(op, d, 10, t -> {
				t.Kill(Int(d, 5, 4));
				return none;
			});
		case 80: // SetIO: pins to set, levels; the pins not set keep their level
			int pins = Int(d, 0, 2);
			gpio = gpio & ~pins | Int(d, 2, 2) & pins;
			return Frame(op, OK, none);
		case 81: // GetIOStatus: the inputs read back the outputs, as if wired together
			return Frame(op, OK, new byte[] { (byte) (gpio >> 8), (byte) gpio });
		case 0x18: // network board: GetUrlAddr
			return Frame(op, OK, netinfo);
		case 23: // network board: SetUrlAddr, no answer
			netinfo = Arrays.copyOf(d, 20);
			return null;
		default:
			return Frame(op, OPTION_ERROR, none);
		}
	}

	/** One page of the tags the last inventory found, no more than fit the length byte. */
	byte[] Fetch(int op, int flags) {
		if (pending.isEmpty())
			return Frame(op, NO_TAG_FOUND, new byte[0]);
		byte[] page = new byte[255];
		int len = 4, count = 0;
		int frequency = region == 0 ? hopTable[0] : FIRST_FREQUENCY[region];
		while (!pending.isEmpty()) {
			byte[] id = pending.get(0).PcEpcCrc();
			byte[] meta = new byte[8];
			int m = 0;
			if ((flags & 1) != 0) {
				meta[m++] = (byte) (reads >> 8);
				meta[m++] = (byte) reads;
			}
			if ((flags & 2) != 0)
				meta[m++] = (byte) -60;
			if ((flags & 4) != 0)
				meta[m++] = (byte) Antenna();
			if ((flags & 8) != 0)
				for (int i = 0; i < 4; i++)
					meta[m++] = (byte) (frequency >> (8 * i));
			if (len + m + 2 + id.length > page.length)
				break;
			System.arraycopy(meta, 0, page, len, m);
			page[len + m] = (byte) (id.length >> 8);
			page[len + m + 1] = (byte) id.length;
			System.arraycopy(id, 0, page, len + m + 2, id.length);
			len += m + 2 + id.length;
			count++;
			pending.remove(0);
		}
		page[0] = (byte) (flags >> 8);
		page[1] = (byte) flags;
		page[2] = (byte) (pending.isEmpty() ? 1 : 0);
		page[3] = (byte) count;
		return Frame(op, OK, Arrays.copyOf(page, len));
	}
}
