/*
 * Builds a validator whose concrete class is looked up by a fixed name at run time, so this code
 * holds no compile-time reference to that class. getInstance creates it through reflection and
 * turns each checked reflective failure into NdWrappedClassNotFoundException. The subclass
 * supplies validate and the configuration accessors declared below.
 */
package com.quarilix.objects.smartforms;

import com.quarilix.util.NdSupportJavaClass;
import com.quarilix.util.NdWrappedClassNotFoundException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class NdServiceValidator implements NdSupportJavaClass {

	/**
	 * Each call builds a new object and replaces the shared static instance, so no earlier result
	 * is reused. If the loaded class is not a subclass of this type, the cast throws
	 * ClassCastException, which is not wrapped.
	 */
	public static NdServiceValidator getInstance(Object blazeObject) throws NdWrappedClassNotFoundException {
		instance = (NdServiceValidator) createInstance(offlineValidatorClassName, blazeObject);
		return instance;
	}

	private static NdServiceValidator instance = null;
	private static final String offlineValidatorClassName = "com.quarilix.smartform.debug.validation.NdOfflineValidator";

	private static Object createInstance(String validatorClassName, Object initiatingObject) throws NdWrappedClassNotFoundException
	   {
	      Object result = null;
	      try {
	         Class classDef   = Class.forName( validatorClassName );
	         // The loaded class must have a public constructor taking exactly one Object;
	         // otherwise NoSuchMethodException is raised and wrapped below.
	         Constructor ctor = classDef.getConstructor( new Class[] { Object.class } );
	         result           = ctor.newInstance( new Object[] { initiatingObject });
	      }
	      catch ( ClassNotFoundException cnfe ) {
	         throw new NdWrappedClassNotFoundException( cnfe );
	      }
	      catch ( IllegalArgumentException iae ) {
	         throw new NdWrappedClassNotFoundException( iae );
	      }
	      catch ( IllegalAccessException iae ) {
	         throw new NdWrappedClassNotFoundException( iae );
	      }
	      catch ( InstantiationException ie ) {
	         throw new NdWrappedClassNotFoundException( ie );
	      }
	      catch ( SecurityException se ) {
	         throw new NdWrappedClassNotFoundException( se );
	      }
	      catch ( NoSuchMethodException nsme ) {
	         throw new NdWrappedClassNotFoundException( nsme );
	      }
	      catch ( InvocationTargetException ite ) {
	         // Raised when the constructor itself throws; the constructor's own exception is
	         // carried inside ite.
	         throw new NdWrappedClassNotFoundException( ite );
	      }

	      return result;
	   }
	
	/**
	 * The object to validate is passed untyped; how it is checked is left entirely to the
	 * subclass.
	 */
	public abstract NdValidationResult validate(Object xmlObject);
	public abstract String getServiceConfigName();
	public abstract void setServiceConfigName(String inValue);
	public abstract String getServiceConfigPath();
	public abstract void setServiceConfigPath(String inValue);
	public abstract boolean getDebug();
	public abstract void setDebug(boolean inValue);
	public abstract String getErrorCodeXPath();
	public abstract void setErrorCodeXPath(String inValue);
	public abstract String getStatusCodeXPath();
	public abstract void setStatusCodeXPath(String inValue);
	public abstract String getErrorNodesXPath();
	public abstract void setErrorNodesXPath(String inValue);
	public abstract String getErrorLocationXPath();
	public abstract void setErrorLocationXPath(String inValue);
	public abstract String getErrorDescriptionXPath();
	public abstract void setErrorDescriptionXPath(String inValue);
}
