/*
 * Runs one end of a two-way remote invocation link over an NdRPCChannel: outgoing calls become
 * marshalled MethodInvocationRequest messages, and incoming requests are resolved by reflection,
 * executed and answered with result or exception responses. A caller waiting for a reply keeps
 * receiving and dispatching messages through processMessage until its own reply arrives, so peer
 * callbacks are served on the waiting thread. With a positive executor size, requests run on
 * pooled InvocationThreads keyed by a routing ID, and a request for a busy thread is handed over
 * through that thread's selector flag. Replies are matched to callers by request serial number in
 * pendingResponses.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.proxy.LocalObjectTable;
import com.quarilix.proxy.LocalProxyFactory;
import com.quarilix.proxy.NdMarshaller;
import com.quarilix.proxy.NdNameAlreadyBoundException;
import com.quarilix.proxy.NdNameNotFoundException;
import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.NdRemoteObject;
import com.quarilix.proxy.NdRemoteObjectID;
import com.quarilix.proxy.NdRemoteProxy;
import com.quarilix.system.NdPooledExecutor;
import com.quarilix.system.NdRuntimeExceptionHandler;
import com.quarilix.system.NdSelectorChannel;
import com.quarilix.system.NdSelectorFlagID;
import com.quarilix.system.NdSelectorSemaphore;
import com.quarilix.system.NdThreadFactory;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdIdentifiableObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.ObjectUniqueID;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds the shared state of one session: the channel and its closed flag (guarded by the channel's
 * monitor), the pending-response table, the serial counters, and the abort, stop and close flags
 * that gate new calls.
 */
public class NdRemoteSession
{
/**
 * Timeout value meaning that no time limit applies.
 */
  public static final long TIMEOUT_NONE = -1L;

/**
 * Timeout value meaning that the session's configured timeout applies.
 */
  public static final long TIMEOUT_DEFAULT = -2L;

  /**
   * Guards the public entry points; closed is set first thing in close3, so calls made after
   * closing starts fail with IllegalStateException even while teardown is still running.
   */
  private void checkNotClosed()
  {
    if (closed)
    {
      throw new IllegalStateException (NdStrings.get ("AttemptToUseClosedRemoteSession"));
    }
    return;
  }

  /**
   * Synchronized so concurrent callers never draw the same number; the first value handed out is
   * 1, since the counter starts at 0.
   */
  private synchronized long nextSerialNumber()
  {
    return ++ serialCounter;
  }

  /**
   * Builds a request numbered from the session counter and tagged with a thread ID that tells the
   * peer which logical thread issued it. On an InvocationThread the ID of the task it is serving
   * is reused, so calls made while handling a peer request carry that request's routing key; on
   * any other thread a serial number drawn here serves as the ID.
   */
  private MethodInvocationRequest createRequest (SerializableMethodRef method, NdRemoteObjectID objectId, Object[] args, boolean oneWay)
  {
    long serialNumber = nextSerialNumber();
    Long threadId;
    if ((executor != null))
    {
      Thread thread = Thread.currentThread();
      if ((thread instanceof InvocationThread))
      {
        threadId = ((InvocationThread) thread).getThreadId();
      }
      else
      {
        threadId = new Long (serialNumber);
      }
    }
    else
    {
      threadId = new Long (serialNumber);
    }
    return new MethodInvocationRequest (nextSerialNumber(), threadId, method, objectId, args, oneWay);
  }

  /**
   * Forwards selector flag notifications to the RPC channel as long as the channel has not
   * been closed.
   */
  private class SelectorFlagNotifier implements NdSelectorChannel
  {
    /**
     * Traces the notification and passes it on to the RPC channel. A remote failure is rethrown
     * wrapped in an <code>NdWrappedRuntimeException</code>.
     *
     * @param  id           The selector flag ID instance that has changed state.
     */
    public void notifySetSelectorFlag (NdSelectorFlagID id)
    {
      try
      {
        // Holding the channel's monitor across the closed check and the send keeps this from
        // racing close3, which sets channelClosed under the same monitor.
        synchronized (channel)
        {
          if (!channelClosed)
          {
            traceSelectorFlag (id);
            channel.notifySetSelectorFlag (id);
          }
        }
      }
      catch (NdRemoteException ex)
      {
        throw new NdWrappedRuntimeException (ex);
      }
      return;
    }
  }

/**
 * Represents all internal selector flag IDs.
 *
 */
  private final static class InternalSelectorFlagID extends NdSelectorFlagID
  {
    InternalSelectorFlagID()
    {
      super();
    }
  }

  /**
   * Prints only when tracing is on, the flag is not an internal one (those belong to semaphores of
   * MethodSignature requests), and the channel is a NamingRPCChannel, so flag traffic on other
   * channel types stays silent.
   */
  private void traceSelectorFlag (NdSelectorFlagID id)
  {
    if ((isTraceEnabled()) && (!(id instanceof InternalSelectorFlagID)) && (channel instanceof NamingRPCChannel))
    {
      System.err.println (NdStrings.format ("RemoteSetSelectorFlagMessage", id));
    }
    return;
  }

  /**
   * Tracks one outstanding two-way call. Its semaphore starts with zero permits; setResponse
   * stores the reply and releases one permit, which is the only signal awaitResponse polls for.
   */
  private final class PendingResponse
  {
    PendingResponse (MethodInvocationRequest request)
    {
      // Defaults to waiting without limit.
      this (request, TIMEOUT_NONE);
      return;
    }

    PendingResponse (MethodInvocationRequest request, long timeout)
    {
      super();
      this.request = request;
      // MethodSignature requests get an InternalSelectorFlagID so their flag traffic is left out
      // of the trace output.
      if ((request.getMethod() instanceof MethodSignature))
      {
        this.semaphore = new NdSelectorSemaphore (0, selectorChannel, new InternalSelectorFlagID());
      }
      else
      {
        this.semaphore = new NdSelectorSemaphore (0, selectorChannel);
      }
      // The semaphore's flag ID is the one flag this waiter adds to every receive call it makes
      // while waiting.
      this.flagIDs = new NdSelectorFlagID[] {this.semaphore.getSelectorFlagID()};
      // TIMEOUT_DEFAULT is rejected here too, so callers must resolve it first. Zero is accepted;
      // each receive then waits zero milliseconds and the call fails as soon as one finds nothing.
      if (timeout < 0L && timeout != TIMEOUT_NONE)
      {
        throw new IllegalArgumentException (NdStrings.format ("InvalidTimoutPeriod", Long.toString (timeout)));
      }
      this.timeout = timeout;
      return;
    }

