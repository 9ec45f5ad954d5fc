/*
 * Looks up a remote channel object under a name in a naming context and sends every send, receive
 * and flag call through a DelayedChannel wrapped around it. DelayedChannel reads the property
 * nd.minRPCMs once, sleeps that many milliseconds before each forwarded call when the value is
 * positive, and turns RemoteException and RuntimeException from the remote side into
 * NdRemoteException. Closing this channel closes the wrapper, whose close leaves the remote
 * channel alone. finalize calls close.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.system.NdSelectorFlagID;
import com.quarilix.util.NdSystemProperties;

import java.rmi.RemoteException;

/**
 Defines a channel which sends RPC messages to a service bound in the provided naming context.
*/
public class NamingRPCChannel implements NdRPCChannel
{
  private static final class DelayedChannel implements NdRPCChannel
  {
    private final int delayMs;
    private NdRemoteRPCChannel remoteChannel;
    public DelayedChannel(NdRemoteRPCChannel remoteChannel)
    {
      this.remoteChannel = remoteChannel;
      // An empty or missing property means no delay, and so does a negative number, because each
      // call checks delayMs > 0. A value such as "250" makes every call wait 250 ms first. A
      // non-numeric value makes parseInt throw NumberFormatException out of this constructor, and
      // so out of the NamingRPCChannel constructor too.
      String delay = NdSystemProperties.getSystemProperty("nd.minRPCMs");
      if ((delay != null) && (delay.length() > 0))
      {
        delayMs = Integer.parseInt(delay);
        System.out.println("Warning using " + delayMs + " ms delay for all remote RPC calls.");
      }
      else
      {
        delayMs = 0;
      }
    }
    /**
     * If the thread is interrupted, the sleep ends early and the call still goes ahead.
     */
    private void sleepForDelay()
    {
      try
      {
        Thread.sleep(delayMs);
      }
      catch (InterruptedException e)
      {
        // Don't worry about it
      }
    }
    @Override
    public void sendMessage(NdRPCMessage message)
      throws NdRemoteException
    {
      // Each of the six forwarding methods uses this same pattern: wait, forward, then wrap
      // failures.
      if (delayMs > 0)
      {
        sleepForDelay();
      }  
      try
      {
        remoteChannel.sendMessage(message);
      }
      catch (RemoteException e)
      {
        throw new NdRemoteException(e);
      }
      catch (RuntimeException e)
      {
        throw new NdRemoteException(e);
      }
    }

    @Override
    public NdRPCMessage receiveMessage()
      throws NdRemoteException
    {
      if (delayMs > 0)
      {
        sleepForDelay();
      }  
      try
      {
        return remoteChannel.receiveMessage();
      }
      catch (RemoteException e)
      {
        throw new NdRemoteException(e);
      }
      catch (RuntimeException e)
      {
        throw new NdRemoteException(e);
      }
    }

    @Override
    public NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlagIds)
      throws NdRemoteException
    {
      if (delayMs > 0)
      {
        sleepForDelay();
      }  
      try
      {
        return remoteChannel.receiveMessage(selectorFlagIds);
      }
      catch (RemoteException e)
      {
        throw new NdRemoteException(e);
      }
      catch (RuntimeException e)
      {
        throw new NdRemoteException(e);
      }
    }

    @Override
    public NdRPCMessage receiveMessage(long idleWait)
      throws NdRemoteException
    {
      if (delayMs > 0)
      {
        sleepForDelay();
      }  
      try
      {
        return remoteChannel.receiveMessage(idleWait);
      }
      catch (RemoteException e)
      {
        throw new NdRemoteException(e);
      }
      catch (RuntimeException e)
      {
        throw new NdRemoteException(e);
      }
    }

    @Override
    public NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlagIds, long idleWait)
      throws NdRemoteException
    {
      if (delayMs > 0)
      {
        sleepForDelay();
      }  
      try
      {
        return remoteChannel.receiveMessage(selectorFlagIds, idleWait);
      }
      catch (RemoteException e)
      {
        throw new NdRemoteException(e);
      }
      catch (RuntimeException e)
      {
        throw new NdRemoteException(e);
      }
    }

    @Override
    public void notifySetSelectorFlag(NdSelectorFlagID flagID)
      throws NdRemoteException
    {
      if (delayMs > 0)
      {
        sleepForDelay();
      }  
      try
      {
        remoteChannel.notifySetSelectorFlag(flagID);
      }
      catch (RemoteException e)
      {
        throw new NdRemoteException(e);
      }
      catch (RuntimeException e)
      {
        throw new NdRemoteException(e);
      }
    }

    /**
     * A no-op. Closing a NamingRPCChannel therefore releases nothing on the remote end.
     */
    @Override
    public void close()
      throws NdNamingException, NdRemoteException
    {
      // The remote channel is not closed here.
    }
  }
  /**
   * Subclasses can override this to wrap the looked-up object differently. The cast throws
   * ClassCastException if the name is bound to something that is not an NdRemoteRPCChannel.
   */
  protected NdRPCChannel wrapRemoteChannel(Object remoteChannel)
    throws NdRemoteException
  {
    return new DelayedChannel((NdRemoteRPCChannel)remoteChannel);
  }
  
  /**
   * This relies on close tolerating a null delegate, because a constructor that threw still leaves
   * an object that can be finalized.
   */
  @Override
  protected void finalize() 
    throws Throwable
  {
    try
    {
      this.close();
    }
    finally
    {
      super.finalize();
    }
  }

  /**
   * Set once by the constructor. It stays null if the lookup or the wrapping throws.
   */
  private NdRPCChannel delegate;
  /**
   Creates a new RPC channel connected to the service that can be looked up under the specified name in the specified context.
   
   @param context The context in which the service is registered.
   @param serviceName The name under which the service is registered.
  */
  public NamingRPCChannel(NdNativeRemoteObjectFactory objectFactory, NdNamingContext context, String serviceName)
    throws NdNamingException, NdRemoteException
  {
    // A missing binding surfaces here as NdNamingException before any delegate exists.
    Object remoteChannel = context.lookup(serviceName);
    delegate = this.wrapRemoteChannel(remoteChannel);
  }
  
  @Override
  public void sendMessage(NdRPCMessage message)
    throws NdRemoteException
  {
    delegate.sendMessage(message);
  }

  @Override
  public NdRPCMessage receiveMessage()
    throws NdRemoteException
  {
    return delegate.receiveMessage();
  }

  @Override
  public NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlagIds)
    throws NdRemoteException
  {
    return delegate.receiveMessage(selectorFlagIds);
  }

  @Override
  public NdRPCMessage receiveMessage(long idleWait)
    throws NdRemoteException
  {
    return delegate.receiveMessage(idleWait);
  }

  @Override
  public NdRPCMessage receiveMessage(NdSelectorFlagID[] selectorFlagIds, long idleWait)
    throws NdRemoteException
  {
    return delegate.receiveMessage(selectorFlagIds, idleWait);
  }

  @Override
  public void notifySetSelectorFlag(NdSelectorFlagID flagID)
    throws NdRemoteException
  {
    delegate.notifySetSelectorFlag(flagID);
  }

  /**
   * Safe to call repeatedly in the sense that each call just forwards to the wrapper's no-op
   * close.
   */
  @Override
  public void close()
    throws NdNamingException, NdRemoteException
  {
    if (delegate != null)
    {
      delegate.close();
    }
  }
}
