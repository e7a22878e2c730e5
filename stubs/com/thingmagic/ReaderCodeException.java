/*
 * Device stand-in for the com.thingmagic API (the maker's altered Mercury API):
 * only the members com.norrilin.ThingMagicReader calls, playing one module in memory.
 */
package com.thingmagic;

/** A failure the module reports with a code. */
public class ReaderCodeException extends ReaderException {
	private static final long serialVersionUID = 1L;
	final int code;

	public ReaderCodeException(int pcode, String message) {
		super(message);
		code = pcode;
	}

	public int getCode() {
		return code;
	}
}
