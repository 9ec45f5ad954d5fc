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
 * Implements the server side of {@link NdRPCChannel} on top of an {@link NdAsynchronousSelectorChannel}.
 * <p>
 * Both inbound and outbound messages are queued in {@link NdAsynchronousSelectorChannel} data
 * structures.
 * @see NdRemoteRPCChannel
 */

public class NdServerRPCChannel implements NdRPCChannel {

	/**
	 * Messages this server sends; remote clients take them through the exported QueuedRPCChannel.
	 */
	private NdAsynchronousSelectorChannel outbound;
	/**
	 * Messages remote clients send; this server takes them through its own receive methods.
	 */
	private NdAsynchronousSelectorChannel inbound;
	/**
	 * Set to null by close(), which marks the channel as closed and makes a second close() do
	 * nothing.
	 */
	private NdRemoteRPCChannel remoteChannel;
	private NdNamingContext namingContext;
	private String bindingName;
	/**
	 * Cleared by unbindName() so that the name is looked up and unbound at most once.
	 */
	private boolean bound;

	/**
	 * Private implementation of {@link NdRPCChannel} against which the {@link NdAsynchronousSelectorChannel}s are
	 * exported to remote clients.
	 */
	private class QueuedRPCChannel implements NdRPCChannel {

		/**
		 * Implements {@link NdRPCChannel#sendMessage(NdRPCMessage)} by adding the message
		 * to the inbound queue.
		 */

		@Override
		public void sendMessage(NdRPCMessage msg) throws NdRemoteException {
			try {
				inbound.put(msg);
			} catch (InterruptedException e) {
				// Interruption and queue failures are all wrapped with the message so that the
				// remote client sees which message was refused.
				NdRemoteException remoteE = new NdRemoteException(
					NdStrings.format(
						"FailedToProcessClientMessage", msg), e);
				if (NdSystemProperties.isDebugModeEnabled())
					remoteE.printStackTrace();
				throw remoteE;
			} catch (IllegalStateException e) {
				NdRemoteException remoteE = new NdRemoteException(
					NdStrings.format(
						"FailedToProcessClientMessage", msg), e);
				if (NdSystemProperties.isDebugModeEnabled())
					remoteE.printStackTrace();
				throw remoteE;
			} catch (RuntimeException e) {
				NdRemoteException remoteE = new NdRemoteException(
					NdStrings.format(
						"FailedToProcessClientMessage", msg), e);
				if (NdSystemProperties.isDebugModeEnabled())
					remoteE.printStackTrace();
				throw remoteE;
			}
		}

		/**
		 * Implements {@link NdRPCChannel#receiveMessage()} by removing the first message from the outbound queue.
		 */

		@Override
		public NdRPCMessage receiveMessage() throws NdRemoteException {
			try {
				return (NdRPCMessage) outbound.take();
			} catch (InterruptedException e) {
				if (NdSystemProperties.isDebugModeEnabled())
					e.printStackTrace();
				throw new NdRemoteException(e);
			} catch (IllegalStateException e) {
				if (NdSystemProperties.isDebugModeEnabled())
					e.printStackTrace();
				throw new NdRemoteException(e);
			} catch (RuntimeException e) {
				if (NdSystemProperties.isDebugModeEnabled())
					e.printStackTrace();
				throw new NdRemoteException(e);
			}
		}

		/**
		 * Implements {@link NdRPCChannel#receiveMessage(com.quarilix.system.NdSelectorFlagID[])} by transforming the result
		 * of {@link NdAsynchronousSelectorChannel#take(com.quarilix.system.NdSelectorFlagID[])}.
		 */

