/*
 * Builds multi-line messages and stack traces for chains of nested throwables. When the class
 * loads, it uses reflection to find optional exception types and the field or methods that expose
 * their nested cause. getNextSourceThrowable uses these to take one step down a chain, and the
 * message, toString and trace helpers loop or recurse on that step. Instances are held by
 * NdWrappedThrowable exceptions; each keeps the wrapped source and a stop throwable and produces
 * the wrapper's getMessage text. Before reading a wrapper's message, the static helpers set its
 * stop throwable under the wrapper's lock and clear it afterwards, so the wrapper's own chain ends
 * where the caller's does.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.system.NdThreadLocalLocale;

public class NdWrappedExceptionSupport implements
		 java.io.Serializable {

	/**
	 * Stays null when RemoteException can't be loaded; RemoteException is then neither unwrapped
	 * nor listed in sourceExceptionClasses.
	 */
	private static java.lang.Class remoteExceptionClass;

	/**
	 * Public detail field of RemoteException, read to get its nested throwable; null if it can't
	 * be found.
	 */
	private static java.lang.reflect.Field remoteDetailField;

	private static java.lang.Class ejbExceptionClass;

	/**
	 * getCausedByException of EJBException; while null, the EJB branch of getNextSourceThrowable
	 * is skipped.
	 */
	private static java.lang.reflect.Method causedByExceptionMethod;

	private static java.lang.Class namingExceptionClass;
	/**
	 * getRootCause of NamingException, used as that type's next source.
	 */
	private static java.lang.reflect.Method rootCauseMethod;

	/**
	 * Container types whose direct source findUnwrappedSource skips over. Only the static block
	 * fills it, adding RemoteException and NamingException when they load.
	 */
	private static java.util.Vector sourceExceptionClasses;
	/**
	 * Throwable.getCause, the generic last step in getNextSourceThrowable; while null, that step
	 * is off.
	 */
	private static java.lang.reflect.Method getCauseMethod;

	/**
	 * getNextSourceThrowable does not call getCause on instances of this class.
	 */
	private static java.lang.Class valueExceptionClass;

	/**
	 * Throwable whose message chain follows the owner's own message; may be null.
	 */
	private java.lang.Throwable sourceThrowable;

	/**
	 * Set by the static helpers while they read the owner's message. When it is the throwable
	 * being described, getMessage returns null, and appendMessageChain stops on reaching it.
	 */
	private java.lang.Throwable stopThrowable;

	/**
	 * Guards the re-entrant call that toString makes back into getMessage; transient, so it reads
	 * false after deserialization.
	 */
	private transient boolean inGetMessage;

	static final long serialVersionUID = -4738325328141221054L;

	static {
		// Created before any lookup so the additions below have a list to go into.
		sourceExceptionClasses = new java.util.Vector();

		try {
			// A missing class is ignored and leaves the field null.
			remoteExceptionClass = java.lang.Class.forName("java.rmi.RemoteException");
		} catch (java.lang.ClassNotFoundException e) {

		} catch (java.lang.SecurityException e) {
			// a SecurityManager may deny loading the class
			if (NdSystemProperties.isDebugModeEnabled()) {
				e.printStackTrace();
			}
		}

		if (remoteExceptionClass != null) {
			sourceExceptionClasses.addElement(remoteExceptionClass);
			try {
				// getField finds public fields only. Any failure leaves remoteDetailField null,
				// and a RemoteException then falls through to the later branches of
				// getNextSourceThrowable.
				remoteDetailField = remoteExceptionClass.getField("detail");
			} catch (java.lang.NoSuchFieldException e) {
				if (NdSystemProperties.isDebugModeEnabled()) {
					e.printStackTrace();
				}
			} catch (java.lang.SecurityException e) {
				if (NdSystemProperties.isDebugModeEnabled()) {
					e.printStackTrace();
				}
			}
		}

		// EJB and JNDI exception classes are not resolved when
		//	.NET support is enabled
		if (!com.quarilix.objects.dotnet.NdDotNETLib.isDotNETSupportEnabledForceInitialization())
		{
			try {
				// Loaded by name so this code runs without the EJB classes on the class path.
				ejbExceptionClass = java.lang.Class.forName("javax.ejb.EJBException");
			} catch (java.lang.ClassNotFoundException e) {
				// we can handle not getting the class ...
			} catch (java.lang.SecurityException e) {
				// we can handle not getting the class ...
				if (NdSystemProperties.isDebugModeEnabled()) {
					e.printStackTrace();
				}
			}

			if (ejbExceptionClass != null) {
				try {
					// The null argument array selects the method with no parameters.
					causedByExceptionMethod = ejbExceptionClass.getMethod("getCausedByException", null);
				} catch (java.lang.NoSuchMethodException e) {
					if (NdSystemProperties.isDebugModeEnabled()) {
						e.printStackTrace();
					}
				} catch (java.lang.SecurityException e) {
					if (NdSystemProperties.isDebugModeEnabled()) {
						e.printStackTrace();
					}
				}
			}

			try {
				namingExceptionClass = java.lang.Class.forName("javax.naming.NamingException");
			} catch (java.lang.ClassNotFoundException e) {
				// we can handle not getting the class ...
			} catch (java.lang.SecurityException e) {
				// we can handle not getting the class ...
				if (NdSystemProperties.isDebugModeEnabled()) {
					e.printStackTrace();
				}
			}

			if (namingExceptionClass != null) {
				// Added only when the class loaded, so the list never holds null.
				sourceExceptionClasses.addElement(namingExceptionClass);
				try {
					rootCauseMethod = namingExceptionClass.getMethod("getRootCause", null);
				} catch (java.lang.NoSuchMethodException e) {
					if (NdSystemProperties.isDebugModeEnabled()) {
						e.printStackTrace();
					}
				} catch (java.lang.SecurityException e) {
					if (NdSystemProperties.isDebugModeEnabled()) {
						e.printStackTrace();
					}
				}
			}
		}

		try {
			// If the lookup fails, getCauseMethod is null and only the type-specific branches of
			// getNextSourceThrowable can find a source.
			getCauseMethod = java.lang.Throwable.class.getMethod("getCause", null);
		} catch (java.lang.NoSuchMethodException e) {
			getCauseMethod = null;
		} catch (java.lang.SecurityException e) {
			if (NdSystemProperties.isDebugModeEnabled()) {
				e.printStackTrace();
			}
		}

		try {
			// Looked up by name like the others; if absent, getCause is tried on every throwable
			// that reaches that branch.
			valueExceptionClass = java.lang.Class.forName("com.quarilix.util.NdValueException");
		} catch (java.lang.ClassNotFoundException e) {

		} catch (java.lang.SecurityException e) {
			// a SecurityManager may deny loading the class
			if (NdSystemProperties.isDebugModeEnabled()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any reflection failure is rewrapped as an NdWrappedException carrying msg, so
	 * getNextSourceThrowable has one exception type to catch and hand back as the source.
	 */
	private static java.lang.Object getFieldValue(
			java.lang.reflect.Field field, java.lang.Object object, 
			java.lang.String msg) throws NdWrappedException {

		try {
			return field.get(object);
		} catch (java.lang.IllegalAccessException e) {
			throw new NdWrappedException(msg, e);
		} catch (java.lang.IllegalArgumentException e) {
			throw new NdWrappedException(msg, e);
		} catch (java.lang.SecurityException e) {
			throw new NdWrappedException(msg, e);
		}
	}

	private static java.lang.Object invokeMethod(
			java.lang.reflect.Method method, java.lang.Object object, 
			java.lang.Object[] params, java.lang.String msg) throws NdWrappedException {

		// Calls go through the reflector from NdDotNETLib.getJavaReflectionSupport() rather than
		// Method.invoke. A failure inside the called method arrives as InvocationTargetException
		// and is rewrapped like the rest.
		try {
			return NdDotNETLib
				.getJavaReflectionSupport()
						.getMethodReflector(method).invoke(object, params);
		} catch (java.lang.IllegalAccessException e) {
			throw new NdWrappedException(msg, e);
		} catch (java.lang.IllegalArgumentException e) {
			throw new NdWrappedException(msg, e);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new NdWrappedException(msg, e);
		} catch (java.lang.SecurityException e) {
			throw new NdWrappedException(msg, e);
		}
	}

	private static java.lang.Throwable findUnwrappedSource(
			java.lang.Throwable throwable, 
					java.lang.Throwable stopThrowable) {

		// Wrappers give null because their own getMessage already carries their chain. For other
		// throwables the next source is found, and reaching stopThrowable gives null. If throwable
		// is an instance of a class in sourceExceptionClasses, that source is skipped and the
		// search repeats from it. For example, a RemoteException whose detail is X, where X's
		// cause is Y, yields Y; it yields null if X has no source.
		if (!(throwable instanceof NdWrappedThrowable)) {
			java.lang.Throwable sourceThrowable = 
				getNextSourceThrowable(throwable);
			// support exceptions that are wrappers of containers
			if (sourceThrowable != null) {
				// stop at a preset stopping point, if we hit one
				if (stopThrowable != null && stopThrowable == sourceThrowable) {
					sourceThrowable = null;
				}

				if (sourceThrowable != null) {
					for (int i = 0; i < sourceExceptionClasses.size(); ++i) {
						java.lang.Class sourceClass = 
								(java.lang.Class)sourceExceptionClasses.elementAt(i);
						if (sourceClass.isInstance(throwable)) {
							return findUnwrappedSource(sourceThrowable, stopThrowable);
						}
					}
					return sourceThrowable;
				}
			}
		}
		return null;
	}

	private static java.lang.String getFormattedMessage(java.lang.Throwable throwable) {
		return formatMessage(throwable, throwable.getMessage());
	}

	private static java.lang.String formatMessage(java.lang.Throwable throwable, java.lang.String msg) {
		// Null or empty input gives null. After trimming, a message containing a blank or tab is
		// kept as given. A single word from a ClassNotFoundException goes into the localized
		// ClassNotFound template, using the .NET one when that support is on. Any other single
		// word gets the class name and NdLocalizedConstants.getColon() in front. Example: an
		// IllegalStateException with message "closed" under an English locale becomes
		// "java.lang.IllegalStateException", then that colon, then "closed".
		if (msg != null && msg.length() >= 1) {
			String trimmed = msg.trim();

			if (trimmed.indexOf(" ") >= 0 || trimmed.indexOf("\t") >= 0) {
				// a message containing blanks is returned unchanged
			} else if (throwable instanceof java.lang.ClassNotFoundException) {
				if (NdDotNETLib.isDotNETSupportEnabled()) {
					msg = NdStrings.format1("ClassNotFoundDotNET", trimmed);
				} else {
					msg = NdStrings.format1("ClassNotFound", trimmed);
				}
			}
			// under a Chinese locale the class name prefix is only
			//	added to messages shorter than two characters
			else if (!NdThreadLocalLocale.getThreadLocalLocale().getLanguage()
					.equals(java.util.Locale.CHINESE.getLanguage()) || msg.length() < 2) {
				msg = throwable.getClass().getName() + NdLocalizedConstants.getColon() + msg;
			}
			return msg;
		}
		return null;
	}

	private static boolean appendMessage(
			java.lang.StringBuffer buf, java.lang.String msg) {

		// Returns whether msg was added, so callers can tell an empty message from a written one.
		boolean appended = false;

		if (msg != null && msg.length() > 0) {
			// keep appending additional messages on a new line
			if (buf.length() > 0) {
				buf.append("\n");
			}
			buf.append(msg);
			appended = true;
		}
		return appended;
	}

	// generate exception message chain
	static void appendMessageChain(
			java.lang.Throwable throwable, 
					java.lang.StringBuffer buf,
							java.lang.Throwable stopThrowable, boolean useToString) {

		// Appends throwable's message and then, for non-wrappers, the rest of the chain, one line
		// per throwable; nothing is written once throwable is the stop throwable. A wrapper's text
		// already includes its own chain, so recursion continues only through non-wrappers. In
		// message mode, a last non-wrapper that added nothing is shown by its toString, or failing
		// that by its class name.
		if (stopThrowable == null || stopThrowable != throwable) {
			java.lang.String msg = null;

			if (throwable instanceof NdWrappedThrowable) {
				// access the message indirectly so that we 
				//	don't get caught in any nesting loops ...
				synchronized (throwable) {
					((NdWrappedThrowable)throwable).setStopThrowable(
							stopThrowable);

					// The stop value is set before the read and cleared after it, both under the
					// wrapper's lock, so other callers taking that lock cannot interleave with the
					// temporary value.
					msg = useToString ? throwable.toString() : throwable.getMessage();
					((NdWrappedThrowable)throwable).setStopThrowable(null);
				}
			} else {
				msg = useToString ? throwable.toString() : 
					getFormattedMessage(throwable);
			}

			boolean appended = appendMessage(buf, msg);
			if (!(throwable instanceof NdWrappedThrowable)) {
				// support exceptions that are wrappers of containers
				java.lang.Throwable sourceThrowable = 
					findUnwrappedSource(throwable, stopThrowable);

				if (sourceThrowable == null) {
					// In toString mode this fallback is skipped, since toString was already the
					// text tried.
					if (!useToString && !appended) {
						// substitute the throwable's toString message
						//	if an attempt to construct a message was
						//	unsuccessful
						if (!appendMessage(buf, 
								throwable.toString())) {
							appendMessage(buf, 
									throwable.getClass().getName());
						}
					}
				} else {
					appendMessageChain(sourceThrowable, 
							buf, stopThrowable, useToString);
				}
			}
		}
	}

	// generate exception message chain
	static java.lang.String getChainedMessage(
				java.lang.Throwable throwable, java.lang.Throwable stopThrowable) {

		// Returns null when throwable is the stop throwable. Example: an InvocationTargetException
		// built from a target has a null message, so msg is null and findUnwrappedSource gives the
		// target. If the target is an IOException "disk full", the result is "disk full", because
		// a message with a blank passes formatMessage unchanged.
		java.lang.String msg = null;

		if (stopThrowable == null || stopThrowable != throwable) {
			if (throwable instanceof NdWrappedThrowable) {
				// access the message indirectly so that we 
				//	don't get caught in any nesting loops ...
				synchronized (throwable) {
					// Unlike appendMessageChain, the stop value is set only when non-null, yet it
					// is cleared either way.
					if (stopThrowable != null) {
						((NdWrappedThrowable)throwable).setStopThrowable(
								stopThrowable);
					}

					msg = throwable.getMessage();
					((NdWrappedThrowable)throwable).setStopThrowable(null);
				}
			} else {
				msg = getFormattedMessage(throwable);

				// support exceptions that are wrappers of containers
				java.lang.Throwable sourceThrowable = 
					findUnwrappedSource(throwable, stopThrowable);

				if (sourceThrowable != null) {
					java.lang.StringBuffer buf = new java.lang.StringBuffer(
								(msg == null) ? "" : msg);

					appendMessageChain(sourceThrowable, 
							buf, stopThrowable, false);

					msg = buf.toString();
				} else {
					// A throwable with no source and no message still yields text: toString, then
					// the class name.
					if (msg == null || msg.length() < 1) {
						msg = throwable.toString();

						if (msg == null || msg.length() < 1) {
							msg = throwable.getClass().getName();
						}
					}
				}
			}
		}
		return msg;
	}

	// generate exception message chain with invocation
	//	of toString() on each exception.
	static String toStringChain(
			Throwable throwable, Throwable stopThrowable) {

		// Same walk as getChainedMessage but with toString for every element and no fallback for
		// empty text; returns null when throwable is the stop throwable.
		String msg = null;

		if (stopThrowable == null || stopThrowable != throwable) {
			if (throwable instanceof NdWrappedThrowable) {
				// access the message indirectly so that we 
				//	don't get caught in any nesting loops ...
				synchronized (throwable) {
					((NdWrappedThrowable)throwable).setStopThrowable(
							stopThrowable);

					msg = ((NdWrappedThrowable)throwable).toString();
					((NdWrappedThrowable)throwable).setStopThrowable(null);
				}
			} else {
				msg = throwable.toString();

				// support exceptions that are wrappers of containers
				java.lang.Throwable sourceThrowable = 
					findUnwrappedSource(throwable, stopThrowable);

				if (sourceThrowable != null) {
					java.lang.StringBuffer buf = new java.lang.StringBuffer(
								(msg == null) ? "" : msg);

					appendMessageChain(sourceThrowable, 
							buf, stopThrowable, true);

					msg = buf.toString();
				}
			}
		}
		return msg;
	}

	//
	// Begin static NdWrappedException methods
	//

	public static java.lang.String getMessage(
			java.lang.Throwable throwable) {

		// A null stop walks the whole chain.
		return getChainedMessage(throwable, (java.lang.Throwable)null);
	}

	public static java.lang.String getFullMessage(NdCompoundException compoundException)
	{
		// Puts the compound's own message, when it is a Throwable, on the first line, then every
		// contained exception's chained message.
		java.lang.StringBuffer buf = new java.lang.StringBuffer("");
		if (compoundException instanceof java.lang.Throwable)
			buf.append(((java.lang.Throwable)compoundException).getMessage()).append("\n");
		
		buf.append(getContainedExceptionsMessage(compoundException));
		return buf.toString();
	}
	
	public static java.lang.String getContainedExceptionsMessage(NdCompoundException compoundException)
	{
		java.lang.StringBuffer buf = new java.lang.StringBuffer("");
		java.lang.Exception[] containedExceptions = compoundException.getExceptions();
		// A null array counts as empty and gives an empty string. Each contained exception goes
		// through getMessage, which follows its own chain.
		int nExceptionCount = containedExceptions != null ? containedExceptions.length : 0;
		for ( int nIndex = 0; nIndex < nExceptionCount; nIndex++)
		{
			if (nIndex > 0) // so we add the new line BETWEEN the messages
				buf.append("\n");
			buf.append(getMessage(containedExceptions[nIndex]));
		}
		return buf.toString();
	}
	
	// generate exception message chain with invocation
	//	of toString() on each exception.
	public static java.lang.String toString(java.lang.Throwable throwable) {
		return toStringChain(throwable, (java.lang.Throwable)null);
	}

	public static void printStackTrace(java.lang.Throwable throwable) {
		// Prints the toString chain down to, but not including, the deepest source, then that
		// source's own trace, so the frames shown are the root's. For wrapper W over an
		// IOException E with no source, this is W's toString and then E's full trace. A throwable
		// without a source is its own deepest source: toStringChain prints nothing and its
		// printStackTrace runs. The wrappers in this document then print through their superclass,
		// so the call does not come back here.
		Throwable stopThrowable = getOriginalSourceThrowable(throwable);

		java.lang.String msg = toStringChain(throwable, stopThrowable);
		if (msg != null) {
			java.lang.System.err.println(msg);
		}

		stopThrowable.printStackTrace();
	}

	public static void printStackTrace(java.lang.Throwable throwable,
			java.io.PrintStream stream) {
		// Same as the single-argument form, writing to stream instead of System.err.
		Throwable stopThrowable = getOriginalSourceThrowable(throwable);

		java.lang.String msg = toStringChain(throwable, stopThrowable);
		if (msg != null) {
			stream.println(msg);
		}

		stopThrowable.printStackTrace(stream);
	}

	public static void printStackTrace(java.lang.Throwable throwable,
			java.io.PrintWriter writer) {
		// Same as the single-argument form, writing to writer.
		Throwable stopThrowable = getOriginalSourceThrowable(throwable);

		java.lang.String msg = toStringChain(throwable, stopThrowable);
		if (msg != null) {
			writer.println(msg);
		}

		stopThrowable.printStackTrace(writer);
	}

	public static java.lang.String getStackTrace(java.lang.Throwable throwable) {
		// Returns the text printStackTrace would write.
		java.io.StringWriter stringWriter = new java.io.StringWriter();
		printStackTrace(throwable, new java.io.PrintWriter(stringWriter));
		return stringWriter.toString();
	}

	// produce the stack trace that the throwable itself prints
	public static java.lang.String getStandardStackTrace(java.lang.Throwable throwable) {
		java.io.StringWriter stringWriter = new java.io.StringWriter();
		// For the wrappers in this document that have a source, the override delegates to
		// printStackTrace above, so this text matches getStackTrace.
		throwable.printStackTrace(new java.io.PrintWriter(stringWriter));
		return stringWriter.toString();
	}

	// produce stack trace for "this" Throwable's scope only.
	public static java.lang.String getOuterStackTrace(java.lang.Throwable throwable) {

		java.io.StringWriter stringWriter = new java.io.StringWriter();
		java.io.PrintWriter writer = new java.io.PrintWriter(stringWriter);

		// A wrapper prints only its own frames through printOuterStackTrace, leaving out its
		// source chain.
		if (throwable instanceof NdWrappedThrowable) {
			((NdWrappedThrowable)throwable).printOuterStackTrace(writer);
		} else {
			throwable.printStackTrace(writer);
		}

		return stringWriter.toString();
	}

	public static void printAllStackTraces(java.lang.Throwable throwable) {
		// print the trace of each throwable in the source chain

		java.lang.Throwable tmp = throwable;

		// Localized heading printed between traces, fetched once before the loop.
		java.lang.String msg = 
			com.quarilix.util.NdStrings.getString(
						"NextContainedStackTrace");

		// Each element prints only its own trace, wrappers through printOuterStackTrace, so no
		// source is printed twice. The loop follows getNextSourceThrowable, which for a compound
		// exception enters only its first contained exception.
		while (tmp != null) {

			if (tmp instanceof NdWrappedThrowable) {
				((NdWrappedThrowable)tmp).printOuterStackTrace();
			} else {
				tmp.printStackTrace();
			}

			tmp = getNextSourceThrowable(tmp);
			// The banner goes between traces only, not after the last one.
			if (tmp != null) {
				System.err.println("--------------------");
				System.err.println(msg);
				System.err.println("--------------------");
			}
		}
	}

	public static void printAllStackTraces(java.lang.Throwable throwable,
			java.io.PrintStream stream) {
		// print the trace of each throwable in the source chain

		java.lang.Throwable tmp = throwable;

		// Same walk as the System.err form, writing to stream.
		java.lang.String msg = 
			com.quarilix.util.NdStrings.getString(
						"NextContainedStackTrace");

		while (tmp != null) {

			if (tmp instanceof NdWrappedThrowable) {
				((NdWrappedThrowable)tmp).printOuterStackTrace(stream);
			} else {
				tmp.printStackTrace(stream);
			}

			tmp = getNextSourceThrowable(tmp);
			if (tmp != null) {
				stream.println("--------------------");
				stream.println(msg);
				stream.println("--------------------");
			}
		}
	}

	public static void printAllStackTraces(java.lang.Throwable throwable,
			java.io.PrintWriter writer) {
		// print the trace of each throwable in the source chain

		java.lang.Throwable tmp = throwable;

		// Same walk as the System.err form, writing to writer.
		java.lang.String msg = 
			com.quarilix.util.NdStrings.getString(
						"NextContainedStackTrace");

		while (tmp != null) {

			if (tmp instanceof NdWrappedThrowable) {
				((NdWrappedThrowable)tmp).printOuterStackTrace(writer);
			} else {
				tmp.printStackTrace(writer);
			}

			tmp = getNextSourceThrowable(tmp);
			if (tmp != null) {
				writer.println("--------------------");
				writer.println(msg);
				writer.println("--------------------");
			}
		}
	}

	public static java.lang.String getAllStackTraces(
			java.lang.Throwable throwable) {

		// Captures the PrintWriter form's output as a string.
		java.io.StringWriter stringWriter = new java.io.StringWriter();

		printAllStackTraces(throwable, 
				new java.io.PrintWriter(stringWriter));
		return stringWriter.toString();
	}

	public static java.lang.Throwable getOriginalSourceThrowable(
				java.lang.Throwable throwable) {

		// Recurses to the deepest throwable that has no next source; a throwable with none is
		// returned itself.
		Throwable sourceThrowable = 
			getNextSourceThrowable(throwable);

		if (sourceThrowable != null) {
			throwable = 
				getOriginalSourceThrowable(sourceThrowable);
		}
		return throwable;
	}

	public static java.lang.Throwable getNextSourceThrowable(
				java.lang.Throwable throwable) {

		// Takes one step down the chain, and the order of checks matters. Compound exceptions,
		// wrappers, native wrappers, InvocationTargetException and ExceptionInInitializerError are
		// tried before the reflected types, and getCause comes last. A reflection failure while
		// fetching the source is returned as the NdWrappedException describing it, so the chain
		// continues into that error instead of ending.
		if (throwable instanceof NdCompoundException) {
			// return the first exception contained by
			//	the NdCompoundException
			Exception[] exceptions = 
					((NdCompoundException)throwable).getExceptions();

			// A null or empty array gives no source; otherwise only the first exception is
			// followed.
			return (exceptions == null || exceptions.length <= 0)
					? null : exceptions[0];
		} else if (throwable instanceof NdWrappedThrowable) {
			return ((NdWrappedThrowable)throwable).getSourceThrowable();
		} else if (throwable instanceof NdNativeWrappedThrowable) {
			return ((NdNativeWrappedThrowable)throwable).getSourceThrowable();
		} else if (throwable instanceof java.lang.reflect.InvocationTargetException) {
			return ((java.lang.reflect.InvocationTargetException)throwable).getTargetException();
		} else if (throwable instanceof java.lang.ExceptionInInitializerError) {
			return ((java.lang.ExceptionInInitializerError)throwable).getException();
		} else if (remoteExceptionClass != null &&
				remoteDetailField != null && remoteExceptionClass.isInstance(throwable)) {
			try {
				return (java.lang.Throwable)NdWrappedExceptionSupport.getFieldValue(
						remoteDetailField, throwable, 
								com.quarilix.util.NdStrings.getString(
										"ErrorFetchingDetailField"));
			} catch (NdWrappedException e) {
				return e;
			}
		} else if (ejbExceptionClass != null && causedByExceptionMethod != null &&
				ejbExceptionClass.isInstance(throwable)) {
			try {
				return (java.lang.Exception)NdWrappedExceptionSupport.invokeMethod(
						causedByExceptionMethod, throwable, (java.lang.Object[])null,
								com.quarilix.util.NdStrings.getString(
										"ErrorFetchingCausedByException"));
			} catch (NdWrappedException e) {
				return e;
			}
		} else if (namingExceptionClass != null && rootCauseMethod != null &&
				namingExceptionClass.isInstance(throwable)) {
			try {
				return (java.lang.Throwable)invokeMethod(rootCauseMethod, 
						throwable, (java.lang.Object[])null, 
								NdStrings.getString("ErrorFetchingRootCause"));
			} catch (NdWrappedException e) {
				return e;
			}
		} else if (getCauseMethod != null) {
			// NdValueException is excluded from getCause; for it, and when getCauseMethod is null,
			// the result is null.
			if (valueExceptionClass == null || 
					!valueExceptionClass.isInstance(throwable)) {
				try {
					return (java.lang.Throwable)invokeMethod(
						getCauseMethod, throwable, (java.lang.Object[])null, 
								NdStrings.getString("ErrorFetchingCause"));
				} catch (NdWrappedException e) {
					return e;
				}
			}
		}
		return null;
	}

	public static java.lang.Throwable getMatchingSourceThrowable(
			java.lang.Throwable throwable, java.lang.String fullClassName) {

		// A null throwable, or a class name that can't be loaded, gives null rather than an
		// exception.
		if (throwable == null) {
			return null;
		}
		try {
			return getMatchingSourceThrowable(throwable, 
				java.lang.Class.forName(fullClassName));
		} catch (java.lang.ClassNotFoundException ce) {
			return null;
		}
	}
	
	public static java.lang.Throwable getMatchingSourceThrowable(
			java.lang.Throwable throwable, java.lang.Class throwableClass) {

		// Returns the first element, starting with throwable itself, whose class
		// NdBaseObject.isAssignableFrom accepts for throwableClass; reaching the end of the chain
		// gives null.
		if (throwable != null) {
			if (com.quarilix.util.NdBaseObject.isAssignableFrom(
					
						throwableClass, throwable.getClass())) {

				return throwable;
			} else {
				return getMatchingSourceThrowable(
					getNextSourceThrowable(throwable), throwableClass);
			}
		}
		return null;
	}
	
	//
	// End static NdWrappedException methods
	//

	public NdWrappedExceptionSupport() {
		// With no source, getMessage shows only the owner's own formatted text.
		this((java.lang.Throwable)null);
	}

	public NdWrappedExceptionSupport(java.lang.Throwable sourceThrowable) {
		this.sourceThrowable = sourceThrowable;
	}

	public java.lang.Throwable getSourceThrowable() {
		return sourceThrowable;
	}

	public synchronized void setStopThrowable(java.lang.Throwable stopThrowable) {
		// Synchronized with getMessage, so a message being built sees one stop value throughout.
		this.stopThrowable = stopThrowable;
	}

	public synchronized java.lang.String getMessage(
			java.lang.Throwable throwable, java.lang.String msg) {

		// Called by a wrapper with its superclass message. Returns null while the wrapper is the
		// stop throwable, so an outer chain adds nothing for it. Otherwise the formatted message
		// is followed by the source's chain, one line each. With no source and no message,
		// toString is used, which calls back here through getLocalizedMessage. The flag makes that
		// inner call return null, so toString yields just the class name, which becomes the
		// message.
		if (stopThrowable == null || stopThrowable != throwable) {
			msg = formatMessage(throwable, msg);
			if (sourceThrowable != null) {
				// support a multi-line message that results
				//	from concatenation of all exceptions in the chain.
				java.lang.StringBuffer buf = new java.lang.StringBuffer(
					(msg == null) ? "" : msg);

				// The stop throwable is passed on so the chain ends where the caller asked.
				appendMessageChain(sourceThrowable, buf, stopThrowable, false);
				msg = buf.toString();
			} else if (msg == null || msg.length() < 1) {
				// prevent loop condition in which when we
				//	call toString() we access an exception
				//	that has a blank message and eventually
				//	loop back to this one again.
				if (!inGetMessage) {
					inGetMessage = true;
					try {
						msg = throwable.toString();
					} finally {
						inGetMessage = false;
					}

					if (msg == null || msg.length() < 1) {
						msg = throwable.getClass().getName();
					}
				}
			}
		} else {
			msg = null;
		}
		return msg;
	}
}
