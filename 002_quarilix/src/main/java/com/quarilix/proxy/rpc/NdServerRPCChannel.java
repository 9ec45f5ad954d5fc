package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdNameNotFoundException;
import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.system.NdAsynchronousSelectorChannel;
import com.quarilix.system.NdSelectorFlagID;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;

import java.rmi.RemoteException;

/**
 * Class that acts as the server-side representation of a
 * NdRemoteRPCChannel.
 *
 */

public class NdServerRPCChannel implements NdRPCChannel {
    /**
     * Requests flow server to client through requestChannel and responses flow back through
     * responseChannel; the inner ClientSideChannel uses the same two queues in mirror roles.
     */
    private NdAsynchronousSelectorChannel requestChannel;
    private NdAsynchronousSelectorChannel responseChannel;
    private NdRemoteRPCChannel remoteChannel;
    private NdNamingContext namingContext;
    private String bindingName;
    /**
     * True from construction until unbindName runs once; guarded by this object's monitor in
     * unbindName.
     */
    private boolean bound;
    /**
     * Cached lazily on first use; an unsynchronized race only loads the same class twice.
     */
    static Class remoteRPCChannelClass;

    /**
     * Closing on finalization releases the binding and wakes blocked threads if the owner never
     * called close; the base finalize runs even if close throws.
     */
    protected void finalize()
            throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Subclasses may override how the remote side is exported; the adapter exposes the local
     * client-side channel as an NdRemoteRPCChannel bound under the given name.
     */
    protected NdRemoteRPCChannel createRemoteChannel(
            NdNativeRemoteObjectFactory p_factory,
            NdNamingContext p_namingContext,
            String p_bindingName,
            NdRPCChannel p_localChannel) throws NdNamingException, NdRemoteException {
        RemoteChannelAdapter adapter = new RemoteChannelAdapter(p_localChannel);
        return (NdRemoteRPCChannel)
                p_factory.newWellKnownRemoteObject(
                        remoteRPCChannelClass == null ? remoteRPCChannelClass = loadClass("com.quarilix.proxy.rpc.NdRemoteRPCChannel") : remoteRPCChannelClass,
                        new Object[]{adapter},
                        p_namingContext,
                        p_bindingName
                );
    }

    /**
     * Converts the RMI failure into the package's own exception type so close() has a single
     * checked remote exception.
     */
    protected void closeRemoteChannel(NdRemoteRPCChannel p_remoteChannel) throws NdRemoteException {
        try {
            p_remoteChannel.close();
        } catch (RemoteException e) {
            throw new NdRemoteException(e);
        }
    }

    /**
     * The view handed to the remote client: it sends onto responseChannel and reads from
     * requestChannel, the reverse of the outer class.
     */
    private class ClientSideChannel implements NdRPCChannel {
        public void sendMessage(NdRPCMessage p_message) throws NdRemoteException {
            try {
                // put may be interrupted, or throw IllegalStateException once the queue is
                // aborted; each case becomes an NdRemoteException naming the message.
                responseChannel.put(p_message);
            } catch (InterruptedException e) {
                NdRemoteException wrap = new NdRemoteException(NdStrings.formatOne("FailedToProcessClientMessage", p_message), e);
                if (NdSystemProperties.isDebugModeEnabled()) {
                    wrap.printStackTrace();
                }
                throw wrap;
            } catch (IllegalStateException e) {
                // Channel must have been closed.
                NdRemoteException wrap = new NdRemoteException(NdStrings.formatOne("FailedToProcessClientMessage", p_message), e);
                if (NdSystemProperties.isDebugModeEnabled()) {
                    wrap.printStackTrace();
                }
                throw wrap;
            } catch (RuntimeException e) {
                NdRemoteException wrap = new NdRemoteException(NdStrings.formatOne("FailedToProcessClientMessage", p_message), e);
                if (NdSystemProperties.isDebugModeEnabled()) {
                    wrap.printStackTrace();
                }
                throw wrap;
            }
        }

