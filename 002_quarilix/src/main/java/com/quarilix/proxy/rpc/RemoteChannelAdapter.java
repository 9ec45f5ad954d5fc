package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdNamingException;
import com.quarilix.system.NdSelectorFlagID;

import java.rmi.RemoteException;

/**
 * Implements the remote version of the channel interface by
 * forwarding to a local channel and wrapping its exceptions
 * in <code>RemoteException</code>.
 */
public class RemoteChannelAdapter
		implements NdRemoteRPCChannel {

	private NdRPCChannel channel;

	public RemoteChannelAdapter(NdRPCChannel channel) {
		this.channel = channel;
	}

	public void ping() throws RemoteException {
		// nothing to do
	}

	public void sendMessage(NdRPCMessage toServer) throws RemoteException {
		try {
			channel.sendMessage(toServer);
		} catch (NdRemoteException nre) {
			// Each failure is wrapped with an empty message; the cause holds the detail.
			throw new RemoteException("", nre);
		}
	}

	public NdRPCMessage receiveMessage() throws RemoteException {
		try {
			return channel.receiveMessage();
		} catch (NdRemoteException nre) {
			throw new RemoteException("", nre);
		}
	}
	
	/**
	 * Receives a message from the channel, honoring the given selector flags.
	 * @param selectorFlags IDs for which the caller should be interrupted.
	 * @return Message received from the channel.
	 * @throws RemoteException If the channel fails
	 */
	public NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlags) throws RemoteException {
		try {
			return channel.receiveMessage(selectorFlags);
		} catch (NdRemoteException nre) {
			throw new RemoteException("", nre);
		}
	}
	
	/**
	 * Variation on {@link #receiveMessage()} with a timeout.
	 * @param timeout Timeout in milliseconds
	 * @return Message received from the channel
	 * @throws RemoteException If the channel fails
	 */
	public NdRPCMessage receiveMessage(long timeout) throws RemoteException {
		try {
			return channel.receiveMessage(timeout);
		} catch (NdRemoteException nre) {
			throw new RemoteException("", nre);
		}
	}
	
	/**
	 * Receives a message with a timeout, honoring the given selector flags.
	 * @param selectorFlags IDs for which the caller should be interrupted.
	 * @param timeout Timeout in milliseconds
	 * @return Message received from the channel
	 * @throws RemoteException If the channel fails
	 */
	public NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlags, long timeout)
		throws RemoteException {
		try {
			return channel.receiveMessage(selectorFlags, timeout);
		} catch (NdRemoteException nre) {
			throw new RemoteException("", nre);
		}
	}

	/**
	 * Forwards a set selector flag notification to the channel.
	 * @param selectorFlag ID to interrupt
	 * @throws RemoteException If the channel fails
	 */
	public void notifySetSelectorFlag(NdSelectorFlagID selectorFlag)
			throws RemoteException {
		try { channel.notifySetSelectorFlag(selectorFlag); }
		catch (NdRemoteException nre) { throw new RemoteException("", nre); }
	}
	
	/**
	 * The channel is taken and cleared under the lock, so only one caller closes it. Later calls
	 * do nothing, but any other method called after close throws NullPointerException.
	 */
	public void close() throws RemoteException {
		NdRPCChannel toClose = null;
		synchronized (this) {
			toClose = channel;
			channel = null;
		}
		if (toClose != null) {
			// Closing happens outside the lock so a slow close does not block other callers.
			try { toClose.close(); } 
			catch (NdNamingException nre) { throw new RemoteException("", nre); }
			catch (NdRemoteException nre) { throw new RemoteException("", nre); }
		}
	}
}
