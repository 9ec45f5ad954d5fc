/*
 * Probes the runtime once, by reflection, for the EJB base classes, the EJB 1.1 exception class
 * and the PortableRemoteObject narrowing method, and caches the results in static fields and
 * flags. The availability checks run load lazily and return false without loading when .NET
 * support is enabled. The factories, type checks, identity helpers, handle-based serialization and
 * narrowing then use the cached Class, Method and Constructor fields directly, so they depend on
 * an availability check having already run load.
 */
package com.quarilix.objects.ejb;

import com.quarilix.objects.base.NdSupportLibraries;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedClassCastException;
import com.quarilix.util.NdWrappedIOException;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** The ND API to the support library for EJBs. */
public class NdEJBLib { 

   	private static final String errorGettingHandle =
        NdStrings.get("ErrorGettingEJBHandle");
   	private static final String errorGettingEJBObject =
        NdStrings.get("ErrorGettingEJBObject");
   	private static final String errorCheckIdentity =
        NdStrings.get("ErrorCheckIdentity");
	private static final String errorNarrowingEJBObject =
		NdStrings.get("ErrorNarrowingEJBObject");

	///////////////////////////
	//Program Machinery Cache//
	///////////////////////////

	//EJB 1.0 (Base Spec) Classes

	private static Class ejbObjectClass;
	/**
	 * These fields stay null until load finds the matching class, method or constructor, or if
	 * that lookup fails.
	 */
	private static Class handleClass;
	private static Class wrappedEJBExceptionClass;
    private static Class remoteExceptionClass;
    private static Class wrappedRemoteExceptionClass;
	
	private static Class portableRemoteObjectClass;

	//EJB 1.0 (Base Spec) Reflection API Methods

	private static Method getEJBObjectMethod;
	private static Method getHandleMethod;
	private static Method isIdenticalMethod;
    private static Method narrowMethod;

	//EJB 1.0 (Base Spec) Reflection API Constructors
	
	private static Constructor wrappedRemoteExceptionStringCtor;
	private static Constructor wrappedRemoteExceptionThrowableCtor;
	private static Constructor wrappedRemoteExceptionStringThrowableCtor;

	//EJB 1.1 (Ext) Reflection API Constructors
	
	private static Constructor wrappedEJBExceptionStringCtor;
	private static Constructor wrappedEJBExceptionExceptionCtor;
	private static Constructor wrappedEJBExceptionStringExceptionCtor;

	////////////////////////
	// Internal Processes //
	////////////////////////

	private static boolean loaded=false;
    private static boolean ejbAvailable=false;	
    /**
     * Has no initializer, so it starts false; it turns true only after every EJB 1.1 wrapper
     * constructor has been resolved.
     */
    private static boolean ejb11Available;
	private static boolean ejbExceptionPresent=false;

