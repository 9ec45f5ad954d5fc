/*
 * Receives HTTP POST bodies that name a client id and an encoded method call, runs that call by
 * reflection on a server object kept for that client, and writes the serialized result back.
 * processHttpPost reads the body and splits off the client id. It then either drops that client's
 * object on a clear request or calls invokeMethod. invokeMethod fetches or creates the object
 * through the subclass's createServerObject, decodes the method descriptor and passes both to the
 * invocation handler. The serializer and the client-object table are shared by all requests.
 */
package com.quarilix.util.hmi;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdJavaConstructorReflector;
import com.quarilix.objects.dotnet.NdJavaMethodReflector;
import com.quarilix.objects.dotnet.ReflectorFactory;
import com.quarilix.proxy.NdDynamicProxy;
import com.quarilix.util.NdHashMap;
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
 * HTTP server component that dispatches HMI method invocations, posted by the
 * client, to server objects kept per client id.
 */

public abstract class NdHmiServer extends NdDefaultHttpServerComponent implements NdHmiConstants, Serializable {

	/**
	 * Gates all debug output in this class and its default handler; logDebug checks it as well as
	 * the guards at each call site.
	 */
	private static boolean debugEnabled = false;

	/**
	 * Parameter list of a single String, used to find the one-String constructor through which
	 * other argument types are rebuilt from their text value; the class is resolved through the
	 * shared stringClass cache.
	 */
	private static final Class [] stringParamTypes = new Class[] {
		NdHmiServer.stringClass == null ? NdHmiServer.stringClass = classForName("java.lang.String") : NdHmiServer.stringClass
	};

	/**
	 * Server objects, keyed by client id.
	 */
	private Hashtable serverObjects;

	/**
	 * Object does the deserialization.
	 */
	private NdHmiSerializer serializer = new NdHmiSerializer();

	/**
	 * Internal logger (may be <code>null</code>). Set in the constructor.
	 * If <code>null</code>, the logging methods do nothing.
	 */
	private Logger logger;

	/**
	 * Reads the raw request body as text in processHttpPost; the response is written through a
	 * static method of the same class.
	 */
	private NdHttpServletSupport servletSupport = new NdHttpServletSupport();

	/**
	 * Runs each decoded call; defaults to DefaultInvocationHandler and can be replaced through
	 * setInvocationHandler.
	 */
	private NdHmiInvocationHandler invocationHandler;

	public NdHmiServer(Logger logger) {
		this.logger = logger;
		// Built after logger is assigned so the handler gets the same logger; it also shares the
		// serializer, which is initialised before the constructor body runs.
		this.invocationHandler = new DefaultInvocationHandler(serializer, this.logger);
		serverObjects = new Hashtable();
	}

	public NdHmiServer() {
		// With no argument, messages and errors go to standard error and debug text to standard
		// output.
		this(new DefaultLogger());
	}

	public void setInvocationHandler(NdHmiInvocationHandler handler) {
		// Replaces the handler for later calls; invokeMethod still decodes descriptors with this
		// server's own serializer.
		this.invocationHandler = handler;
	}

	/**
	 * Creates the server object for the given client id. Returning
	 * <code>null</code> makes the invocation fail.
	 */
	protected abstract Object createServerObject(String serverClientID, NdHttpSession session);

	/**
	 * Deserializes the method data and invokes it on the server object
	 * of the given client id, returning the serialized result.
	 */
	public String invokeMethod(String serverClientID, String methodData, NdHttpSession session) {
		// Looked up before the method data is parsed, so an unknown client id gets a new object
		// from createServerObject first; a null result throws NdHmiException here.
		Object serverObject = getServerObject(serverClientID, session);
		NdHmiMethodDescriptor descriptor = serializer.deserializeMethod(methodData);
		if (debugEnabled) logDebug("HmiServer deserialized method = " + descriptor.toString());
		// The default handler returns serialized text both for results and for any exception it
		// catches, so the caller writes the string straight to the response.
		return invocationHandler.invoke(descriptor, serverObject, session);
	}