    /**
     * Pumps the channel on the calling thread until the semaphore shows a permit; every message
     * received meanwhile, including requests from the peer and replies for other callers, is fully
     * dispatched by processMessage before the permit is checked again. Returns whatever
     * setResponse stored.
     */
    public CorrelatedRPCMessage awaitResponse()
      throws InterruptedException, NdRemoteException
    {
      boolean received;
      long start;
      if (this.timeout == TIMEOUT_NONE)
      {
        // attempt with zero wait only tests for the permit; the actual blocking happens inside
        // receiveAndProcess.
        while (!semaphore.attempt (0L))
          receiveAndProcess (flagIDs);
      }
      else
      {
        long remaining = this.timeout;
        // With a timeout of zero the clock is never read, and remaining stays zero on every pass.
        start = remaining <= 0L ? 0L : System.currentTimeMillis();
        while (!semaphore.attempt (0L))
        {
          // A false result means nothing arrived within the remaining time, so the whole call
          // times out; the exception carries the configured timeout, not the time left.
          received = tryReceive (flagIDs, remaining);
          if (!received)
          {
            throw new NdRemoteTimeoutException (this.timeout, NdStrings.get ("FailedToGetResponseToRemoteInvocationRequest") +
             "\n" + request);
          }
          else
          {
            // Remaining time is measured from the first receive, not per message. Example: timeout
            // 5000 ms with 1200 ms gone leaves 3800 ms; once elapsed time passes 5000 the value is
            // clamped to 0 rather than going negative, since -1 would mean no limit and other
            // negatives are rejected by tryReceive.
            remaining = Math.max (0L, this.timeout - (System.currentTimeMillis() - start));
          }
        }
      }
      return response;
    }

    /**
     * Stores and signals only while no permit is outstanding, so a second reply for the same
     * request, such as an abort arriving after the real response, is dropped instead of
     * overwriting the first.
     */
    public void setResponse (CorrelatedRPCMessage response)
    {
      if (semaphore.permits() == 0)
      {
        this.response = response;
        semaphore.release();
      }
      return;
    }

    public MethodInvocationRequest getRequest()
    {
      return request;
    }

    private NdSelectorSemaphore semaphore;
    private NdSelectorFlagID[] flagIDs;
    private CorrelatedRPCMessage response;
    private MethodInvocationRequest request;
    private long timeout;
  }

  /**
   * Registers under the request's serial number, the key processMessage looks up through
   * getRequestId on incoming replies; an existing entry with the same number would be replaced.
   */
  private PendingResponse addPendingResponse (MethodInvocationRequest request, long timeout)
  {
    PendingResponse pending = new PendingResponse (request, timeout);
    long serialNumber = request.getSerialNumber();
    pendingResponses.put (new Long (serialNumber), pending);
    return pending;
  }

  private PendingResponse findPendingResponse (long serialNumber)
  {
    return (PendingResponse) pendingResponses.get (new Long (serialNumber));
  }

  /**
   * Removing an absent key is harmless, as happens after abort or stop has already cleared the
   * table.
   */
  private void removePendingResponse (long serialNumber)
  {
    pendingResponses.remove (new Long (serialNumber));
    return;
  }

  /**
   * Fire-and-forget variant: no pending entry is registered and no response is awaited. An aborted
   * session raises NdRemoteInvocationAbortedException, while a stopped one silently drops the
   * request.
   */
  private void sendOneWayRequest (SerializableMethodRef method, NdRemoteObjectID objectId, Object[] args)
    throws NdRemoteException
  {
    MethodInvocationRequest request = createRequest (method, objectId, args, true);
    // The aborted and stopped checks and the send share the session lock, the same one
    // abortPendingResponses and stopPendingResponses take, so a request is either sent before
    // those flags change or refused afterwards.
    synchronized (this)
    {
      if (aborted)
        throw new NdRemoteInvocationAbortedException (request);
      if (stopped)
        return;
      if ((isTraceEnabled()) && (!(method instanceof MethodSignature)))
        System.err.println (NdStrings.format ("SendingMessage", request));
      // The request is replaced by its marshalled form before sending; the trace above prints the
      // unmarshalled one.
      request = (MethodInvocationRequest) marshaller.marshalObject (request);
      channel.sendMessage (request);
    }
    return;
  }

  /**
   * Sends a two-way request and blocks until its response, an abort, a stop or a timeout. Result
   * responses return their value, a remote NdRemoteInvocationTargetException is rethrown as is,
   * any other remote exception is wrapped in NdRemoteException, and an unknown response type is an
   * error.
   */
  private Object invokeRemote (SerializableMethodRef method, NdRemoteObjectID objectId, Object[] args, long timeout)
    throws NdRemoteException, NdRemoteInvocationTargetException, NdRemoteTimeoutException
  {
    if (timeout < 0L && timeout != TIMEOUT_NONE && timeout != TIMEOUT_DEFAULT)
      throw new IllegalArgumentException (NdStrings.format ("InvalidTimoutPeriod",
       Long.toString (timeout)));
    MethodInvocationRequest request = createRequest (method, objectId, args, false);
    // TIMEOUT_DEFAULT is resolved once here, so a setTimeout during the wait has no effect on this
    // call.
    long effectiveTimeout = timeout;
    if (effectiveTimeout == TIMEOUT_DEFAULT)
      effectiveTimeout = getTimeout();
    PendingResponse pending;
    synchronized (this)
    {
      if (aborted)
        throw new NdRemoteInvocationAbortedException (request);
      // A stopped session answers every new call with null without contacting the peer.
      if (stopped)
        return null;
      // Registered before sending so that a response processed by another thread right after the
      // send already finds its entry.
      pending = addPendingResponse (request, effectiveTimeout);
      if ((isTraceEnabled()) && (!(method instanceof MethodSignature)))
        System.err.println (NdStrings.format ("SendingMessage", request));
      MethodInvocationRequest marshalledRequest = (MethodInvocationRequest) marshaller.marshalObject (request);
      channel.sendMessage (marshalledRequest);
    }
    try
    {
      CorrelatedRPCMessage response;
      try
      {
        // Waiting happens outside the session lock, so other threads can send, abort or stop
        // meanwhile.
        response = pending.awaitResponse();
      }
      catch (InterruptedException ex)
      {
        throw new NdRemoteException (ex);
      }
      if ((response instanceof ResultResponseMessage))
      {
        return ((ResultResponseMessage) response).getResult();
      }
      else if ((response instanceof ExceptionResponse))
      {
        Throwable exception = ((ExceptionResponse) response).getException();
        if ((exception instanceof NdRemoteInvocationTargetException))
          throw (NdRemoteInvocationTargetException) exception;
        else
          throw new NdRemoteException (exception);
      }
      else
      {
        throw new NdRemoteException (NdStrings.format ("InvalidRemoteInvocationResponse", response));
      }
    }
    finally
    {
      // Runs on every exit, including timeouts, so a late reply finds no entry and is only traced
      // by processMessage.
      removePendingResponse (request.getSerialNumber());
    }
  }

