/*
 * Plain HTTP socket factory for Apache HttpClient that connects with a fixed 5000 ms timeout
 * instead of the one in HttpParams, while the read timeout still comes from params.
 * getSocketFactory shares one stateless instance.
 */
package com.torvivex.client.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 普通socket工厂, 连接超时比请求参数里的更短, 连不上时尽快失败
 */
public class ShortPlainSocketFactory implements SocketFactory {

	private static final int SHORT_CONN_TIME_OUT = 5000;

	private static final ShortPlainSocketFactory DEFAULT_FACTORY = new ShortPlainSocketFactory();

	public static ShortPlainSocketFactory getSocketFactory() {
		return DEFAULT_FACTORY;
	}

	@Override
	public Socket createSocket() {
		return new Socket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		if (sock == null) {
			sock = createSocket();
		}
		// Binds only when a local address or a positive port is requested; a negative port is
		// bound as 0, meaning any port.
		if (localAddress != null || localPort > 0) {
			sock.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		}
		sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		try {
			sock.connect(new InetSocketAddress(host, port), SHORT_CONN_TIME_OUT);
		} catch (SocketTimeoutException e) {
			// Rethrown as ConnectTimeoutException so HttpClient reports a connect timeout rather
			// than a plain socket timeout.
			throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
		}
		return sock;
	}

	@Override
	public boolean isSecure(Socket sock) {
		// Never secure, so this factory fits only a plain http scheme.
		return false;
	}
}