	/**
	 * Synchronized on the component, so posts to it are handled one at a time.
	 */
	public synchronized void processHttpPost(NdHttpRequest req,
	                                         NdHttpResponse resp,
	                                         NdHttpSession session) throws NdHttpServerComponentException,
	                                                                       IOException {
		String requestData = servletSupport.readInputString(req);
		if (debugEnabled) logDebug("Hmi Server read request={" + requestData + "}");

		// Splits the body on the __HMI_CID__ marker; the first part is the client id and the
		// second the method data, so the body must yield at least two parts.
		String[] serverIDPartsSet = serializer.tokenizeString(requestData, "__HMI_CID__");
		String hmiServerClientId = serverIDPartsSet[0];
		String methodData = serverIDPartsSet[1];
		String responseData;
		// A clear request discards this client's server object, so the next call creates a fresh
		// one, and answers with the fixed __HMI_S reply instead of a serialized value.
		if (methodData.equals("__HMI_CLEAR__")) {
			removeServerObject(hmiServerClientId);
			responseData = "__HMI_S";
		} else {
			responseData = invokeMethod(hmiServerClientId, methodData, session);
		}

		NdHttpServletSupport.writeOutputString(resp, responseData);
	}

	public void destroy() {
		// Drops every client's server object; the reflector caches held by the handler are left as
		// they are.
		serverObjects.clear();
	}

	public void logMessage(String message) {
		if ( logger != null ) logger.logMessage(message);
	}

	public void logDebug(String message) {
		// Checks debugEnabled too, so debug text is dropped even when a logger is set.
		if ( debugEnabled && logger != null ) logger.logDebug(message);
	}

	public void logError(String message, Throwable error) {
		if ( logger != null ) logger.logError(message, error);
	}

	/**
	 * Creates the object on first use and keeps it under its client id until a clear request or
	 * destroy; a null from the subclass is not stored, so the next call tries creation again.
	 */
	private Object getServerObject(String serverClientID, NdHttpSession session) {
		Object serverObject = serverObjects.get(serverClientID);
		if ( serverObject == null ) {
			serverObject = createServerObject(serverClientID, session);
			if ( serverObject == null ) {
				throw new NdHmiException("NullServerObject");
			} else {
				serverObjects.put(serverClientID, serverObject);
			}
		}
		return serverObject;
	}

	private void removeServerObject(String serverClientID) {
		serverObjects.remove(serverClientID);
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lazy Class caches
	 * can be filled inside field initialisers and expressions.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch ( ClassNotFoundException ccfx ) {
			throw new NoClassDefFoundError(ccfx.getMessage());
		}
	}

	/**
	 * Class caches shared by the server and its handler, each filled on first use by the
	 * conditional assignments where it is read.
	 */
	static Class stringClass, sessionClass, stringArrayClass;

	public static interface Logger {
		void logMessage(String s);

		void logDebug(String s);

		void logError(String s, Throwable t);
	}

	public static class DefaultLogger implements Logger {

		public DefaultLogger() {
		}

		public void logMessage(String message) {
			System.err.println(message);
		}

		public void logDebug(String message) {
			System.out.println(message);
		}

		public void logError(String message, Throwable t) {
			logMessage(message);
			t.printStackTrace(System.err);
		}
	}

	/**
	 * Rebuilds arguments from their type names and string values, resolves the target method
	 * through cached reflectors, and returns the serialized return value, or the exception if any
	 * step fails.
	 */
	public static class DefaultInvocationHandler implements NdHmiInvocationHandler {

		private NdHmiSerializer serializer;
		private Logger logger;
		private ReflectorFactory reflectionSupport;
		/**
		 * Method reflectors are keyed by the descriptor's string form and constructor reflectors
		 * by argument type name; both live as long as the handler and are never cleared.
		 */
		private NdHashMap methodReflectors,
				constructorReflectors;

		public DefaultInvocationHandler() {
			this(new NdHmiSerializer(), new DefaultLogger());
		}

		public DefaultInvocationHandler(NdHmiSerializer serializer) {
			this(serializer, new DefaultLogger());
		}

		public DefaultInvocationHandler(NdHmiSerializer serializer, Logger logger) {
			this.serializer = serializer;
			this.logger = logger;
			// Used for method lookup; constructor lookup fetches the reflection support from
			// NdDotNETLib again whenever a reflector is not cached.
			this.reflectionSupport = NdDotNETLib.getJavaReflectionSupport();
			methodReflectors = new NdHashMap();
			constructorReflectors = new NdHashMap();
		}

