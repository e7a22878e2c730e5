package com.norrilin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;

import com.norrilin.Reader.ParamNames;

import sim.R902Module;

/** R902Reader through Reader.Create on the simulated R902 module (stubs/sim). */
public class R902ReaderTest {

	/**
	 * 24 hex digits make 96-bit EPCs; A and C start with byte E2 and B with 30, so an 8-bit filter
	 * on "E2" picks A and C.
	 */
	static final String A = "E20000112233445566778899", B = "300833B2DDD9014000000000", C = "E2AABBCCDDEEFF0011223344";

	R902Module module;
	Reader rdr;

	Reader Open(ReaderType.ReaderTypeE type, String... epcs) throws Exception {
		module = new R902Module(0, epcs).Start();
		rdr = Reader.Create("127.0.0.1:" + module.Port(), type);
		return rdr;
	}

	@After
	public void Close() throws Exception {
		// The serial test disconnects on its own and sets rdr to null, so the reader is not
		// disconnected twice.
		if (rdr != null)
			rdr.DisConnect();
		module.Close();
	}

	static Set<String> Epcs(TagReadData[] trds) {
		// A TreeSet sorts and drops duplicates, so the order and repeats of reported tags never
		// change the result.
		Set<String> s = new TreeSet<String>();
		for (TagReadData t : trds)
			s.add(t.EPCHexstr());
		return s;
	}

	static Set<String> Set(String... epcs) {
		return new TreeSet<String>(Arrays.asList(epcs));
	}

	static Gen2.Gen2TagFilter EpcFilter(String hex) {
		// Bit pointer 32 skips Gen2 EPC bank words 0 and 1, the CRC and the PC, so the mask starts
		// at the first EPC bit; at 4 bits per hex digit, "E2" gives 8 bits and A gives 96.
		return new Gen2.Gen2TagFilter(Gen2.MemBankE.EPC, 32, HexFormat.of().parseHex(hex), hex.length() * 4);
	}

	static void assertFails(ReaderException.ERROR error, int code, ThrowingRunnable call) {
		// fail throws an AssertionError that the ReaderException catch lets through, so a call
		// that succeeds still fails the test.
		try {
			call.run();
			fail("no exception");
		} catch (ReaderException ex) {
			assertTrue(ex instanceof OpFailedException);
			assertEquals(error, ex.GetError());
			assertEquals(code, ex.GetInternalErrorCode());
		}
	}

	/**
	 * Unlike Runnable, run may throw the checked ReaderException, so reader calls fit in lambdas;
	 * ThingMagicReaderTest reuses it.
	 */
	interface ThrowingRunnable {
		void run() throws ReaderException;
	}

	@Test
	public void readsThreeTagsWithMetadataOverTcp() throws Exception {
		// 913750, the frequency expected for every tag, is the first entry of the default NA hop
		// table that parametersReachTheModule checks.
		TagReadData[] trds = Open(ReaderType.ReaderTypeE.MT200_TWOANTS, A, B, C).read(100);
		assertEquals(Set(A, B, C), Epcs(trds));
		for (TagReadData t : trds) {
			assertEquals(1, t.Antenna());
			assertEquals(2, t.ReadCount());
			assertEquals(-60, t.Rssi());
			assertEquals(913750, t.Frequency());
		}
	}

	@Test
	public void readsOverSerialPortBridgedBySocat() throws Exception {
		module = new R902Module(0, A).Start();
		// socat makes a pseudo-terminal linked at this path and relays it to the module's TCP
		// port, so the reader is given a serial path.
		String path = System.getProperty("java.io.tmpdir") + "/simcom" + module.Port();
		Process socat = new ProcessBuilder("socat", "pty,link=" + path + ",raw,echo=0",
				"tcp:127.0.0.1:" + module.Port()).start();
		try {
			// Waits at most 50 times 100 ms, 5 seconds, for the link; Create is attempted after
			// that either way.
			for (int i = 0; i < 50 && !new File(path).exists(); i++)
				Thread.sleep(100);
			rdr = Reader.Create(path, ReaderType.ReaderTypeE.MT100_ONEANTS);
			assertEquals(Set(A), Epcs(rdr.read(50)));
			assertEquals("2.1.0.5", rdr.paramGet(ParamNames.Reader_Version_Software));
		} finally {
			rdr.DisConnect();
			rdr = null;
			socat.destroy();
		}
	}