        /**
         * Blocks until a request arrives; an interrupt or abort of the queue surfaces as
         * NdRemoteException, with a stack trace printed in debug mode.
         */
        public NdRPCMessage receiveMessage() throws NdRemoteException {
            try {
                return (NdRPCMessage) requestChannel.take();
            } catch (InterruptedException e) {
                if (NdSystemProperties.isDebugModeEnabled()) {
                    e.printStackTrace();
                }
                throw new NdRemoteException(e);
            } catch (IllegalStateException e) {
                // Channel closed
                if (NdSystemProperties.isDebugModeEnabled()) {
                    e.printStackTrace();
                }
                throw new NdRemoteException(e);
            } catch (RuntimeException e) {
                if (NdSystemProperties.isDebugModeEnabled()) {
                    e.printStackTrace();
                }
                throw new NdRemoteException(e);
            }
        }

        public NdRPCMessage receiveMessage(NdSelectorFlagID[] p_selectorFlag) throws NdRemoteException {
            NdRPCMessage message;
            try {
                // The queue returns either a message or one of the given flags once set; a flag is
                // turned into a SelectorFlagRequest so callers always get an NdRPCMessage.
                Object got = requestChannel.take(p_selectorFlag);
                if (got instanceof NdSelectorFlagID) {
                    message = new SelectorFlagRequest((NdSelectorFlagID) got);
                } else {
                    message = (NdRPCMessage) got;
                }
            } catch (InterruptedException e) {
                if (NdSystemProperties.isDebugModeEnabled()) {
                    e.printStackTrace();
                }
                throw new NdRemoteException(e);
            } catch (IllegalStateException e) {
                // Channel closed
                if (NdSystemProperties.isDebugModeEnabled()) {
                    e.printStackTrace();
                }
                throw new NdRemoteException(e);
            } catch (RuntimeException e) {
                if (NdSystemProperties.isDebugModeEnabled()) {
                    e.printStackTrace();
                }
                throw new NdRemoteException(e);
            }

            return message;
        }

        public NdRPCMessage receiveMessage(long p_timeout) throws NdRemoteException {
            try {
                // Returns whatever poll yields when the timeout elapses without a message, which
                // is cast straight through.
                return (NdRPCMessage) requestChannel.poll(p_timeout);
            } catch (InterruptedException e) {
                if (NdSystemProperties.isDebugModeEnabled()) {
                    e.printStackTrace();
                }
                throw new NdRemoteException(e);
            } catch (IllegalStateException e) {
                // Channel closed
                if (NdSystemProperties.isDebugModeEnabled()) {
                    e.printStackTrace();
                }
                throw new NdRemoteException(e);
            } catch (RuntimeException e) {
                if (NdSystemProperties.isDebugModeEnabled()) {
                    e.printStackTrace();
                }
                throw new NdRemoteException(e);
            }
        }

        public NdRPCMessage receiveMessage(NdSelectorFlagID[] p_selectorFlag, long p_timeout) throws NdRemoteException {
            NdRPCMessage message;
            try {
                // Same as the blocking selector variant, bounded by the timeout.
                Object got = requestChannel.poll(p_selectorFlag, p_timeout);
                if (got instanceof NdSelectorFlagID) {
                    message = new SelectorFlagRequest((NdSelectorFlagID) got);
                } else {
                    message = (NdRPCMessage) got;
                }
            } catch (InterruptedException e) {
                if (NdSystemProperties.isDebugModeEnabled()) {
                    e.printStackTrace();
                }
                throw new NdRemoteException(e);
            } catch (IllegalStateException e) {
                // Channel closed
                if (NdSystemProperties.isDebugModeEnabled()) {
                    e.printStackTrace();
                }
                throw new NdRemoteException(e);
            } catch (RuntimeException e) {
                if (NdSystemProperties.isDebugModeEnabled()) {
                    e.printStackTrace();
                }
                throw new NdRemoteException(e);
            }

            return message;
        }

