package com.norrilin;

public class Functional {

	/**
	 * @brief  the enum value at that index.
	 * */
	public static <E> E IntConvertToE(E[] values, int index) {
		return values[index];
	}

	/**
	 * @brief  two bytes, high byte first, from data[pos].
	 * */
	public static short bytes_Short16(byte[] data, int pos) {
		return (short) ((data[pos] & 0xff) << 8 | (data[pos + 1] & 0xff));
	}

	/**
	 * @brief  int to four bytes, low byte first.
	 * */
	public static byte[] Int_To_bytes(int val) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++)
			b[i] = (byte) (val >> (8 * i));
		return b;
	}
}
