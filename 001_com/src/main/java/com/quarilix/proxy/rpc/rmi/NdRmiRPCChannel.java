package com.quarilix.proxy.rpc.rmi;

import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.rpc.NdRPCMessage;
import com.quarilix.proxy.rpc.NdRemoteException;
import com.quarilix.system.NdSelectorFlagID;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote form of NdRPCChannel with the same operations, each also declaring RemoteException as RMI
 * requires of every remote method. The skeleton's operation table and interface hash depend on
 * these signatures, so changing any of them breaks existing stubs and skeletons.
 */
public interface NdRmiRPCChannel extends Remote {
    /**
     * Sends the given {@link NdRPCMessage} over this channel.
     */
    public void sendMessage(NdRPCMessage message) throws NdRemoteException,
            RemoteException;

    /**
     * Returns a {@link NdRPCMessage} received over this channel.
     */
    public NdRPCMessage receiveMessage() throws NdRemoteException,
            RemoteException;

    /**
     * Returns a {@link NdRPCMessage} received over this channel
     * for the given set of {@link NdSelectorFlagID}s.
     */
    public NdRPCMessage
    receiveMessage(NdSelectorFlagID[] flagSet)
            throws NdRemoteException, RemoteException;

    /**
     * Returns a {@link NdRPCMessage} received over this channel.
     */
    public NdRPCMessage receiveMessage(long maxWaitMillis)
            throws NdRemoteException, RemoteException;

    /**
     * Returns a {@link NdRPCMessage} received over this channel
     * for the given set of {@link NdSelectorFlagID}s.
     */
    public NdRPCMessage
    receiveMessage(NdSelectorFlagID[] flagSet, long maxWaitMillis)
            throws NdRemoteException, RemoteException;

    /**
     * Notifies this channel that the given {@link NdSelectorFlagID} was set.
     */
    public void notifySetSelectorFlag(NdSelectorFlagID selectorFlag)
            throws NdRemoteException, RemoteException;

    /**
     * Closes this channel.
     */
    public void close() throws NdNamingException, NdRemoteException,
            RemoteException;
}