        /**
         * Sets a selector flag in the request channel selector.
         *
         * @param p_flag Flag ID to set.
         * @throws NdRemoteException Setting the flag failed.
         */
        public void notifySetSelectorFlag(NdSelectorFlagID p_flag) throws NdRemoteException {
            try {
                // Sets the flag on the request queue, so it wakes a reader waiting on the outer
                // side's requests.
                requestChannel.notifySetSelectorFlag(p_flag);
            } catch (RuntimeException e) {
                if (NdSystemProperties.isDebugModeEnabled()) {
                    e.printStackTrace();
                }
                throw new NdRemoteException(e);
            }
        }

        /**
         * Does nothing; the queues' lifetime is owned by the outer channel's close().
         */
        public void close()
                throws NdRemoteException {
        }
    }

    /**
     * Constructor that binds itself to the given name when this
     * constructor returns.  The name remains bound until =close=
     * is called.
     *
     * @param p_factory    Factory that creates the =NdRemoteRPCChannel=
     *                     that this channel communicates with.
     * @param p_namingContext
     *                     Naming context to place the channel in.
     * @param p_bindingName
     *                     Name to bind the channel to.
     * @throws NdNamingException Naming failed.
     * @throws NdRemoteException Creation of the remote channel failed or RMI failed.
     */
    public NdServerRPCChannel(
            NdNativeRemoteObjectFactory p_factory,
            NdNamingContext p_namingContext,
            String p_bindingName) throws NdNamingException, NdRemoteException {
        // Naming context and name are stored before the remote channel is created so unbindName
        // and close can reach them; bound is only set if creation succeeds.
        this.namingContext = p_namingContext;
        this.bindingName = p_bindingName;
        this.requestChannel = new NdAsynchronousSelectorChannel();
        this.responseChannel = new NdAsynchronousSelectorChannel();
        // Both queues must exist before this call, since the client-side channel reads them as
        // soon as the remote side is used.
        this.remoteChannel = createRemoteChannel(p_factory, p_namingContext, p_bindingName, new ClientSideChannel());
        this.bound = true;
    }

    /**
     * Runs at most once per instance; later calls do nothing because bound is cleared even when
     * the name is not removed.
     */
    public void unbindName()
            throws NdNamingException {
        synchronized (this) {
            if (this.bound) {
                // Remove the binding from the context.
                Object obj = null;
                boolean unbind = true;
                try {
                    // A missing name means someone else already removed it, so nothing is unbound.
                    obj = this.namingContext.lookup(this.bindingName);
                } catch (NdNameNotFoundException x2) {
                    unbind = false;
                }
                // At this point, we need to ensure that the object at that
                // location is still our object.
                //
                try {
                    if (unbind) {
                        // Only unbind when the name still points at our remote channel, so a newer
                        // object rebound under the same name is left in place; if the comparison
                        // throws, unbind stays as it was.
                        unbind = NdBaseObject.areEqual(obj, this.remoteChannel);
                    }
                } catch (RuntimeException x3) {
                }

                if (unbind) {
                    this.namingContext.unbind(this.bindingName);
                }
                this.bound = false;
            }
        }
    }

    /**
     * Sends a message to the remote agent.
     *
     * @param p_msg Message to send.
     */
    public void sendMessage(NdRPCMessage p_msg) throws NdRemoteException {
        try {
            // Outgoing requests go to the queue that the client-side channel takes from.
            this.requestChannel.put(p_msg);
        } catch (InterruptedException e) {
            throw new NdRemoteException(e);
        } catch (RuntimeException e) {
            throw new NdRemoteException(e);
        }
    }

    /**
     * Receives a response from the proxy.
     *
     * @return Message from the remote agent.
     */
    public NdRPCMessage receiveMessage() throws NdRemoteException {
        NdRPCMessage message;
        try {
            // Blocks until the client posts a response; interrupts and aborts of the queue are
            // rethrown as NdRemoteException.
            message = (NdRPCMessage) this.responseChannel.take();
        } catch (InterruptedException e1) {
            throw new NdRemoteException(e1);
        } catch (RuntimeException e2) {
            throw new NdRemoteException(e2);
        }

        return message;
    }

