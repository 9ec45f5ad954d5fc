/*
 * Dispatches RMI calls to NdRmiRemoteRPCChannelImpl on the server side. It checks the interface
 * hash sent with each call, picks the method by operation number, reads the arguments from the
 * call's input stream, invokes the server object and writes the result to the call's result
 * stream. Operation numbers are positions in the operations table, which lists the methods in name
 * and signature order, so the table and the switch cases must change together.
 */
package com.quarilix.proxy.rpc.rmi;

import com.quarilix.proxy.rpc.NdRPCMessage;
import com.quarilix.system.NdSelectorFlagID;

public final class NdRmiRemoteRPCChannelImpl_Skel implements java.rmi.server.Skeleton {
	/**
	 * The index into this array is the opnum the caller sends, and ping comes from the base class
	 * and is listed so it can be called remotely.
	 */
	private static final java.rmi.server.Operation[] operations = {
		new java.rmi.server.Operation("void close()"),
		new java.rmi.server.Operation("void notifySetSelectorFlag(com.quarilix.system.NdSelectorFlagID)"),
		new java.rmi.server.Operation("void ping()"),
		new java.rmi.server.Operation("com.quarilix.proxy.rpc.NdRPCMessage receiveMessage()"),
		new java.rmi.server.Operation("com.quarilix.proxy.rpc.NdRPCMessage receiveMessage(long)"),
		new java.rmi.server.Operation("com.quarilix.proxy.rpc.NdRPCMessage receiveMessage(com.quarilix.system.NdSelectorFlagID[])"),
		new java.rmi.server.Operation("com.quarilix.proxy.rpc.NdRPCMessage receiveMessage(com.quarilix.system.NdSelectorFlagID[], long)"),
		new java.rmi.server.Operation("void sendMessage(com.quarilix.proxy.rpc.NdRPCMessage)")
	};
	
	/**
	 * Must equal the hash the calling side sends, and any other value means the two sides were
	 * built from different interfaces, so dispatch refuses the call.
	 */
	private static final long interfaceHash = -5930002874779155108L;

	public java.rmi.server.Operation[] getOperations() {
		// A copy is returned so callers cannot reorder or replace entries in the shared static
		// table.
		return (java.rmi.server.Operation[]) operations.clone();
	}

