package com.quarilix.proxy.rpc.rmi;

import com.quarilix.proxy.rpc.NdRPCMessage;
import com.quarilix.proxy.rpc.NdRemoteRPCChannel;
import com.quarilix.system.NdSelectorFlagID;

import java.rmi.RemoteException;

/**
 * This class is the RMI server implementation of the RPC channel wrapper interface.
 * All calls are delegated to the wrapped local channel.
 */

public final class NdRmiRemoteRPCChannelImpl
    extends NdRmiRemoteObjectBase
    implements NdRmiRemoteRPCChannel {
    /**
     * The cast holds because the only constructor takes an NdRemoteRPCChannel and passes it as the
     * wrapped object.
     */
    private NdRemoteRPCChannel getChannel () {
        return (NdRemoteRPCChannel) getLocalObject ();
    }


    public NdRmiRemoteRPCChannelImpl (NdRemoteRPCChannel channel)
        throws RemoteException {
        super (channel);
    }


/**
 *  Transfers a message across the RPC channel.
 *
 *@param  outboundMessage      Message to send across to server or client.
 *@exception  RemoteException  Thrown if errors are returned by native layer.
 */
    public void sendMessage (NdRPCMessage outboundMessage)
        throws RemoteException {
        // Each method forwards straight to the wrapped channel, so blocking, timeouts and errors
        // are those of the local channel.
        getChannel ().sendMessage (outboundMessage);
    }


/**
 *  Gets a message received on this RPC channel.
 *
 *@exception  RemoteException  Thrown if errors are returned by native layer.
 */
    public NdRPCMessage receiveMessage ()
        throws RemoteException {
        return getChannel ().receiveMessage ();
    }


/**
 *  Gets a message received on this RPC channel, checking the given selectors.
 *
 *@param  selectorIDs          Array of 0-n selectors to check.
 *@exception  RemoteException  Thrown if errors are returned by native layer.
 */
    public NdRPCMessage receiveMessage (NdSelectorFlagID[] selectorIDs)
        throws RemoteException {
        return getChannel ().receiveMessage (selectorIDs);
    }


/**
 *  Gets a message received on this RPC channel, waiting up to the given
 *  number of milliseconds.
 *
 *@param  timeout              Number of milliseconds to wait for message.
 *@exception  RemoteException  Thrown if errors are returned by native layer.
 */
    public NdRPCMessage receiveMessage (long timeout)
        throws RemoteException {
        // The timeout is passed through unchanged; this class gives no meaning to zero or negative
        // values.
        return getChannel ().receiveMessage (timeout);
    }


/**
 *  Gets a message received on this RPC channel, checking the given selectors
 *  and waiting up to the given number of milliseconds.
 *
 *@param  selectors            Array of 0-n selectors to check.
 *@param  timeout              Number of milliseconds to wait.
 *@exception  RemoteException  Thrown if errors are returned by native layer.
 */
    public NdRPCMessage receiveMessage (NdSelectorFlagID[] selectors,
            long timeout)
            throws RemoteException {
        return getChannel ().receiveMessage (selectors, timeout);
    }


/**
 *  Sets the given selector flag on the channel.
 *
 *@param  flagID               Unique identifier for the condition to set.
 *@exception  RemoteException  Thrown if errors are returned by native layer.
 */
    public void notifySetSelectorFlag (NdSelectorFlagID flagID)
        throws RemoteException {
        getChannel ().notifySetSelectorFlag (flagID);
    }


/**
 *  Closes the wrapped channel.
 *
 *@exception  RemoteException  Thrown if errors are returned by native layer.
 */
    public void close ()
        throws RemoteException {
        // Closes only the local channel; this wrapper stays exported after the call.
        getChannel ().close ();
    }

}
