/*
 * ReaderException kind built from a text, or from a module code that also becomes the text.
 */
package com.norrilin;

public class HardwareAlertException extends ReaderException {

	private static final long serialVersionUID = 1L;

	public HardwareAlertException(ERROR err, String pinfo) {
		super(err, pinfo);
	}

	public HardwareAlertException(ERROR err, int pcode) {
		super(err, pcode);
	}
}