	/**
	 * The method is synchronized on the class, so the probe runs at most once. loaded is set
	 * before each NdEJBSupportException and at the end, so a failed required load is not retried.
	 * Later required checks compare the flags again instead.
	 */
	private static synchronized void load(boolean required) 
		throws NdEJBSupportException
	{
		//**** See if lib already loaded
		if(loaded==true)
			return;

		//**** Attempt to load EJB 1.0 Classes and cache their Reflection API Methods and Constructors
		//**** If any of it can't be loaded, then EJB support is not available
		try 
		{
			ejbObjectClass=Class.forName("javax.ejb.EJBObject");
			handleClass=Class.forName("javax.ejb.Handle");
            remoteExceptionClass=Class.forName("java.rmi.RemoteException");
			wrappedRemoteExceptionClass=Class.forName("com.quarilix.server.deploy.ejb.NdWrappedRemoteException");

			getHandleMethod = ejbObjectClass.getMethod("getHandle", null);
			getEJBObjectMethod = handleClass.getMethod("getEJBObject", null);
			isIdenticalMethod = ejbObjectClass.getMethod("isIdentical", new Class[] {ejbObjectClass});		

			//EJB 1.0 (Base Spec) Reflection API Constructors
			wrappedRemoteExceptionStringCtor = wrappedRemoteExceptionClass.getConstructor(new Class[] {String.class});
			wrappedRemoteExceptionThrowableCtor = wrappedRemoteExceptionClass.getConstructor(new Class[] {Throwable.class});
			wrappedRemoteExceptionStringThrowableCtor = wrappedRemoteExceptionClass.getConstructor(new Class[] {String.class, Throwable.class});

			// Reached only after every base class, method and constructor has resolved. Any
			// failure before this line can leave some fields set and others null.
			ejbAvailable = true;
		}
		catch(ClassNotFoundException e)
		{
			ejbAvailable = false;
		}
		catch(NoClassDefFoundError e)
		{
			ejbAvailable = false;
		}	
		catch(NoSuchMethodException e)
		{
			ejbAvailable = false;
		}
		catch(SecurityException e)
		{
			ejbAvailable = false;
		}
		// Only a required load fails here. An optional load goes on to the EJB 1.1 and narrowing
		// probes even with no base support.
		if(required && ejbAvailable == false)
		{
			loaded=true;
			throw new NdEJBSupportException(NdStrings.get("CouldNotEnableEJB"));
		}

		//**** Attempt to load EJB 1.1 Additional Classes and cache their Reflection API Constructors
		//**** Do nothing on failure
		try
		{
			Class ejbExceptionClass=Class.forName("javax.ejb.EJBException");
			// EJBException counts as present only when it is a RuntimeException type. Otherwise
			// ejbExceptionPresent stays false and EJB 1.1 support stays off without an error.
			if(NdBaseObject.isAssignableFrom(RuntimeException.class, ejbExceptionClass))
			{
				ejbExceptionPresent=true;
				wrappedEJBExceptionClass=Class.forName("com.quarilix.server.deploy.ejb.NdWrappedEJBException");
				wrappedEJBExceptionStringCtor = wrappedEJBExceptionClass.getConstructor(new Class[] {String.class});
				wrappedEJBExceptionExceptionCtor = wrappedEJBExceptionClass.getConstructor(new Class[] {Exception.class});
				wrappedEJBExceptionStringExceptionCtor = wrappedEJBExceptionClass.getConstructor(new Class[] {String.class, Exception.class});
				ejb11Available=true;
			}
		}
		catch(ClassNotFoundException e)
		{
			ejb11Available=false;
		}
		catch(NoSuchMethodException e)
		{
			ejb11Available=false;
		}
		catch(SecurityException e)
		{
			ejb11Available=false;
		}
		// A missing EJBException is tolerated. The load fails only when the class exists but the
		// wrapper class or one of its constructors cannot be resolved.
		if(required && ejbExceptionPresent && !ejb11Available)
		{
			loaded=true;
			throw new NdEJBSupportException(NdStrings.get("CouldNotEnableEJB"));
		}

		//**** Attempt to load EJB Additional Classes, do nothing on failure
		try
		{
			// Narrowing is optional. If forName succeeds but getMethod fails,
			// portableRemoteObjectClass is set but narrowMethod stays null, and narrow() then
			// returns its argument unchanged.
			portableRemoteObjectClass=Class.forName("javax.rmi.PortableRemoteObject");
			//**** Cache EJB Support Reflection API Methods
			narrowMethod=portableRemoteObjectClass.getMethod("narrow", new Class[] {Object.class, Class.class});
		}
		catch(ClassNotFoundException e)
		{
			// narrowing stays unavailable
		}
		catch(NoSuchMethodException e)
		{
			// narrowing stays unavailable
		}
		catch(SecurityException e)
		{
			// narrowing stays unavailable
		}
		catch(UnsatisfiedLinkError e)
		{
			// narrowing stays unavailable
		}
		
		loaded=true;
		if (NdSystemProperties.isSupportLibDebugModeEnabled())
		{
			System.out.println("SupportLibs: NdEJBlib.load - EJB = " + ejbAvailable + "EJB11 = " + ejb11Available);
		}
	}

	/**
	 * Turns every reflection failure into NdEJBSupportException with the given message. This
	 * includes exceptions thrown by the target (InvocationTargetException) and the
	 * NullPointerException raised when the cached Method is still null. A static method needs no
	 * receiver, so null is passed for it.
	 */
	private static Object invokeMethod (Method method, Object receiver, Object[] args, String message)
		throws NdEJBSupportException
    {
		try
		{
			return method.invoke(receiver, args);
		}	
		catch(NullPointerException e)
		{
			throw new NdEJBSupportException(message,e);
		}	
		catch(SecurityException e)
		{
			throw new NdEJBSupportException(message,e);
		}	
		catch(IllegalAccessException e)
		{
			throw new NdEJBSupportException(message,e);
		}
		catch(IllegalArgumentException e)
		{
			throw new NdEJBSupportException(message,e);
		}	
		catch(InvocationTargetException e)
		{
			throw new NdEJBSupportException(message, e);
		}
    }	

	//////////////////////
	// Support Availablity  //
	//////////////////////

	public static boolean isEJBSupportEnabled()
	{
		return isEJBSupportEnabled(false);
	}

