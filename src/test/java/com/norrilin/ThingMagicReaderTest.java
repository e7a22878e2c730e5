/*
 * Exercises Reader.Create for ThingMagic module types, given a serial name such as "COM3" or a
 * host name such as "reader.local", against the com.thingmagic classes, with the tags listed in
 * the system property stub.tags that Open sets first. Each test checks through the Reader API that
 * reads, read plans with filters and tag operations, memory access, locks, kills, GPIO, network
 * calls and parameters give the expected results. Failures are matched on their exact exception
 * class and error kind. The @After method disconnects whichever reader the last Open created.
 */
package com.norrilin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HexFormat;

import org.junit.After;
import org.junit.Test;

import com.norrilin.R902ReaderTest.ThrowingRunnable;
import com.norrilin.Reader.ParamNames;

/** ThingMagicReader through Reader.Create on the com.thingmagic stand-in (stubs/com/thingmagic). */
public class ThingMagicReaderTest {

	static final String A = R902ReaderTest.A, B = R902ReaderTest.B, C = R902ReaderTest.C;

	Reader rdr;

	Reader Open(ReaderType.ReaderTypeE type, String path, String... epcs) throws Exception {
		// The property is JVM-wide and outlives the test, so it is set on every Open, before
		// Reader.Create connects.
		System.setProperty("stub.tags", String.join(",", epcs));
		rdr = Reader.Create(path, type);
		return rdr;
	}

	@After
	public void Close() {
		if (rdr != null)
			rdr.DisConnect();
	}

	static Gen2.Gen2TagFilter Filter(String hex, boolean invert) {
		// Inverting selects the tags that do not match: "E2" inverted gives only B, as
		// readPlansSelectTags checks.
		Gen2.Gen2TagFilter f = R902ReaderTest.EpcFilter(hex);
		f.invert = invert;
		return f;
	}

	static void assertFails(Class<?> kind, ReaderException.ERROR error, ThrowingRunnable call) {
		try {
			call.run();
			fail("no exception");
		} catch (ReaderException ex) {
			// getClass is compared for equality, so a subclass does not pass: where
			// ReaderException.class is asked for, an OpFailedException fails the check.
			assertEquals(kind, ex.getClass());
			assertEquals(error, ex.GetError());
		}
	}

