/*
 * ReaderException kind for failed operations; Communication.Read_op throws it with
 * COMMUNICATION_DATA_EORROR on a bad frame header or opcode.
 */
package com.norrilin;

public class OpFailedException extends ReaderException {

	private static final long serialVersionUID = 1L;

	public OpFailedException(ERROR err, String pinfo) {
		super(err, pinfo);
	}

	public OpFailedException(ERROR err, int pcode) {
		super(err, pcode);
	}

	public OpFailedException(ERROR err, int pcode, String pinfo) {
		super(err, pcode, pinfo);
	}
}