	@Test
	public void readsNoTagsAsEmptyAndManyTagsOverSeveralPages() throws Exception {
		String[] many = new String[30];
		for (int i = 0; i < many.length; i++)
			many[i] = String.format("E200000000000000000000%02X", i);
		assertEquals(0, Open(ReaderType.ReaderTypeE.MT100_ONEANTS).read(50).length);
		Close();
		assertEquals(Set(many), Epcs(Open(ReaderType.ReaderTypeE.MT100_ONEANTS, many).read(50)));
	}

	@Test
	public void readFilterSelectsMatchingTags() throws Exception {
		Open(ReaderType.ReaderTypeE.MT100_ONEANTS, A, B, C);
		rdr.paramSet(ParamNames.Reader_Read_Filter, EpcFilter("E2"));
		assertEquals(Set(A, C), Epcs(rdr.read(50)));
		Gen2.Gen2TagFilter back = (Gen2.Gen2TagFilter) rdr.paramGet(ParamNames.Reader_Read_Filter);
		assertEquals(Gen2.MemBankE.EPC, back.GetAttribe());
		assertEquals(8, back.Filterlength());
		rdr.paramSet(ParamNames.Reader_Read_Filter, null);
		assertEquals(Set(A, B, C), Epcs(rdr.read(50)));
	}

	@Test
	public void initTagWritesNewEpc() throws Exception {
		Open(ReaderType.ReaderTypeE.MT100_ONEANTS, A, B);
		String epc = "E280112233445566778899AA";
		rdr.InitTag(EpcFilter(B), new TagData(HexFormat.of().parseHex(epc)));
		assertEquals(Set(A, epc), Epcs(rdr.read(50)));
	}

	@Test
	public void tagMemoryWordsRoundTripWithHighBitSet() throws Exception {
		Open(ReaderType.ReaderTypeE.MT100_ONEANTS, A);
		short[] words = { (short) 0xE280, (short) 0x80FF, 0x1234 };
		rdr.WriteTagMemWords(EpcFilter(A), Gen2.MemBankE.USER, 4, words);
		assertArrayEquals(words, rdr.ReadTagMemWords(EpcFilter(A), Gen2.MemBankE.USER, 4, 3));
		// A null filter reaches the only tag, A; EPC word 2 is its first EPC word, so E200 0011
		// 2233 becomes E280 80FF 1234 and the read expects E28080FF1234 followed by A's unchanged
		// 445566778899.
		rdr.WriteTagMemWords(null, Gen2.MemBankE.EPC, 2, words);
		assertArrayEquals(words, rdr.ReadTagMemWords(null, Gen2.MemBankE.EPC, 2, 3));
		assertEquals(Set("E28080FF12344455667788 99".replace(" ", "")), Epcs(rdr.read(50)));
	}

	@Test
	public void statusesOfFailedOperationsBecomeExceptions() throws Exception {
		Open(ReaderType.ReaderTypeE.MT100_ONEANTS, A);
		rdr.paramSet(ParamNames.Reader_CommandTimeout, 200);
		// The module is expected to answer status 0x01 when no tag matches B, and 0x21 for four
		// USER words from word 30.
		assertFails(ReaderException.ERROR.OPFAILED_EORROR, 0x01,
				() -> rdr.ReadTagMemWords(EpcFilter(B), Gen2.MemBankE.USER, 0, 1));
		assertFails(ReaderException.ERROR.OPFAILED_EORROR, 0x21,
				() -> rdr.ReadTagMemWords(null, Gen2.MemBankE.USER, 30, 4));
		// a module that answers each frame with a status the SDK does not list
		ServerSocket peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// The peer reads up to 5 request bytes per connection and answers with a frame that takes
		// the request byte at index 2 as opcode and carries status 0x40; closing peer makes accept
		// throw, which ends the loop.
		Thread answer = new Thread(() -> {
			try {
				while (true) {
					Socket s = peer.accept();
					byte[] request = new byte[5];
					s.getInputStream().read(request);
					s.getOutputStream().write(R902Module.Frame(request[2] & 0xff, 0x40, new byte[0]));
				}
			} catch (IOException e) {
				// closed
			}
		});
		answer.setDaemon(true);
		answer.start();
		try {
			assertFails(ReaderException.ERROR.UNDEFINE_EORROR, 0x40,
					() -> Reader.Create("127.0.0.1:" + peer.getLocalPort(), ReaderType.ReaderTypeE.MT100_ONEANTS));
		} finally {
			peer.close();
		}
	}