  /**
   * Name-to-object table backing the local side of the session's naming context. Names are unique:
   * bind refuses a taken name, and unbind or lookup of an absent one raises
   * NdNameNotFoundException. Being a Hashtable, it throws NullPointerException for a null name or
   * object.
   */
  private static class RootNamingRegistry implements NdNamingContext, NdIdentifiableObject, NdRemoteObject
  {
    public void bind (String name, Object object)
      throws NdNamingException
    {
      if (bindings.containsKey (name))
      {
        throw new NdNameAlreadyBoundException (name);
      }
      else
      {
        bindings.put (name, object);
      }
      return;
    }

    public void unbind (String name)
      throws NdNamingException
    {
      if (bindings.remove (name) == null)
      {
        throw new NdNameNotFoundException (name);
      }
      return;
    }

    public Object lookup (String name)
      throws NdNamingException
    {
      Object object = bindings.get (name);
      if (object == null)
      {
        throw new NdNameNotFoundException (name);
      }
      return object;
    }

    public void close()
      throws NdNamingException
    {
      // Drops all bindings; the registry stays usable and can be bound again.
      bindings.clear();
      return;
    }

    public ObjectUniqueID getUniqueID()
    {
      return uniqueID;
    }

    private Hashtable bindings = new Hashtable();
    /**
     * Static, so every registry instance reports the same unique ID, parsed from a base-36 encoded
     * string.
     */
    private static final ObjectUniqueID uniqueID = ObjectUniqueID.fromEncoded ("4FU94H2Y8EI37B1GSMMO91FRAU1ZZT7", 36);
  }

  /**
   * Naming view returned by getNamingContext: bind, unbind and close affect only the local root
   * registry, while lookup falls back to a remote lookup on the peer when a name is not bound
   * locally.
   */
  private class RemoteNamingContext implements NdNamingContext
  {
    RemoteNamingContext (NdNamingContext delegate, NdRemoteObjectID remoteObjectID)
    {
      super();
      this.delegate = delegate;
      this.remoteObjectID = remoteObjectID;
      return;
    }

    public void bind (String name, Object object)
      throws NdNamingException
    {
      delegate.bind (name, object);
      return;
    }

    public void unbind (String name)
      throws NdNamingException
    {
      delegate.unbind (name);
      return;
    }

    public Object lookup (String name)
      throws NdNamingException
    {
      Object object;
      try
      {
        object = delegate.lookup (name);
      }
      catch (NdNameNotFoundException ex)
      {
        try
        {
          // Calls lookup through LOOKUP_METHOD on the object named by remoteObjectID, using the
          // session's default timeout. A naming exception thrown by the remote lookup is unwrapped
          // and rethrown as itself, so callers see NdNameNotFoundException unchanged; other
          // failures become NdNamingException.
          object = invokeRemote (LOOKUP_METHOD, remoteObjectID, new Object[] {name}, TIMEOUT_DEFAULT);
        }
        catch (NdRemoteInvocationTargetException ex2)
        {
          Throwable sourceThrowable = ex2.getSourceThrowable();
          if ((sourceThrowable instanceof NdNamingException))
          {
            throw (NdNamingException) sourceThrowable;
          }
          else
          {
            throw new NdNamingException (ex2);
          }
        }
        catch (NdRemoteException ex2)
        {
          throw new NdNamingException (ex2);
        }
      }
      return object;
    }

    public void close()
      throws NdNamingException
    {
      delegate.close();
      return;
    }

    private NdNamingContext delegate;
    private NdRemoteObjectID remoteObjectID;
  }

  /**
   * Returns the <code>NdRPCChannel</code> instance managed by this <code>NdRemoteSession</code>
   * instance.
   *
   * @return  The value of the <code>rpcChannel</code> property.
   */
  protected NdRPCChannel getRPCChannel()
  {
    return this.channel;
  }

