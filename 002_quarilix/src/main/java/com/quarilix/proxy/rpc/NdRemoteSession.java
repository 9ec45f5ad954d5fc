/*
 * Runs one end of a request/response RPC conversation over an NdRPCChannel. Outgoing calls become
 * serial-numbered MethodInvocationMessage objects, and the calling thread then pumps incoming
 * messages itself until a matching response releases its PendingInvocation semaphore.
 * handleMessage unmarshals each incoming message and sorts it into a selector-flag wakeup, a
 * response matched to a pending call by request serial, or an invocation request that is run by
 * reflection and answered. With a positive pool size, requests run on daemon InvocationThreads,
 * and nested callbacks are routed to the thread already serving their call chain. Closing closes
 * the channel, aborts waiting calls, clears the naming context and shuts the pool down.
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
import com.quarilix.util.IdGenerator;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdIdentifiableObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

public class NdRemoteSession {

    /**
     * Adapter handed to every PendingInvocation semaphore; when a semaphore is released, its flag
     * is forwarded to the channel so a thread blocked in receiveMessage on that flag wakes up.
     */
    private class SelectorFlagNotifier implements NdSelectorChannel {
        public void notifySetSelectorFlag(NdSelectorFlagID id) {
            try {
                // Locking on the channel pairs with closeResources, which sets channelClosed under
                // the same lock, so a flag is never forwarded to a channel that has already been
                // closed.
                synchronized (channel) {
                    if (!channelClosed) {
                        traceSetSelectorFlag(id);
                        channel.notifySetSelectorFlag(id);
                    }
                }
            } catch (NdRemoteException ex) {
                // The checked channel exception is rethrown unchecked to whoever released the
                // semaphore.
                throw new NdWrappedRuntimeException(ex);
            }
        }
    }

    /**
     * Marker type for flags of calls whose origin is a RemoteMethod; trace output skips flags of
     * this type.
     */
    private final static class QuietSelectorFlagID extends NdSelectorFlagID {
        QuietSelectorFlagID() {}
    }

    private void traceSetSelectorFlag(NdSelectorFlagID id) {
        // Flags are traced only when tracing is on, the flag is not quiet and the channel is a
        // LookupRPCChannel.
        if (isTraceEnabled() && !(id instanceof QuietSelectorFlagID) && channel instanceof LookupRPCChannel) {
            System.err.println(NdStrings.formatOne("RemoteSetSelectorFlagMessage", id));
        }
    }


    /**
     * State of one outstanding two-way call: the request, a semaphore that setResponse releases
     * once, the response slot and the timeout in milliseconds.
     */
    private final class PendingInvocation {

        PendingInvocation(MethodInvocationMessage request, long timeout) {
            this.request = request;
            if (request.getOrigin() instanceof RemoteMethod) {
                // The semaphore starts with 0 permits, so attempt(0) fails until setResponse runs;
                // calls from a RemoteMethod get a QuietSelectorFlagID so their wakeups stay out of
                // the trace.
                semaphore = new NdSelectorSemaphore(0, selectorChannel, new QuietSelectorFlagID());
            } else {
                semaphore = new NdSelectorSemaphore(0, selectorChannel);
            }
            // The semaphore's flag is passed to every receive in awaitResponse, so releasing the
            // semaphore from another thread ends the wait even when no message arrives for this
            // thread.
            flags = new NdSelectorFlagID[]{
                    semaphore.getSelectorFlagID()
            };
            // Only values of 0 or more, or NO_TIMEOUT (-1), are accepted; DEFAULT_TIMEOUT (-2)
            // throws here, so invokeRequest resolves it before building this object.
            if (timeout < 0 && timeout != NO_TIMEOUT) {
                throw new IllegalArgumentException(NdStrings.formatOne("InvalidTimoutPeriod",
                        Long.toString(timeout)));
            }
            timeoutPeriod = timeout;
        }

        PendingInvocation(MethodInvocationMessage request) {
            this(request, NO_TIMEOUT);
        }

        /**
         * The waiting thread drives the message loop itself: each pass handles one incoming
         * message, which may be this call's response (released through setResponse) or other
         * traffic such as a nested request it must serve.
         */
        public ResponseMessageBase awaitResponse() throws InterruptedException, NdRemoteException {
            if (timeoutPeriod != NO_TIMEOUT) {
                long timeLeft = timeoutPeriod;
                // Once no time is left, the loop polls for a message without waiting, and it
                // throws if nothing arrives.
                long startTime = System.currentTimeMillis();
                while (!semaphore.attempt(0L)) {
                    if (receiveAndHandleWithFlags(flags, timeLeft)) {
                        // Remaining time is measured from the start rather than from the last
                        // message; with a 5000 ms timeout and 3200 ms elapsed, timeLeft becomes
                        // 1800, and after 6000 ms it is clamped to 0.
                        timeLeft = Math.max(0L, timeoutPeriod - (System.currentTimeMillis() - startTime));
                    } else {
                        // A false result means no message or flag arrived within timeLeft while
                        // the semaphore was still unreleased.
                        throw new NdRemoteTimeoutException(timeoutPeriod, NdStrings.getString("FailedToGetResponseToRemoteInvocationRequest")
                                                                           + "\n" + request);
                    }
                }
            } else {
                // Without a timeout the loop blocks on each receive until this call's response or
                // another message arrives.
                while (!semaphore.attempt(0L)) {
                    receiveAndHandleWithFlags(flags);
                }
            }
            return response;
        }

        /**
         * Only the first response counts; once the semaphore holds a permit, later responses (for
         * example an abort after a real reply) are ignored instead of overwriting it.
         */
        public void setResponse(ResponseMessageBase message) {
            if (semaphore.permits() == 0) {
                response = message;
                semaphore.release();
            }
        }

        public MethodInvocationMessage getRequest() {
            return request;
        }

        private NdSelectorSemaphore semaphore;
        private NdSelectorFlagID[] flags;
        private ResponseMessageBase response;
        private MethodInvocationMessage request;
        private long timeoutPeriod;
    }

    /**
     * The entry is keyed by request serial, the same value a response reports through
     * getRequestSerial when handleMessage looks it up.
     */
    private PendingInvocation addPendingCall(MethodInvocationMessage request, long timeout) {
        PendingInvocation cw = new PendingInvocation(request, timeout);
        long serialNumber = request.getSerialNumber();
        pendingCalls.put(new Long(serialNumber), cw);
        return cw;
    }

    private PendingInvocation getPendingCall(long serial) {
        return (PendingInvocation) pendingCalls.get(new Long(serial));
    }

    private void removePendingCall(long serial) {
        pendingCalls.remove(new Long(serial));
    }

    /**
     * One-way send: no PendingInvocation is registered, so nothing ever waits for or matches a
     * reply.
     */
    private void sendRequest(RemoteMethodRef method, NdRemoteObjectID objectId, Object[] args) throws NdRemoteException {
        MethodInvocationMessage request = createRequest(method, objectId, args, true);
        synchronized (this) {
            if (aborted) {
                throw new NdRemoteInvocationAbortedException(request);
            }
            // After releasePendingCalls, requests are dropped silently instead of failing.
            if (pendingCallsReleased) {
                return;
            }
            if (isTraceEnabled() && !(method instanceof RemoteMethod)) {
                System.err.println(NdStrings.formatOne("SendingMessage", request));
            }
            // The check of aborted and released and the send happen under the session lock, so
            // abortPendingCalls or releasePendingCalls cannot run between them.
            MethodInvocationMessage decoded = (MethodInvocationMessage) marshaller.marshal(request);
            channel.sendMessage(decoded);
        }
    }

    /**
     * Accepts milliseconds of 0 or more, NO_TIMEOUT to wait forever or DEFAULT_TIMEOUT to use the
     * session timeout; returns the remote result, or throws the remote target exception or a
     * wrapped failure.
     */
    private Object invokeRequest(RemoteMethodRef method, NdRemoteObjectID objectId, Object[] args, long timeout) throws NdRemoteException, NdRemoteInvocationTargetException, NdRemoteTimeoutException {
        if (timeout < 0 && timeout != NO_TIMEOUT && timeout != DEFAULT_TIMEOUT) {
            throw new IllegalArgumentException(NdStrings.formatOne("InvalidTimoutPeriod",
                    Long.toString(timeout)));
        }
        MethodInvocationMessage request = createRequest(method, objectId, args, false);
        long effectiveTimeout = timeout;
        // The session timeout itself starts as NO_TIMEOUT, so a default-timeout call waits
        // indefinitely until setTimeout is called.
        if (effectiveTimeout == DEFAULT_TIMEOUT) {
            effectiveTimeout = getTimeout();
        }
        PendingInvocation cw;
        synchronized (this) {
            if (aborted) {
                throw new NdRemoteInvocationAbortedException(request);
            }
            // Released sessions return null, the same result releasePendingCalls gives calls that
            // were already waiting.
            if (pendingCallsReleased) {
                return null;
            }
            // The call is registered before it is sent, so a response that arrives at once already
            // finds its entry.
            cw = addPendingCall(request, effectiveTimeout);
            if (isTraceEnabled() && !(method instanceof RemoteMethod)) {
                System.err.println(NdStrings.formatOne("SendingMessage", request));
            }
            MethodInvocationMessage decoded = (MethodInvocationMessage) marshaller.marshal(request);
            channel.sendMessage(decoded);
        }
        try {
            ResponseMessageBase m;
            try {
                // Waiting happens outside the session lock so other threads can send, abort or
                // release while this one blocks.
                m = cw.awaitResponse();
            } catch (InterruptedException ex) {
                throw new NdRemoteException(ex);
            }
            if (m instanceof ResultResponse) {
                return ((ResultResponse) m).getResult();
            } else if (m instanceof ExceptionResponse) {
                Throwable e = ((ExceptionResponse) m).getThrowable();
                if (e instanceof NdRemoteInvocationTargetException) {
                    throw (NdRemoteInvocationTargetException) e;
                } else {
                    throw new NdRemoteException(e);
                }
            } else {
                throw new NdRemoteException(
                        NdStrings.formatOne("InvalidRemoteInvocationResponse", m));
            }
        } finally {
            // Removing the entry in finally covers timeouts, interrupts and bad responses, so a
            // late response finds no entry and is only traced.
            removePendingCall(request.getSerialNumber());
        }
    }

    /**
     * In-memory name table for this session; every instance reports the same static uniqueId, and
     * null values cannot be stored because Hashtable rejects them.
     */
    private static class LocalNamingContext implements NdNamingContext, NdIdentifiableObject, NdRemoteObject {
        public void bind(String name, Object value) throws NdNamingException {
            // Binding a name twice is rejected instead of replacing the earlier value.
            if (bindings.containsKey(name)) {
                throw new NdNameAlreadyBoundException(name);
            }
            bindings.put(name, value);
        }

        public void unbind(String name) throws NdNamingException {
            // Hashtable.remove returns null only for an absent key, since null values cannot be
            // stored, so null reliably means the name was not bound.
            if (bindings.remove(name) == null) {
                throw new NdNameNotFoundException(name);
            }
        }

        public Object lookup(String name) throws NdNamingException {
            Object value = bindings.get(name);
            if (value != null) {
                return value;
            } else {
                throw new NdNameNotFoundException(name);
            }
        }

        public void close() throws NdNamingException {
            bindings.clear();
        }

        public IdGenerator getUniqueID() {
            return uniqueId;
        }

        private Hashtable bindings = new Hashtable();
        private static final IdGenerator uniqueId = IdGenerator.fromString("4FU94H2Y8EI37B1GSMMO91FRAU1ZZT7", 36);
    }

    /**
     * bind, unbind and close act only on the local table; lookup falls back to a remote call when
     * the local table has no binding.
     */
    private class RemoteNamingContext implements NdNamingContext {
        RemoteNamingContext(NdNamingContext context, NdRemoteObjectID id) {
            delegate = context;
            remoteId = id;
        }

        public void bind(String name, Object value) throws NdNamingException {
            delegate.bind(name, value);
        }

        public void unbind(String name) throws NdNamingException {
            delegate.unbind(name);
        }

        public Object lookup(String name) throws NdNamingException {
            try {
                return delegate.lookup(name);
            } catch (NdNameNotFoundException e) {
                // try remote naming context
                try {
                    // Sends LOOKUP_METHOD for the remote ID built in the constructor and waits
                    // with the session's default timeout; the reply is the bound value.
                    return invokeRequest(LOOKUP_METHOD, remoteId, new Object[]{name}, DEFAULT_TIMEOUT);
                } catch (NdRemoteInvocationTargetException ex) {
                    // A naming failure on the remote side, such as the name being unbound there,
                    // is rethrown as is; other target failures and transport failures are wrapped.
                    Throwable sourceThrowable = ex.getSourceThrowable();
                    if (sourceThrowable instanceof NdNamingException) {
                        throw (NdNamingException) sourceThrowable;
                    } else {
                        throw new NdNamingException(ex);
                    }
                } catch (NdRemoteException ex) {
                    throw new NdNamingException(ex);
                }
            }
        }

        public void close() throws NdNamingException {
            delegate.close();
        }

        private NdNamingContext delegate;
        private NdRemoteObjectID remoteId;
    }

    protected NdRPCChannel getChannel() {
        return channel;
    }

    /**
     * The order matters: the marshaller is built with this session and the channel, and a poolSize
     * of 0 or less leaves executor and executingThreads null, so requests run on the receiving
     * thread and every executor null check takes the inline path.
     */
    public NdRemoteSession(NdNativeRemoteObjectFactory nativeFactory, NdNamingContext context, String name,
                           NdRPCChannelFactory channelFactory, RemoteProxyFactory proxyFactory,
                           LocalProxyFactory localProxyFactory, LocalObjectTable objectTable, int poolSize, NdRuntimeExceptionHandler handler)
            throws NdNamingException, NdRemoteException {
        channel = channelFactory.newRPCChannel(nativeFactory, context, name);
        selectorChannel = new SelectorFlagNotifier();
        marshaller = channelFactory.newRemoteMarshaller(this, proxyFactory, localProxyFactory,
                objectTable, nativeFactory.getNativeRemoteObjectType());
        pendingCalls = new Hashtable();
        exceptionHandler = handler;
        if (poolSize > 0) {
            executor = new NdPooledExecutor(poolSize);
            executor.waitWhenBlocked();
            // The factory makes InvocationThreads, which the casts in InvocationTask.run depend
            // on.
            executor.setThreadFactory(new InvocationThreadFactory());
            executingThreads = new Hashtable();
        }
        LocalNamingContext bk = new LocalNamingContext();
        namingContext = new RemoteNamingContext(bk, new NdRemoteObjectID(proxyFactory, bk));
        marshaller.marshal(bk);
    }

    public void setTraceEnabled(boolean enabled) {
        traceEnabled = enabled;
        traceResolved = true;
    }

    /**
     * The nd.rpcTrace system property is read once, on first use, unless setTraceEnabled has
     * already fixed the value.
     */
    public boolean isTraceEnabled() {
        if (!traceResolved) {
            traceEnabled = NdSystemProperties.getBooleanSystemProperty("nd.rpcTrace");
            traceResolved = true;
        }
        return traceEnabled;
    }

    /**
     * timeout is milliseconds, NO_TIMEOUT or DEFAULT_TIMEOUT; any other negative value throws
     * IllegalArgumentException in invokeRequest.
     */
    public Object invoke(RemoteMethodRef method, NdRemoteProxy proxy, Object[] args, long timeout) throws NdRemoteException, NdRemoteInvocationTargetException, NdRemoteTimeoutException {
        checkNotClosed();
        return invokeRequest(method, proxy.getRemoteObjectID(), args, timeout);
    }

    public Object invokeWithDefaultTimeout(RemoteMethodRef method, NdRemoteProxy proxy, Object[] args) throws NdRemoteException, NdRemoteInvocationTargetException, NdRemoteTimeoutException {
        return invoke(method, proxy, args, DEFAULT_TIMEOUT);
    }

    public void sendNoReply(RemoteMethodRef method, NdRemoteProxy proxy, Object[] args) throws NdRemoteException {
        checkNotClosed();
        sendRequest(method, proxy.getRemoteObjectID(), args);
    }

    /**
     * Also sets the pool's idle-thread keep-alive: NO_TIMEOUT gives 60000 ms, and a timeout of
     * 5000 gives 5000 ms; DEFAULT_TIMEOUT is rejected here.
     */
    public void setTimeout(long timeout) {
        if (timeout < 0 && timeout != NO_TIMEOUT) {
            throw new IllegalArgumentException(NdStrings.formatOne("InvalidTimoutPeriod",
                    Long.toString(timeout)));
        }
        this.timeout = timeout;
        if (executor != null) {
            if (this.timeout == NO_TIMEOUT) {
                executor.setKeepAliveTime(60000);
            } else {
                executor.setKeepAliveTime(this.timeout);
            }
        }
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Numbers responses with a counter separate from requestSerial; it is synchronized because
     * pool threads and abort or release paths call it concurrently.
     */
    private synchronized long nextMessageSerial() {
        return ++messageSerial;
    }

    /**
     * Builds and sends an exception response; the channel lock and channelClosed check drop the
     * reply silently if the session closed meanwhile.
     */
    private void sendException(MethodInvocationMessage request, Throwable cause)
            throws NdRemoteException {
        try {
            Throwable e1 = cause;
            if (!(cause instanceof NdRemoteInvocationTargetException)) {
                // Anything except a target exception is wrapped together with the request text, so
                // the caller can tell which request failed.
                e1 = new NdRemoteException(NdStrings.getString("ExceptionProcessingRemoteInvocationRequest") +
                                            "\n" + request, cause);
            }
            if (NdSystemProperties.isDebugModeEnabled()) {
                if (!(cause instanceof NdRemoteInvocationTargetException)) {
                    System.err.println(NdStrings.getString("ExceptionProcessingRemoteInvocationRequest") +
                                       "\n" + request);
                }
                NdWrappedExceptionSupport.printStackTrace(e1);
            }
            // One-way requests get no reply, though debug output is still printed for them.
            if (!request.isOneWay()) {
                ExceptionResponse response = new ExceptionResponse(nextMessageSerial(), request.getSerialNumber(), e1);
                if (isTraceEnabled() && !(request.getOrigin() instanceof RemoteMethod)) {
                    System.err.println(NdStrings.formatOne("SendingMessage", response));
                }
                ResponseMessageBase m = (ResponseMessageBase) marshaller.marshal(response);
                synchronized (channel) {
                    if (!channelClosed) {
                        channel.sendMessage(m);
                    }
                }
            }
        } catch (RuntimeException ex) {
            throw new NdRemoteException(ex);
        }
    }

    private void sendResult(MethodInvocationMessage request, Object result)
            throws NdRemoteException {
        try {
            // The response carries the request's serial, which the caller's pendingCalls lookup
            // matches.
            ResultResponse f = new ResultResponse(nextMessageSerial(), request.getSerialNumber(), result);
            if (isTraceEnabled() && !(request.getOrigin() instanceof RemoteMethod)) {
                System.err.println(NdStrings.formatOne("SendingMessage", f));
            }
            ResponseMessageBase m = (ResponseMessageBase) marshaller.marshal(f);
            synchronized (channel) {
                if (!channelClosed) {
                    channel.sendMessage(m);
                }
            }
        } catch (RuntimeException ex) {
            throw new NdRemoteException(ex);
        }
    }

    /**
     * Pool task that runs one incoming request on an InvocationThread and registers that thread as
     * the server of the request's call chain while it runs.
     */
    private class InvocationTask implements Runnable {
        InvocationTask(Object o, Object[] args, MethodInvocationMessage i) {
            target = o;
            arguments = args;
            request = i;
            // The return id is the call-chain serial; nested requests sent from this thread carry
            // it too, because createRequest copies the thread's call serial.
            serial = request.getReturnId();
        }

        public void run() {
            try {
                InvocationThread thread = (InvocationThread) Thread.currentThread();
                thread.setCallSerial(serial);
                thread.setSession(NdRemoteSession.this);
                // While registered, handleRequest hands later requests with the same return id to
                // this thread instead of starting a new task.
                executingThreads.put(serial, thread);
                dispatchInvocation(target, arguments, request);
            } catch (RuntimeException e) {
                // With a handler, the failure is reported and the pool thread survives; without
                // one, it is rethrown to the pool.
                if (exceptionHandler != null) {
                    exceptionHandler.handleRuntimeException(e, this);
                } else {
                    throw e;
                }
            } catch (NdRemoteException ex) {
                RuntimeException e = new NdWrappedRuntimeException(ex);
                if (exceptionHandler != null) {
                    exceptionHandler.handleRuntimeException(e, this);
                } else {
                    throw e;
                }
            } finally {
                InvocationThread thread = (InvocationThread) Thread.currentThread();
                // The entry is removed only if it still maps to this thread, leaving alone a
                // mapping that another thread has put under the same serial since.
                synchronized (executingThreads) {
                    if (executingThreads.get(serial) == thread) {
                        executingThreads.remove(serial);
                    }
                }
                // Resetting to DEFAULT_SERIAL keeps the pooled thread from passing this chain's
                // serial on to its next task.
                thread.setCallSerial(DEFAULT_SERIAL);
                thread.setSession(null);
            }
        }

        Long getSerial() {
            return serial;
        }

        private Object target;
        private Object[] arguments;
        private MethodInvocationMessage request;
        private Long serial;
    }

    /**
     * Daemon pool thread with its own selector flag; other threads set that flag to wake it when
     * they drop a request into its single-slot mailbox.
     */
    private static class InvocationThread extends Thread {
        InvocationThread(ThreadGroup group, Runnable runnable, String name) {
            super(group, runnable, name);
            setDaemon(true);
            callSerial = DEFAULT_SERIAL;
            flag = new NdSelectorFlagID();
        }

        Long getCallSerial() {
            return callSerial;
        }

        void setCallSerial(Long serial) {
            callSerial = serial;
        }

        void setSession(NdRemoteSession newSession) {
            session = newSession;
        }

        NdSelectorFlagID getFlag() {
            return flag;
        }

        /**
         * The slot must be empty; the flag is set through the session, the thread's receive loop
         * wakes because addCurrentThreadFlag always listens on it, and handleMessage then takes
         * the request.
         */
        synchronized void deliverRequest(MethodInvocationMessage request) throws NdRemoteException {
            NdBaseObject.advAssert(pendingRequest == null);
            pendingRequest = request;
            session.notifySelectorFlag(flag);
        }

        /**
         * Empties the slot and returns the request, or null if none is waiting.
         */
        synchronized MethodInvocationMessage takeRequest() {
            MethodInvocationMessage request = pendingRequest;
            pendingRequest = null;
            return request;
        }

        private Long callSerial;
        private NdRemoteSession session;
        private MethodInvocationMessage pendingRequest;
        private NdSelectorFlagID flag;
    }

    private class InvocationThreadFactory implements NdThreadFactory {
        public Thread newThread(Runnable runnable) {
            // Names carry the running count read before the increment: the first thread gets 0,
            // the next 1.
            String name = NdStrings.formatOne("InvocationRequestThread", Long.toString(threadCount));
            synchronized (this) {
                ++threadCount;
            }
            return new InvocationThread(executor.getThreadGroup(), runnable, name);
        }

        private long threadCount;
    }

    /**
     * Routes an incoming request: inline without a pool, inline on the pool thread already serving
     * its chain, by handoff to another thread serving the chain, or as a new pool task.
     */
    private void handleRequest(MethodInvocationMessage request) throws NdRemoteException {
        Object target = request.getObjectId();
        Object[] args = request.getArgs();
        if (executor == null) {
            dispatchInvocation(target, args, request);
        } else {
            Long serial = request.getReturnId();
            boolean runHere;
            if (executor == null) {
                runHere = true;
            } else {
                Thread thread = Thread.currentThread();
                if (thread instanceof InvocationThread) {
                    // The current thread already serves this chain, so the request is a callback
                    // made while it waits on its own outgoing call, and it runs here.
                    if (serial.equals(((InvocationThread) thread).getCallSerial())) {
                        runHere = true;
                    } else {
                        runHere = false;
                    }
                } else {
                    runHere = false;
                }
            }
            if (runHere) {
                dispatchInvocation(target, args, request);
            } else {
                // Example: pool thread A serves chain 7 and calls the peer, which calls back with
                // return id 7; thread B receives it, finds A here and delivers it, and A wakes on
                // its flag and runs it.
                InvocationThread thread = (InvocationThread) executingThreads.get(serial);
                if (thread == null) {
                    try {
                        executor.execute(new InvocationTask(target, args, request));
                    } catch (InterruptedException e) {
                        sendException(request, e);
                    }
                } else {
                    thread.deliverRequest(request);
                }
            }
        }
    }

    /**
     * Resolves the Method from the request's origin, invokes it through NdDotNETLib's reflection
     * support and replies; each lookup or invoke failure becomes an exception response, and target
     * exceptions are wrapped so invokeRequest on the caller's side rethrows them as is.
     */
    private void dispatchInvocation(Object target, Object[] args, MethodInvocationMessage request) throws NdRemoteException {
        try {
            Method method;
            try {
                method = request.getOrigin().getMethod();
            } catch (ClassNotFoundException e) {
                sendException(request, e);
                return;
            } catch (NoSuchMethodException e) {
                sendException(request, e);
                return;
            } catch (SecurityException e) {
                sendException(request, e);
                return;
            }
            Object result;
            try {
                result = NdDotNETLib.getJavaReflectionSupport().getInvoker(method).invoke(target, args);
            } catch (IllegalAccessException e) {
                sendException(request, e);
                return;
            } catch (IllegalArgumentException e) {
                sendException(request, e);
                return;
            } catch (InvocationTargetException ex) {
                sendException(request, new NdRemoteInvocationTargetException(ex));
                return;
            }
            // One-way requests get no result.
            if (!request.isOneWay()) {
                sendResult(request, result);
            }
        } catch (NdRemoteException ex) {
            // If the exception response cannot be sent, a second attempt uses an exception built
            // only from the original error's text; if that also fails, it propagates.
            try {
                sendException(request, ex);
            } catch (NdRemoteException ex2) {
                sendException(request, new NdRemoteException(
                        NdStrings.formatOne("ExceptionWhileSendingExceptionResponse", NdWrappedExceptionSupport.toString(ex)
                        )));
            }
        } catch (RuntimeException ex) {
            try {
                sendException(request, ex);
            } catch (NdRemoteException ex2) {
                sendException(request, new NdRemoteException(
                        NdStrings.formatOne("ExceptionWhileSendingExceptionResponse", NdWrappedExceptionSupport.toString(ex)
                        )));
            }
        }
    }

    /**
     * Unmarshals one incoming message and acts on its type; any other type throws.
     */
    private void handleMessage(NdRPCMessage incoming) throws NdRemoteException {
        NdRPCMessage decoded = (NdRPCMessage) marshaller.unmarshal(incoming);
        // A flag message matters here only on a pool thread whose own flag was set, meaning a
        // request was delivered to it; other flags just end a receive wait, letting waiters
        // recheck their semaphores.
        if (decoded instanceof SetSelectorFlagMessage) {
            if (isTraceEnabled() && (decoded instanceof SelectorFlagRequest) && !(((SetSelectorFlagMessage) decoded).getSelectorFlag() instanceof QuietSelectorFlagID)) {
                System.err.println(NdStrings.formatOne("ProcessingMessage", decoded));
            }
            if (executor != null) {
                Thread thread = Thread.currentThread();
                if (thread instanceof InvocationThread) {
                    InvocationThread k = (InvocationThread) thread;
                    NdSelectorFlagID id = k.getFlag();
                    if (((SetSelectorFlagMessage) decoded).getSelectorFlag().equals(id)) {
                        handleRequest(k.takeRequest());
                    }
                }
            }
        } else if (decoded instanceof ResponseMessageBase) {
            ResponseMessageBase m = (ResponseMessageBase) decoded;
            // Responses are matched by request serial; one with no entry, for example after a
            // timeout or an abort removed it, is traced and dropped.
            PendingInvocation cw = getPendingCall(m.getRequestSerial());
            if (cw != null) {
                if (isTraceEnabled() && !(cw.getRequest().getOrigin() instanceof RemoteMethod)) {
                    System.err.println(NdStrings.formatOne("ProcessingMessage", decoded));
                }
                cw.setResponse(m);
            } else if (isTraceEnabled()) {
                System.err.println(NdStrings.formatOne("ProcessingMessage", decoded));
            }
        } else if (decoded instanceof MethodInvocationMessage) {
            try {
                MethodInvocationMessage i = (MethodInvocationMessage) decoded;
                if (isTraceEnabled() && !(i.getOrigin() instanceof RemoteMethod)) {
                    System.err.println(NdStrings.formatOne("ProcessingMessage", decoded));
                }
                // Disabled invocations take precedence: the request is answered with a null result
                // without running; aborted invocations are answered with an aborted exception.
                if (invocationsDisabled) {
                    sendResult(i, null);
                } else if (invocationsAborted) {
                    sendException(i, new NdRemoteInvocationAbortedException(i));
                } else {
                    handleRequest(i);
                }
            } finally {
                // The close runs in finally, so it happens after the next request message even if
                // handling that request failed.
                if (closeAfterRequest) {
                    try {
                        closeResources();
                    } catch (NdNamingException e) {
                        throw new NdRemoteException(e);
                    }
                }
            }
        } else {
            throw new NdRemoteException(NdStrings.formatOne("InvalidRPCMessage", decoded));
        }
    }

    /**
     * A pool thread always adds its own flag to the flags it waits on, so delivered requests wake
     * it during any wait; ids of length 1 become an array of 2 with the thread's flag last, null
     * becomes an array holding only that flag, and other threads get ids back unchanged.
     */
    private NdSelectorFlagID[] addCurrentThreadFlag(NdSelectorFlagID[] ids) {
        NdSelectorFlagID[] result;
        if (executor == null) {
            result = ids;
        } else {
            Thread thread = Thread.currentThread();
            if (thread instanceof InvocationThread) {
                NdSelectorFlagID flag = ((InvocationThread) thread).getFlag();
                if (ids == null) {
                    result = new NdSelectorFlagID[]{flag};
                } else {
                    result = new NdSelectorFlagID[ids.length + 1];
                    System.arraycopy(ids, 0, result, 0, ids.length);
                    result[ids.length] = flag;
                }
            } else {
                result = ids;
            }
        }
        return result;
    }

    /**
     * Blocks until one message arrives and handles it; with no flags to watch it uses the plain
     * receive.
     */
    public void receiveAndHandle() throws NdRemoteException {
        checkNotClosed();
        NdSelectorFlagID[] ids = addCurrentThreadFlag(null);
        NdRPCMessage message;
        if (ids != null) {
            message = channel.receiveMessage(ids);
        } else {
            message = channel.receiveMessage();
        }
        handleMessage(message);
    }

    public void receiveAndHandleWithFlags(NdSelectorFlagID[] ids) throws NdRemoteException {
        checkNotClosed();
        NdSelectorFlagID[] flags = addCurrentThreadFlag(ids);
        handleMessage(channel.receiveMessage(flags));
    }

    /**
     * Returns false only when the timeout elapsed without a message; NO_TIMEOUT blocks until one
     * arrives and returns true.
     */
    public boolean processNextMessageWithTimeout(long timeout) throws NdRemoteException {
        if (timeout < 0 && timeout != NO_TIMEOUT) {
            throw new IllegalArgumentException(NdStrings.formatOne("InvalidTimoutPeriod",
                    Long.toString(timeout)));
        }
        boolean received;
        if (timeout == NO_TIMEOUT) {
            receiveAndHandle();
            received = true;
        } else {
            checkNotClosed();
            received = false;
            NdSelectorFlagID[] ids = addCurrentThreadFlag(null);
            NdRPCMessage message;
            if (ids != null) {
                message = channel.receiveMessage(ids, timeout);
            } else {
                message = channel.receiveMessage(timeout);
            }
            if (message != null) {
                handleMessage(message);
                received = true;
            }
        }
        return received;
    }

    /**
     * Used by awaitResponse; a timeout of 0 checks once without waiting, and the result tells
     * whether a message was handled.
     */
    public boolean receiveAndHandleWithFlags(NdSelectorFlagID[] ids, long timeout) throws NdRemoteException {
        if (timeout < 0 && timeout != NO_TIMEOUT) {
            throw new IllegalArgumentException(NdStrings.formatOne("InvalidTimoutPeriod",
                    Long.toString(timeout)));
        }
        boolean received;
        if (timeout == NO_TIMEOUT) {
            if (ids != null) {
                receiveAndHandleWithFlags(ids);
            } else {
                receiveAndHandle();
            }
            received = true;
        } else {
            checkNotClosed();
            received = false;
            NdSelectorFlagID[] flags = addCurrentThreadFlag(ids);
            NdRPCMessage message = channel.receiveMessage(flags, timeout);
            if (message != null) {
                handleMessage(message);
                received = true;
            }
        }
        return received;
    }

    /**
     * Used by deliverRequest; unlike SelectorFlagNotifier it takes no channel lock and throws
     * IllegalStateException once the session is closed.
     */
    public void notifySelectorFlag(NdSelectorFlagID id) throws NdRemoteException {
        checkNotClosed();
        traceSetSelectorFlag(id);
        channel.notifySetSelectorFlag(id);
    }

    public NdNamingContext getNamingContext() {
        checkNotClosed();
        return namingContext;
    }

    /**
     * Returns the marshaller's delegate rather than the session's ParentMarshaller.
     */
    public NdMarshaller getMarshaller() {
        checkNotClosed();
        return marshaller.getDelegate();
    }

    /**
     * Affects only requests handled afterwards; requests already running are not stopped.
     */
    public void disableInvocations() {
        invocationsDisabled = true;
    }

    public void abortInvocations() {
        invocationsAborted = true;
    }

    /**
     * Marks the session aborted so new calls fail, then completes every waiting call with an
     * aborted exception; it iterates a snapshot of the keys, and the null check skips entries that
     * invokeRequest removed meanwhile.
     */
    public synchronized void abortPendingCalls() {
        aborted = true;
        Enumeration enumeration = ((Hashtable) pendingCalls.clone()).keys();
        while (enumeration.hasMoreElements()) {
            PendingInvocation cw = (PendingInvocation) pendingCalls.get(enumeration.nextElement());
            if (cw != null) {
                NdRemoteInvocationAbortedException e = new NdRemoteInvocationAbortedException(cw.getRequest());
                cw.setResponse(new ExceptionResponse(nextMessageSerial(), cw.getRequest().getSerialNumber(), e));
            }
        }
        pendingCalls.clear();
    }

    /**
     * Completes every waiting call with a null result, and from then on two-way calls return null
     * and one-way sends are dropped.
     */
    public synchronized void releasePendingCalls() {
        pendingCallsReleased = true;
        Enumeration enumeration = ((Hashtable) pendingCalls.clone()).keys();
        while (enumeration.hasMoreElements()) {
            PendingInvocation cw = (PendingInvocation) pendingCalls.get(enumeration.nextElement());
            if (cw != null) {
                cw.setResponse(new ResultResponse(nextMessageSerial(), cw.getRequest().getSerialNumber(), null));
            }
        }
        pendingCalls.clear();
    }

    public void closeAfterNextRequest() {
        closeAfterRequest = true;
    }

    /**
     * closed is set first so checkNotClosed rejects new use at once; the nested finally blocks
     * make sure the abort, the naming close and the pool shutdown each run even when an earlier
     * step throws.
     */
    public void closeResources() throws NdNamingException, NdRemoteException {
        closed = true;
        try {
            synchronized (channel) {
                channel.close();
                // Set only if the channel closed without throwing.
                channelClosed = true;
            }
        } finally {
            try {
                abortPendingCalls();
            } finally {
                try {
                    namingContext.close();
                } finally {
                    if (executor != null) {
                        synchronized (this) {
                            // Guards against shutting the pool down twice when close is called
                            // again.
                            if (!executorShutDown) {
                                executor.shutdown();
                                executorShutDown = true;
                            }
                        }
                    }
                }
            }
        }
    }

    public void close() throws NdNamingException, NdRemoteException {
        closeResources();
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException(NdStrings.getString("AttemptToUseClosedRemoteSession"));
        }
    }

    private synchronized long nextRequestSerial() {
        return ++requestSerial;
    }

    /**
     * On a pool thread the request inherits that thread's call serial, keeping a nested call in
     * the same chain; elsewhere a new chain starts from a fresh serial.
     */
    private MethodInvocationMessage createRequest(RemoteMethodRef method, NdRemoteObjectID objectId, Object[] args, boolean oneWay) {
        long serial = nextRequestSerial();
        Long callSerial;
        if (executor == null) {
            callSerial = new Long(serial);
        } else {
            Thread thread = Thread.currentThread();
            if (thread instanceof InvocationThread) {
                callSerial = ((InvocationThread) thread).getCallSerial();
            } else {
                callSerial = new Long(serial);
            }
        }
        return new MethodInvocationMessage(nextRequestSerial(), callSerial, method, objectId, args, oneWay);
    }

    private NdRPCChannel channel;
    /**
     * Guarded by the channel lock; checked before any reply or flag is sent on the channel.
     */
    private boolean channelClosed;
    private NdSelectorChannel selectorChannel;
    private ParentMarshaller marshaller;
    private NdNamingContext namingContext;
    /**
     * Maps Long request serial to PendingInvocation for two-way calls still waiting.
     */
    private Hashtable pendingCalls;
    private long timeout = NO_TIMEOUT;
    private long requestSerial;
    private long messageSerial;
    private boolean aborted;
    private boolean pendingCallsReleased;
    private boolean invocationsDisabled;
    private boolean invocationsAborted;
    private boolean closed;
    private boolean closeAfterRequest;
    private NdPooledExecutor executor;
    private boolean executorShutDown;
    /**
     * Maps a return id to the InvocationThread serving that chain; it exists only when a pool
     * exists.
     */
    private Hashtable executingThreads;
    private NdRuntimeExceptionHandler exceptionHandler;
    private boolean traceEnabled;
    private boolean traceResolved;
    /**
     * Call serial of a pool thread that is not serving a request.
     */
    private static final Long DEFAULT_SERIAL = new Long(-1L);

    /**
     * Timeout value meaning wait indefinitely.
     */
    public static final long NO_TIMEOUT = -1L;
    /**
     * Timeout value meaning use the session's timeout; only invokeRequest accepts it.
     */
    public static final long DEFAULT_TIMEOUT = -2L;
    /**
     * Method sent to the remote side when a name is not bound locally.
     */
    private static final RemoteMethodRef LOOKUP_METHOD = new RemoteMethodRef(NdNamingContext.class, "lookup",
            new Class[]{String.class});
}
