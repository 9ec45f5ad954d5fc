/*
 * Client-side RPC channel for a channel served over RMI. It builds on NamingRPCChannel, passing it
 * the naming context and service name. It supplies wrapRemoteChannel, which casts a remote object
 * to NdRmiRPCChannel and adapts it to NdRPCChannel. The adapter forwards each send, receive and
 * selector-flag notification unchanged. It converts an RMI RemoteException or any RuntimeException
 * into NdRemoteException, so callers handle a single checked exception type.
 */
package com.quarilix.proxy.rpc.rmi;

import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.rpc.NamingRPCChannel;
import com.quarilix.proxy.rpc.NdRPCChannel;
import com.quarilix.proxy.rpc.NdRPCMessage;
import com.quarilix.proxy.rpc.NdRemoteException;
import com.quarilix.system.NdSelectorFlagID;

import java.rmi.RemoteException;

public class NdRmiClientRPCChannel extends NamingRPCChannel {
    /**
     * Holds only the remote channel reference, so each method is a direct forward plus exception
     * conversion.
     */
    private static class RmiChannelAdapter implements NdRPCChannel {
        private NdRmiRPCChannel channel;

        public RmiChannelAdapter(NdRmiRPCChannel channel) {
            this.channel = channel;
        }

        public void sendMessage(NdRPCMessage aMessage)
                throws NdRemoteException {
            // The conversion keeps the original exception as the cause, so transport failures and
            // remote runtime errors stay distinguishable through getCause.
            try {
                channel.sendMessage(aMessage);
            } catch(RemoteException ex) {
                throw new NdRemoteException(ex);
            } catch(RuntimeException ex) {
                throw new NdRemoteException(ex);
            }
        }

        public NdRPCMessage receiveMessage() throws NdRemoteException {
            try {
                return channel.receiveMessage();
            } catch(RemoteException ex) {
                throw new NdRemoteException(ex);
            } catch(RuntimeException ex) {
                throw new NdRemoteException(ex);
            }
        }

        public NdRPCMessage receiveMessage(NdSelectorFlagID[] anIDSet)
                throws NdRemoteException {
            try {
                return channel.receiveMessage(anIDSet);
            } catch(RemoteException ex) {
                throw new NdRemoteException(ex);
            } catch(RuntimeException ex) {
                throw new NdRemoteException(ex);
            }
        }

        public NdRPCMessage receiveMessage(long maxSleepMs)
                throws NdRemoteException {
            try {
                return channel.receiveMessage(maxSleepMs);
            } catch(RemoteException ex) {
                throw new NdRemoteException(ex);
            } catch(RuntimeException ex) {
                throw new NdRemoteException(ex);
            }
        }

        public NdRPCMessage receiveMessage(NdSelectorFlagID[] anIDSet,
                                           long maxSleepMs) throws NdRemoteException {
            try {
                return channel.receiveMessage(anIDSet, maxSleepMs);
            } catch(RemoteException ex) {
                throw new NdRemoteException(ex);
            } catch(RuntimeException ex) {
                throw new NdRemoteException(ex);
            }
        }

        public void notifySetSelectorFlag(NdSelectorFlagID anID)
                throws NdRemoteException {
            try {
                channel.notifySetSelectorFlag(anID);
            } catch(RemoteException ex) {
                throw new NdRemoteException(ex);
            } catch(RuntimeException ex) {
                throw new NdRemoteException(ex);
            }
        }

        /**
         * The body is empty: close is not forwarded to the remote channel.
         */
        public void close() throws NdNamingException, NdRemoteException {
        }
    }

    /**
     * A ClassCastException from this cast happens before any adapter exists, so it is not
     * converted to NdRemoteException.
     */
    protected NdRPCChannel wrapRemoteChannel(Object remoteObject)
            throws NdRemoteException {
        return new RmiChannelAdapter((NdRmiRPCChannel)remoteObject);
    }

    public NdRmiClientRPCChannel(NdNamingContext namingContext,
            String serviceName) throws NdNamingException, NdRemoteException {
        super(null, namingContext, serviceName);
    }
}