  /**
   * Instantiates a new <code>NdRemoteSession</code> with the specified object ID factory and
   * <code>NdRPCChannel</code>.
   *
   * @param  channelFactory        The RPC channel factory to be used by this remote session
   *      instance.
   * @param  proxyFactory          The remote proxy factory to be used by this remote session
   *      instance.
   * @param  localProxyFactory     The local proxy factory to be used by this remote session
   *      instance.
   * @param  localObjects          The local object table to be used by this remote session
   *      instance.
   * @param  objectFactory         The native remote object factory to be used by this remote
   *      session instance.
   * @param  context               The context for deploying the remote interface.
   * @param  name                  The name of the remote interface to be deployed.
   * @param  executorSize          The number of threads to be dedicated to processing
   *      invocation requests.
   * @param  exceptionHandler      The exception handler used by invocation threads.
   *
   * @exception  NdNamingException  A naming exception occurred during deployment of the remote
   *      interface.
   * @exception  NdRemoteException  A remote exception occurred during deployment of the remote
   *      interface.
   */
  public NdRemoteSession (NdNativeRemoteObjectFactory objectFactory, NdNamingContext context,
                          String name, NdRPCChannelFactory channelFactory, RemoteProxyFactory proxyFactory,
                          LocalProxyFactory localProxyFactory, LocalObjectTable localObjects, int executorSize,
                          NdRuntimeExceptionHandler exceptionHandler)
    throws NdNamingException, NdRemoteException
  {
    super();
    // The channel is created first because the marshaller, the naming context and every send
    // depend on it.
    this.channel = channelFactory.newRPCChannel (objectFactory, context, name);
    // PendingResponse semaphores are bound to this notifier, so it must exist before any
    // invocation creates one.
    this.selectorChannel = new SelectorFlagNotifier();
    // The marshaller receives this session, so it is built only after channel and notifier are
    // set.
    this.marshaller = channelFactory.newRemoteMarshaller (this, proxyFactory, localProxyFactory,
     localObjects, objectFactory.getNativeRemoteObjectType());
    this.pendingResponses = new Hashtable();
    this.exceptionHandler = exceptionHandler;
    // With zero or a negative size no executor or thread table exists and every incoming request
    // runs on the thread that received it; the executor null checks throughout the class depend on
    // this.
    if (executorSize > 0)
    {
      this.executor = new NdPooledExecutor (executorSize);
      this.executor.waitWhenBlocked();
      // Pool threads must be InvocationThreads, because InvocationTask.run and the routing in
      // processInvocation cast the current thread to that type.
      this.executor.setThreadFactory (new InvocationThreadFactory());
      this.threadTasks = new Hashtable();
    }
    RootNamingRegistry rootContext = new RootNamingRegistry();
    // The object ID pairs the proxy factory with the local root registry; RemoteNamingContext uses
    // it as the target of remote lookups.
    this.namingContext = new RemoteNamingContext (rootContext, new NdRemoteObjectID (proxyFactory, rootContext));
    this.marshaller.marshalObject (rootContext);
    return;
  }

  /**
   * Also marks tracing as loaded, so an explicit setting is never overwritten later by the
   * nd.rpcTrace system property.
   */
  public void setTraceEnabled (boolean enabled)
  {
    traceEnabled = enabled;
    traceLoaded = true;
    return;
  }

  /**
   * Reads the nd.rpcTrace system property on first use only and caches the answer.
   */
  public boolean isTraceEnabled()
  {
    if (!traceLoaded)
    {
      traceEnabled = NdSystemProperties.getBooleanSystemProperty ("nd.rpcTrace");
      traceLoaded = true;
    }
    return traceEnabled;
  }

  /**
   * Entry point for proxies: rejects use after close, then targets the remote object ID carried by
   * the proxy. The timeout may be zero or a positive number of milliseconds, TIMEOUT_NONE or
   * TIMEOUT_DEFAULT.
   */
  public Object invoke2 (SerializableMethodRef method, NdRemoteProxy proxy, Object[] arguments, long timeout)
    throws NdRemoteException, NdRemoteInvocationTargetException, NdRemoteTimeoutException
  {
    checkNotClosed();
    return invokeRemote (method, proxy.getRemoteObjectID(), arguments, timeout);
  }

  /**
   * Uses the session timeout in effect when the request is sent.
   */
  public Object invokeDefault (SerializableMethodRef method, NdRemoteProxy proxy, Object[] arguments)
    throws NdRemoteException, NdRemoteInvocationTargetException, NdRemoteTimeoutException
  {
    return invoke2 (method, proxy, arguments, TIMEOUT_DEFAULT);
  }

  /**
   * No reply is awaited and the peer sends none, so remote exceptions never reach the caller; only
   * local send failures do.
   */
  public void invokeOneWay (SerializableMethodRef method, NdRemoteProxy proxy, Object[] arguments)
    throws NdRemoteException
  {
    checkNotClosed();
    sendOneWayRequest (method, proxy.getRemoteObjectID(), arguments);
  }

  /**
   * Sets the default used by TIMEOUT_DEFAULT calls and also the executor's keep-alive: 60000 ms
   * when there is no limit, otherwise the same value, so setTimeout(30000) lets idle invocation
   * threads live for 30000 ms. Zero is accepted and passed on unchanged.
   */
  public void setTimeout (long timeout)
  {
    if (timeout < 0L && timeout != TIMEOUT_NONE)
    {
      throw new IllegalArgumentException (NdStrings.format ("InvalidTimoutPeriod", Long.toString (timeout)));
    }
    this.timeout = timeout;
    if (executor != null)
    {
      if (this.timeout == TIMEOUT_NONE)
      {
        executor.setKeepAliveTime (60000L);
      }
      else
      {
        executor.setKeepAliveTime (this.timeout);
      }
    }
    return;
  }

  public long getTimeout()
  {
    return timeout;
  }

  /**
   * Numbers outgoing responses independently of the request counter; synchronized like
   * nextSerialNumber.
   */
  private synchronized long nextResponseSerial()
  {
    return ++ responseCounter;
  }

  /**
   * Reports a failed invocation to the peer. Anything other than an
   * NdRemoteInvocationTargetException is wrapped with a message naming the request, so the peer
   * can tell failures of the target method from failures in dispatch. One-way requests get no
   * reply, though debug mode still prints the stack trace.
   */
  private void sendExceptionResponse (MethodInvocationRequest request, Throwable cause)
    throws NdRemoteException
  {
    try
    {
      if (!(cause instanceof NdRemoteInvocationTargetException))
      {
        cause = new NdRemoteException (NdStrings.get ("ExceptionProcessingRemoteInvocationRequest") +
         "\n" + request, cause);
      }
      if (NdSystemProperties.isDebugModeEnabled())
      {
        if (!(cause instanceof NdRemoteInvocationTargetException))
        {
          System.err.println (NdStrings.get ("ExceptionProcessingRemoteInvocationRequest") + "\n" + request);
        }
        NdWrappedExceptionSupport.printStackTrace (cause);
      }
      if (!request.isOneWay())
      {
        ExceptionResponse response = new ExceptionResponse (nextResponseSerial(), request.getSerialNumber(), cause);
        if ((isTraceEnabled()) && (!(request.getMethod() instanceof MethodSignature)))
        {
          System.err.println (NdStrings.format ("SendingMessage", response));
        }
        CorrelatedRPCMessage marshalledResponse = (CorrelatedRPCMessage) marshaller.marshalObject (response);
        // Marshalling happens outside the channel lock; only the closed check and the send are
        // serialized with close3, and after closing the reply is dropped without error.
        synchronized (channel)
        {
          if (!channelClosed)
          {
            channel.sendMessage (marshalledResponse);
          }
        }
      }
    }
    catch (RuntimeException ex)
    {
      // Runtime failures while building or sending become NdRemoteException, the one checked type
      // callers of this method handle.
      throw new NdRemoteException (ex);
    }
    return;
  }