	public void dispatch(java.rmi.Remote remote, java.rmi.server.RemoteCall call, int opnum, long hash)
			throws java.lang.Exception {
		if (hash != interfaceHash)
			throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");

		// The cast fails with ClassCastException if this dispatcher is handed any other remote
		// object.
		NdRmiRemoteRPCChannelImpl server = (NdRmiRemoteRPCChannelImpl) remote;
		switch (opnum) {
		case 0: // close()
		{
			// There are no arguments to read, so the input stream is released before calling the
			// server.
			call.releaseInputStream();
			server.close();
			try {
				// A result stream is still opened with true, which reports a normal return, and
				// the void method writes nothing to it.
				call.getResultStream(true);
			} catch (java.io.IOException ex) {
				throw new java.rmi.MarshalException("error marshalling return", ex);
			}
			break;
		}

		case 1: // notifySetSelectorFlag(NdSelectorFlagID)
		{
			NdSelectorFlagID selectorFlagID;
			try {
				java.io.ObjectInput in = call.getInputStream();
				selectorFlagID = (NdSelectorFlagID) in.readObject();
			} catch (java.io.IOException ioe) {
				throw new java.rmi.UnmarshalException("error unmarshalling arguments", ioe);
			} catch (java.lang.ClassNotFoundException cnfe) {
				throw new java.rmi.UnmarshalException("error unmarshalling arguments", cnfe);
			} finally {
				// Released in finally so the input stream is freed whether or not reading
				// succeeds, and before the server method runs.
				call.releaseInputStream();
			}
			// Exceptions from the server method are not caught here, so they leave dispatch to its
			// caller.
			server.notifySetSelectorFlag(selectorFlagID);
			try {
				call.getResultStream(true);
			} catch (java.io.IOException ex) {
				throw new java.rmi.MarshalException("error marshalling return", ex);
			}
			break;
		}

		case 2: // ping()
		{
			call.releaseInputStream();
			server.ping();
			try {
				call.getResultStream(true);
			} catch (java.io.IOException ex) {
				throw new java.rmi.MarshalException("error marshalling return", ex);
			}
			break;
		}

		case 3: // receiveMessage()
		{
			call.releaseInputStream();
			// The message is written as an object even when it is null.
			NdRPCMessage result = server.receiveMessage();
			try {
				java.io.ObjectOutput out = call.getResultStream(true);
				out.writeObject(result);
			} catch (java.io.IOException ex) {
				throw new java.rmi.MarshalException("error marshalling return", ex);
			}
			break;
		}

		case 4: // receiveMessage(long)
		{
			long timeout;
			try {
				java.io.ObjectInput in = call.getInputStream();
				// A primitive long is read directly, so only IOException can occur here.
				timeout = in.readLong();
			} catch (java.io.IOException ioe) {
				throw new java.rmi.UnmarshalException("error unmarshalling arguments", ioe);
			} finally {
				call.releaseInputStream();
			}
			NdRPCMessage result = server.receiveMessage(timeout);
			try {
				java.io.ObjectOutput out = call.getResultStream(true);
				out.writeObject(result);
			} catch (java.io.IOException ex) {
				throw new java.rmi.MarshalException("error marshalling return", ex);
			}
			break;
		}

		case 5: // receiveMessage(NdSelectorFlagID[])
		{
			NdSelectorFlagID[] selectorFlagIDs;
			try {
				java.io.ObjectInput in = call.getInputStream();
				selectorFlagIDs = (NdSelectorFlagID[]) in.readObject();
			} catch (java.io.IOException ioe) {
				throw new java.rmi.UnmarshalException("error unmarshalling arguments", ioe);
			} catch (java.lang.ClassNotFoundException cnfe) {
				throw new java.rmi.UnmarshalException("error unmarshalling arguments", cnfe);
			} finally {
				call.releaseInputStream();
			}
			NdRPCMessage result = server.receiveMessage(selectorFlagIDs);
			try {
				java.io.ObjectOutput out = call.getResultStream(true);
				out.writeObject(result);
			} catch (java.io.IOException ex) {
				throw new java.rmi.MarshalException("error marshalling return", ex);
			}
			break;
		}

		case 6: // receiveMessage(NdSelectorFlagID[], long)
		{
			NdSelectorFlagID[] selectorFlagIDs;
			long timeout;
			try {
				java.io.ObjectInput in = call.getInputStream();
				// Arguments are read in declaration order, the array and then the long, which must
				// match the order the caller wrote them.
				selectorFlagIDs = (NdSelectorFlagID[]) in.readObject();
				timeout = in.readLong();
			} catch (java.io.IOException ioe) {
				throw new java.rmi.UnmarshalException("error unmarshalling arguments", ioe);
			} catch (java.lang.ClassNotFoundException cnfe) {
				throw new java.rmi.UnmarshalException("error unmarshalling arguments", cnfe);
			} finally {
				call.releaseInputStream();
			}
			NdRPCMessage result = server.receiveMessage(selectorFlagIDs, timeout);
			try {
				java.io.ObjectOutput out = call.getResultStream(true);
				out.writeObject(result);
			} catch (java.io.IOException ex) {
				throw new java.rmi.MarshalException("error marshalling return", ex);
			}
			break;
		}

		case 7: // sendMessage(NdRPCMessage)
		{
			NdRPCMessage message;
			try {
				java.io.ObjectInput in = call.getInputStream();
				message = (NdRPCMessage) in.readObject();
			} catch (java.io.IOException ioe) {
				throw new java.rmi.UnmarshalException("error unmarshalling arguments", ioe);
			} catch (java.lang.ClassNotFoundException cnfe) {
				throw new java.rmi.UnmarshalException("error unmarshalling arguments", cnfe);
			} finally {
				call.releaseInputStream();
			}
			server.sendMessage(message);
			try {
				call.getResultStream(true);
			} catch (java.io.IOException ex) {
				throw new java.rmi.MarshalException("error marshalling return", ex);
			}
			break;
		}

		// An opnum outside 0 to 7 is reported as an unmarshalling error.
		default:
			throw new java.rmi.UnmarshalException("invalid method number");
		}
	}
}