		public String invoke(NdHmiMethodDescriptor methodDescriptor, Object serverObject, NdHttpSession session)
				throws NdHmiException {
			Object returnValue = null;
			Class serverClass;
			// Picks the class to search for the method: a Class object is used as is, a dynamic
			// proxy reports its target type, and anything else uses its runtime class.
			if ( serverObject instanceof Class ) {
				serverClass = (Class) serverObject;
			} else if ( serverObject instanceof NdDynamicProxy ) {
				serverClass = ((NdDynamicProxy) serverObject).getTargetType();
			} else {
				serverClass = serverObject.getClass();
			}
			try {
				// now recreate the args
				String[] argTypeNames = methodDescriptor.getArgTypeNames();
				String[] argValues = methodDescriptor.getArgValues();
				Object[] args = new Object[argTypeNames.length];
				Class[] argClasses = new Class[argTypeNames.length];
				// Each argument pairs a type name with the value at the same index, so argValues
				// needs at least as many entries as argTypeNames.
				for ( int idx = 0, maxIdx = args.length; idx < maxIdx; idx++ ) {
					// A value of __HMI_SAA is replaced by the current session, typed as
					// NdHttpSession for the method lookup.
					if ( argValues[idx] != null && argValues[idx].equals("__HMI_SAA") ) {
						args[idx] = session;
						argClasses[idx] = sessionClass == null ? sessionClass = classForName("com.quarilix.web.NdHttpSession") :
								sessionClass;
					} else {
						try {
							Object arg;
							// Cases are tried in order: null value, plain String, String array
							// decoded by the serializer, and only then any other type, which needs
							// a constructor taking one String.
							if ( argValues[idx] == null ) {
								arg = null;
							} else if ( "java.lang.String".equals(argTypeNames[idx]) ) {
								arg = argValues[idx];
							} else if ( (stringArrayClass == null ? stringArrayClass = classForName("[Ljava.lang.String;") :
									stringArrayClass).getName()
									.equals(argTypeNames[idx]) ) {
								arg = getHmiSerializer().deserializeStringArray(argValues[idx]);
							} else {
								// Loaded without initialisation, so the static initialiser of a
								// type does not run before isAllowedArgType decides.
								Class argumentType = Class.forName(argTypeNames[idx], false,
										DefaultInvocationHandler.class.getClassLoader());
								// A type is accepted only if it implements NdHmiPrimitiveType or
								// appears at this position in a public method of the same name on
								// the server class.
								if ( !isAllowedArgType(argumentType, idx, serverClass, methodDescriptor.getMethodName()) ) {
									throw new IllegalArgumentException(argTypeNames[idx]);
								}
								NdJavaConstructorReflector reflector =
										(NdJavaConstructorReflector) constructorReflectors.get(argTypeNames[idx]);
								if ( reflector == null ) {
									reflector =
											NdDotNETLib.getJavaReflectionSupport().findConstructorReflector(argumentType,
											                                                                stringParamTypes
											);
									constructorReflectors.put(argTypeNames[idx], reflector);
								}

								// The raw string is the only constructor argument; for example, a
								// value "42" for a type with a String constructor becomes that
								// type built from "42".
								arg = reflector.newInstance(new String[] { argValues[idx] });
							}
							// Primitive wrappers supply both the parameter class used in the
							// lookup and the unwrapped value, so methods declared with primitive
							// parameters can be matched.
							if ( arg instanceof NdHmiPrimitiveType ) {
								argClasses[idx] = ((NdHmiPrimitiveType) arg).getType();
								args[idx] = ((NdHmiPrimitiveType) arg).getValue();
							} else {
								// Otherwise the declared type name gives the parameter class, and
								// the marker strings _NULL_OBJECT_, _NULL_VECTOR_ and _NULL_ARRAY_
								// become null arguments.
								argClasses[idx] = Class.forName(argTypeNames[idx]);
								if ( arg == null || arg.equals("_NULL_OBJECT_") || arg.equals("_NULL_VECTOR_") || arg.equals("_NULL_ARRAY_") ) {
									args[idx] = null;
								} else {
									args[idx] = arg;
								}
							}
						} catch ( Exception recreateEx ) {
							// A failure while rebuilding any argument is logged and rethrown as
							// NdHmiException, which the outer catch turns into the returned value.
							String errMsg =
									NdStrings.getString("ServerErrorRecreatingArg") + ": " + recreateEx.getMessage();
							logger.logError(errMsg, recreateEx);
							throw new NdHmiException(NdStrings.getString("ServerErrorRecreatingArg"), recreateEx);
						}
					}
				}
				String targetMethodName = methodDescriptor.getMethodName();

				if (debugEnabled) logger.logDebug("NdHmiServer trying to invoke [" + targetMethodName + "] in class: " + serverClass.getName());

				Throwable errorLoadingMethod = null;
				NdJavaMethodReflector methodReflector = null;
				try {
					/* Cache method reflectors by method descriptor */
					methodReflector = (NdJavaMethodReflector)methodReflectors.get(methodDescriptor.toString());
					if ( methodReflector == null ) {
						methodReflector = reflectionSupport.createStaticMethodReflector(
								serverClass, targetMethodName, argClasses);
						methodReflectors.put(methodDescriptor.toString(), methodReflector);
					}

				} catch ( SecurityException sx ) {
					errorLoadingMethod = sx;
				} catch ( IllegalArgumentException iax ) {
					errorLoadingMethod = iax;
				}
				if ( errorLoadingMethod != null ) {
					// Builds the parameter list for the message; for example, String and
					// NdHttpSession give "(java.lang.String, com.quarilix.web.NdHttpSession) ".
					StringBuffer argsBuf = new StringBuffer();
					argsBuf.append('(');
					for (int i = 0; i < argClasses.length; i++) {
						argsBuf.append(argClasses[i].getName());
						if ( i < argClasses.length - 1)
							argsBuf.append(", ");
					}
					argsBuf.append(')').append(" ");
					String errMsg = NdStrings.formatThree("ServerErrorLoadingMethod", targetMethodName,
							serverClass.getName(), argsBuf.toString()) + " : " + errorLoadingMethod.getClass()
					                                                                              .getName() + " : " + errorLoadingMethod.getMessage();
					logger.logError(errMsg, errorLoadingMethod);
					throw new NdHmiException(
							NdStrings.formatThree("ServerErrorLoadingMethod", targetMethodName, serverClass.getName(),
							                     argsBuf.toString()), errorLoadingMethod
					);
				}
				Throwable errorInvoking = null;
				try {
					// A missing reflector is reported as an invocation error rather than
					// dereferenced.
					if ( methodReflector == null ) {
						errorInvoking = new NullPointerException();
					} else {
						returnValue = methodReflector.invoke(serverObject, args);
						if (debugEnabled) logger.logDebug(
								"NdHmiServer succeeded, returning [" + (returnValue ==
								                                        null ? "null" : returnValue.toString
										()) + "]");
					}
				} catch ( IllegalAccessException iax ) {
					errorInvoking = iax;
				} catch ( IllegalArgumentException iax ) {
					errorInvoking = iax;
				} catch ( InvocationTargetException itx ) {
					// An exception thrown by the target method is not treated as an error: it
					// becomes the return value and is serialized back to the client.
					returnValue = itx.getTargetException();
					printTargetLinkageError(itx);
				}
				if ( errorInvoking != null ) {
					String errMsg = NdStrings.getString("ServerErrorInvocation") + " : " + errorInvoking.getClass()
					                                                                                    .getName() + " : " + errorInvoking.getMessage();
					logger.logError(errMsg, errorInvoking);
					throw new NdHmiException(NdStrings.getString("ServerErrorInvocation"), errorInvoking);
				}
			} catch ( Exception genEx ) {
				// Any exception from the steps above, including the NdHmiExceptions thrown inside,
				// ends here and is serialized as the result instead of propagating.
				returnValue = genEx;
			}
			if ( debugEnabled && returnValue instanceof Exception ) {
				Exception reportEx = (Exception) returnValue;
				logger.logError("Exception invoking method: " + reportEx.getClass().getName() + ": " + reportEx
						.getMessage(), reportEx);
			}
			return serializer.serializeValue(returnValue);
		}

