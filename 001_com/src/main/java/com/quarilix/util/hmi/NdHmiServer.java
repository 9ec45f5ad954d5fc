package com.quarilix.util.hmi;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdJavaConstructorReflector;
import com.quarilix.objects.dotnet.NdJavaMethodReflector;
import com.quarilix.objects.dotnet.NdJavaReflectionSupport;
import com.quarilix.proxy.NdDynamicProxy;
import com.quarilix.security.NdSecurityValidationException;
import com.quarilix.security.NdSecurityValidatorFactory;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdLocalizedConstants;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpServletSupport;
import com.quarilix.web.NdHttpSession;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Used internally by the Hmi Server Servlet. Note that subclasses should <b>not</b> override
 * {@link #processHttpPost processHttpPost}; should
 * override {@link #createServerObject(String,NdHttpSession) createServerObject} instead.
 */
public abstract class NdHmiServer extends NdDefaultHttpServerComponent implements NdHmiConstants, Serializable {
    private static boolean debugEnabled = false;

    /**
     * Default logger class that just prints messages to standard out and standard error.
     */
    public static class DefaultLogger implements Logger {
        /**
         * Writes the string to stderr followed by a newline.
         * @param s
         */
        public void logMessage(String s) {
            System.err.println(s);
        }

        /**
         * Writes the string to stdout followed by a newline.
         * @param s
         */
        public void logDebug(String s) {
            System.out.println(s);
        }

        /**
         * Writes the string to stderr followed by a newline, then the stack trace to stderr.
         * @param s
         */
        public void logError(String s, Throwable t) {
            // Goes through logMessage, so a subclass that redirects logMessage also redirects the
            // message part of errors.
            logMessage(s);
            t.printStackTrace(System.err);
        }
    }

    /**
     * Constructor signature used to rebuild non-string arguments from their text form.
     */
    private static final Class[] stringParamTypes = { String.class };
    private Hashtable serverObjects;
    private NdHmiSerializer serializer = new NdHmiSerializer();
    private Logger logger;
    private NdHttpServletSupport servletSupport = new NdHttpServletSupport();
    private NdHmiInvocationHandler invocationHandler;

    /**
     * Constructs an instance with the given logger.
     * @param logger
     */
    public NdHmiServer(Logger logger) {
        this.logger = logger;
        // The default handler shares this server's serializer and logger. Replacing it with
        // setInvocationHandler drops that sharing.
        this.invocationHandler = new DefaultInvocationHandler(this.serializer, this.logger);
        this.serverObjects = new Hashtable();
    }

    /**
     * Constructs a default instance as if constructed from
     * {@link #NdHmiServer(NdHmiServer.Logger) Hmi Server(Logger)} with a
     * {@link #DefaultLogger default logger}.
     */
    public NdHmiServer() {
        this(new DefaultLogger());
    }

    /**
     * Reset the invocation handler.
     * @param invocationHandler
     * @see NdHmiInvocationHandler
     */
    public void setInvocationHandler(NdHmiInvocationHandler invocationHandler) {
        this.invocationHandler = invocationHandler;
    }

    /**
     * Creates the object that processes method invocations for the given client ID. The created object is stored and
     * reused for subsequent calls with the same client ID.
     * @param clientId
     * @param session
     * @return An object that will be used to process method invocations for the given client ID.
     */
    protected abstract Object createServerObject(String clientId, NdHttpSession session);

    /**
     * Invokes the method (given the clientId and methodText, as described) using the reflection API and returns a
     * serialized representation of the return value.
     * @param clientId
     * @param methodText
     * @param session
     * @return a serialized representation of the invoked method's return value
     */
    public String invokeMethod(String clientId, String methodText, NdHttpSession session) {
        Object o = getOrCreateServerObject(clientId, session);
        NdHmiMethodDescriptor descriptor = this.serializer.deserializeMethod(methodText);
        if (debugEnabled) {
            this.logDebug("HmiServer deserialized method = " + descriptor.toString());
        }
        return this.invocationHandler.invoke(descriptor, o, session);
    }

    /**
     * Invoked by the servlet, delegates to
     * {@link #invokeMethod invokeMethod} to process the request.
     * @param req
     * @param res
     * @param session
     * @throws NdHttpServerComponentException
     * @throws IOException
     */
    public synchronized void processHttpPost(NdHttpRequest req, NdHttpResponse res, NdHttpSession session)
            throws NdHttpServerComponentException, IOException {
        String response = null;
        // Reads the whole request body as one string in the form client ID, HMI_CLIENT_ID_SEP,
        // then the serialized method text.
        String input = this.servletSupport.readInputString(req);
        if (debugEnabled) {
            this.logDebug("Hmi Server read request={" + input + "}");
        }

        // Clean up the input.
        if (input != null) {
            try {
                // The cleaned text replaces the raw input, so tokenizing and method lookup only
                // see what the validator returns.
                input = NdSecurityValidatorFactory.getValidator().getCleanInputHTML(input);
            } catch (NdSecurityValidationException ex) {
                String error = ex.getMessage();
                this.logger.logError(error, ex);
                // A non-null response here skips tokenizing and invocation; the client gets the
                // serialized validation exception instead of a method result.
                response = this.serializer.serializeValue(ex);
            }
        }

        if (response == null) {
            this.updateRequestLocale(session);
            String[] tokens = this.serializer.tokenizeString(input, HMI_CLIENT_ID_SEP);
            String clientId = tokens[0];
            // Index 0 is the client ID that keys the server object; index 1 is the serialized
            // method, or the clear command.
            String methodText = tokens[1];

            // This control message drops the cached server object, so the next call for this
            // client ID builds a fresh one through createServerObject.
            if (methodText.equals(HMI_CLEAR_SERVER_OBJECT)) {
                this.removeServerObject(clientId);
                response = HMI_SUCCESS;
            } else {
                response = this.invokeMethod(clientId, methodText, session);
            }
        }

        NdHttpServletSupport.writeOutputString(res, response);
    }

    /**
     * Clears the stored server objects.
     */
    public void destroy() {
        // Server objects cleared here are created again on the next request for each client ID.
        this.serverObjects.clear();
    }

    /**
     * Logs the message.
     * @param msg
     */
    public void logMessage(String msg) {
        // A null logger silently drops messages here, but the handler and processHttpPost call the
        // logger directly.
        if (this.logger != null) {
            this.logger.logMessage(msg);
        }
    }

    /**
     * Logs the debug message.
     * @param msg
     */
    public void logDebug(String msg) {
        if (debugEnabled && this.logger != null) {
            this.logger.logDebug(msg);
        }
    }

    /**
     * Logs the error message and throwable.
     * @param msg
     * @param t
     */
    public void logError(String msg, Throwable t) {
        if (this.logger != null) {
            this.logger.logError(msg, t);
        }
    }

    /**
     * The following gets or creates a server-side object for the given clientId.
     * @param clientId
     * @param session
     * @return The server obect.
     */
    private Object getOrCreateServerObject(String clientId, NdHttpSession session) {
        Object result = this.serverObjects.get(clientId);
        if (result == null) {
            result = this.createServerObject(clientId, session);
            if (result == null) {
                // Nothing is cached for a null result, so a later call with the same client ID
                // calls createServerObject again.
                throw new NdHmiException("NullServerObject");
            } else {
                this.serverObjects.put(clientId, result);
            }
        }
        return result;
    }

    /**
     * The following is called to update the current thread's locale based on the current request. Subclasses should
     * override.
     * @param session
     */
    protected void updateRequestLocale(NdHttpSession session) {
    }

    private void removeServerObject(String clientId) {
        this.serverObjects.remove(clientId);
    }

    /**
     * Interface for simple logs.
     */
    public interface Logger {
        /**
         * Logs the supplied string verbatim.
         * @param s
         */
        void logMessage(String s);

        /**
         * Logs the supplied string verbatim if the debugEnabled flag in the <code>HmiServer</code> is set.
         * @param s
         */
        void logDebug(String s);

        /**
         * Logs the supplied string verbatim. An implementation should also log the stack trace to a reasonable place.
         * @param s
         * @param t
         */
        void logError(String s, Throwable t);
    }

    /**
     * The default implementation for an {@link NdHmiInvocationHandler NdHmiInvocationHandler}.
     */
    public static class DefaultInvocationHandler implements NdHmiInvocationHandler {
        private NdHmiSerializer serializer;
        private Logger logger;
        private NdJavaReflectionSupport reflectionSupport;
        private NdHashMap methodReflectors;
        private NdHashMap constructorReflectors;

        /**
         * Defaults: <code>NdHmiSerializer</code> and <code>DefaultLogger</code>
         */
        public DefaultInvocationHandler() {
            this(new NdHmiSerializer(), new DefaultLogger());
        }

        /**
         * Default: DefaultLogger
         * @param serializer
         */
        public DefaultInvocationHandler(NdHmiSerializer serializer) {
            this(serializer, new DefaultLogger());
        }

        /**
         * Constructor.
         * @param serializer
         * @param logger
         */
        public DefaultInvocationHandler(NdHmiSerializer serializer, Logger logger) {
            this.serializer = serializer;
            this.logger = logger;
            this.reflectionSupport = NdDotNETLib.getJavaReflectionSupport();
            this.methodReflectors = new NdHashMap();
            this.constructorReflectors = new NdHashMap();
        }

        /**
         * @see com.quarilix.util.hmi.NdHmiInvocationHandler#invoke(com.quarilix.util.hmi.NdHmiMethodDescriptor,
         *      java.lang.Object, com.quarilix.web.NdHttpSession)
         */
        public String invoke(NdHmiMethodDescriptor descriptor, final Object o, final NdHttpSession session)
                throws NdHmiException {
            Class type = null;
            // A Class target means the methods are looked up on that class itself. A dynamic proxy
            // is looked up by its target type, not by the proxy class.
            if (o instanceof Class) {
                type = (Class) o;
            } else if (o instanceof NdDynamicProxy) {
                type = ((NdDynamicProxy) o).getTargetType();
            } else {
                type = o.getClass();
            }
            Class typeClass;
            Object result = null;
            try {
                String[] argTypeNames = descriptor.getArgTypeNames();
                String[] argValues = descriptor.getArgValues();
                Object[] args = new Object[argTypeNames.length];
                int index = 0;
                Class[] parameterTypes = new Class[argTypeNames.length];
                Object value;
                for (index = 0; index < argTypeNames.length; index++) {
                    // This marker is replaced by the current session, declared as NdHttpSession,
                    // so server methods can take the session as a parameter the client cannot
                    // supply.
                    if (argValues[index] != null && argValues[index].equals(HMI_SESSION_AS_ARG)) {
                        args[index] = session;
                        parameterTypes[index] = NdHttpSession.class;
                    } else {
                        try {
                            value = null;
                            if (argValues[index] == null) {
                                value = null;
                            } else if ("java.lang.String".equals(argTypeNames[index])) {
                                value = argValues[index];
                            } else if (String[].class.getName().equals(argTypeNames[index])) {
                                value = this.getHmiSerializer().deserializeStringArray(argValues[index]);
                            } else {
                                // The class is loaded without running its static initializer, so
                                // nothing in it runs until the type has passed isAllowedArgType.
                                typeClass = Class.forName(argTypeNames[index], false,
                                        DefaultInvocationHandler.class.getClassLoader());
                                if (!isAllowedArgType(typeClass, index, type, descriptor.getMethodName())) {
                                    throw new IllegalArgumentException(argTypeNames[index]);
                                }
                                // Cached by type name. The type needs a public constructor taking
                                // one String, which is built from the raw argument text.
                                NdJavaConstructorReflector ctorReflector = (NdJavaConstructorReflector) this.constructorReflectors
                                        .get(argTypeNames[index]);
                                if (ctorReflector == null) {
                                    ctorReflector = NdDotNETLib.getJavaReflectionSupport().getConstructorReflector(
                                            typeClass, stringParamTypes);
                                    this.constructorReflectors.put(argTypeNames[index], ctorReflector);
                                }
                                value = ctorReflector.newInstance(new String[] { argValues[index] });
                            }

                            // A primitive wrapper gives the real parameter type, which may be a
                            // primitive such as int, and the unwrapped value used for the call.
                            if (value instanceof NdHmiPrimitiveType) {
                                parameterTypes[index] = ((NdHmiPrimitiveType) value).getType();
                                args[index] = ((NdHmiPrimitiveType) value).getValue();
                            } else {
                                // The declared type is still resolved for null and sentinel
                                // values, so overload lookup matches the intended signature.
                                parameterTypes[index] = Class.forName(argTypeNames[index]);
                                // The serializer's null sentinels for plain values, vectors and
                                // arrays all reach the method as Java null.
                                if (value == null || value.equals(NdHmiSerializer._NULL) || value.equals(NdHmiSerializer._NULL_VECTOR)
                                        || value.equals(NdHmiSerializer._NULL_ARRAY)) {
                                    args[index] = null;
                                } else {
                                    args[index] = value;
                                }
                            }
                        } catch (Exception ex) {
                            String error = NdStrings.getString("ServerErrorRecreatingArg") + //$NON-NLS-1$
                                    NdLocalizedConstants.getColon() + ex.getMessage();
                            this.logger.logError(error, ex);
                            throw new NdHmiException(NdStrings.getString("ServerErrorRecreatingArg"), ex); //$NON-NLS-1$
                        }
                    }
                }

                String methodName = descriptor.getMethodName();

                if (debugEnabled) {
                    this.logger.logDebug("NdHmiServer trying to invoke [" + methodName + "] in class: " + type.getName()); //$NON-NLS-1$ //$NON-NLS-2$
                }
                Exception exception = null;
                NdJavaMethodReflector methodReflector = null;
                try {
                    // Reflectors are cached under the descriptor's text, so a repeated call skips
                    // the reflective lookup.
                    methodReflector = (NdJavaMethodReflector) this.methodReflectors.get(descriptor.toString());

                    if (methodReflector == null) {
                        methodReflector = reflectionSupport.getMethodReflector(type, methodName, parameterTypes);
                        this.methodReflectors.put(descriptor.toString(), methodReflector);
                    }

                } catch (SecurityException ex) {
                    exception = ex;
                } catch (IllegalArgumentException ex) {
                    exception = ex;
                }
                if (exception != null) {
                    // Builds the signature for the error text, e.g. "(java.lang.String, int) ".
                    StringBuffer buff = new StringBuffer();
                    buff.append('(');
                    for (index = 0; index < parameterTypes.length; index++) {
                        buff.append(parameterTypes[index].getName());
                        if (index < parameterTypes.length - 1) {
                            buff.append(", "); //$NON-NLS-1$
                        }
                    }
                    buff.append(") "); //$NON-NLS-1$
                    String error = NdStrings.formatThree("ServerErrorLoadingMethod", methodName, type.getName(),
                            buff.toString())
                            + " : " + exception.getClass().getName() + " : " + exception.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
                    this.logger.logError(error, exception);
                    throw new NdHmiException(NdStrings.formatThree("ServerErrorLoadingMethod", methodName, type.getName(), //$NON-NLS-1$
                            buff.toString()), exception);
                }

                result = null;
                exception = null;
                try {
                    if (methodReflector == null) {
                        // A missing reflector is reported through the same invocation error path
                        // as an access or argument failure.
                        exception = new NullPointerException();
                    } else {
                        result = methodReflector.invoke(o, args);
                        if (debugEnabled) {
                            this.logger.logDebug("NdHmiServer succeeded, returning [" + //$NON-NLS-1$
                                    (result == null ? "null" : result.toString()) + "]"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                } catch (IllegalAccessException ex) {
                    exception = ex;
                } catch (IllegalArgumentException ex) {
                    exception = ex;
                } catch (InvocationTargetException ite) {
                    // The invoked method's own exception is sent to the client as the result,
                    // unwrapped, instead of being raised as a server error.
                    result = ite.getTargetException(); // send the exception from the invoked method to the client
                    this.printTargetException(ite);
                }
                if (exception != null) {
                    String error = NdStrings.getString("ServerErrorInvocation") + " : " + exception.getClass().getName() + " : " + //$NON-NLS-1$ //$NON-NLS-2$
                            exception.getMessage();
                    this.logger.logError(error, exception);
                    throw new NdHmiException(NdStrings.getString("ServerErrorInvocation"), exception); //$NON-NLS-1$
                }

            } catch (Exception e) {
                result = e;
            }
            if (debugEnabled && result instanceof Exception) {
                Exception ex = (Exception) result;
                this.logger.logError("Exception invoking method: " + ex.getClass().getName() + NdLocalizedConstants.getColon() + ex.getMessage(), ex); //$NON-NLS-1$
            }
            return this.serializer.serializeValue(result);
        }

        /**
         * Return the serializer.
         * @return the <code>NdHmiSerializer</code>
         */
        protected NdHmiSerializer getHmiSerializer() {
            return this.serializer;
        }

        /**
         * Accepts primitive wrappers, or a type that is exactly the declared parameter at this
         * position of some public method with this name, inherited ones included. A subclass of
         * the declared type does not match.
         */
        private static boolean isAllowedArgType(Class type, int index, Class serverClass, String methodName) {
            if (NdHmiPrimitiveType.class.isAssignableFrom(type)) {
                return true;
            }
            // The method is found with getMethod, so only public methods can take the argument.
            Method[] methods = serverClass.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Class[] params = methods[i].getParameterTypes();
                if (methods[i].getName().equals(methodName) && params.length > index && params[index] == type) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Print out the target exception if it is a linkage error or a missing class. This is mostly used here just
         * for troubleshooting purposes.
         * @param ite
         */
        private void printTargetException(InvocationTargetException ite) {
            Throwable targetException = ite.getTargetException();
            // Only linkage failures and missing classes get a stack trace here, since they point
            // to a deployment problem rather than a fault in the invoked method.
            if (targetException instanceof LinkageError ||
                    targetException instanceof ClassNotFoundException) {
                ite.printStackTrace();
            }
        }

    }

}