  /**
   * Sends a result reply correlated by the request's serial number; callers skip it for one-way
   * requests. A null value is sent as is, which is also how nullReplyMode answers every request.
   */
  private void sendValueResponse (MethodInvocationRequest request, Object value)
    throws NdRemoteException
  {
    try
    {
      ResultResponseMessage response = new ResultResponseMessage (nextResponseSerial(), request.getSerialNumber(), value);
      if ((isTraceEnabled()) && (!(request.getMethod() instanceof MethodSignature)))
      {
        System.err.println (NdStrings.format ("SendingMessage", response));
      }
      CorrelatedRPCMessage marshalledResponse = (CorrelatedRPCMessage) marshaller.marshalObject (response);
      synchronized (channel)
      {
        if (!channelClosed)
        {
          channel.sendMessage (marshalledResponse);
        }
      }
    }
    catch (RuntimeException ex)
    {
      throw new NdRemoteException (ex);
    }
    return;
  }

  /**
   * Runs one peer request on a pool thread and, for its duration, registers that thread in
   * threadTasks under the request's routing key, so further requests with the same key are handed
   * to this thread instead of starting new tasks.
   */
  private class InvocationTask implements Runnable
  {
    InvocationTask (Object target, Object[] arguments, MethodInvocationRequest request)
    {
      this.target = target;
      this.arguments = arguments;
      this.request = request;
      // The routing key comes from the request itself; processInvocation uses the same accessor to
      // look threads up.
      this.threadId = this.request.getSerialNumberValue();
    }

    public void run()
    {
      try
      {
        InvocationThread thread = (InvocationThread) Thread.currentThread();
        thread.setThreadId (threadId);
        thread.setSession (NdRemoteSession.this);
        // Registration precedes execution so that callbacks triggered while the invocation runs
        // can already be routed here.
        threadTasks.put (threadId, thread);
        executeInvocation (target, arguments, request);
      }
      catch (RuntimeException ex)
      {
        // Runtime failures go to the configured handler when there is one; otherwise they
        // propagate out of the pool thread.
        if (exceptionHandler != null)
        {
          exceptionHandler.handleRuntimeException (ex, this);
        }
        else
        {
          throw ex;
        }
      }
      catch (NdRemoteException ex)
      {
        // Checked remote failures are wrapped so the handler's runtime-exception method can
        // receive them.
        NdWrappedRuntimeException wrapped = new NdWrappedRuntimeException (ex);
        if (exceptionHandler != null)
        {
          exceptionHandler.handleRuntimeException (wrapped, this);
        }
        else
        {
          throw wrapped;
        }
      }
      finally
      {
        InvocationThread thread = (InvocationThread) Thread.currentThread();
        synchronized (threadTasks)
        {
          // Another task may have registered a thread under the same ID since; it stays.
          if (threadTasks.get (threadId) == thread)
            threadTasks.remove (threadId);
        }
        // Resetting to DEFAULT_THREAD_ID and clearing the session keep a reused pool thread from
        // matching an old key.
        thread.setThreadId (DEFAULT_THREAD_ID);
        thread.setSession (null);
      }
      return;
    }

    Long getThreadId()
    {
      return threadId;
    }

    private Object target;
    private Object[] arguments;
    private MethodInvocationRequest request;
    private Long threadId;
  }

  /**
   * Pool thread carrying the routing key of the task it is serving, a private selector flag and a
   * one-slot mailbox for a request handed over by another thread.
   */
  private static class InvocationThread extends Thread
  {
    InvocationThread (ThreadGroup group, Runnable runnable, String name)
    {
      super (group, runnable, name);
      // Daemon, so idle pool threads do not keep the JVM alive.
      setDaemon (true);
      this.threadId = DEFAULT_THREAD_ID;
      // Each thread gets its own flag; withCurrentThreadFlag adds it to every receive the thread
      // makes.
      this.flagID = new NdSelectorFlagID();
      return;
    }

    Long getThreadId()
    {
      return threadId;
    }

    void setThreadId (Long id)
    {
      threadId = id;
      return;
    }

    void setSession (NdRemoteSession session)
    {
      this.session = session;
      return;
    }

    NdSelectorFlagID getFlagID()
    {
      return flagID;
    }

    /**
     * Puts a request in the mailbox and raises this thread's flag through the owning session. The
     * mailbox must be empty, so a second hand-over before takeRequest trips the assertion, and the
     * session must already be set, which InvocationTask.run does before executing.
     */
    synchronized void assignRequest (MethodInvocationRequest request)
      throws NdRemoteException
    {
      NdBaseObject.advAssert (this.request == null);
      this.request = request;
      session.notifySetSelectorFlag2 (flagID);
      return;
    }

    /**
     * Empties the mailbox and returns its content, null if nothing was assigned.
     */
    synchronized MethodInvocationRequest takeRequest()
    {
      MethodInvocationRequest request = this.request;
      this.request = null;
      return request;
    }

    private Long threadId;
    private NdRemoteSession session;
    private MethodInvocationRequest request;
    private NdSelectorFlagID flagID;
  }

  private class InvocationThreadFactory implements NdThreadFactory
  {
    /**
     * Names threads with a running count, starting at 0 for the first thread, and places them in
     * the executor's thread group.
     */
    public Thread newThread (Runnable runnable)
    {
      String name = NdStrings.format ("InvocationRequestThread", Long.toString (threadCounter));
      synchronized (this)
      {
        threadCounter ++;
      }
      return new InvocationThread (executor.getThreadGroup(), runnable, name);
    }

    private long threadCounter;
  }

