/*
 * Device stand-in for the com.thingmagic API (the maker's altered Mercury API):
 * only the members com.norrilin.ThingMagicReader calls, playing one module in memory.
 */
package com.thingmagic;

public class MultiReadPlan extends ReadPlan {
	final SimpleReadPlan[] plans;

	public MultiReadPlan(SimpleReadPlan[] pplans) {
		plans = pplans;
	}
}
