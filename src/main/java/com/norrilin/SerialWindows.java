/*
 * Serial implementation of Communication on jSerialComm. Open applies baudRate, 8N1 and blocking
 * timeouts. Each ReadSome resets the read timeout to the time left, so Communication.Read's
 * deadline holds across partial reads.
 */
package com.norrilin;

import com.fazecast.jSerialComm.SerialPort;

/**
 * @brief  Serial link on jSerialComm: any port name it opens ("COM3", a device path).
 * */
public class SerialWindows extends Communication {

	SerialPort port;
	/**
	 * Open uses this value, and SetBaudRate updates it, so a reopened port keeps the new rate.
	 */
	int baudRate = 115200;

	public SerialWindows(String portName) {
		port = SerialPort.getCommPort(portName);
	}

	@Override
	public void Open() throws ReaderException {
		port.setComPortParameters(baudRate, 8, SerialPort.ONE_STOP_BIT,
				SerialPort.NO_PARITY);
		port.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING
				| SerialPort.TIMEOUT_WRITE_BLOCKING, readTimeout, writeTimeout);
		if (!port.openPort())
			throw Failed("can not open " + port.getSystemPortPath());
	}

	@Override
	public void Close() throws ReaderException {
		port.closePort();
	}

	@Override
	public void Clear() throws ReaderException {
		port.flushIOBuffers();
	}

	@Override
	protected int ReadSome(byte[] buf, int off, int len, int tm) throws ReaderException {
		port.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING
				| SerialPort.TIMEOUT_WRITE_BLOCKING, tm, writeTimeout);
		// jSerialComm takes buffer, length, offset in that order. A blocking read returns at len
		// bytes or after tm ms, and 0 bytes sends Communication.Read round again.
		int n = port.readBytes(buf, len, off);
		if (n < 0)
			throw Failed("read failed");
		return n;
	}

	@Override
	public void Write(byte[] buf, int off, int len) throws ReaderException {
		if (port.writeBytes(buf, len, off) != len)
			throw Failed("write failed");
	}

	@Override
	public void SetBaudRate(int baud) throws ReaderException {
		baudRate = baud;
		port.setBaudRate(baud);
	}
}
