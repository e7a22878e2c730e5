/*
 * Device stand-in for the com.thingmagic API (the maker's altered Mercury API):
 * only the members com.norrilin.ThingMagicReader calls, playing one module in memory.
 */
package com.thingmagic;

public class SimpleReadPlan extends ReadPlan {
	final int[] antennas;
	final TagProtocol protocol;
	final TagFilter filter;
	final TagOp op;

	public SimpleReadPlan(int[] pantennas, TagProtocol pprotocol) {
		this(pantennas, pprotocol, null, null, 1000);
	}

	public SimpleReadPlan(int[] pantennas, TagProtocol pprotocol, TagFilter pfilter, int pweight) {
		this(pantennas, pprotocol, pfilter, null, pweight);
	}

	public SimpleReadPlan(int[] pantennas, TagProtocol pprotocol, TagFilter pfilter, TagOp pop, int pweight) {
		antennas = pantennas;
		protocol = pprotocol;
		filter = pfilter;
		op = pop;
		weight = pweight;
	}
}
