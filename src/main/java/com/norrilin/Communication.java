package com.norrilin;

/**
 * @brief  The link to an R902 module: a serial port or a TCP socket.
 * */
public abstract class Communication {

	protected int readTimeout = 4000;
	protected int writeTimeout = 4000;

	public abstract void Open() throws ReaderException;

	public abstract void Close() throws ReaderException;

	/**
	 * @brief  discard what has arrived and not been read.
	 * */
	public abstract void Clear() throws ReaderException;

	/**
	 * @brief  read what arrives within tm ms into buf[off], at most len bytes; 0 when nothing came.
	 * */
	protected abstract int ReadSome(byte[] buf, int off, int len, int tm) throws ReaderException;

	/**
	 * @brief  read exactly len bytes into buf[off], or throw when the read timeout passes.
	 * */
	public void Read(byte[] buf, int off, int len) throws ReaderException {
		long end = System.currentTimeMillis() + readTimeout;
		while (len > 0) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				throw Failed("read timeout");
			int n = ReadSome(buf, off, len, (int) left);
			off += n;
			len -= n;
		}
	}

	public abstract void Write(byte[] buf, int off, int len) throws ReaderException;

	public abstract void SetBaudRate(int baud) throws ReaderException;

	public void SetReadTimeout(int tm) throws ReaderException {
		readTimeout = tm;
	}

	public void SetWriteTimeout(int tm) throws ReaderException {
		writeTimeout = tm;
	}

	/**
	 * @brief  read one response frame of the opcode into buf[off]:
	 *         0xAA, length, opcode, status, length data bytes, 2 CRC bytes.
	 * */
	public void Read_op(byte[] buf, int off, byte opcode) throws ReaderException {
		Read(buf, off, 4);
		if (buf[off] != (byte) 0xAA || buf[off + 2] != opcode) {
			String info = buf[off] != (byte) 0xAA ? "pos!=0xaa" : "opcode";
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Clear();
			throw new OpFailedException(
					ReaderException.ERROR.COMMUNICATION_DATA_EORROR, info);
		}
		Read(buf, off + 4, (buf[off + 1] & 0xff) + 2);
	}

	protected static CommunicationException Failed(String info) {
		return new CommunicationException(ReaderException.ERROR.PORT_OP_EORROR, info);
	}
}