	@Test
	public void lockedBankRefusesWrites() throws Exception {
		Open(ReaderType.ReaderTypeE.MT100_ONEANTS, A);
		rdr.paramSet(ParamNames.Reader_CommandTimeout, 200);
		short[] words = { 1, 2 };
		rdr.WriteTagMemWords(null, Gen2.MemBankE.USER, 0, words);
		// The USER words are written before the lock; afterwards a USER write is expected to fail
		// with TAG_EORROR 0x22 and keep 1, 2, while the final EPC write must still succeed.
		rdr.LockTag(EpcFilter(A), new Gen2.Gen2LockAction(0x002, 0x002));
		assertFails(ReaderException.ERROR.TAG_EORROR, 0x22,
				() -> rdr.WriteTagMemWords(null, Gen2.MemBankE.USER, 0, new short[] { 3 }));
		assertArrayEquals(words, rdr.ReadTagMemWords(null, Gen2.MemBankE.USER, 0, 2));
		rdr.WriteTagMemWords(null, Gen2.MemBankE.EPC, 2, new short[] { 0x1111 });
	}

	@Test
	public void killTagNeedsItsPassword() throws Exception {
		Open(ReaderType.ReaderTypeE.MT100_ONEANTS, A, B);
		assertFails(ReaderException.ERROR.OPFAILED_EORROR, 0x50, () -> rdr.KillTag(EpcFilter(A), 0));
		// RESERVED words 0 and 1 hold the Gen2 kill password, so 0x1234ABCD is the one value that
		// kills A; 0x1234ABCE, one higher, is refused with 0x50.
		rdr.WriteTagMemWords(EpcFilter(A), Gen2.MemBankE.RESERVED, 0, new short[] { 0x1234, (short) 0xABCD });
		assertFails(ReaderException.ERROR.OPFAILED_EORROR, 0x50, () -> rdr.KillTag(EpcFilter(A), 0x1234ABCE));
		rdr.KillTag(EpcFilter(A), 0x1234ABCD);
		assertEquals(Set(B), Epcs(rdr.read(50)));
	}

	@Test
	public void gpioOutputsReadBackAndUnsupportedCallsSaySo() throws Exception {
		Open(ReaderType.ReaderTypeE.MT200_TWOANTS, A);
		// Pins are numbered from 1 and GPIGet returns 16 pins indexed from 0, so pins 2 and 12
		// show at in[1] and in[11].
		rdr.GPOSet(new GPioPin[] { new GPioPin(2, true), new GPioPin(3, false), new GPioPin(12, true) });
		GPioPin[] in = rdr.GPIGet();
		assertEquals(16, in.length);
		assertTrue(in[1].High() && in[11].High());
		assertTrue(!in[0].High() && !in[2].High());
		// Only pin 3 is named, yet pins 2 and 12 must stay high: pins left out of GPOSet keep
		// their state.
		rdr.GPOSet(new GPioPin[] { new GPioPin(3, true) });
		in = rdr.GPIGet();
		assertTrue(in[1].High() && in[2].High() && in[11].High());
		assertTrue(rdr.GpioSet_arm7b(new GPioPin[] { new GPioPin(1, true), new GPioPin(4, true) }));
		GPioPin[] arm = rdr.GpioGet_arm7b();
		assertEquals(4, arm.length);
		assertTrue(arm[0].High() && !arm[1].High() && !arm[2].High() && arm[3].High());
		ThrowingRunnable[] unsupported = { () -> rdr.GetIP_arm7b(), () -> rdr.SetIP_arm7b("a", "b", "c"),
				() -> rdr.ResetModule_arm7b(), () -> rdr.ReadTagMemBytes(null, Gen2.MemBankE.USER, 0, 2),
				() -> rdr.WriteTagMemBytes(null, Gen2.MemBankE.USER, 0, new byte[2]) };
		for (ThrowingRunnable call : unsupported)
			try {
				call.run();
				fail("supported");
			} catch (ReaderException ex) {
				assertEquals("unsupported", ex.GetInfo());
			}
	}

