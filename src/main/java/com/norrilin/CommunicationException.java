/*
 * The ReaderException that Communication.Failed builds, with PORT_OP_EORROR, on link errors.
 */
package com.norrilin;

public class CommunicationException extends ReaderException {

	private static final long serialVersionUID = 1L;

	public CommunicationException(ERROR err, String pinfo) {
		super(err, pinfo);
	}
}
