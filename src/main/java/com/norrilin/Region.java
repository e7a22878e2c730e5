/*
 * Names the region values exchanged through the Reader_Region_Id parameter.
 */
package com.norrilin;

public class Region {
	public enum RegionE {
		China, Europe, Korea, NA, Unknown
	}
}
