/*
 * Exports a local NdRPCChannel as an RMI remote object. Because it extends UnicastRemoteObject,
 * constructing it exports it, and each remote method forwards straight to the wrapped channel.
 * close detaches the channel under this object's lock and then closes it outside the lock. A
 * second close finds the field already null and does nothing.
 */
package com.quarilix.proxy.rpc.rmi;

import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.rpc.NdRPCChannel;
import com.quarilix.proxy.rpc.NdRPCMessage;
import com.quarilix.proxy.rpc.NdRemoteException;
import com.quarilix.system.NdSelectorFlagID;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

class NdRmiRPCChannelImpl extends UnicastRemoteObject
        implements NdRmiRPCChannel {
    private NdRPCChannel channel;

    /**
     * The implicit superclass constructor exports this object on an anonymous port, which is why
     * construction can throw RemoteException.
     */
    NdRmiRPCChannelImpl(NdRPCChannel channel) throws RemoteException {
        this.channel = channel;
    }

    public void sendMessage(NdRPCMessage aMessage)
            throws NdRemoteException, RemoteException {
        channel.sendMessage(aMessage);
    }

    public NdRPCMessage  receiveMessage()
            throws NdRemoteException, RemoteException {
        return channel.receiveMessage();
    }

    public NdRPCMessage
    receiveMessage(NdSelectorFlagID[] anIDSet)
            throws NdRemoteException, RemoteException {
        return channel.receiveMessage(anIDSet);
    }

    public NdRPCMessage  receiveMessage(long maxSleepMs)
            throws NdRemoteException, RemoteException {
        return channel.receiveMessage(maxSleepMs);
    }

    public NdRPCMessage
    receiveMessage(NdSelectorFlagID[] anIDSet, long maxSleepMs)
            throws NdRemoteException, RemoteException {
        return channel.receiveMessage(anIDSet, maxSleepMs);
    }

    public void notifySetSelectorFlag(NdSelectorFlagID id)
            throws NdRemoteException, RemoteException {
        channel.notifySetSelectorFlag(id);
    }

    public void close() throws NdNamingException, NdRemoteException,
            RemoteException {
        NdRPCChannel  channelToClose;

        // Swapping the field under the lock ensures that only one of several concurrent close
        // calls obtains the channel. The real close runs outside the lock, so a slow close does
        // not hold it.
        synchronized(this) {
            channelToClose = channel;
            channel        = null;
        }
        if(channelToClose != null) {
            channelToClose.close();
        }
    }
}
