package com.norrilin;

import java.io.IOException;
import java.io.InputStream;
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
		int colon = hostAndPort.lastIndexOf(':');
		host = hostAndPort.substring(0, colon);
		port = Integer.parseInt(hostAndPort.substring(colon + 1));
	}

	@Override
	public void Open() throws ReaderException {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), writeTimeout);
			socket.setTcpNoDelay(true);
		} catch (IOException e) {
			throw new CommunicationException(
					ReaderException.ERROR.PORT_OP_EORROR, e.getMessage());
		}
	}

	@Override
	public void Close() throws ReaderException {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			throw new CommunicationException(
					ReaderException.ERROR.PORT_OP_EORROR, e.getMessage());
		}
	}

	@Override
	public void Clear() throws ReaderException {
		try {
			InputStream in = socket.getInputStream();
			in.skip(in.available());
		} catch (IOException e) {
			throw new CommunicationException(
					ReaderException.ERROR.PORT_OP_EORROR, e.getMessage());
		}
	}

	@Override
	public void Read(byte[] buf, int off, int len) throws ReaderException {
		long end = System.currentTimeMillis() + readTimeout;
		try {
			InputStream in = socket.getInputStream();
			while (len > 0) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					throw Timeout();
				socket.setSoTimeout((int) left);
				int n = in.read(buf, off, len);
				if (n < 0)
					throw new CommunicationException(
							ReaderException.ERROR.PORT_OP_EORROR, "closed");
				off += n;
				len -= n;
			}
		} catch (SocketTimeoutException e) {
			throw Timeout();
		} catch (IOException e) {
			throw new CommunicationException(
					ReaderException.ERROR.PORT_OP_EORROR, e.getMessage());
		}
	}

	@Override
	public void Write(byte[] buf, int off, int len) throws ReaderException {
		try {
			socket.getOutputStream().write(buf, off, len);
		} catch (IOException e) {
			throw new CommunicationException(
					ReaderException.ERROR.PORT_OP_EORROR, e.getMessage());
		}
	}

	@Override
	public void SetBaudRate(int baud) {
	}
}