  /**
   * Chooses the thread that runs an incoming request. Without an executor it runs inline. With
   * one, a request whose routing key equals the current thread's runs inline, since that thread is
   * the one the peer is calling back into; if another thread is registered for the key it gets the
   * request via assignRequest; otherwise a new InvocationTask is queued on the pool.
   */
  private void processInvocation (MethodInvocationRequest request)
    throws NdRemoteException
  {
    Object target = request.getObjectId();
    Object[] arguments = request.getArgs();
    if (executor == null)
    {
      executeInvocation (target, arguments, request);
    }
    else
    {
      Long threadId = request.getSerialNumberValue();
      boolean mainThread;
      if ((executor != null))
      {
        Thread thread = Thread.currentThread();
        if ((thread instanceof InvocationThread))
        {
          mainThread = threadId.equals (((InvocationThread) thread).getThreadId());
        }
        else
        {
          mainThread = false;
        }
      }
      else
      {
        mainThread = true;
      }
      if (mainThread)
      {
        executeInvocation (target, arguments, request);
      }
      else
      {
        // A registered thread is still inside its task; handing it the request keeps all calls
        // with one routing key on one thread.
        InvocationThread thread = (InvocationThread) threadTasks.get (threadId);
        if (thread == null)
        {
          try
          {
            executor.execute (new InvocationTask (target, arguments, request));
          }
          catch (InterruptedException ex)
          {
            // If queuing is interrupted, the peer is answered with the interruption as an
            // exception response instead of the request going unanswered.
            sendExceptionResponse (request, ex);
            return;
          }
        }
        else
        {
          thread.assignRequest (request);
        }
      }
    }
    return;
  }

  /**
   * Resolves the request's method reference, invokes it on the target through the reflector from
   * NdDotNETLib, and replies with the result or the failure. Resolution and access errors are sent
   * back as dispatch failures, while an exception thrown by the target method is wrapped in
   * NdRemoteInvocationTargetException so sendExceptionResponse passes it through unwrapped.
   */
  private void executeInvocation (Object target, Object[] arguments, MethodInvocationRequest request)
    throws NdRemoteException
  {
    try
    {
      Method method;
      try
      {
        method = request.getMethod().resolveMethod();
      }
      catch (ClassNotFoundException ex)
      {
        sendExceptionResponse (request, ex);
        return;
      }
      catch (NoSuchMethodException ex)
      {
        sendExceptionResponse (request, ex);
        return;
      }
      catch (SecurityException ex)
      {
        sendExceptionResponse (request, ex);
        return;
      }
      Object result;
      try
      {
        result = NdDotNETLib.getJavaReflectionSupport().getMethodReflector (method).invoke (target, arguments);
      }
      catch (IllegalAccessException ex)
      {
        sendExceptionResponse (request, ex);
        return;
      }
      catch (IllegalArgumentException ex)
      {
        sendExceptionResponse (request, ex);
        return;
      }
      catch (InvocationTargetException ex)
      {
        sendExceptionResponse (request, new NdRemoteInvocationTargetException (ex));
        return;
      }
      // One-way requests get no reply on success.
      if (!request.isOneWay())
      {
        sendValueResponse (request, result);
      }
    }
    catch (NdRemoteException ex)
    {
      // If the exception reply itself fails, a second, simpler reply carrying only the text of the
      // first failure is tried; a failure of that one propagates to the caller.
      try
      {
        sendExceptionResponse (request, ex);
      }
      catch (NdRemoteException ex2)
      {
        sendExceptionResponse (request,
         new NdRemoteException (NdStrings.format ("ExceptionWhileSendingExceptionResponse",
         NdWrappedExceptionSupport.toString (ex))));
      }
    }
    catch (RuntimeException ex)
    {
      // Runtime failures from the invocation or from sending the value reply follow the same
      // two-step reporting.
      try
      {
        sendExceptionResponse (request, ex);
      }
      catch (NdRemoteException ex2)
      {
        sendExceptionResponse (request,
         new NdRemoteException (NdStrings.format ("ExceptionWhileSendingExceptionResponse",
         NdWrappedExceptionSupport.toString (ex))));
      }
    }
    return;
  }

  /**
   * Unmarshals a received message and dispatches by type: selector flag messages deliver a
   * handed-over request to the current invocation thread, correlated messages complete a pending
   * call, and invocation requests are executed or answered per the reply mode. Anything else
   * raises NdRemoteException.
   */
  private void processMessage (NdRPCMessage message)
    throws NdRemoteException
  {
    message = (NdRPCMessage) marshaller.unmarshalObject (message);
    if ((message instanceof SetSelectorFlagMessage))
    {
      if (isTraceEnabled())
      {
        if ((message instanceof ClientSelectorFlagMessage))
        {
          if (!(((SetSelectorFlagMessage) message).getFlagId() instanceof InternalSelectorFlagID))
          {
            System.err.println (NdStrings.format ("ProcessingMessage", message));
          }
        }
      }
      // A flag message matters only to the invocation thread whose own flag it carries; there it
      // means assignRequest filled the mailbox, so the request is taken and run on this thread. On
      // any other thread the message has no further effect here.
      if (executor != null)
      {
        Thread thread = Thread.currentThread();
        if ((thread instanceof InvocationThread))
        {
          InvocationThread invocationThread = (InvocationThread) thread;
          NdSelectorFlagID flagId = invocationThread.getFlagID();
          if (((SetSelectorFlagMessage) message).getFlagId().equals (flagId))
          {
            processInvocation (invocationThread.takeRequest());
          }
        }
      }
    }
    else if ((message instanceof CorrelatedRPCMessage))
    {
      CorrelatedRPCMessage response = (CorrelatedRPCMessage) message;
      // Replies are matched by the request's serial number; a reply with no entry, because a
      // timeout, abort or stop removed it, is traced and dropped.
      PendingResponse pending = findPendingResponse (response.getRequestId());
      if (pending != null)
      {
        if ( (isTraceEnabled()) && (!(pending.getRequest().getMethod() instanceof MethodSignature)) )
        {
          System.err.println (NdStrings.format ("ProcessingMessage", message));
        }
        pending.setResponse (response);
      }
      else if (isTraceEnabled())
      {
        System.err.println (NdStrings.format ("ProcessingMessage", message));
      }
    }
    else if ((message instanceof MethodInvocationRequest))
    {
      try
      {
        MethodInvocationRequest request = (MethodInvocationRequest) message;
        if ( (isTraceEnabled()) && (!(request.getMethod() instanceof MethodSignature)) )
        {
          System.err.println (NdStrings.format ("ProcessingMessage", message));
        }
        // nullReplyMode takes precedence over abortMode; in either mode the target method is never
        // called.
        if (nullReplyMode)
          sendValueResponse (request, null);
        else if (abortMode)
        {
          sendExceptionResponse (request, new NdRemoteInvocationAbortedException (request));
        }
        else
          processInvocation (request);
      }
      finally
      {
        // A scheduled close runs after the current request has been handled or dispatched, even if
        // handling threw; a naming failure during the close is rethrown as NdRemoteException.
        if (scheduledClose)
        {
          try
          {
            close3();
          }
          catch (NdNamingException ex)
          {
            throw new NdRemoteException (ex);
          }
        }
      }
    }
    else
    {
      throw new NdRemoteException (NdStrings.format ("InvalidRPCMessage", message));
    }
    return;
  }

