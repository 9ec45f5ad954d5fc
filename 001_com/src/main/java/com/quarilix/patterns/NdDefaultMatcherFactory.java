package com.quarilix.patterns;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * The default matcher class contains some information on how to
 * instantiate a matcher.  
 *   <list>
 *     <li><tt>instantiationClassName</tt> is the classname to be
 *       used to invoke on to get a matcher
 *     </li>
 *     <li><tt>instantiationArgs</tt> is an array of arguments, if
 *       the signature of the matcher requires arugments.
 *     </li>
 *     <li><tt>locale</tt> is the locale passed to localized matchers.
 *     </li>
 *   </list>
 * Localized matchers will have the locale, and localized date/time
 * matchers the calendar, added to them automatically by the logic of this class.
 * A class name without a package is looked up in
 * <tt>com.quarilix.patterns</tt> if it is not found as given.
 *  
 */
public class NdDefaultMatcherFactory implements NdMatcherFactory {

	private String instantiationClassName;
	private Class[] instantiationArgsParameterTypes;
	private Object[] instantiationArgs;
	private NdCalendar calendar;
	private Locale locale;

	/**
	 * Designer-time property for the name of the class
	 * whose <code>getMatcherInstance</code> method is used
	 * to instantiate the return values.
	 */
	public void setInstantiationClassName(String instantiationClassName) {
		this.instantiationClassName = instantiationClassName;
	}

	/**
	 * Designer-time property for setting the parameter types of
	 * the <code>getMatcherInstance</code> method used
	 * to instantiate the return values.
	 */
	public void setInstantiationArgsParameterTypes(Class[] instantiationArgsParameterTypes) {
		this.instantiationArgsParameterTypes = instantiationArgsParameterTypes;
	}

	/**
	 * Designer-time property for setting the arguments passed to
	 * the <code>getMatcherInstance</code> method used
	 * to instantiate the return values.
	 */
	public void setInstantiationArgs(Object[] instantiationArgs) {
		this.instantiationArgs = instantiationArgs;
	}
	/**
	 * Designer-time property for setting the NdCalendar used for generating
	 * when available.
	 */
	public void setCalendar(NdCalendar calendar) {
		this.calendar = calendar;
	}
	/**
	 * Designer-time property for setting the Locale used for generating
	 * the class
	 */
	public void setLocale(Locale locale) {
		 this.locale = locale;
	}
    @Override
    public NdMatcher getMatcher() {
    	try {
			return (NdMatcher) this.instantiateMatcher();
    	} catch (Exception e) {
			 throw new NdWrappedRuntimeException(
			  NdStrings.formatOne("CouldNotCreateMatcher", this.instantiationClassName),
			    e);    		
    	}
    }

    /**
     * Finds a static getMatcherInstance method by reflection and calls it. Localized matchers get
     * the locale, and date/time matchers get the calendar, prepended as the first argument.
     */
    private Object instantiateMatcher() throws Exception {
		if (instantiationClassName == null) {
			throw new IllegalStateException(NdStrings.get("InstantiationClassNameIsNull"));
		}
		Class matcherClass = null;
		try {
			matcherClass = Class.forName(this.instantiationClassName);
		 } catch (ClassNotFoundException cnfe) {
			// A name without a dot is retried in com.quarilix.patterns; for example
			// "NdDateRangeMatcher" resolves there.
			if (this.instantiationClassName.indexOf('.') == -1) {
				matcherClass = Class.forName("com.quarilix.patterns." + this.instantiationClassName);				
			} else {
				throw cnfe;
			}
	     }
		Object result = null;
		// The localized check comes first, so a class that is both kinds gets the Locale and not
		// the calendar.
		if (NdBaseObject.isAssignableFrom(NdLocalizedMatcher.class, matcherClass)) {
			int paramCount = 0;
			if (this.instantiationArgsParameterTypes != null) {
				paramCount = this.instantiationArgsParameterTypes.length; // might be zero
			}
			// One extra slot is reserved for the prepended Locale. Two configured types, for
			// example, give three parameters.
			Class[] paramTypes = new Class[paramCount + 1];
			paramTypes[0] = Locale.class;
			if (paramCount > 0) {
				System.arraycopy(
				    this.instantiationArgsParameterTypes, 0,
				    paramTypes, 1, paramCount);
			}
			Method meth = matcherClass.getMethod("getMatcherInstance", paramTypes);
			Object[] args = new Object[paramCount + 1];
			args[0] = this.locale;
			if (paramCount > 0) {
				// instantiationArgs must have at least paramCount elements, or arraycopy throws.
				System.arraycopy(
				    this.instantiationArgs, 0,
				    args, 1, paramCount);
			}
			result = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(meth).invoke(null, args);
		} else if (NdBaseObject.isAssignableFrom(NdLocalizedDateTimeMatcher.class, matcherClass)) {
				int paramCount = 0;
				if (this.instantiationArgsParameterTypes != null) {
					paramCount = this.instantiationArgsParameterTypes.length; // might be zero
				}
				Class[] paramTypes = new Class[paramCount + 1];
				paramTypes[0] = NdCalendar.class;
				if (paramCount > 0) {
					System.arraycopy(
					    this.instantiationArgsParameterTypes, 0,
					    paramTypes, 1, paramCount);
				}
				Method meth = matcherClass.getMethod("getMatcherInstance", paramTypes);
				Object[] args = new Object[paramCount + 1];
				// The calendar may be null if setCalendar was never called, and it is passed
				// through as given.
				args[0] = this.calendar;
				if (paramCount > 0) {
					System.arraycopy(
					    this.instantiationArgs, 0,
					    args, 1, paramCount);
				}
				result = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(meth).invoke(null, args);
			
		} else {
			// Here the configured types and args are passed unchanged, with nothing prepended.
			Method meth = matcherClass.getMethod("getMatcherInstance", this.instantiationArgsParameterTypes);
			result = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(meth).invoke(null, this.instantiationArgs);
		 }
		return result;
    }

} // NdDefaultMatcherFactory