	/**
	 * A checked load failure is rethrown unchecked. Because load marks itself loaded before
	 * throwing, a second required call takes the else branch, which repeats load's failure test.
	 */
	public static boolean isEJBSupportEnabled(boolean required)
	{
		if (NdDotNETLib.isDotNETSupportEnabled())
		{
			return false;
		}
		if(!loaded)
		{
			try
			{
				load(required);
			}
			catch(NdEJBSupportException e)
			{
				throw new NdWrappedRuntimeException(e);
			}
		}
        else if(required && (!ejbAvailable || ejbExceptionPresent && !ejb11Available))
		{
			throw new NdWrappedRuntimeException(new NdEJBSupportException(NdStrings.get("CouldNotEnableEJB")));
        }
		return ejbAvailable;
	}

	public static boolean isEJBSupportEnabled(NdSupportLibraries supportLibraries)
	{
		if (NdDotNETLib.isDotNETSupportEnabled())
		{
			return false;
		}
		// A request of 2 returns false without loading. A request of 1 makes the check required.
		// Any other value checks optionally.
		int desiredUsage = supportLibraries.getSupportLibraryRequest(4);
		if(desiredUsage == 2)
		{
			return false;
		}
		else
		{
			return isEJBSupportEnabled(desiredUsage == 1);
		}
	}

	public static boolean isEJB11SupportEnabled()
	{
		return isEJB11SupportEnabled(false);
	}

	public static boolean isEJB11SupportEnabled(boolean required)
	{
		if (NdDotNETLib.isDotNETSupportEnabled())
		{
			return false;
		}

		if(!loaded)
		{
			try
			{
				load(required);
			}
			catch(NdEJBSupportException e)
			{
				throw new NdWrappedRuntimeException(e);
			}
		}
		else if(required && (!ejbAvailable || ejbExceptionPresent && !ejb11Available))
		{
			throw new NdWrappedRuntimeException(new NdEJBSupportException(NdStrings.get("CouldNotEnableEJB")));
		}
		// Returns the EJB 1.1 flag on its own. After an optional load it can be true even while
		// ejbAvailable is false.
		return ejb11Available;
	}

	public static boolean isEJB11SupportEnabled(NdSupportLibraries supportLibraries)
	{
		if (NdDotNETLib.isDotNETSupportEnabled())
		{
			return false;
		}
		int desiredUsage = supportLibraries.getSupportLibraryRequest(4);
		if(desiredUsage == 2)
		{
			return false;
		}
		else
		{
			return isEJB11SupportEnabled(desiredUsage == 1);
		}
    }

    public static Class getEJBSystemExceptionClass()
	{
		// Picks the EJBException wrapper when EJB 1.1 is available and the RemoteException wrapper
		// otherwise. The result is null when the chosen class was never loaded.
		return (isEJB11SupportEnabled()) ? wrappedEJBExceptionClass : wrappedRemoteExceptionClass;
    }

	public static Exception newEJBSystemException()
	{
		try
		{
			// Class.newInstance needs an accessible no-argument constructor on the chosen wrapper.
			// Reflection failures come back as NdWrappedRuntimeException.
			return (Exception)((isEJB11SupportEnabled()) ? wrappedEJBExceptionClass : wrappedRemoteExceptionClass).newInstance();
		}
		catch (InstantiationException e)
		{
			throw new NdWrappedRuntimeException(e);
		}
        catch (IllegalAccessException e)
        {
            throw new NdWrappedRuntimeException(e);
        }
    }

	public static Exception newEJBSystemException(String message)
	{
		try
		{
			return (Exception)((isEJB11SupportEnabled()) ? wrappedEJBExceptionStringCtor : wrappedRemoteExceptionStringCtor).newInstance(message);
		}
		catch (InstantiationException e)
		{
			throw new NdWrappedRuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new NdWrappedRuntimeException(e);
		}
		catch (InvocationTargetException e)
		{
			throw new NdWrappedRuntimeException(e);
		}
	}

	public static Exception newEJBSystemException(String message, Exception nestedException)
	{
		try
		{
			// The two wrappers differ in signature: the EJB 1.1 one takes (String, Exception) and
			// the RemoteException one takes (String, Throwable). An Exception argument fits both.
			return (Exception)((isEJB11SupportEnabled()) ? wrappedEJBExceptionStringExceptionCtor : wrappedRemoteExceptionStringThrowableCtor).newInstance(message, nestedException);
		}
		catch (InstantiationException e)
		{
			throw new NdWrappedRuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new NdWrappedRuntimeException(e);
		}
		catch (InvocationTargetException e)
		{
			throw new NdWrappedRuntimeException(e);
		}
    }

	public static Exception newEJBSystemException(Exception nestedException)
	{
		try
		{
			return (Exception)((isEJB11SupportEnabled()) ? wrappedEJBExceptionExceptionCtor : wrappedRemoteExceptionThrowableCtor).newInstance(nestedException);
		}
		catch (InstantiationException e)
		{
			throw new NdWrappedRuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new NdWrappedRuntimeException(e);
		}
		catch (InvocationTargetException e)
		{
			throw new NdWrappedRuntimeException(e);
		}
    }