  /**
   * On an InvocationThread, returns a new array with the thread's own flag appended so its receive
   * also wakes for a handed-over request; for example flags [a, b] become [a, b, f], and null
   * becomes [f]. On any other thread, or without an executor, the input is returned as is,
   * possibly null.
   */
  private NdSelectorFlagID[] withCurrentThreadFlag (NdSelectorFlagID[] flagIDs)
  {
    NdSelectorFlagID[] realIDs;
    if (executor != null)
    {
      Thread thread = Thread.currentThread();
      if ((thread instanceof InvocationThread))
      {
        NdSelectorFlagID flagID = ((InvocationThread) thread).getFlagID();
        if (flagIDs == null)
        {
          realIDs = new NdSelectorFlagID[] {flagID};
        }
        else
        {
          realIDs = new NdSelectorFlagID[flagIDs.length + 1];
          System.arraycopy (flagIDs, 0, realIDs, 0, flagIDs.length);
          realIDs[flagIDs.length] = flagID;
        }
      }
      else
      {
        realIDs = flagIDs;
      }
    }
    else
    {
      realIDs = flagIDs;
    }
    return realIDs;
  }

  /**
   * Waits for an RPCMessage message to arrive from the remote host via the internal
   * <code>NdRPCChannel</code> and processes that message. If the message is a remote invocation
   * request, it's processed and a response message is sent back to the remote host. If the message
   * is a correlated response, the associated pending response object is configured with the
   * response.
   *
   *
   * @exception  NdRemoteException   Thrown if an exception occurs during the receiving and
   *      processing of the the remote message. This could be cause by an I/O error or an
   *      exception raised by a local method call.
   */
  public void receiveAndProcess()
    throws NdRemoteException
  {
    checkNotClosed();
    NdRPCMessage message;
    // A null result means there is no flag to watch, so the plain blocking receive is used.
    NdSelectorFlagID[] flagIDs = withCurrentThreadFlag (null);
    if (flagIDs != null)
      message = channel.receiveMessage (flagIDs);
    else
      message = channel.receiveMessage();
    processMessage (message);
    return;
  }

  /**
   * Blocks until a message arrives while also watching the given flags; PendingResponse uses this
   * to wait alongside its own semaphore flag.
   */
  public void receiveAndProcess (NdSelectorFlagID[] additionalFlags)
    throws NdRemoteException
  {
    checkNotClosed();
    additionalFlags = withCurrentThreadFlag (additionalFlags);
    processMessage (channel.receiveMessage (additionalFlags));
    return;
  }

  /**
   * Tries to receive and process a message. Returns <code>true</code> if a message was received
   * and processed.
   *
   * @param  timeout               The number of milliseconds to wait for the message.
   *
   * @return                       <code>true</code> if a message was received and processed
   *      otherwise <code>false</code>.
   *
   * @exception  NdRemoteException  An exception was raised during the receipt and processing of
   *      the message.
   */
  public boolean tryReceive (long timeout)
    throws NdRemoteException
  {
    // Zero is a valid timeout; TIMEOUT_NONE turns the call into a blocking receive that always
    // reports true.
    if (timeout < 0L && timeout != TIMEOUT_NONE)
      throw new IllegalArgumentException (NdStrings.format ("InvalidTimoutPeriod",
       Long.toString (timeout)));
    boolean received;
    if (timeout == TIMEOUT_NONE)
    {
      receiveAndProcess();
      received = true;
    }
    else
    {
      checkNotClosed();
      received = false;
      NdRPCMessage message;
      NdSelectorFlagID[] flagIDs = withCurrentThreadFlag (null);
      if (flagIDs != null)
        message = channel.receiveMessage (flagIDs, timeout);
      else
        message = channel.receiveMessage (timeout);
      // A null message means the timed receive expired without anything to process.
      if (message != null)
      {
        processMessage (message);
        received = true;
      }
    }
    return received;
  }

  /**
   * Same as tryReceive(long) but with extra flags to watch; PendingResponse calls it with the
   * remaining time of its call.
   */
  public boolean tryReceive (NdSelectorFlagID[] additionalFlags, long timeout)
    throws NdRemoteException
  {
    if (timeout < 0L && timeout != TIMEOUT_NONE)
      throw new IllegalArgumentException (NdStrings.format ("InvalidTimoutPeriod",
       Long.toString (timeout)));
    boolean received;
    if (timeout == TIMEOUT_NONE)
    {
      // With -1 this blocks like the plain receive, still watching the additional flags.
      if (additionalFlags != null)
        receiveAndProcess (additionalFlags);
      else
        receiveAndProcess();
      received = true;
    }
    else
    {
      checkNotClosed();
      received = false;
      NdRPCMessage message;
      additionalFlags = withCurrentThreadFlag (additionalFlags);
      message = channel.receiveMessage (additionalFlags, timeout);
      if (message != null)
      {
        processMessage (message);
        received = true;
      }
    }
    return received;
  }

  /**
   * Traces the state change of the specified selector flag ID and passes the notification on to
   * the RPC channel.
   *
   * @param  id                    The selector flag ID instance that changed.
   *
   * @exception  NdRemoteException  Thrown by the remote call.
   */
  public void notifySetSelectorFlag2 (NdSelectorFlagID id)
    throws NdRemoteException
  {
    // Used by InvocationThread.assignRequest to raise a thread's flag; fails with
    // IllegalStateException once closing has begun.
    checkNotClosed();
    traceSelectorFlag (id);
    channel.notifySetSelectorFlag (id);
    return;
  }