		@Override
		public NdRPCMessage receiveMessage(NdSelectorFlagID[] flags) throws NdRemoteException {
			try {
				Object result = outbound.take(flags);
				NdRPCMessage msg;
				// A flag taken from the queue is wrapped as a ClientSelectorFlagMessage, so the
				// caller always gets an NdRPCMessage.
				if (result instanceof NdSelectorFlagID)
					msg = new ClientSelectorFlagMessage((NdSelectorFlagID) result);
				else
					msg = (NdRPCMessage) result;
				return msg;
			} catch (InterruptedException e) {
				if (NdSystemProperties.isDebugModeEnabled())
					e.printStackTrace();
				throw new NdRemoteException(e);
			} catch (IllegalStateException e) {
				if (NdSystemProperties.isDebugModeEnabled())
					e.printStackTrace();
				throw new NdRemoteException(e);
			} catch (RuntimeException e) {
				if (NdSystemProperties.isDebugModeEnabled())
					e.printStackTrace();
				throw new NdRemoteException(e);
			}
		}
		
		/**
		 * Implemented by calling 
		 * {@link NdAsynchronousSelectorChannel#poll(long)}.
		 */
		
		@Override
		public NdRPCMessage receiveMessage(long timeout) throws NdRemoteException {
			try {
				// The cast also covers a null result, so a timeout with no message yields null.
				return (NdRPCMessage) outbound.poll(timeout);
			} catch (InterruptedException e) {
				if (NdSystemProperties.isDebugModeEnabled())
					e.printStackTrace();
				throw new NdRemoteException(e);
			} catch (IllegalStateException e) {
				if (NdSystemProperties.isDebugModeEnabled())
					e.printStackTrace();
				throw new NdRemoteException(e);
			} catch (RuntimeException e) {
				if (NdSystemProperties.isDebugModeEnabled())
					e.printStackTrace();
				throw new NdRemoteException(e);
			}
		}

		/**
		 * Implemented by calling 
		 * {@link NdAsynchronousSelectorChannel#poll(NdSelectorFlagID[], long)}.
		 */

		@Override
		public NdRPCMessage receiveMessage(NdSelectorFlagID[] flags, long timeout) throws NdRemoteException {
			try {
				Object result = outbound.poll(flags, timeout);
				NdRPCMessage msg;
				if (result instanceof NdSelectorFlagID)
					msg = new ClientSelectorFlagMessage((NdSelectorFlagID) result);
				else
					msg = (NdRPCMessage) result;
				return msg;
			} catch (InterruptedException e) {
				if (NdSystemProperties.isDebugModeEnabled())
					e.printStackTrace();
				throw new NdRemoteException(e);
			} catch (IllegalStateException e) {
				if (NdSystemProperties.isDebugModeEnabled())
					e.printStackTrace();
				throw new NdRemoteException(e);
			} catch (RuntimeException e) {
				if (NdSystemProperties.isDebugModeEnabled())
					e.printStackTrace();
				throw new NdRemoteException(e);
			}
		}

		/**
		 * Implements {@link NdRPCChannel#notifySetSelectorFlag(com.quarilix.system.NdSelectorFlagID)} by calling
		 * {@link NdAsynchronousSelectorChannel#notifySetSelectorFlag(com.quarilix.system.NdSelectorFlagID)} on the
		 * outbound queue.
		 */

		@Override
		public void notifySetSelectorFlag(NdSelectorFlagID flag) throws NdRemoteException {
			try {
				// Sets the flag on the outbound queue, which wakes clients waiting on that flag in
				// their receive calls.
				outbound.notifySetSelectorFlag(flag);
			} catch (RuntimeException e) {
				if (NdSystemProperties.isDebugModeEnabled())
					e.printStackTrace();
				throw new NdRemoteException(e);
			}
		}

		/**
		 * Does nothing; the channel is closed through {@link NdServerRPCChannel#close()}.
		 */

		@Override
		public void close() throws NdRemoteException {
		}

	}

	/**
	 * Closes the channel if the owner never did; close() returns at once when remoteChannel is
	 * already null.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Exports the specified {@link NdRPCChannel} as an {@link NdRemoteRPCChannel} using the specified
	 * {@link NdNativeRemoteObjectFactory}.
	 */

