/*
 * Module types; Reader.Create picks a driver by the chosen constant.
 */
package com.norrilin;

public class ReaderType {
	public enum ReaderTypeE {
		MT100_ONEANTS,
		MT200_TWOANTS,
		M5E_A7_FOURANTS,
		M5E_NA7_FOURANTS,
		M5E_NA7_THREEANTS,
		M45_FOURANTS
	}
}
