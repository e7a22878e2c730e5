/*
 * Device stand-in for the com.thingmagic API (the maker's altered Mercury API):
 * only the members com.norrilin.ThingMagicReader calls, playing one module in memory.
 */
package com.thingmagic;

import sim.SimTag;

/** An operation on one tag, carried out with the access password given. */
public interface TagOp {
	Object run(SimTag t, int accessPassword) throws SimTag.Refused, ReaderException;
}
