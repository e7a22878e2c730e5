package com.norrilin;

/**
 * @brief  Error of a reader call: the kind of error, the module's own code and a text.
 * */
public class ReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum ERROR {
		UNDEFINE_EORROR,
		PARAMS_EORROR,
		PORT_OP_EORROR,
		COMMUNICATION_DATA_EORROR,
		OPFAILED_EORROR,
		TAG_EORROR,
		HARDWAREALERT_EORROR,
		SERIOUS_EORROR
	}

	ERROR error;
	int code;
	String info;

	public ReaderException(ERROR err, String pinfo) {
		this(err, 0, pinfo);
	}

	public ReaderException(ERROR err, int pcode) {
		this(err, pcode, err + " " + pcode);
	}

	public ReaderException(ERROR err, int pcode, String pinfo) {
		super(pinfo);
		error = err;
		code = pcode;
		info = pinfo;
	}

	public ERROR GetError() {
		return error;
	}

	/**
	 * @brief  the very text given to the constructor.
	 * */
	public String GetInfo() {
		return info;
	}

	public int GetInternalErrorCode() {
		return code;
	}
}