	@Test
	public void parametersReachTheModule() throws Exception {
		Open(ReaderType.ReaderTypeE.MT200_TWOANTS, A);
		assertEquals("2.1.0.5", rdr.paramGet(ParamNames.Reader_Version_Software));
		// Switching from the default NA to Europe is expected to change both the hop table and the
		// frequency that reads report, to 865700.
		assertEquals(Region.RegionE.NA, rdr.paramGet(ParamNames.Reader_Region_Id));
		assertArrayEquals(new int[] { 913750, 914250, 914750, 915250, 915750 },
				(int[]) rdr.paramGet(ParamNames.Reader_Region_HopTable));
		rdr.paramSet(ParamNames.Reader_Region_Id, Region.RegionE.Europe);
		assertEquals(Region.RegionE.Europe, rdr.paramGet(ParamNames.Reader_Region_Id));
		assertEquals(865700, ((int[]) rdr.paramGet(ParamNames.Reader_Region_HopTable))[0]);
		assertEquals(865700, rdr.read(50)[0].Frequency());
		rdr.paramSet(ParamNames.Reader_Radio_ReadPower, 2500);
		assertEquals(2500, rdr.paramGet(ParamNames.Reader_Radio_ReadPower));
		rdr.paramSet(ParamNames.Reader_Radio_WritePower, 3000);
		assertEquals(3000, rdr.paramGet(ParamNames.Reader_Radio_WritePower));
		rdr.paramSet(ParamNames.Reader_Gen2_Session, Gen2.SessionE.Session2);
		assertEquals(Gen2.SessionE.Session2, rdr.paramGet(ParamNames.Reader_Gen2_Session));
		rdr.paramSet(ParamNames.Reader_Read_Plan, new SimpleReadPlan(new int[] { 2 }));
		assertArrayEquals(new int[] { 2 }, ((SimpleReadPlan) rdr.paramGet(ParamNames.Reader_Read_Plan)).Ants());
		// Reads report the plan's antenna, even 9, which the connected port list {1, 2} does not
		// contain.
		assertEquals(2, rdr.read(50)[0].Antenna());
		rdr.paramSet(ParamNames.Reader_Read_Plan, new SimpleReadPlan(new int[] { 9 }));
		assertEquals(9, rdr.read(50)[0].Antenna());
		assertArrayEquals(new int[] { 1, 2 }, (int[]) rdr.paramGet(ParamNames.Reader_Antenna_ConnectedPortList));
		rdr.paramSet(ParamNames.Reader_Radio_Power_On, false);
		assertEquals(false, rdr.paramGet(ParamNames.Reader_Radio_Power_On));
		assertEquals(0, rdr.read(50).length);
		rdr.paramSet(ParamNames.Reader_Radio_Power_On, true);
		assertEquals(1, rdr.read(50).length);
		rdr.paramSet(ParamNames.Reader_Gen2_WriteMode, Gen2.WriteModeE.BLOCK_ONLY);
		assertEquals(Gen2.WriteModeE.BLOCK_ONLY, rdr.paramGet(ParamNames.Reader_Gen2_WriteMode));
		rdr.paramSet(ParamNames.Reader_Ipinfo,
				new ReaderIpInfo("192.168.200.17", "0.17.34.51.68.250", "255.255.255.128", "192.168.200.1", 50001));
		ReaderIpInfo ip = (ReaderIpInfo) rdr.paramGet(ParamNames.Reader_Ipinfo);
		assertEquals("192.168.200.17 0.17.34.51.68.250 255.255.255.128 192.168.200.1 50001",
				ip.IP() + " " + ip.Mac() + " " + ip.Subnet() + " " + ip.GateWay() + " " + ip.Port());
	}
}