		protected NdHmiSerializer getHmiSerializer() {
			return serializer;
		}

		/**
		 * Requires exact type equality at index idx: a supertype parameter or a match at another
		 * position does not count. For example, Integer at idx 1 passes only if a public method of
		 * that name has at least two parameters and its second is exactly Integer.
		 */
		private static boolean isAllowedArgType(Class type, int idx, Class serverClass, String methodName) {
			if ( NdHmiPrimitiveType.class.isAssignableFrom(type) ) return true;
			// The method is found with getMethod, so only public methods can take the argument.
			Method[] methods = serverClass.getMethods();
			for ( int i = 0; i < methods.length; i++ ) {
				Class[] params = methods[i].getParameterTypes();
				if ( methods[i].getName().equals(methodName) && params.length > idx && params[idx] == type ) return true;
			}
			return false;
		}

		/*
         Prints the stack trace when the invoked method failed with a
         linkage or class-loading error.
         */
		private void printTargetLinkageError(InvocationTargetException itx) {
			// Only linkage and class-loading failures are printed; other target exceptions are
			// just returned to the client.
			Throwable targetExceptionSet = itx.getTargetException();
			if ( targetExceptionSet instanceof LinkageError || targetExceptionSet instanceof ClassNotFoundException ) {
				itx.printStackTrace();
			}
		}
	}
}
