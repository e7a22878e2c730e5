/*
 * Air protocols a SimpleReadPlan can name; Gen2 is its default.
 */
package com.norrilin;

public class TagProtocol {
	public enum TagProtocolE {
		Gen2, ISO18000_6B
	}
}
