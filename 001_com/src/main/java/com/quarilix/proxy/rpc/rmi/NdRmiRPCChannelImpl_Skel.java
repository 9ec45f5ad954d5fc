/*
 * Server-side RMI dispatcher for NdRmiRPCChannelImpl using the skeleton protocol. dispatch first
 * checks the interface hash, then uses the operation number to pick a method. It unmarshals that
 * method's arguments from the call's input stream, releases the stream, and invokes the server
 * object. It then writes the result, or only the normal-return header for void methods, to the
 * result stream. Operation numbers are positions in the operations array, so the calling stub must
 * use the same numbering and hash.
 */
package com.quarilix.proxy.rpc.rmi;

import com.quarilix.proxy.rpc.NdRPCMessage;
import com.quarilix.system.NdSelectorFlagID;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.UnmarshalException;

/**
 * RMI skeleton dispatching remote calls to a {@link NdRmiRPCChannelImpl}.
 */
public final class NdRmiRPCChannelImpl_Skel implements java.rmi.server.Skeleton {
    /**
     * Positions here must match the switch cases in dispatch and the numbering used by the caller;
     * reordering entries changes which method an opnum selects.
     */
    private static final java.rmi.server.Operation[]  operations = {
        new java.rmi.server.Operation("void close()"),
        new java.rmi.server.Operation("void "
                        + "notifySetSelectorFlag(com.quarilix.system.NdSelectorFlagID)"),
        new java.rmi.server.Operation("com.quarilix.proxy.rpc.NdRPCMessage receiveMessage()"),
        new java.rmi.server.Operation("com.quarilix.proxy.rpc.NdRPCMessage receiveMessage(long)"),
        new java.rmi.server.Operation("com.quarilix.proxy.rpc.NdRPCMessage "
                        + "receiveMessage(com.quarilix.system.NdSelectorFlagID[])"),
        new java.rmi.server.Operation("com.quarilix.proxy.rpc.NdRPCMessage"
                        + " receiveMessage(com.quarilix.system.NdSelectorFlagID[], long)"),
        new java.rmi.server.Operation("void sendMessage(com.quarilix.proxy.rpc.NdRPCMessage)")
    };

    /**
     * Compared with the hash sent with each call. A stub compiled against a different
     * NdRmiRPCChannel method set sends a different value and is rejected with
     * SkeletonMismatchException.
     */
    private static final long interfaceHash = 5361486885723052119L;

    public java.rmi.server.Operation[] getOperations() {
        try {
            // Returns a copy so callers cannot reorder the shared array that defines the opnums.
            return (java.rmi.server.Operation[])operations.clone();
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }

    public void dispatch(java.rmi.Remote obj,
            java.rmi.server.RemoteCall call, int opnum, long hash)
            throws java.lang.Exception {
        if(hash != interfaceHash) {
            throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
        }

        // The cast relies on this skeleton being paired only with NdRmiRPCChannelImpl objects; the
        // hash check has already run by this point.
        NdRmiRPCChannelImpl  server = (NdRmiRPCChannelImpl)obj;
        switch(opnum) {
            case 0: { // void close()
                // close takes no arguments, so the input stream is released immediately, before
                // the server call.
                call.releaseInputStream();
                server.close();
                try {
                    // getResultStream(true) writes the normal-return header. Void methods write
                    // nothing after it.
                    call.getResultStream(true);
                } catch(IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 1: { // void notifySetSelectorFlag(com.quarilix.system.NdSelectorFlagID)
                NdSelectorFlagID  id;
                // Both unmarshalling failures become UnmarshalException. The finally block
                // releases the input stream whether or not reading succeeded.
                try {
                    id = (NdSelectorFlagID)call.getInputStream().readObject();
                } catch(IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch(ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                // Exceptions from the server method propagate out of dispatch uncaught, and the
                // RMI runtime returns them to the caller.
                server.notifySetSelectorFlag(id);
                try {
                    call.getResultStream(true);
                } catch(IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 2: { // com.quarilix.proxy.rpc.NdRPCMessage receiveMessage()
                call.releaseInputStream();
                NdRPCMessage  result = server.receiveMessage();
                try {
                    ObjectOutput      out = call.getResultStream(true);
                    // A null result is written as a null reference.
                    out.writeObject(result);
                } catch(IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 3: { // com.quarilix.proxy.rpc.NdRPCMessage receiveMessage(long)
                long               maxSleepMs;
                try {
                    ObjectInput     in = call.getInputStream();
                    // A primitive long is read with readLong, so unlike the object-argument cases
                    // there is no ClassNotFoundException to handle.
                    maxSleepMs = in.readLong();
                } catch(IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                NdRPCMessage  result = server.receiveMessage(maxSleepMs);
                try {
                    ObjectOutput  out = call.getResultStream(true);
                    out.writeObject(result);
                } catch(IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 4: { // com.quarilix.proxy.rpc.NdRPCMessage receiveMessage(com.quarilix.system.NdSelectorFlagID[])
                NdSelectorFlagID[]  anIDSet;
                try {
                    ObjectInput  in = call.getInputStream();
                    anIDSet = (NdSelectorFlagID[])in.readObject();
                } catch(IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch(ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                NdRPCMessage  result = server.receiveMessage(anIDSet);
                try {
                    ObjectOutput  out = call.getResultStream(true);
                    out.writeObject(result);
                } catch(IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 5: { // com.quarilix.proxy.rpc.NdRPCMessage receiveMessage(com.quarilix.system.NdSelectorFlagID[], long)
                NdSelectorFlagID[] anIDSet;
                long               maxSleepMs;
                try {
                    ObjectInput in = call.getInputStream();
                    // Arguments are read in declaration order, array first and then long; the
                    // caller must write them in that same order.
                    anIDSet = (NdSelectorFlagID[])in.readObject();
                    maxSleepMs = in.readLong();
                } catch(IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch(ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                NdRPCMessage result = server.receiveMessage(anIDSet, maxSleepMs);
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                } catch(IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 6: { // void sendMessage(com.quarilix.proxy.rpc.NdRPCMessage)
                NdRPCMessage      aMessage;
                try {
                    ObjectInput     in = call.getInputStream();
                    aMessage = (NdRPCMessage)in.readObject();
                } catch(IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch(ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    call.releaseInputStream();
                }
                server.sendMessage(aMessage);
                try {
                    call.getResultStream(true);
                } catch(IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }

            default: {
                // An opnum outside 0 to 6 is rejected as an unmarshalling error.
                throw new UnmarshalException("invalid method number");
            }
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape without being declared. The
     * RuntimeException return type is never produced; it only lets callers write throw rethrow(t)
     * so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
}
