package com.quarilix.proxy.rpc;

import com.quarilix.system.NdSelectorFlagID;

import java.rmi.RemoteException;

/**
 * Communications channel for sending and receiving RPC packets.
 *
 */

public interface NdRemoteRPCChannel extends NdNativeRemoteObject {
    /**
     * Sends an RPC message to the channel.
     *
     * @param message The message to send.
     * @throws java.rmi.RemoteException  RMI failed.
     */
    void sendMessage(NdRPCMessage message)
            throws RemoteException;

    /**
     * Polls the channel for a response.
     *
     * @return The next response.
     * @throws java.rmi.RemoteException  RMI failed.
     */
    NdRPCMessage receiveMessage()
            throws RemoteException;

    /**
     * Polls the channel for a response or one of the given selector flags.
     *
     * @param selectorFlag Flags to wait on.
     * @return The next response.
     * @throws java.rmi.RemoteException  RMI failed.
     */
    NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlag)
            throws RemoteException;

    /**
     * Polls the channel for a response with a time out.
     *
     * @param timeout Time to wait in millis.
     * @return The next response.
     * @throws java.rmi.RemoteException  RMI failed.
     */
    NdRPCMessage receiveMessage(long timeout)
            throws RemoteException;

    /**
     * Polls the channel for a response or one of the given selector
     * flags with a time out.
     *
     * @param selectorFlag Flags to wait on.
     * @param timeout Time to wait in millis.
     * @return The next response.
     * @throws java.rmi.RemoteException  RMI failed.
     */
    NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlag, long timeout)
            throws RemoteException;

    /**
     * Tells the remote object to set a selector flag in the RPC channel selector.
     *
     * @param flag Flag ID to set.
     * @throws java.rmi.RemoteException  RMI failed.
     */
    void notifySetSelectorFlag(NdSelectorFlagID flag)
            throws RemoteException;

    /**
     * Closes the channel.
     *
     * @throws java.rmi.RemoteException  RMI failed.
     */
    void close()
            throws RemoteException;

}
