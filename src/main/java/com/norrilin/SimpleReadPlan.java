/*
 * Plan for one read: antennas, protocol, an optional filter and tag operation, and the weight
 * inherited from ReadPlan.
 */
package com.norrilin;

public class SimpleReadPlan extends ReadPlan {
	int[] ants;
	TagProtocol.TagProtocolE protocol;
	TagFilter filter;
	TagOp op;

	/**
	 * The shorter constructors fill in defaults: no antennas, Gen2, no filter or op, and weight
	 * 1000.
	 */
	public SimpleReadPlan() {
		this(new int[] {});
	}

	public SimpleReadPlan(int[] pants) {
		this(pants, TagProtocol.TagProtocolE.Gen2);
	}

	public SimpleReadPlan(int[] pants, TagProtocol.TagProtocolE pprotocol) {
		this(pants, pprotocol, null, null, 1000);
	}

	public SimpleReadPlan(int[] pants, TagProtocol.TagProtocolE pprotocol,
			TagFilter pfilter, TagOp pop, int pweight) {
		ants = pants;
		protocol = pprotocol;
		filter = pfilter;
		op = pop;
		weight = pweight;
	}

	public int[] Ants() {
		return ants;
	}

	public TagProtocol.TagProtocolE TagProtocol() {
		return protocol;
	}

	public TagFilter TF() {
		return filter;
	}

	public TagOp TOP() {
		return op;
	}
}