	//////////////////////
	// Type Inspection  //
	//////////////////////

	public static boolean couldBeEJBObject(Class clazz)
	{
		// Checks assignability in both directions through NdBaseObject, so a class matches whether
		// it is declared above or below EJBObject.
		return (NdBaseObject.isAssignableFrom(ejbObjectClass, clazz) || NdBaseObject.isAssignableFrom(clazz, ejbObjectClass));
	}

	public static boolean isEJBObject(Object object)
	{
		// ejbObjectClass is null until load finds the EJB classes; nothing is an EJB object then.
		return ejbObjectClass != null && ejbObjectClass.isInstance(object);
	}

	////////////////////
	// EJB Operations //
	////////////////////

	public static Object getEJBHandle(Object ejbObject)
		throws NdEJBSupportException
	{
		return invokeMethod(getHandleMethod,ejbObject,null,errorGettingHandle);
	}

	/**
	 * Returns whether the comparison ran, that is, whether both arguments are EJB objects. The
	 * isIdentical result goes into result[0], which the caller must allocate; on false, result[0]
	 * is left untouched.
	 */
	public static boolean checkIdentity(Object ejbObject1, Object ejbObject2, boolean result[])
		throws NdEJBSupportException
	{
		if (isEJBObject(ejbObject1) && isEJBObject(ejbObject2))
		{
			Object args[] = {ejbObject2};
			Boolean resultBoolean = (Boolean)invokeMethod(isIdenticalMethod,ejbObject1,args,errorCheckIdentity); 
			// isIdentical returns a Boolean, which is auto-unboxed into the array slot.
			result[0] = resultBoolean;
			return true;
		}
		return false;
	}

	/**
	 * Hashes the serialized form of the object's handle, so two references whose handles serialize
	 * to the same bytes get the same code. The code is written to hashcode[0].
	 */
	public static boolean computeIdentityHashCode(Object object, int hashcode[])
		throws NdEJBSupportException
	{
		if (isEJBObject(object))
		{
			Object handle = getEJBHandle(object);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try
			{
				ObjectOutputStream oos = new ObjectOutputStream(buffer);
				oos.writeObject(handle);
				// Closing flushes the object stream, so the buffer holds every byte before it is
				// converted to text.
				oos.close(); 
			}
			catch (IOException e)
			{
				throw new NdEJBSupportException(e);
			}
			// ByteArrayOutputStream.toString decodes the bytes with the platform default charset,
			// so the hash can differ between JVMs with different defaults.
			hashcode[0] = NdBaseObject.stringJava2HashCode(buffer.toString());
			return true;
		}
		return false;
	}

	/////////////////////
	// Serialization  //
	////////////////////

	public static boolean writeEJBObject (ObjectOutputStream stream, Object ejbObject)
		throws java.io.IOException
	{
		Object handle = null;
		try
		{
			// The handle is written in place of the remote object. Failing to obtain it surfaces
			// as an IOException to the serialization caller.
			handle = getEJBHandle(ejbObject);
		}
		catch (NdEJBSupportException e)
		{
			throw new NdWrappedIOException(e);
		}
		stream.writeObject(handle);
		return true;
	}

	public static Object readEJBObject (ObjectInputStream stream)
		throws java.io.IOException, java.lang.ClassNotFoundException
	{
		// Reverses writeEJBObject. A null handle yields null without calling getEJBObject.
		Object handle = stream.readObject();
		Object ejbObject = null;
		try
		{
			if (handle != null)
			{
				ejbObject = invokeMethod(getEJBObjectMethod,handle,null,errorGettingEJBObject);
			}
		}
		catch (NdEJBSupportException e)
		{
			throw new NdWrappedIOException(e);
		}
		return ejbObject;	
	}

	public static Object narrow(Object obj, Class narrowClass) throws ClassCastException {
		if (narrowMethod != null) {
			try {
				Object[] args = new Object[2];
				args[0] = obj;
				args[1] = narrowClass;
				// narrow is static, so the receiver is null. Any failure, including one thrown
				// inside narrow, is rethrown below as a ClassCastException naming the target
				// class.
				obj = invokeMethod(narrowMethod,null,args,errorNarrowingEJBObject);
			} catch (NdEJBSupportException e) {
				ClassCastException cce = new NdWrappedClassCastException(NdStrings.formatOne("ErrorNarrowingToClass",narrowClass.getName()),e);
				throw cce;
			}
		}
		return obj;
	}
}
