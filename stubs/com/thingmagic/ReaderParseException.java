/*
 * Device stand-in for the com.thingmagic API (the maker's altered Mercury API):
 * only the members com.norrilin.ThingMagicReader calls, playing one module in memory.
 */
package com.thingmagic;

public class ReaderParseException extends ReaderException {
	private static final long serialVersionUID = 1L;

	public ReaderParseException(String message) {
		super(message);
	}
}