	protected NdRemoteRPCChannel exportRemoteChannel(
		NdNativeRemoteObjectFactory objFactory,
		NdNamingContext context, String name,
		NdRPCChannel channel) throws NdNamingException, NdRemoteException {
		// The channel is wrapped in an adapter before export, so remote calls reach the
		// QueuedRPCChannel.
		RemoteChannelAdapter exportedChannel = new RemoteChannelAdapter(channel);
		return (NdRemoteRPCChannel) objFactory.newWellKnownRemoteObject(
			NdRemoteRPCChannel.class, new Object[] { exportedChannel },
			context, name);
	}

	/**
	 * Converts the RemoteException from the exported channel into the NdRemoteException declared
	 * by this class.
	 */
	protected void closeRemoteChannel(NdRemoteRPCChannel channel)
		throws NdRemoteException {
		try {
			channel.close();
		} catch (RemoteException e) {
			throw new NdRemoteException(e);
		}
	}

	/**
	 * Creates an {@link NdServerRPCChannel} implemented using an
	 * {@link NdAsynchronousSelectorChannel} and exported to remote clients using
	 * the specified {@link NdNativeRemoteObjectFactory} and {@link NdNamingContext}.
	 * <p>
	 * When this method is called, an {@link NdRemoteRPCChannel} is exported using the
	 * {@link NdNativeRemoteObjectFactory} under a name in the
	 * {@link NdNamingContext}.
	 * @param objFactory the {@link NdNativeRemoteObjectFactory} used to export the {@link NdRemoteRPCChannel}.
	 * @param namingContext the {@link NdNamingContext} in which to bind the {@link NdRemoteRPCChannel}.
	 * @param bindingName where the {@link NdRemoteRPCChannel} is bound in <code>namingContext</code>.
	 */

	public NdServerRPCChannel(NdNativeRemoteObjectFactory objFactory,
		NdNamingContext namingContext, String bindingName)
		throws NdNamingException, NdRemoteException {

		this.namingContext = namingContext;
		this.bindingName = bindingName;
		// Both queues must exist before export, because a remote client may call in as soon as the
		// name is bound.
		outbound = new NdAsynchronousSelectorChannel();
		inbound = new NdAsynchronousSelectorChannel();
		remoteChannel = exportRemoteChannel(objFactory, namingContext,
			bindingName, new QueuedRPCChannel());
		// Set only after the export succeeds, so a failed constructor leaves nothing for
		// unbindName() to remove.
		bound = true;
	}

	/**
	 * Unbinds the name that was bound by the constructor, if it is still bound to the exported channel.
	 */

	public void unbindName() throws NdNamingException {
		synchronized (this) {
			if (bound) {
				boolean unbind = true;
				Object binding;
				try {
					binding = namingContext.lookup(bindingName);
				} catch (NdNameNotFoundException e) {
					// A name that is already gone counts as unbound, and no error is raised.
					unbind = false;
					binding = null;
				}
				try {
					// Unbinds only when the name still refers to our channel, so a later binding
					// under the same name is kept.
					if (unbind && !NdBaseObject.areEqual(binding, remoteChannel))
						unbind = false;
				} catch (RuntimeException e) {
					/* ignore */
				}
				if (unbind)
					namingContext.unbind(bindingName);
				// Cleared even when the name was left bound, so a later call does not look it up
				// again.
				bound = false;
			}
		}
	}

	/**
	 * Implements {@link NdRPCChannel#sendMessage(NdRPCMessage)} by adding the message
	 * to the outbound queue.
	 */

	@Override
	public void sendMessage(NdRPCMessage msg) throws NdRemoteException {
		try {
			outbound.put(msg);
		} catch (InterruptedException e) {
			throw new NdRemoteException(e);
		} catch (RuntimeException e) {
			throw new NdRemoteException(e);
		}
	}

	/**
	 * Implements {@link NdRPCChannel#receiveMessage()} by removing the first message from the inbound queue.
	 */

	@Override
	public NdRPCMessage receiveMessage() throws NdRemoteException {
		try {
			return (NdRPCMessage) inbound.take();
		} catch (InterruptedException e) {
			throw new NdRemoteException(e);
		} catch (RuntimeException e) {
			throw new NdRemoteException(e);
		}
	}

