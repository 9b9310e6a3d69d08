/*
 * Socket transport that opens a plain TCP connection for the "dpt" URL scheme or a TLS one for
 * "dpts", then wraps the socket's streams as DataInputStream and DataOutputStream. Host, port and
 * timeout come from the ServerDetails given at construction. The stream getters return null until
 * socketConnect has succeeded.
 */
package com.dortaria.android.diffusion.internal;

import com.dortaria.mobile.AbstractDiffusionClient;
import com.dortaria.mobile.ServerDetails;
import com.dortaria.mobile.URL;
import com.dortaria.mobile.internal.DiffusionConstants;
import com.dortaria.mobile.internal.DiffusionSocketImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class DiffusionSocket extends DiffusionSocketImpl {

	/**
	 * Connect timeout in milliseconds, used when the server details give none.
	 */
	public static final int CONNECT_TIMEOUT_DEFAULT = 2000;
	
	private ServerDetails theServerDetails;
	private Socket theConnection;
	private DataInputStream theInputStream;
	private DataOutputStream theOutputStream;

	public DiffusionSocket(AbstractDiffusionClient parent, ServerDetails serverDtls) {
		super(parent, serverDtls);
		theServerDetails = serverDtls;
		// Starts with the server's own credentials; DiffusionClient.doConnect replaces them with
		// the client's when those are non-null.
		setCredentials(serverDtls.getCredentials());
	}

	public byte getClientType() {
		return DiffusionConstants.ANDROID_CLIENT_TYPE;
	}

	public DataInputStream getInputStream() {
		return theInputStream;
	}

	public DataOutputStream getOutputStream() {
		return theOutputStream;
	}

	/**
	 * Errors while closing are ignored.
	 */
	public void socketClose() {
		try {
			theConnection.close();
		} catch (IOException ex) {
		}
	}

	public void socketConnect() throws IOException {
		URL url = theServerDetails.getUrl();
		

		if (url.getScheme().equals("dpt")) {
			theConnection = new Socket();
			// Disables Nagle's algorithm so small messages are sent without waiting to be batched.
			theConnection.setTcpNoDelay(true);
		} 
		else if (url.getScheme().equals("dpts")) {
			SocketFactory socketFactory;

			try {
				// Falls back to the default SSL socket factory if the default context cannot be
				// obtained.
				socketFactory = SSLContext.getDefault().getSocketFactory();
			}
			catch ( NoSuchAlgorithmException ex ) {
				socketFactory = SSLSocketFactory.getDefault();
			}

			// The socket is created unconnected so the TLS parameters can be set before the
			// handshake.
			theConnection = socketFactory.createSocket();
			// The handshake checks the certificate against the URL's host name.
			SSLParameters sslParameters = ((SSLSocket) theConnection).getSSLParameters();
			sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
			((SSLSocket) theConnection).setSSLParameters(sslParameters);
		}
		else {
			// Any other scheme fails before a socket is created.
			throw new IOException("Unsupported URL schema \"" + url.getScheme() + "\"");
		}

		InetSocketAddress socketAddress = new InetSocketAddress(url.getHost(), url.getPortNumber());
		Long timeoutMillis = theServerDetails.getTimeout();
		// A null timeout gives 2000 ms, and a timeout of 5000 gives 5000 ms.
		theConnection.connect(socketAddress, timeoutMillis == null ? CONNECT_TIMEOUT_DEFAULT : (int)timeoutMillis.longValue());

		theOutputStream = new DataOutputStream(theConnection.getOutputStream());
		theInputStream = new DataInputStream(theConnection.getInputStream());
	}

}
