/*
 * TCP implementation of Communication for modules reached as "host:port". ReadSome turns a socket
 * timeout into 0 bytes, so Communication.Read keeps looping until its own deadline. Open must run
 * first, because Clear, ReadSome and Write use the socket that it creates.
 */
package com.norrilin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * @brief  TCP link to a network module, path "host:port".
 * */
public class NetPort extends Communication {

	String host;
	int port;
	Socket socket;

	public NetPort(String hostAndPort) {
		// The split is at the last colon, so "h:4001" gives host "h" and port 4001. A path with no
		// colon makes substring(0, -1) throw.
		int colon = hostAndPort.lastIndexOf(':');
		host = hostAndPort.substring(0, colon);
		port = Integer.parseInt(hostAndPort.substring(colon + 1));
	}

	@Override
	public void Open() throws ReaderException {
		try {
			socket = new Socket();
			// The connect timeout reuses writeTimeout, which is 4000 ms unless it has been
			// changed.
			socket.connect(new InetSocketAddress(host, port), writeTimeout);
			socket.setTcpNoDelay(true);
		} catch (IOException e) {
			throw Failed(e.getMessage());
		}
	}

	@Override
	public void Close() throws ReaderException {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			throw Failed(e.getMessage());
		}
	}

	@Override
	public void Clear() throws ReaderException {
		try {
			socket.getInputStream().skip(socket.getInputStream().available());
		} catch (IOException e) {
			throw Failed(e.getMessage());
		}
	}

	@Override
	protected int ReadSome(byte[] buf, int off, int len, int tm) throws ReaderException {
		try {
			socket.setSoTimeout(tm);
			int n = socket.getInputStream().read(buf, off, len);
			if (n < 0)
				throw Failed("closed");
			return n;
		} catch (SocketTimeoutException e) {
			return 0;
		} catch (IOException e) {
			throw Failed(e.getMessage());
		}
	}

	@Override
	public void Write(byte[] buf, int off, int len) throws ReaderException {
		try {
			socket.getOutputStream().write(buf, off, len);
		} catch (IOException e) {
			throw Failed(e.getMessage());
		}
	}

	@Override
	public void SetBaudRate(int baud) {
	}
}
