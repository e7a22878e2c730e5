/*
 * Builds a ThingMagicReader with its own constructor rather than through Reader.Create. It checks
 * that paramSet refuses a read-only name, an unknown name and a value of the wrong type with
 * PARAMS_EORROR, and that paramGet refuses an unknown name. It also checks that the refused string
 * leaves WORD_ONLY in place until an enum value replaces it.
 */
package com.norrilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The parameter registry's rules, through ThingMagicReader's own registrations. */
public class ReaderParamsTest {

	/**
	 * fail's AssertionError escapes the catch, so an accepted set fails the test.
	 */
	static void assertRefused(Reader rdr, String name, Object val) {
		try {
			rdr.paramSet(name, val);
			fail("set " + name + " accepted");
		} catch (ReaderException ex) {
			assertEquals(ReaderException.ERROR.PARAMS_EORROR, ex.GetError());
		}
	}

	@Test
	public void registryRefusesReadOnlyUnknownAndWrongTypeAndKeepsWhatWasSet() throws Exception {
		Reader rdr = new ThingMagicReader();
		assertRefused(rdr, Reader.ParamNames.Reader_Radio_PowerMax, 3000);
		assertRefused(rdr, "/reader/no/such", 1);
		assertRefused(rdr, Reader.ParamNames.Reader_Gen2_WriteMode, "BLOCK_ONLY");
		try {
			rdr.paramGet("/reader/no/such");
			fail("unknown name read");
		} catch (ReaderException ex) {
			assertEquals(ReaderException.ERROR.PARAMS_EORROR, ex.GetError());
		}
		assertEquals(Gen2.WriteModeE.WORD_ONLY, rdr.paramGet(Reader.ParamNames.Reader_Gen2_WriteMode));
		rdr.paramSet(Reader.ParamNames.Reader_Gen2_WriteMode, Gen2.WriteModeE.BLOCK_ONLY);
		assertEquals(Gen2.WriteModeE.BLOCK_ONLY, rdr.paramGet(Reader.ParamNames.Reader_Gen2_WriteMode));
	}
}