  /**
   * Returns <code>NdNamingContext</code> that refers to the remote naming context. This
   * NdNamingContext instance provides access to root bindings and bindings created by the remote
   * system.
   *
   * @return  The value of the <code>namingContext</code> property.
   */
  public NdNamingContext getNamingContext()
  {
    checkNotClosed();
    return namingContext;
  }

  public NdMarshaller getMarshaller()
  {
    checkNotClosed();
    // Returns the marshaller nested inside the session's chained marshaller, not the chained one
    // itself.
    return marshaller.getNestedMarshaller();
  }

  public void enableNullReplies()
  {
    // No code here clears the mode; every later incoming request is answered with null.
    nullReplyMode = true;
  }

  public void enableAbortMode()
  {
    // Once set, every later incoming request is answered with NdRemoteInvocationAbortedException,
    // unless null replies are also on.
    abortMode = true;
  }

  /**
   * Aborts all pending invocation responses.
   */
  public synchronized void abortPendingResponses()
  {
    // Setting aborted first, under the session lock, makes every later invokeRemote and one-way
    // send fail, so no new entry can appear while the table is being drained.
    aborted = true;
    // Iterating a clone keeps the enumeration independent of the table; each waiting caller gets
    // an ExceptionResponse wrapping NdRemoteInvocationAbortedException, and the table is emptied
    // afterward.
    Enumeration keys = ((Hashtable) pendingResponses.clone()).keys();
    while (keys.hasMoreElements())
    {
      PendingResponse pending = (PendingResponse) pendingResponses.get (keys.nextElement());
      if (pending != null)
      {
        NdRemoteInvocationAbortedException abortedException = new NdRemoteInvocationAbortedException (pending.getRequest());
        pending.setResponse (new ExceptionResponse (nextResponseSerial(),
         pending.getRequest().getSerialNumber(), abortedException));
      }
    }
    pendingResponses.clear();
    return;
  }

  /**
   * Stops all pending invocation responses by immediately returning from those responses.
   */
  public synchronized void stopPendingResponses()
  {
    // Each waiting caller receives a null result, so invokeRemote returns null as if the remote
    // method had; afterwards new calls return null without being sent.
    stopped = true;
    Enumeration keys = ((Hashtable) pendingResponses.clone()).keys();
    while (keys.hasMoreElements())
    {
      PendingResponse pending = (PendingResponse) pendingResponses.get (keys.nextElement());
      if (pending != null)
      {
        ResultResponseMessage stoppedMessage = new ResultResponseMessage (nextResponseSerial(), pending.getRequest().
         getSerialNumber(), null);
        pending.setResponse (stoppedMessage);
      }
    }
    pendingResponses.clear();
    return;
  }

  public void scheduleClose()
  {
    // Only sets a flag; the close itself runs in processMessage after the next incoming invocation
    // request is handled.
    scheduledClose = true;
    return;
  }

  /**
   * Closes the RPC channel, aborts all pending invocation responses, closes the naming context
   * and shuts down the invocation executor.
   *
   * @exception  NdNamingException  Thrown while closing the naming context.
   * @exception  NdRemoteException  Thrown while closing the RPC channel.
   */
  public void close3()
    throws NdNamingException, NdRemoteException
  {
    // Set before anything else so public entry points reject new use while teardown runs.
    closed = true;
    try
    {
      // Closing and setting channelClosed under the channel's monitor orders this with the reply
      // senders and SelectorFlagNotifier, which check the flag under the same monitor.
      synchronized (channel)
      {
        channel.close();
        channelClosed = true;
      }
    }
    finally
    {
      // The nested finally blocks make each later step run even if an earlier one throws: pending
      // calls are aborted, then the naming context is closed, then the executor is shut down; an
      // exception from a later step replaces one from an earlier step.
      try
      {
        abortPendingResponses();
      }
      finally
      {
        try
        {
          namingContext.close();
        }
        finally
        {
          if (executor != null)
          {
            synchronized (this)
            {
              // Checking executorShutdown under the session lock makes shutdown happen once even
              // if close3 runs again, for example from a scheduled close.
              if (!executorShutdown)
              {
                executor.shutdown();
                executorShutdown = true;
              }
            }
          }
        }
      }
    }
    return;
  }

  public void close2()
    throws NdNamingException, NdRemoteException
  {
    // Equivalent to close3.
    close3();
    return;
  }

  private NdRPCChannel channel;
  /**
   * Guarded by the channel's monitor; once true, replies and flag notifications are dropped
   * instead of sent.
   */
  private boolean channelClosed;
  private NdSelectorChannel selectorChannel;
  private ChainedMarshaller marshaller;
  private NdNamingContext namingContext;
  /**
   * Maps Long request serial numbers to PendingResponse; filled by invokeRemote, emptied by abort,
   * stop and each call's own cleanup.
   */
  private Hashtable pendingResponses;
  private long serialCounter;
  private long responseCounter;
  /**
   * Milliseconds used for TIMEOUT_DEFAULT calls; starts without a limit.
   */
  private long timeout = TIMEOUT_NONE;
  /**
   * Read and written under the session lock; no code here clears aborted or stopped once set.
   */
  private boolean aborted;
  private boolean stopped;
  private boolean nullReplyMode;
  private boolean abortMode;
  private boolean closed;
  private boolean scheduledClose;
  /**
   * Null when the session was built with a non-positive executor size; threadTasks is null in
   * exactly the same case.
   */
  private NdPooledExecutor executor;
  private boolean executorShutdown;
  /**
   * Maps routing keys to the InvocationThread currently serving a request with that key.
   */
  private Hashtable threadTasks;
  private NdRuntimeExceptionHandler exceptionHandler;
  private boolean traceEnabled;
  private boolean traceLoaded;
  /**
   * Routing key held by an InvocationThread between tasks.
   */
  private final static Long DEFAULT_THREAD_ID = new Long (-1L);
  /**
   * Reference to NdNamingContext.lookup(String), used by RemoteNamingContext to query the peer.
   */
  private static final SerializableMethodRef LOOKUP_METHOD = new SerializableMethodRef (NdNamingContext.class, "lookup",
   new Class[] {String.class});

}
