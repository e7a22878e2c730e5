package com.norrilin;

public class ISO180006B {

	/**
	 * @brief  Selects the ISO 18000-6B tag whose id is data.
	 * */
	public static class ISO6BTagFilter implements TagFilter {
		public byte[] data;

		public ISO6BTagFilter(byte[] pdata) {
			data = pdata;
		}
	}

	/**
	 * @brief  Locks the byte at address.
	 * */
	public static class LockAction implements TagLockAction {
		public int address;

		public LockAction(int paddress) {
			address = paddress;
		}
	}
}
