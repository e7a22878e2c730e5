/*
 * ReaderException kind with only a text; its code stays 0.
 */
package com.norrilin;

public class SeriousException extends ReaderException {

	private static final long serialVersionUID = 1L;

	public SeriousException(ERROR err, String pinfo) {
		super(err, pinfo);
	}
}