	@Test
	public void connectsWithTheAntennaPortsOfTheType() throws Exception {
		// M5E_NA7_THREEANTS is expected to give ports 1 to 3, region China and port checking on;
		// M45_FOURANTS, opened by host name, gives ports 1 to 4.
		Open(ReaderType.ReaderTypeE.M5E_NA7_THREEANTS, "COM3");
		assertArrayEquals(new int[] { 1, 2, 3 }, (int[]) rdr.paramGet(ParamNames.Reader_Antenna_PortList));
		assertEquals(Region.RegionE.China, rdr.paramGet(ParamNames.Reader_Region_Id));
		assertEquals(true, rdr.paramGet(ParamNames.Reader_Antenna_CheckPort));
		Close();
		Open(ReaderType.ReaderTypeE.M45_FOURANTS, "reader.local");
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, (int[]) rdr.paramGet(ParamNames.Reader_Antenna_PortList));
	}

	@Test
	public void readsTagsWithMetadata() throws Exception {
		TagReadData[] trds = Open(ReaderType.ReaderTypeE.M5E_A7_FOURANTS, "COM3", A, B, C).read(100);
		assertEquals(R902ReaderTest.Set(A, B, C), R902ReaderTest.Epcs(trds));
		for (TagReadData t : trds) {
			assertEquals(1, t.Antenna());
			assertEquals(2, t.ReadCount());
			assertEquals(-60, t.Rssi());
			assertEquals(920625, t.Frequency());
		}
		Close();
		// Reopening with no tags must give an empty array, since length is taken directly.
		assertEquals(0, Open(ReaderType.ReaderTypeE.M5E_A7_FOURANTS, "COM3").read(50).length);
	}

	@Test
	public void readPlansSelectTags() throws Exception {
		Open(ReaderType.ReaderTypeE.M5E_NA7_FOURANTS, "COM3", A, B, C);
		TagProtocol.TagProtocolE gen2 = TagProtocol.TagProtocolE.Gen2;
		// Antenna list {2} with the "E2" filter yields A and C, reported on antenna 2; the empty
		// list with the inverted filter then yields only B.
		rdr.paramSet(ParamNames.Reader_Read_Plan, new SimpleReadPlan(new int[] { 2 }, gen2, Filter("E2", false), null, 100));
		TagReadData[] trds = rdr.read(50);
		assertEquals(R902ReaderTest.Set(A, C), R902ReaderTest.Epcs(trds));
		assertEquals(2, trds[0].Antenna());
		rdr.paramSet(ParamNames.Reader_Read_Plan, new SimpleReadPlan(new int[] {}, gen2, Filter("E2", true), null, 100));
		assertEquals(R902ReaderTest.Set(B), R902ReaderTest.Epcs(rdr.read(50)));
		// Results follow the order of the sub-plans: A from the Gen2 plan on antenna 3 first, then
		// B from the ISO 18000-6B plan on antenna 4.
		rdr.paramSet(ParamNames.Reader_Read_Plan, new MultiReadPlan(new SimpleReadPlan[] {
				new SimpleReadPlan(new int[] { 3 }, gen2, Filter(A, false), null, 100),
				new SimpleReadPlan(new int[] { 4 }, TagProtocol.TagProtocolE.ISO18000_6B,
						new ISO180006B.ISO6BTagFilter(HexFormat.of().parseHex(B)), null, 100) }));
		trds = rdr.read(50);
		assertEquals(A + " 3 " + B + " 4", trds[0].EPCHexstr() + " " + trds[0].Antenna() + " "
				+ trds[1].EPCHexstr() + " " + trds[1].Antenna());
		short[] words = { (short) 0xBEEF, 0x0102 };
		// A WriteData op in the plan writes the words into each tag the read selects: the "E2"
		// filter reaches A and C, so C holds the words while B's USER words stay zero.
		rdr.paramSet(ParamNames.Reader_Read_Plan, new SimpleReadPlan(new int[] {}, gen2, Filter("E2", false),
				new Gen2.WriteData(Gen2.MemBankE.USER, 0, words), 100));
		assertEquals(2, rdr.read(50).length);
		assertArrayEquals(words, rdr.ReadTagMemWords(Filter(C, false), Gen2.MemBankE.USER, 0, 2));
		assertArrayEquals(new short[2], rdr.ReadTagMemWords(Filter(B, false), Gen2.MemBankE.USER, 0, 2));
		// With no filter the same op reaches all three tags, so B now holds the words too.
		rdr.paramSet(ParamNames.Reader_Read_Plan, new MultiReadPlan(new SimpleReadPlan[] {
				new SimpleReadPlan(new int[] {}, gen2, null, new Gen2.WriteData(Gen2.MemBankE.USER, 0, words), 100) }));
		assertEquals(3, rdr.read(50).length);
		assertArrayEquals(words, rdr.ReadTagMemWords(Filter(B, false), Gen2.MemBankE.USER, 0, 2));
	}

	@Test
	public void writesEpcAndTagMemory() throws Exception {
		Open(ReaderType.ReaderTypeE.M5E_A7_FOURANTS, "COM3", A, B);
		String epc = "E280112233445566778899AA";
		rdr.InitTag(Filter(B, false), new TagData(HexFormat.of().parseHex(epc)));
		assertEquals(R902ReaderTest.Set(A, epc), R902ReaderTest.Epcs(rdr.read(50)));
		short[] words = { (short) 0xE280, (short) 0x80FF };
		rdr.WriteTagMemWords(Filter(A, false), Gen2.MemBankE.USER, 3, words);
		assertArrayEquals(words, rdr.ReadTagMemWords(Filter(A, false), Gen2.MemBankE.USER, 3, 2));
		byte[] bytes = { (byte) 0x99, 0x11, (byte) 0xAB };
		// Byte address 9 is the low byte of word 4, so bytes 99, 11, AB land in words 4 and 5:
		// word 3 stays E280, word 4 goes from 80FF to 8099, and word 5 becomes 11AB.
		rdr.WriteTagMemBytes(Filter(A, false), Gen2.MemBankE.USER, 9, bytes);
		assertArrayEquals(bytes, rdr.ReadTagMemBytes(Filter(A, false), Gen2.MemBankE.USER, 9, 3));
		assertArrayEquals(new short[] { (short) 0xE280, (short) 0x8099, 0x11AB },
				rdr.ReadTagMemWords(Filter(A, false), Gen2.MemBankE.USER, 3, 3));
	}

	@Test
	public void lockedMemoryNeedsTheAccessPassword() throws Exception {
		Open(ReaderType.ReaderTypeE.M5E_A7_FOURANTS, "COM3", A);
		// RESERVED words 2 and 3 hold the Gen2 access password, here 0x00000077; with that
		// password as the parameter, the lock succeeds and the locked USER bank still accepts a
		// write.
		rdr.WriteTagMemWords(null, Gen2.MemBankE.RESERVED, 2, new short[] { 0, 0x77 });
		rdr.paramSet(ParamNames.Reader_Gen2_AccessPassword, new Gen2.Gen2Password(0x77));
		rdr.LockTag(null, new Gen2.Gen2LockAction(0x002, 0x002));
		rdr.WriteTagMemWords(null, Gen2.MemBankE.USER, 0, new short[] { 5 });
		// Resetting the parameter to 0 makes the next write fail with code 0x424 and leaves the
		// value 5 in place.
		rdr.paramSet(ParamNames.Reader_Gen2_AccessPassword, new Gen2.Gen2Password(0));
		try {
			rdr.WriteTagMemWords(null, Gen2.MemBankE.USER, 0, new short[] { 6 });
			fail("locked bank written");
		} catch (OpFailedException ex) {
			assertEquals(ReaderException.ERROR.OPFAILED_EORROR, ex.GetError());
			assertEquals(0x424, ex.GetInternalErrorCode());
		}
		assertArrayEquals(new short[] { 5 }, rdr.ReadTagMemWords(null, Gen2.MemBankE.USER, 0, 1));
		// An ISO 18000-6B lock at address 5 is then expected to refuse a byte write at EPC byte 5.
		rdr.LockTag(new ISO180006B.ISO6BTagFilter(HexFormat.of().parseHex(A)), new ISO180006B.LockAction(5));
		assertFails(OpFailedException.class, ReaderException.ERROR.OPFAILED_EORROR,
				() -> rdr.WriteTagMemBytes(null, Gen2.MemBankE.EPC, 5, new byte[] { 1 }));
		// A Lock op in the read plan carries its own access password 0x77 and is applied to A
		// during the read; afterwards a TID write is expected to fail.
		rdr.paramSet(ParamNames.Reader_Read_Plan, new SimpleReadPlan(new int[] {}, TagProtocol.TagProtocolE.Gen2,
				Filter(A, false), new Gen2.Lock(0x77, new Gen2.Gen2LockAction(0x008, 0x008)), 100));
		rdr.read(50);
		assertFails(OpFailedException.class, ReaderException.ERROR.OPFAILED_EORROR,
				() -> rdr.WriteTagMemWords(null, Gen2.MemBankE.TID, 0, new short[] { 1 }));
	}

	@Test
	public void killTagRemovesTheTag() throws Exception {
		Open(ReaderType.ReaderTypeE.M5E_A7_FOURANTS, "COM3", A, B, C);
		// RESERVED words 0 and 1 hold the kill password 0x1234ABCD, so 0x1234 is refused.
		rdr.WriteTagMemWords(Filter(A, false), Gen2.MemBankE.RESERVED, 0, new short[] { 0x1234, (short) 0xABCD });
		assertFails(OpFailedException.class, ReaderException.ERROR.OPFAILED_EORROR,
				() -> rdr.KillTag(Filter(A, false), 0x1234));
		rdr.KillTag(Filter(A, false), 0x1234ABCD);
		rdr.WriteTagMemWords(Filter(B, false), Gen2.MemBankE.RESERVED, 0, new short[] { 0, 0x44 });
		// With A already killed, kill with a null filter and 0x44 is expected to remove B, whose
		// kill password was just set to 0x44.
		rdr.KillTag(null, 0x44);
		rdr.WriteTagMemWords(Filter(C, false), Gen2.MemBankE.RESERVED, 0, new short[] { 0, 0x55 });
		// C is still reported by the read that runs the Kill op, and only the next read finds
		// nothing.
		rdr.paramSet(ParamNames.Reader_Read_Plan, new SimpleReadPlan(new int[] {}, TagProtocol.TagProtocolE.Gen2,
				null, new Gen2.Kill(0x55), 100));
		assertEquals(R902ReaderTest.Set(C), R902ReaderTest.Epcs(rdr.read(50)));
		assertEquals(0, rdr.read(50).length);
	}

	@Test
	public void gpioAndNetworkBoardCalls() throws Exception {
		Open(ReaderType.ReaderTypeE.M45_FOURANTS, "reader.local", A);
		rdr.GPOSet(new GPioPin[] { new GPioPin(1, true), new GPioPin(2, false) });
		GPioPin[] in = rdr.GPIGet();
		assertTrue(in[0].High() && !in[1].High());
		rdr.SetIP_arm7b("192.168.7.9", "255.255.0.0", "192.168.7.1");
		assertArrayEquals(new String[] { "192.168.7.9", "255.255.0.0", "192.168.7.1" }, rdr.GetIP_arm7b());
		assertTrue(rdr.GpioSet_arm7b(new GPioPin[] { new GPioPin(3, true) }));
		assertTrue(rdr.GpioGet_arm7b()[2].High());
		// ResetModule_arm7b is expected to bring read power back from 1500 to 3000.
		rdr.paramSet(ParamNames.Reader_Radio_ReadPower, 1500);
		rdr.ResetModule_arm7b();
		assertEquals(3000, rdr.paramGet(ParamNames.Reader_Radio_ReadPower));
	}

	@Test
	public void everyParameterReachesTheModule() throws Exception {
		Open(ReaderType.ReaderTypeE.M5E_A7_FOURANTS, "COM3", A);
		Object[][] settable = {
				{ ParamNames.Reader_Region_Id, Region.RegionE.Korea },
				{ ParamNames.Reader_Region_HopTable, new int[] { 915250, 915750 } },
				{ ParamNames.Reader_Radio_ReadPower, 2200 },
				{ ParamNames.Reader_Radio_WritePower, 2600 },
				{ ParamNames.Reader_Radio_PortReadPowerList, new int[][] { { 1, 2000 } } },
				{ ParamNames.Reader_Radio_PortWritePowerList, new int[][] { { 2, 2100 } } },
				{ ParamNames.Reader_Gen2_Session, Gen2.SessionE.Session3 },
				{ ParamNames.Reader_Gen2_Target, Gen2.TargetE.BA },
				{ ParamNames.Reader_Gen2_TagEncoding, Gen2.TagEncodingE.M8 },
				{ ParamNames.Reader_Gen2_Tari, Gen2.TariE.TARI_6_25US },
				{ ParamNames.Reader_Gen2_BLF, 640 },
				{ ParamNames.Reader_Tagop_Antenna, 3 },
				{ ParamNames.Reader_Tagop_Protocol, TagProtocol.TagProtocolE.ISO18000_6B },
				{ ParamNames.Reader_CommandTimeout, 700 },
				{ ParamNames.Reader_TransportTimeout, 900 },
				{ ParamNames.Reader_Radio_EnablePowerSave, true },
				{ ParamNames.Reader_Antenna_CheckPort, false } };
		for (Object[] p : settable) {
			rdr.paramSet((String) p[0], p[1]);
			// Objects.deepEquals compares arrays by content, nested int[][] included, so the value
			// read back need not be the same object.
			assertTrue((String) p[0], java.util.Objects.deepEquals(p[1], rdr.paramGet((String) p[0])));
		}
		// The hop table set above, 915250 then 915750, makes the first read report 915250;
		// changing the region afterwards replaces the table, which then starts at 865700.
		assertEquals(915250, rdr.read(50)[0].Frequency());
		rdr.paramSet(ParamNames.Reader_Region_Id, Region.RegionE.Europe);
		assertEquals(865700, ((int[]) rdr.paramGet(ParamNames.Reader_Region_HopTable))[0]);
		rdr.paramSet(ParamNames.Reader_Gen2_Q, new Gen2.StaticQ(4));
		assertEquals(4, ((Gen2.StaticQ) rdr.paramGet(ParamNames.Reader_Gen2_Q)).initialQ);
		rdr.paramSet(ParamNames.Reader_Gen2_AccessPassword, new Gen2.Gen2Password(0x11223344));
		assertEquals(0x11223344, ((Gen2.Gen2Password) rdr.paramGet(ParamNames.Reader_Gen2_AccessPassword)).password);
		SimpleReadPlan plan = new SimpleReadPlan(new int[] { 4 });
		rdr.paramSet(ParamNames.Reader_Read_Plan, plan);
		assertEquals(plan, rdr.paramGet(ParamNames.Reader_Read_Plan));
		String[] readOnly = { ParamNames.Reader_Version_Software, ParamNames.Reader_Version_Hardware,
				ParamNames.Reader_Version_SupportedProtocols, ParamNames.Reader_Radio_Temperature,
				ParamNames.Reader_Radio_PowerMax, ParamNames.Reader_Radio_PowerMin,
				ParamNames.Reader_Antenna_ConnectedPortList };
		for (String name : readOnly)
			assertNotNull(name, rdr.paramGet(name));
		// Read-only values need only be present, and the temperature must also be positive.
		assertTrue((Integer) rdr.paramGet(ParamNames.Reader_Radio_Temperature) > 0);
	}

	@Test
	public void moduleFailuresMapToReaderExceptions() throws Exception {
		Open(ReaderType.ReaderTypeE.M5E_A7_FOURANTS, "COM3", A);
		try {
			// No tag matches B, so reading its USER memory is expected to fail with code 0x400.
			rdr.ReadTagMemWords(Filter(B, false), Gen2.MemBankE.USER, 0, 1);
			fail("no tag read");
		} catch (OpFailedException ex) {
			assertEquals(ReaderException.ERROR.OPFAILED_EORROR, ex.GetError());
			assertEquals(0x400, ex.GetInternalErrorCode());
		}
		assertFails(OpFailedException.class, ReaderException.ERROR.OPFAILED_EORROR,
				() -> rdr.ReadTagMemWords(null, Gen2.MemBankE.TID, 4, 8));
		// BlockPermaLock in a read plan is expected to surface as a plain ReaderException of kind
		// UNDEFINE_EORROR, not as an OpFailedException.
		rdr.paramSet(ParamNames.Reader_Read_Plan, new SimpleReadPlan(new int[] {}, TagProtocol.TagProtocolE.Gen2,
				Filter(A, false), new Gen2.BlockPermaLock(Gen2.MemBankE.USER, (byte) 0, 0, (byte) 1, new short[1]), 100));
		assertFails(ReaderException.class, ReaderException.ERROR.UNDEFINE_EORROR, () -> rdr.read(50));
		// After DisConnect a read fails with CommunicationException and PORT_OP_EORROR instead of
		// returning an empty array.
		rdr.DisConnect();
		assertFails(CommunicationException.class, ReaderException.ERROR.PORT_OP_EORROR, () -> rdr.read(50));
	}
}
