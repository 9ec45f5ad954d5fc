package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.system.NdSelectorFlagID;
import com.quarilix.util.NdSystemProperties;

import java.rmi.RemoteException;

/**
 * RPC channel that looks up a remote channel by name in a naming
 * context and forwards all calls to it.
 * <p>
 * The channel is closed when this object is finalized.
 */
public class LookupRPCChannel implements NdRPCChannel {
	private NdRPCChannel delegate;

	/**
	 * Adapts a remote channel to the local interface, converting RemoteException and runtime
	 * failures into NdRemoteException and optionally pausing before each call.
	 */
	private static final class DelayingChannel implements NdRPCChannel {
		private NdRemoteRPCChannel remoteChannel;
		
		private final int delayMillis;
		
		/**
		 * Wraps a remote channel. The system property
		 * <code>nd.minRPCMs</code>, if set, gives a delay in milliseconds
		 * applied before every call.
		 * @param channel The remote channel
		 */
		public DelayingChannel(NdRemoteRPCChannel channel)
		{
			this.remoteChannel = channel;
		
			// Read once per wrapper; a later change to the property does not affect channels
			// already created.
			String ms = NdSystemProperties.getSystemProperty("nd.minRPCMs");
			if (ms != null && ms.length() > 0) {
				// A non-numeric value throws NumberFormatException out of the constructor, so the
				// lookup fails. A value of 0 or less disables the pause because callers only sleep
				// when it is positive.
				delayMillis = Integer.parseInt(ms);
				System.out.println("Warning using " + delayMillis + " ms delay for all remote RPC calls.");
			} else {
				delayMillis = 0;
			}
		}

		/**
		 * Sleeps for the configured delay; an interrupt ends the pause early and the call still
		 * proceeds.
		 */
		private void sleepForDelay() {
			try {
				// The interrupt is swallowed here, so the thread's interrupted status is cleared
				// by the time the remote call runs.
				Thread.sleep(delayMillis);
			} catch (InterruptedException ie) {
				// Continue with unexpected wake up.
			}
		}

		public void sendMessage(NdRPCMessage toServer)
				throws NdRemoteException {
			// The delay comes before the remote call so each call takes at least about delayMillis
			// longer; for example, 200 adds roughly 0.2 seconds to every send and receive.
			if (delayMillis > 0) sleepForDelay();
			try {
				remoteChannel.sendMessage(toServer);
			} catch (RemoteException re) {
				throw new NdRemoteException(re);
			} catch (RuntimeException channelException) {
				throw new NdRemoteException(channelException);
			}

		}

		public NdRPCMessage receiveMessage() throws NdRemoteException {
			if (delayMillis > 0) sleepForDelay();
			try {
				return remoteChannel.receiveMessage();
			} catch (RemoteException re) {
				throw new NdRemoteException(re);
			} catch (RuntimeException channelException) {
				throw new NdRemoteException(channelException);
			}
		}

		public NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlags)
				throws NdRemoteException {
			if (delayMillis > 0) sleepForDelay();
			try {
				return remoteChannel.receiveMessage(selectorFlags);
			} catch (RemoteException re) {
				throw new NdRemoteException(re);
			} catch (RuntimeException channelException) {
				throw new NdRemoteException(channelException);
			}
		}
		
		public NdRPCMessage receiveMessage(long timeout)
			throws NdRemoteException {
			if (delayMillis > 0) sleepForDelay();
			try {
				return remoteChannel.receiveMessage(timeout);
			} catch (RemoteException re) {
				throw new NdRemoteException(re);
			} catch (RuntimeException channelException) {
				throw new NdRemoteException(channelException);
			}
		}
		