	/**
	 * Implements {@link NdRPCChannel#receiveMessage(com.quarilix.system.NdSelectorFlagID[])} by transforming the result of
	 * {@link NdAsynchronousSelectorChannel#take(com.quarilix.system.NdSelectorFlagID[])}.
	 */

	@Override
	public NdRPCMessage receiveMessage(NdSelectorFlagID[] flags) throws NdRemoteException {
		try {
			Object result = inbound.take(flags);
			NdRPCMessage msg;
			// Here a taken flag becomes a plain SetSelectorFlagMessage, whereas the client side
			// gets a ClientSelectorFlagMessage.
			if (result instanceof NdSelectorFlagID)
				msg = new SetSelectorFlagMessage((NdSelectorFlagID) result);
			else
				msg = (NdRPCMessage) result;
			return msg;
		} catch (InterruptedException e) {
			throw new NdRemoteException(e);
		} catch (RuntimeException e) {
			throw new NdRemoteException(e);
		}
	}
	
	/**
	 * Implemented by calling {@link NdAsynchronousSelectorChannel#poll(long)}.
	 */

	@Override
	public NdRPCMessage receiveMessage(long timeout) throws NdRemoteException {
		try {
			return (NdRPCMessage) inbound.poll(timeout);
		} catch (InterruptedException e) {
			throw new NdRemoteException(e);
		} catch (RuntimeException e) {
			throw new NdRemoteException(e);
		}
	}

	/**
	 * Implemented by calling {@link NdAsynchronousSelectorChannel#poll(NdSelectorFlagID[], long)}.
	 */

	@Override
	public NdRPCMessage receiveMessage(NdSelectorFlagID[] flags, long timeout) throws NdRemoteException {
		try {
			Object result = inbound.poll(flags, timeout);
			NdRPCMessage msg;
			if (result instanceof NdSelectorFlagID)
				msg = new SetSelectorFlagMessage((NdSelectorFlagID) result);
			else
				msg = (NdRPCMessage) result;
			return msg;
		} catch (InterruptedException e) {
			throw new NdRemoteException(e);
		} catch (RuntimeException e) {
			throw new NdRemoteException(e);
		}
	}

	/**
	 * Implements {@link NdRPCChannel#notifySetSelectorFlag(com.quarilix.system.NdSelectorFlagID)} by calling
	 * {@link NdAsynchronousSelectorChannel#notifySetSelectorFlag(com.quarilix.system.NdSelectorFlagID)} on the
	 * inbound queue.
	 */

	@Override
	public void notifySetSelectorFlag(NdSelectorFlagID flag) throws NdRemoteException {
		try {
			// Sets the flag on the inbound queue, which wakes server-side receive calls waiting on
			// that flag.
			inbound.notifySetSelectorFlag(flag);
		} catch (RuntimeException e) {
			throw new NdRemoteException(e);
		}
	}

	/**
	 * Implements {@link NdRPCChannel#close()} by calling {@link NdServerRPCChannel#unbindName()}
	 * and {@link NdRemoteRPCChannel#close()} and aborting the outbound and inbound
	 * {@link NdAsynchronousSelectorChannel}s.
	 */

	@Override
	public void close() throws NdNamingException, NdRemoteException {
		try {
			// The nested finally blocks make sure that the remote channel is closed and both
			// queues are aborted even if unbinding or closing fails.
			synchronized (this) {
				if (remoteChannel != null) {
					try {
						unbindName();
					} finally {
						try {
							closeRemoteChannel(remoteChannel);
						} finally {
							// Cleared before the queues are aborted, so a second close() or
							// finalize() skips all of this.
							remoteChannel = null;
							namingContext = null;
							try {
								outbound.abort();
							} finally {
								inbound.abort();
							}
						}
					}
				}
			}
		} catch (RuntimeException e) {
			// RuntimeExceptions from unbinding or aborting reach the caller as NdRemoteException.
			throw new NdRemoteException(e);
		}
	}

}