    /**
     * Receives a response from the remote agent with a selector.
     *
     * @param p_selectorFlag Array of flags to wait on.
     * @return Message from the remote agent.
     * @throws NdRemoteException Receiving failed.
     */
    public NdRPCMessage receiveMessage(NdSelectorFlagID[] p_selectorFlag) throws NdRemoteException {
        NdRPCMessage message;
        try {
            // A set flag arrives as an NdSelectorFlagID and is wrapped in a SetSelectorFlagMessage
            // so the return type stays uniform.
            Object got = this.responseChannel.take(p_selectorFlag);
            if (got instanceof NdSelectorFlagID) {
                message = new SetSelectorFlagMessage((NdSelectorFlagID) got);
            } else {
                message = (NdRPCMessage) got;
            }
        } catch (InterruptedException e1) {
            throw new NdRemoteException(e1);
        } catch (RuntimeException e2) {
            throw new NdRemoteException(e2);
        }

        return message;
    }

    /**
     * Receives a response from the remote agent with a time out.
     *
     * @param p_timeout Time to wait in millis.
     * @return Message from the remote agent.
     * @throws NdRemoteException Receiving failed.
     */
    public NdRPCMessage receiveMessage(long p_timeout) throws NdRemoteException {
        NdRPCMessage message;
        try {
            // Whatever poll gives back after the timeout elapses is returned as is.
            message = (NdRPCMessage) this.responseChannel.poll(p_timeout);
        } catch (InterruptedException e1) {
            throw new NdRemoteException(e1);
        } catch (RuntimeException e2) {
            throw new NdRemoteException(e2);
        }

        return message;
    }

    /**
     * Receives a response from the client with a time out and
     * a selector.
     *
     * @param p_selectorFlag Array of flags to wait on.
     * @param p_timeout      Time to wait in millis.
     * @return Message from the remote agent.
     * @throws NdRemoteException Receiving failed.
     */
    public NdRPCMessage receiveMessage(NdSelectorFlagID[] p_selectorFlag, long p_timeout) throws NdRemoteException {
        NdRPCMessage message;
        try {
            // Combines the flag wrapping with the bounded wait.
            Object got = this.responseChannel.poll(p_selectorFlag, p_timeout);
            if (got instanceof NdSelectorFlagID) {
                message = new SetSelectorFlagMessage((NdSelectorFlagID) got);
            } else {
                message = (NdRPCMessage) got;
            }
        } catch (InterruptedException e1) {
            throw new NdRemoteException(e1);
        } catch (RuntimeException e2) {
            throw new NdRemoteException(e2);
        }

        return message;
    }

    /**
     * Sets a selector flag in the response channel selector.
     *
     * @param p_flag Flag ID to set.
     * @throws NdRemoteException Setting the flag failed.
     */
    public void notifySetSelectorFlag(NdSelectorFlagID p_flag) throws NdRemoteException {
        try {
            // Sets the flag on the response queue, waking a server-side reader blocked on that
            // queue.
            this.responseChannel.notifySetSelectorFlag(p_flag);
        } catch (RuntimeException e2) {
            throw new NdRemoteException(e2);
        }
    }

    /**
     * Ensures that the channel closes and that threads blocked
     * on this object receive appropriate exceptions.  This also
     * unbinds the channel.
     */
    public void close()
            throws NdNamingException, NdRemoteException {
        // Nested finally blocks make every step run even if an earlier one throws: unbind, close
        // the remote side, drop references, then abort both queues so blocked threads get
        // exceptions.
        try {
            try {
                this.unbindName();
            } finally {
                try {
                    closeRemoteChannel(this.remoteChannel);
                } finally {
                    // Cleared before the queues are aborted, so the channel cannot be reused after
                    // close.
                    this.remoteChannel = null;
                    this.namingContext = null;

                    try {
                        this.requestChannel.abort();
                    } finally {
                        this.responseChannel.abort();
                    }
                }
            }
        } catch (RuntimeException e) {
            // Runtime failures from any step, such as abort, are reported as NdRemoteException.
            throw new NdRemoteException(e);
        }
    }

    /**
     * Finds a class.
     *
     * @param p_name Name of class.
     * @return The named class.
     */
    static Class loadClass(String p_name) {
        // A missing class is rethrown as an Error, since the names passed in refer to this
        // package's own types.
        try {
            return Class.forName(p_name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
