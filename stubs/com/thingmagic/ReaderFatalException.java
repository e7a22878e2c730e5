/*
 * Device stand-in for the com.thingmagic API (the maker's altered Mercury API):
 * only the members com.norrilin.ThingMagicReader calls, playing one module in memory.
 */
package com.thingmagic;

public class ReaderFatalException extends ReaderException {
	private static final long serialVersionUID = 1L;

	public ReaderFatalException(String message) {
		super(message);
	}
}
