package com.dortaria.mobile;

import com.dortaria.mobile.internal.BaseServerDetails;
import com.dortaria.mobile.internal.Utility;

import java.util.Random;
import java.util.Vector;

/**
 * Provides the details of the servers to which a client will connect.<br>
 * ConnectionDetails provides an option of entering multiple ServerDetails objects. When the list has been
 * exhausted, the listener's onConnectionSequenceExhausted() method is called and the sequence is reset.
 */
public final class ConnectionDetails extends BaseServerDetails {
    /**
     * Order is connection order. It is shuffled when loadBalance is on.
     */
    protected Vector serverDetails = new Vector();
    protected boolean autoAck;
    protected boolean autoFailover;
    protected boolean loadBalance;
    protected boolean cascade;

    protected ServerDetails currentServerDetails;
    protected int nextServerIndex;

    /**
     * Null entries are dropped. loadBalance is still false here, so construction never shuffles.
     * An empty array makes the first getNextServerDtls return null.
     */
    public ConnectionDetails(ServerDetails[] serverDetails) {
        Vector details = new Vector();
        
        for (int i = 0; i < serverDetails.length; i++) {
            if (serverDetails[i] != null)
                details.addElement(serverDetails[i]);
        }
        
        setServerDetails(details);
    }

    public ConnectionDetails(ServerDetails serverDetail) {
        this(new ServerDetails[]{serverDetail});
    }

    /**
     * Returns the next ServerDetail to be used in a connection sequence, from serverDetails Vector.
     *
     * @param connectionListener DiffusionConnectionListener to notify onConnectionSequenceExhausted() and
     * onConnectionDetailsAcquired() 
     */
    public ServerDetails getNextServerDtls(DiffusionConnectionListener connectionListener) {
        // Exhausting the list notifies the listener and resets the index, so the next call starts
        // again at the first server.
        if (nextServerIndex >= serverDetails.size()) {
            connectionListener.onConnectionSequenceExhausted();
            reset();
            return null;
        }

        // The index advances on every call, so repeated calls walk the list once before reporting
        // exhaustion.
        currentServerDetails = (ServerDetails)serverDetails.elementAt(nextServerIndex++);
        connectionListener.onConnectionDetailsAcquired(currentServerDetails);
        return currentServerDetails;
    }

    public void reset() {
        nextServerIndex = 0;
        currentServerDetails = null;
    }

    public String toString() {
        return Utility.toHashtable(new Object[] {
            "serverDetails", toString(serverDetails),
            "defaults", super.toString(),
        }).toString();
    }

    private static String toString(Vector serverDetails) {
        StringBuffer result = new StringBuffer();
        for (int i=0; i < serverDetails.size(); i++) {
            if (i > 0)
                result.append(", ");
            result.append(serverDetails.elementAt(i));
        }

        // Brackets are added at the end, giving "[a, b]", or "[]" for an empty list.
        result.insert(0, '[').append(']');

        return result.toString();
    }


    /**
     * Two or more ServerDetails can be entered as a failover sequence. When a connection attempt to a server in this
     * list fails, an attempt will be made to the subsequent server details in this list.
     */
    public Vector getServerDetails() {
        return serverDetails;
    }

    /**
     * @param serverDetails The ServerDetails in the order that they are to be used to create a connection
     */
    public void setServerDetails(Vector serverDetails) {
        // The vector is adopted, not copied. With loadBalance on, shuffle drains it, leaving the
        // caller's vector empty.
        this.serverDetails = serverDetails;

        for (int i = 0; i < this.serverDetails.size(); i++) {
            if (serverDetails.elementAt(i) != null) {
                ServerDetails dtls = (ServerDetails)this.serverDetails.elementAt(i);
                // Each non-null entry receives this object as its defaults.
                dtls.setDefaults(this);
            }
        }

        // If loadBalance is enabled, shuffle serverDetails Vector
        if (loadBalance){
        	this.serverDetails = shuffle(this.serverDetails);
        }
    }

    /**
     * Indicates whether acknowledgement messages are sent back to server or not.
     *
     * @return Returns the autoAck.
     */
    public boolean isAutoAck() {
        return autoAck;
    }

    /**
     * Set the autoAck value
     */
    public void setAutoAck(boolean autoAck) {
        this.autoAck = autoAck;
    }

    /**
     * Indicates whether a client should try another connection with one of the ServerDetails after
     * the connection is lost.
     *
     * @return Returns the autoFailover.
     */
    public boolean isAutoFailover() {
        return autoFailover;
    }

    /**
     * Set the autoFailover value
     */
    public void setAutoFailover(boolean autoFailover) {
        this.autoFailover = autoFailover;
    }

    /**
     * Indicates whether the server list is shuffled to balance the load.
     */
    public boolean isLoadBalance() {
        return loadBalance;
    }

    /**
     * Set the loadBalance value
     */
    public void setLoadBalance(boolean loadBalance) {
        // Shuffles immediately when enabled; turning it off keeps the current order.
        if (loadBalance) 
            this.serverDetails = shuffle(this.serverDetails);
        this.loadBalance = loadBalance;
    }

    /**
     * Indicates whether client should step up the server list starting with the last failed connection
     */
    public boolean isCascade() {
        return cascade;
    }

    /**
     * Set the cascade value
     */
    public void setCascade(boolean cascade) {
        this.cascade = cascade;
    }

    /**
     * Returns the ServerDetails to which the client is currently connected to or trying to connect. 
     */
    public ServerDetails getCurrentServerDetails() {
        return currentServerDetails;
    }

    int getNextServerIndex () {
        return nextServerIndex;
    }

    /**
     * Picks a random remaining element each round, so every ordering is equally likely. The input
     * vector ends up empty.
     */
    private static Vector shuffle (Vector vec) {
        Vector result = new Vector(vec.size());
        Random rand = new Random();
        
        while (vec.size() > 0) {
            int nextPos = rand.nextInt(vec.size());
            result.addElement(vec.elementAt(nextPos));
            vec.removeElementAt(nextPos);
        }
        
        return result;
    }

}
