/*
 * Several SimpleReadPlans read as one; the given array is kept, not copied.
 */
package com.norrilin;

public class MultiReadPlan extends ReadPlan {
	SimpleReadPlan[] plans;

	public MultiReadPlan(SimpleReadPlan[] pplans) {
		plans = pplans;
	}

	public int Length() {
		return plans.length;
	}

	public SimpleReadPlan getSRPlan(int i) {
		return plans[i];
	}
}
