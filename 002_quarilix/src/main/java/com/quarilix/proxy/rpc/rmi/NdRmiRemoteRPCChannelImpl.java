/*
 * Exports a local NdRemoteRPCChannel through RMI. Each remote method hands its arguments to the
 * wrapped channel and returns its result unchanged, with the channel's own exceptions passing back
 * to the caller.
 */
package com.quarilix.proxy.rpc.rmi;

import com.quarilix.proxy.rpc.NdRPCMessage;
import com.quarilix.proxy.rpc.NdRemoteRPCChannel;
import com.quarilix.system.NdSelectorFlagID;

import java.rmi.RemoteException;

public final class NdRmiRemoteRPCChannelImpl extends NdRmiRemoteObjectBase implements NdRmiRemoteRPCChannel {
	/**
	 * The cast holds because the only constructor accepts an NdRemoteRPCChannel and passes it to
	 * the base class as the wrapped object.
	 */
	private NdRemoteRPCChannel getChannel() {
		return (NdRemoteRPCChannel)getLocalObject();
	}
	public NdRmiRemoteRPCChannelImpl(NdRemoteRPCChannel channel) throws RemoteException {
		super(channel);
	}

	public void sendMessage(NdRPCMessage message) throws RemoteException {
		getChannel().sendMessage(message);
	}

	public NdRPCMessage receiveMessage() throws RemoteException {
		return getChannel().receiveMessage();
	}

	public NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlagIDs) throws RemoteException {
		return getChannel().receiveMessage(selectorFlagIDs);
	}

	public NdRPCMessage receiveMessage(long timeoutMillis) throws RemoteException {
		return getChannel().receiveMessage(timeoutMillis);
	}

	public NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlagIDs, long timeoutMillis) throws RemoteException {
		return getChannel().receiveMessage(selectorFlagIDs, timeoutMillis);
	}

	public void notifySetSelectorFlag(NdSelectorFlagID selectorFlagID) throws RemoteException {
		getChannel().notifySetSelectorFlag(selectorFlagID);
	}

	/**
	 * Calls close on the wrapped channel, and nothing here unexports this RMI object.
	 */
	public void close() throws RemoteException {
		getChannel().close();
	}

}