		public NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlags, long timeout)
			throws NdRemoteException {
			if (delayMillis > 0) sleepForDelay();
			try {
				return remoteChannel.receiveMessage(selectorFlags, timeout);
			} catch (RemoteException re) {
				throw new NdRemoteException(re);
			} catch (RuntimeException channelException) {
				throw new NdRemoteException(channelException);
			}
		}

		public void notifySetSelectorFlag(NdSelectorFlagID selectorFlag)
			throws NdRemoteException {
			if (delayMillis > 0) sleepForDelay();
			try {
				remoteChannel.notifySetSelectorFlag(selectorFlag);
			} catch (RemoteException re) {
				throw new NdRemoteException(re);
			} catch (RuntimeException channelException) {
				throw new NdRemoteException(channelException);
			}
		}

		/**
		 * Closing does nothing here, so closing the outer channel never releases the remote
		 * channel itself.
		 */
		public void close() throws NdNamingException, NdRemoteException {
		}
	}
	
	/**
	 * Wraps the object found in the naming context in a channel.
	 * Subclasses may override this.
	 */
	protected NdRPCChannel wrapChannel(Object namingResult) throws NdRemoteException {
		// The cast throws ClassCastException if the name is bound to something that is not a
		// remote channel; that is not converted into NdRemoteException.
		return new DelayingChannel((NdRemoteRPCChannel) namingResult);
	}

	/**
	 * If the constructor failed, delegate is null and close() throws NullPointerException; the
	 * finally block still runs the superclass finalizer.
	 */
	protected void finalize() throws Throwable {
		try { 
			close();
		}
		finally {
			// always execute superclass finalize regardless of close()
			super.finalize(); 
		}
	}
	
	/**
	 * Looks up the channel with the given name in the naming context.
	 * @param session The remote object factory
	 * @param ctx The naming context
	 * @param name Name of the channel
	 * @throws NdNamingException If lookup fails
	 * @throws NdRemoteException If the channel cannot be wrapped
	 */
	public LookupRPCChannel(NdNativeRemoteObjectFactory session,
							NdNamingContext ctx,
							String name)
			throws NdNamingException, NdRemoteException {
		// The naming session argument is not used; only the context and name take part in the
		// lookup.
		delegate = wrapChannel(ctx.lookup(name));
	}
	
	/**
	 * Sends a message through the looked-up channel.
	 * @param toServer Message to be sent
	 * @throws NdRemoteException If the channel fails
	 */
	public void sendMessage(NdRPCMessage toServer) throws NdRemoteException {
		delegate.sendMessage(toServer);
	}

	/**
	 * Receives a message from the looked-up channel.
	 * @return The message received.
	 * @throws NdRemoteException If the channel fails
	 */
	public NdRPCMessage receiveMessage() throws NdRemoteException {
		return delegate.receiveMessage();
	}

	/**
	 * Receives a message from the looked-up channel, honoring
	 * the given selector flags.
	 * @param selectorFlags IDs for which the caller should be interrupted.
	 * @return The message received.
	 * @throws NdRemoteException If the channel fails
	 */
	public NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlags) throws NdRemoteException {
		return delegate.receiveMessage(selectorFlags);
	}
	
	/**
	 * Receives a message from the looked-up channel with a timeout.
	 * @param timeout Timeout in milliseconds.
	 * @return The message received.
	 * @throws NdRemoteException If the channel fails
	 */
	public NdRPCMessage receiveMessage(long timeout) throws NdRemoteException {
		return delegate.receiveMessage(timeout);
	}

	/**
	 * Receives a message from the looked-up channel with a timeout,
	 * honoring the given selector flags.
	 * @param selectorFlags IDs for which the caller should be interrupted.
	 * @param timeout Timeout in milliseconds.
	 * @return The message received.
	 * @throws NdRemoteException If the channel fails
	 */
	public NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlags, long timeout)
		throws NdRemoteException {
		return delegate.receiveMessage(selectorFlags, timeout);
	}

	/**
	 * Forwards a set selector flag notification to the looked-up channel.
	 * @param selectorFlag ID to interrupt
	 * @throws NdRemoteException If the channel fails
	 */
	public void notifySetSelectorFlag(NdSelectorFlagID selectorFlag)
			throws NdRemoteException {
		delegate.notifySetSelectorFlag(selectorFlag);
	}

	public void close() throws NdNamingException, NdRemoteException {
		delegate.close();
	}
}
