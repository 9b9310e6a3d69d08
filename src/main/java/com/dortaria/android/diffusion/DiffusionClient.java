/*
 * Android client that supplies a socket transport and a zlib codec to the shared client logic.
 * Connecting walks the server list in ConnectionDetails and builds a fresh DiffusionSocket for
 * each candidate. Each socket gets this object as its listener, the auto-ack flag and any client
 * credentials before it connects. A failed attempt moves on to the next server only when cascade
 * is on.
 */
package com.dortaria.android.diffusion;

import android.util.Log;

import com.dortaria.android.diffusion.internal.DiffusionSocket;
import com.dortaria.mobile.APIException;
import com.dortaria.mobile.AbstractDiffusionClient;
import com.dortaria.mobile.ServerDetails;
import com.dortaria.mobile.internal.Codec;
import com.dortaria.mobile.internal.Codecs;
import com.dortaria.mobile.internal.DiffusionTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class DiffusionClient extends AbstractDiffusionClient {

	/**
	 * Zlib codec over byte arrays; both methods work on the bytes from startPos to the end, so
	 * with startPos 5 a 5-byte header is skipped.
	 */
	private static Codec deflater = new Codec() {

		private void spool(InputStream is, OutputStream os) throws IOException {
			byte[] buffer = new byte[10240];
			int n;
			while ( (n = is.read(buffer)) > 0 )
				os.write(buffer, 0, n);
		}
		
		public byte[] decode(byte[] bytes, int startPos) {
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			InflaterInputStream ios = new InflaterInputStream(new ByteArrayInputStream(bytes, startPos, bytes.length-startPos));
			try {
				spool(ios, result);
				ios.close();
			}
			catch ( IOException ex ) {
				// The IOException is rethrown unchecked because these methods declare no checked
				// exceptions.
				throw new RuntimeException("Cannot inflate " + bytes.length + " bytes of data", ex);
			}
			
			return result.toByteArray();		
		}

		public byte[] encode(byte[] bytes, int startPos) {
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			DeflaterOutputStream dos = new DeflaterOutputStream(result);
			try {
				dos.write(bytes, startPos, bytes.length-startPos);
				// Closing finishes the deflate stream; without it the trailing compressed bytes
				// would not reach result.
				dos.close();
			}
			catch ( IOException ex ) {
				throw new RuntimeException("Cannot inflate " + bytes.length + " bytes of data", ex);
			}
			
			return result.toByteArray();		
		}
	};

	static {
		// Runs once, when the class is initialised.
		Codecs.setDeflater(deflater);
	}

	private String theDebugTag = DiffusionClient.class.getName();

	private DiffusionSocket theTransport;

	/**
	 * Reconnects to a server from the start of the connection sequence, using the current client ID.
	 * 
	 * @exception APIException If this object was not connected when entering the reconnect() method.
	 */
	public void reconnect() throws APIException {
		// The server list is rewound first; getClientID reads the current transport before
		// doConnect replaces it, and throws APIException if there is none.
		theConnectionDetails.reset();
		doConnect(getClientID());
	}

	/**
	 * Opens a new connection to a Diffusion server.<br>
	 * A failure to connect is reported through the DiffusionConnectionListener errorConnecting() callback.
	 */
	public void connect() {
		doConnect(null);
	}

	/**
	 * Returns the transport responsible for communicating with the server.
	 * 
	 * @return the transport responsible for communicating with the server.
	 */
	public DiffusionTransport getTransport() {
		return theTransport;
	}

	private void doConnect(String clientID) {
		Exception lastEx = null;

		// Cleared first so that a failed sequence leaves the client marked disconnected.
		setIsConnectedToDiffusion(false);
		ServerDetails serverDlts = theConnectionDetails.getNextServerDtls(this);
		// getNextServerDtls returns null once the list runs out, after notifying this object and
		// rewinding the list, which ends the loop.
		while (serverDlts != null) {
			theTransport = new DiffusionSocket(this, serverDlts);
			theTransport.setConnectionListener(this);
			theTransport.setTopicStatusListener(this);
			theTransport.setAutoAck(isAutoAck());
			if (getCredentials() != null) {
				theTransport.setCredentials(getCredentials());
			}
			
			try {
				theTransport.connect(clientID);
				setIsConnectedToDiffusion(true);
				return;
			} 
			catch (Exception ex) {
				lastEx = ex;
				// Without cascade only the first server is tried.
				if (theConnectionDetails.isCascade())
					serverDlts = theConnectionDetails.getNextServerDtls(this);
				else
					break;
			}
		}

		// lastEx stays null if the list was empty from the start.
		if (getConnectionListener() != null)
			getConnectionListener().errorConnecting(lastEx);
	}

	public void logException(Throwable thr) {
		if (isDebug()) {
			Log.e(theDebugTag, thr.toString(), thr);
		}
	}

	public String getDebugTag() {
		return theDebugTag;
	}
	
	public void setDebugTag(String debugTag) {
		theDebugTag = debugTag;
	}

}
