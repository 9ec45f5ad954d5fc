/*
 * Runs operations on external objects either directly or inside a context that the concrete
 * subclass controls. Each public invokeX method first asks isCallerInContext; if the caller is
 * already inside, it calls the target at once. Otherwise it packs the call and its arguments into
 * a small Runnable and hands it to executeInContext. Since Runnable.run cannot throw checked
 * exceptions, each runnable wraps whatever it catches in NdExternalContextRuntimeException. The
 * matching invokeX method then unwraps that exception and rethrows the source under its declared
 * type, and reads the result that run left in a field of the runnable.
 */
package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdJavaMethodReflector;
import com.quarilix.util.NdIdentityComparator;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Supplies every invokeX operation as a direct-or-marshalled pair, while isCallerInContext and
 * executeInContext are not defined here and come from the interface's implementors. A subclass
 * only has to decide when a caller counts as inside the context and how a Runnable gets executed
 * there.
 */
public abstract class AbstractExternalContext implements NdExternalContext {

	protected AbstractExternalContext() {
		super();
	}
	
    /**
     * Carries one invoker call into the context, stores its return value for the caller to read
     * afterwards, and turns each failure into an NdExternalContextRuntimeException.
     */
    protected static class ExternalMethodInvokerRunnable implements Runnable {

        /**
         * Stays null until run has completed normally, so reading it before then, or after run
         * threw, yields null.
         */
        private Object result;
        private NdExecutionContext context;
        private NdExternalMethodInvoker invoker;
        private NdExternalObject object;
        private Object[] arguments;

        /**
         * Keeps the same argument array reference it is given, so any changes made to that array
         * before run executes are seen by the invoker.
         */
        public ExternalMethodInvokerRunnable(NdExternalMethodInvoker invoker, NdExecutionContext context, NdExternalObject object, Object[] arguments) {
            super();
            this.invoker = invoker;
            this.context = context;
            this.object = object;
            this.arguments = arguments;
        }

        @Override
        public void run() {
            // RuntimeException is wrapped like the checked types so that executeInContext sees
            // only one exception type and invokeExternalMethod can restore the original by
            // unwrapping.
            try {
                result = invoker.invoke(context, object, arguments);
            } catch (IllegalAccessException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (NdIllegalReturnValueException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public Object getResult() {
            return result;
        }

        @Override
        public String toString() {
            // The format key goes first and the invoker's native signature descriptor and the
            // target object follow, so the text names both the call and its receiver.
            return NdStrings.formatWith2("ExternalMethodInvokerRunnableFor", invoker.getNativeSignatureDescriptor(), object);
        }

    }

    /**
     * Returns the invoker's result or raises the same exception the invoker raised, whether the
     * call ran directly or was marshalled into the context.
     */
    @Override
    public Object invokeExternalMethod(NdExternalMethodInvoker invoker, NdExecutionContext context, NdExternalObject object, Object[] arguments) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NdIllegalReturnValueException {
        // Already in context: the invoker runs on the spot, and its exceptions propagate unchanged
        // with no wrapping.
        if (isCallerInContext())
            return invoker.invoke(context, object, arguments);
        else {
            // A new runnable is built for each call, so concurrent marshalled calls never share a
            // result field.
            ExternalMethodInvokerRunnable runnable = new ExternalMethodInvokerRunnable(invoker, context, object, arguments);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                // Restores the original checked or unchecked exception so that callers see exactly
                // the types listed in the throws clause.
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof IllegalAccessException)
                    throw (IllegalAccessException)cause;
                if (cause instanceof IllegalArgumentException)
                    throw (IllegalArgumentException)cause;
                if (cause instanceof InvocationTargetException)
                    throw (InvocationTargetException)cause;
                if (cause instanceof NdIllegalReturnValueException)
                    throw (NdIllegalReturnValueException)cause;
                // The IllegalArgumentException test above would also match here, because it is a
                // RuntimeException; both rethrow the same object, so the order only affects which
                // line throws it.
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                // Reached when the source matches none of the tested types, for example when it is
                // not a RuntimeException or is null, and in that case the wrapper itself
                // propagates.
                throw e;
            }
            // The result is read only after executeInContext has returned, so this relies on that
            // call finishing run before it returns; if it did not, null comes back.
            return runnable.getResult();
        }
    }

    /**
     * Marshals one NdTypeConverter.convertTo call into the context and holds its output in result,
     * which stays null until run succeeds.
     */
    protected static class TypeConverterRunnable implements Runnable {

        private Object result;
        private NdExecutionContext context;
        private NdTypeConverter converter;
        private NdExternalTypeDescriptor descriptor;
        private Object value;

        public TypeConverterRunnable(NdTypeConverter converter, NdExecutionContext context, NdExternalTypeDescriptor descriptor, Object value) {
            super();
            this.converter = converter;
            this.context = context;
            this.descriptor = descriptor;
            this.value = value;
        }

        @Override
        public void run() {
            // A WrappedCheckedException is wrapped separately from other runtime failures, so
            // invokeConvertTo can rethrow it under its own declared type.
            try {
                result = converter.convertTo(context, descriptor, value);
            } catch (WrappedCheckedException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public Object getResult() {
            return result;
        }

        @Override
        public String toString() {
            return NdStrings.formatWith3("TypeConverterRunnableFor", converter, value, descriptor);
        }

    }

    /**
     * Converts o to the type that descriptor names, either directly or through
     * TypeConverterRunnable, and keeps WrappedCheckedException as the failure the caller sees.
     */
    @Override
    public Object invokeConvertTo(NdTypeConverter converter, NdExecutionContext context, NdExternalTypeDescriptor descriptor, Object o) throws WrappedCheckedException {
        if (isCallerInContext())
            return converter.convertTo(context, descriptor, o);
        else {
            TypeConverterRunnable runnable = new TypeConverterRunnable(converter, context, descriptor, o);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                // Checked before the generic RuntimeException test, so a WrappedCheckedException
                // comes back out under its own type.
                if (cause instanceof WrappedCheckedException)
                    throw (WrappedCheckedException)cause;
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }
            return runnable.getResult();
        }
    }

    /**
     * Creates an instance inside the context through the class's runtime binding, and instance
     * stays null until run succeeds.
     */
    protected static class CreateInstanceRunnable implements Runnable {

        private NdExternalObject instance;
        private NdExecutionContext context;
        /**
         * Declared as NdExternalClass, yet invokeCreateInstance passes an NdBoundExternalClass, so
         * the bound type is assignable to this one.
         */
        private NdExternalClass externalClass;
        private Object argument;
        private Object extraArgument;

        public CreateInstanceRunnable(NdExternalClass externalClass, NdExecutionContext context, Object argument, Object extraArgument) {
            super();
            this.externalClass = externalClass;
            this.context = context;
            this.argument = argument;
            this.extraArgument = extraArgument;
        }

        @Override
        public void run() {
            try {
                // This path reaches createInstance through getRuntimeBinding(), whereas the direct
                // path in invokeCreateInstance calls createInstance on the bound class itself.
                instance = externalClass.getRuntimeBinding().createInstance(context, argument, extraArgument);
            } catch (InstantiationException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (NdIllegalReturnValueException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (NdObjectModelNotBoundException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (IOException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (ClassNotFoundException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public NdExternalObject getInstance() {
            return instance;
        }

        @Override
        public String toString() {
            // Only the class name is used in the description, so the creation arguments do not
            // show up in it.
            return NdStrings.formatWith1("CreateInstanceRunnableFor", externalClass.getName());
        }

    }

    /**
     * Builds a new external object from argument and extraArgument, and surfaces the declared
     * checked exceptions unchanged whichever path runs.
     */
    @Override
    public NdExternalObject invokeCreateInstance(NdBoundExternalClass nbec, NdExecutionContext context, Object argument, Object extraArgument) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NdIllegalReturnValueException, IOException, ClassNotFoundException {
        // Direct path: the bound class creates the instance itself, and exceptions propagate
        // unchanged.
        if (isCallerInContext())
            return nbec.createInstance(context, argument, extraArgument);
        else {
            CreateInstanceRunnable runnable = new CreateInstanceRunnable(nbec, context, argument, extraArgument);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                // Each declared checked type is tested in turn, and a source of any other type is
                // either rethrown by the RuntimeException test, if it is one, or left wrapped by
                // throw e.
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof InstantiationException)
                    throw (InstantiationException)cause;
                if (cause instanceof InstantiationException)
                    throw (InstantiationException)cause;
                if (cause instanceof IllegalAccessException)
                    throw (IllegalAccessException)cause;
                if (cause instanceof IllegalArgumentException)
                    throw (IllegalArgumentException)cause;
                if (cause instanceof InvocationTargetException)
                    throw (InvocationTargetException)cause;
                if (cause instanceof NdIllegalReturnValueException)
                    throw (NdIllegalReturnValueException)cause;
                if (cause instanceof IOException)
                    throw (IOException)cause;
                if (cause instanceof ClassNotFoundException)
                    throw (ClassNotFoundException)cause;
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }
            // Gives back the instance that run stored, which is null only if executeInContext
            // returned without running it.
            return runnable.getInstance();
        }
    }

    /**
     * Performs a type-membership test inside the context, and result keeps its default of false
     * until run sets it.
     */
    protected static class IsInstanceRunnable implements Runnable {

        private boolean result;
        private NdBoundExternalClass externalClass;
        private NdExternalObject object;

        public IsInstanceRunnable(NdBoundExternalClass externalClass, NdExternalObject object) {
            super();
            this.externalClass = externalClass;
            this.object = object;
        }

        @Override
        public void run() {
            try {
                result = externalClass.isInstance(object);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public boolean getResult() {
            return result;
        }

        @Override
        public String toString() {
            return NdStrings.formatWith2("IsInstanceRunnableFor", externalClass.getName(), object);
        }

    }

    /**
     * Reports whether object belongs to the bound class; no checked exceptions arise, so only a
     * RuntimeException source is unwrapped.
     */
    @Override
    public boolean invokeIsInstance(NdBoundExternalClass nbec, NdExternalObject object) {
        if (isCallerInContext())
            return nbec.isInstance(object);
        else {
            IsInstanceRunnable runnable = new IsInstanceRunnable(nbec, object);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }
            // A false value here may come from the test itself or from run never having executed,
            // since false is also the field's default.
            return runnable.getResult();
        }
    }

    /**
     * Resets an object inside the context and produces no result, so nothing is read back once
     * executeInContext has returned.
     */
    protected static class ResetRunnable implements Runnable {

        private NdExternalObject object;
        private NdExecutionContext context;

        public ResetRunnable(NdExternalObject object, NdExecutionContext context) {
            super();
            this.object = object;
            this.context = context;
        }

        @Override
        public void run() {
            try {
                object.reset(context);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        @Override
        public String toString() {
            return NdStrings.formatWith1("ObjectResetRunnableFor", object);
        }

    }

    /**
     * Resets object against context; a failure reaches the caller as the original
     * RuntimeException, or as the wrapper if the source is anything else.
     */
    @Override
    public void invokeReset(NdExternalObject object, NdExecutionContext context) {
        if (isCallerInContext())
            object.reset(context);
        else {
            ResetRunnable runnable = new ResetRunnable(object, context);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }
        }
    }

    /**
     * A single runnable serves all four map entry points; transientFlag picks mapInstance or
     * mapTransientInstance, and hasArguments picks the overload with or without an argument array.
     */
    protected static class MapInstanceRunnable implements Runnable {

        private NdExternalObject instance;
        private NdBoundExternalClass externalClass;
        private NdExecutionContext context;
        private Object object;
        private Object[] arguments;
        private Object extraObject;
        /**
         * True sends run to mapTransientInstance and false sends it to mapInstance.
         */
        private boolean transientFlag;
        /**
         * Set by the constructor rather than worked out from arguments, so a null array still
         * counts as present once the array constructor has been used.
         */
        private boolean hasArguments;

        /**
         * Used for the overloads that take no array; arguments stays null and hasArguments is
         * false.
         */
        public MapInstanceRunnable(NdBoundExternalClass externalClass, NdExecutionContext context, Object object, Object extraObject, boolean transientFlag) {
            super();
            this.externalClass = externalClass;
            this.context = context;
            this.object = object;
            this.extraObject = extraObject;
            this.transientFlag = transientFlag;
            hasArguments = false;
        }

        /**
         * Chains to the other constructor first, then switches hasArguments to true; the order
         * matters, because the chained constructor sets it to false.
         */
        public MapInstanceRunnable(NdBoundExternalClass externalClass, NdExecutionContext context, Object object, Object[] arguments, Object extraObject, boolean transientFlag) {
            this(externalClass, context, object, extraObject, transientFlag);
            hasArguments = true;
            this.arguments = arguments;
        }

        @Override
        public void run() {
        	try {
            	// Two flags give four combinations; for example, invokeMapTransientInstance with
            	// an array sets transientFlag=true and hasArguments=true, which leads to
            	// mapTransientInstance(context, object, arguments, extraObject).
            	if (!transientFlag) {
	            	if (!hasArguments)
	            		instance = externalClass.mapInstance(context, object, extraObject);
	            	else
	            		instance = externalClass.mapInstance(context, object, arguments, extraObject);
            	} else {
	            	if (!hasArguments)
	            		instance = externalClass.mapTransientInstance(context, object, extraObject);
	            	else
	            		instance = externalClass.mapTransientInstance(context, object, arguments, extraObject);
	            }
            } catch (InvocationTargetException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public NdExternalObject getInstance() {
            return instance;
        }
            
        @Override
        public String toString() {
            // transientFlag is turned into text with String.valueOf before formatting, so "true"
            // or "false" shows up next to extraObject and the class name.
            return NdStrings.formatWith3("MapInstanceRunnableFor", extraObject, externalClass.getName(), String.valueOf(transientFlag));
        }

    }

    /**
     * Maps object to a persistent NdExternalObject without an argument array, using the runnable
     * with transientFlag=false when the call has to be marshalled.
     */
    @Override
    public NdExternalObject invokeMapInstance(NdBoundExternalClass nbec, NdExecutionContext context,  Object object, Object extraObject) throws InvocationTargetException {
        if (isCallerInContext())
            return nbec.mapInstance(context, object, extraObject);
        else {
            MapInstanceRunnable runnable = new MapInstanceRunnable(nbec, context, object, extraObject, false);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof InvocationTargetException)
                    throw (InvocationTargetException)cause;
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }
            return runnable.getInstance();
        }
    }

    /**
     * Same as the single-object form except that it also passes arguments, so the runnable gets
     * built through the array constructor.
     */
    @Override
    public NdExternalObject invokeMapInstance(NdBoundExternalClass nbec, NdExecutionContext context, Object object, Object[] arguments, Object extraObject) throws InvocationTargetException {
        if (isCallerInContext())
            return nbec.mapInstance(context, object, arguments, extraObject);
        else {
            MapInstanceRunnable runnable = new MapInstanceRunnable(nbec, context, object, arguments, extraObject, false);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof InvocationTargetException)
                    throw (InvocationTargetException)cause;
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }
            return runnable.getInstance();
        }
    }

    /**
     * Transient counterpart of invokeMapInstance with no argument array, and the runnable is
     * created with transientFlag=true.
     */
    @Override
    public NdExternalObject invokeMapTransientInstance(NdBoundExternalClass nbec, NdExecutionContext context, Object object, Object extraObject) throws InvocationTargetException {
        if (isCallerInContext())
            return nbec.mapTransientInstance(context, object, extraObject);
        else {
            MapInstanceRunnable runnable = new MapInstanceRunnable(nbec, context, object, extraObject, true);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof InvocationTargetException)
                    throw (InvocationTargetException)cause;
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }
            return runnable.getInstance();
        }
    }

    /**
     * Transient mapping with an argument array, giving the runnable both flags set to true.
     */
    @Override
    public NdExternalObject invokeMapTransientInstance(NdBoundExternalClass nbec, NdExecutionContext context, Object object, Object[] arguments, Object extraObject) throws InvocationTargetException {
        if (isCallerInContext())
            return nbec.mapTransientInstance(context, object, arguments, extraObject);
        else {
            MapInstanceRunnable runnable = new MapInstanceRunnable(nbec, context, object, arguments, extraObject, true);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof InvocationTargetException)
                    throw (InvocationTargetException)cause;
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }
            return runnable.getInstance();
        }
    }

    /**
     * Removes a mapping inside the context; it produces no value, and only runtime failures can
     * occur.
     */
    protected static class UnmapInstanceRunnable implements Runnable {
        
        private NdBoundExternalClass externalClass;
        private NdExecutionContext context;
        private Object object;

        public UnmapInstanceRunnable(NdBoundExternalClass externalClass, NdExecutionContext context, Object object) {
            super();
            this.externalClass = externalClass;
            this.context = context;
            this.object = object;
        }

        @Override
        public void run() {
            try {
                externalClass.unmapInstance(context, object);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        @Override
        public String toString() {
            return NdStrings.formatWith2("UnmapInstanceRunnableFor", object, externalClass.getName());
        }

    }

    /**
     * Unmaps object from the bound class directly or by way of UnmapInstanceRunnable, rethrowing a
     * RuntimeException source as it was.
     */
    @Override
    public void invokeUnmapInstance(NdBoundExternalClass nbec, NdExecutionContext context, Object object) {
        if (isCallerInContext())
            nbec.unmapInstance(context, object);
        else {
            UnmapInstanceRunnable runnable = new UnmapInstanceRunnable(nbec, context, object);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }                
        }
    }
    
    /**
     * Calls a plain java.lang.reflect.Method inside the context, going through the method
     * reflector that NdDotNETLib provides rather than through Method.invoke.
     */
    protected static class ReflectionMethodInvokerRunnable implements Runnable {
    	
    	private Object result;
    	private Method method;
    	private NdJavaMethodReflector reflector;
    	private Object target;
    	private Object[] arguments;

		public ReflectionMethodInvokerRunnable(Method method, Object target,
				Object[] arguments) {
			super();
			this.method = method;
			// The reflector is looked up here, outside the context, when the runnable is built, so
			// any failure in that lookup escapes from invokeMethod unwrapped and before
			// executeInContext is called.
			this.reflector = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(method);
			this.target = target;
			this.arguments = arguments;
		}
		
		@Override
		public void run() {
			try {
				// The reflector receives target and arguments as they are, so a static method's
				// null target is passed straight through.
				result = reflector.invoke(target, arguments);
	        } catch (IllegalAccessException e) {
	            throw new NdExternalContextRuntimeException(e);
			} catch (IllegalArgumentException e) {
	            throw new NdExternalContextRuntimeException(e);
			} catch (InvocationTargetException e) {
	            throw new NdExternalContextRuntimeException(e);
	        } catch (RuntimeException e) {
	            throw new NdExternalContextRuntimeException(e);
	        }
		}
		
		public Object getResult() {
			return result;
		}
		
		@Override
		public String toString() {
			// Reports the method name and its declaring class name, which is enough to identify
			// the call even when overloads exist.
			return NdStrings.formatWith2("ReflectionMethodInvokerRunnableFor", method.getName(), method.getDeclaringClass().getName());
		}
        
    }

    /**
     * Looks up the reflector and invokes it, either directly or through
     * ReflectionMethodInvokerRunnable, and rethrows the reflective checked exceptions under their
     * own types.
     */
    @Override
    public Object invokeMethod(Method method, Object target, Object[] arguments) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Direct path: the reflector is looked up and invoked at once, both inside the caller's
        // context.
        if (isCallerInContext())
            return NdDotNETLib.getJavaReflectionSupport().getMethodReflector(method).invoke(target, arguments);
        else {
            ReflectionMethodInvokerRunnable runnable = new ReflectionMethodInvokerRunnable(method, target, arguments);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof IllegalAccessException)
                    throw (IllegalAccessException)cause;
                if (cause instanceof IllegalArgumentException)
                    throw (IllegalArgumentException)cause;
                if (cause instanceof InvocationTargetException)
                    throw (InvocationTargetException)cause;
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }                
            return runnable.getResult();
        }
    }

    /**
     * Compares two objects inside the context using the supplied comparator, and identical keeps
     * its default of false until run sets it.
     */
    protected static class AreIdenticalRunnable implements Runnable {

        private boolean identical;
        private NdIdentityComparator comparator;
        private Object first;
        private Object second;

        public AreIdenticalRunnable(NdIdentityComparator comparator, Object first, Object second) {
            super();
            this.comparator = comparator;
            this.first = first;
            this.second = second;
        }
        
        @Override
        public void run() {
            try {
                identical = comparator.areIdentical(first, second);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public boolean isIdentical() {
            return identical;
        }

        @Override
        public String toString() {
            return NdStrings.formatWith3("AreIdenticalRunnableFor", comparator, first, second);
        }

    }

    /**
     * Reports whether first and second are identical according to comparator, on whichever path
     * applies.
     */
    @Override
    public boolean invokeAreIdentical(NdIdentityComparator comparator, Object first, Object second) {
        if (isCallerInContext())
            return comparator.areIdentical(first, second);
        else {
            AreIdenticalRunnable runnable = new AreIdenticalRunnable(comparator, first, second);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }
            return runnable.isIdentical();
        }
    }

    /**
     * Works out a comparator-defined identity hash inside the context, and hashCode keeps its
     * default of 0 until run sets it.
     */
    protected static class IdentityHashCodeRunnable implements Runnable {

        private int hashCode;
        private NdIdentityComparator comparator;
        private Object object;

        public IdentityHashCodeRunnable(NdIdentityComparator comparator, Object object) {
            super();
            this.comparator = comparator;
            this.object = object;
        }

        @Override
        public void run() {
            try {
                hashCode = comparator.identityHashCode(object);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public int getHashCode() {
            return hashCode;
        }

        @Override
        public String toString() {
            return NdStrings.formatWith2("IdentityHashCodeRunnableFor", comparator, object);
        }

    }

    /**
     * Returns the comparator's identity hash for object; if executeInContext returned without
     * running the runnable, 0 would come back.
     */
    @Override
    public int invokeIdentityHashCode(NdIdentityComparator comparator, Object object) {
        if (isCallerInContext())
            return comparator.identityHashCode(object);
        else {
            IdentityHashCodeRunnable runnable = new IdentityHashCodeRunnable(comparator, object);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }
            return runnable.getHashCode();
        }
    }


    /**
     * Converts a value from the external representation to the internal one, driven by descriptor;
     * result stays null until run succeeds.
     */
    protected static class ExternalToInternalValueRunnable implements Runnable {

        private Object result;
        private NdValueMapper mapper;
        private NdExecutionContext context;
        private Object value;
        private NdExternalTypeDescriptor descriptor;

        public ExternalToInternalValueRunnable(NdValueMapper mapper, NdExecutionContext context, Object value, NdExternalTypeDescriptor descriptor) {
            super();
            this.mapper = mapper;
            this.context = context;
            this.value = value;
            this.descriptor = descriptor;
        }

        @Override
        public void run() {
            try {
                result = mapper.externalValueToInternalValue(context, value, descriptor);
            } catch (NdIllegalReturnValueException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public Object getResult() {
            return result;
        }

        @Override
        public String toString() {
            return NdStrings.formatWith3("ExternalToInternalValueRunnableFor", mapper, value, descriptor);
        }

    }

    /**
     * Converts obj to its internal form, and NdIllegalReturnValueException and
     * IllegalArgumentException reach the caller under their own types.
     */
    @Override
    public Object invokeExternalValueToInternalValue(NdValueMapper mapper, NdExecutionContext context, Object obj, NdExternalTypeDescriptor descriptor) throws NdIllegalReturnValueException, IllegalArgumentException {
        if (isCallerInContext())
            return mapper.externalValueToInternalValue(context, obj, descriptor);
        else {
            ExternalToInternalValueRunnable runnable = new ExternalToInternalValueRunnable(mapper, context, obj, descriptor);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof NdIllegalReturnValueException)
                    throw (NdIllegalReturnValueException)cause;
                if (cause instanceof IllegalArgumentException)
                    throw (IllegalArgumentException)cause;
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }
            return runnable.getResult();
        }
    }

    /**
     * Converts an internal value, together with extraValue, into the external representation
     * inside the context.
     */
    protected static class InternalToExternalValueRunnable implements Runnable {

        private Object result;
        private NdValueMapper mapper;
        private NdExecutionContext context;
        private Object value;
        private Object extraValue;

        public InternalToExternalValueRunnable(NdValueMapper mapper, NdExecutionContext context, Object value, Object extraValue) {
            super();
            this.mapper = mapper;
            this.context = context;
            this.value = value;
            this.extraValue = extraValue;
        }

        @Override
        public void run() {
            try {
                result = mapper.internalValueToExternalValue(context, value, extraValue);
            } catch (IllegalArgumentException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public Object getResult() {
            return result;
        }
            
        @Override
        public String toString() {
            return NdStrings.formatWith3("InternalToExternalValueRunnableFor", mapper, value, extraValue);
        }

    }

    /**
     * Returns the external form of value, with IllegalArgumentException rethrown as it was raised.
     */
    @Override
    public Object invokeInternalValueToExternalValue(NdValueMapper mapper, NdExecutionContext context, Object value, Object extraValue) throws IllegalArgumentException {
        if (isCallerInContext())
            return mapper.internalValueToExternalValue(context, value, extraValue);
        else {
            InternalToExternalValueRunnable runnable = new InternalToExternalValueRunnable(mapper, context, value, extraValue);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof IllegalArgumentException)
                    throw (IllegalArgumentException)cause;
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }
            return runnable.getResult();
        }
    }

    /**
     * Releases an external value inside the context and yields nothing, so only failures travel
     * back.
     */
    protected static class ReleaseExternalValueRunnable implements Runnable {

        private NdValueMapper mapper;
        private NdExecutionContext context;
        private Object value;

        public ReleaseExternalValueRunnable(NdValueMapper mapper, NdExecutionContext context, Object value) {
            super();
            this.mapper = mapper;
            this.context = context;
            this.value = value;
        }

        @Override
        public void run() {
            try {
                mapper.releaseExternalValue(context, value);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        @Override
        public String toString() {
            return NdStrings.formatWith2("ReleaseExternalValueRunnableFor", mapper, value);
        }

    }

    /**
     * Releases value through mapper, and a RuntimeException source is rethrown as it was.
     */
    @Override
    public void invokeReleaseExternalValue(NdValueMapper mapper, NdExecutionContext context, Object value) {
        if (isCallerInContext())
            mapper.releaseExternalValue(context, value);
        else {
            ReleaseExternalValueRunnable runnable = new ReleaseExternalValueRunnable(mapper, context, value);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;        
            }
        }
    }

    /**
     * Combines several external values into one external array value inside the context; result
     * stays null until run succeeds.
     */
    protected static class ExternalValuesToExternalValueArrayRunnable implements Runnable {

        private Object result;
        private NdValueMapper mapper;
        private NdExecutionContext context;
        private Object[] values;

        public ExternalValuesToExternalValueArrayRunnable(NdValueMapper mapper, NdExecutionContext context, Object[] values) {
            super();
            this.mapper = mapper;
            this.context = context;
            this.values = values;
        }

        @Override
        public void run() {
            try {
                // The values array is handed over by reference, so the mapper sees the caller's
                // array itself.
                result = mapper.externalValuesToExternalValueArray(context, values);
            } catch (IllegalArgumentException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public Object getResult() {
            return result;
        }

        @Override
        public String toString() {
            return NdStrings.formatWith1("ExternalValuesToExternalValueArrayRunnableFor", mapper);
        }

    }

    /**
     * Turns values into one external array value, on whichever path applies.
     */
    @Override
    public Object invokeExternalValuesToExternalValueArray(NdValueMapper mapper, NdExecutionContext context, Object[] values) throws IllegalArgumentException {
        if (isCallerInContext())
            return mapper.externalValuesToExternalValueArray(context, values);
        else {
            ExternalValuesToExternalValueArrayRunnable runnable = new ExternalValuesToExternalValueArrayRunnable(mapper, context, values);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof IllegalArgumentException)
                    throw (IllegalArgumentException)cause;
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }
            return runnable.getResult();
        }
    }

    /**
     * The reverse of the array runnable: it splits one external array value into its elements,
     * storing them in values, which stays null until run succeeds.
     */
    protected static class ExternalValueArrayToExternalValuesRunnable implements Runnable {

        private Object[] values;
        private NdValueMapper mapper;
        private NdExecutionContext context;
        private Object value;

        public ExternalValueArrayToExternalValuesRunnable(NdValueMapper mapper, NdExecutionContext context, Object value) {
            super();
            this.mapper = mapper;
            this.context = context;
            this.value = value;
        }

        @Override
        public void run() {
            try {
                values = mapper.externalValueArrayToExternalValues(context, value);
            } catch (IllegalArgumentException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public Object[] getValues() {
            return values;
        }

        @Override
        public String toString() {
            return NdStrings.formatWith1("ExternalValueArrayToExternalValuesRunnable", mapper);
        }

    }

    /**
     * Returns the elements of the external array value, with IllegalArgumentException rethrown
     * under its own type.
     */
    @Override
    public Object[] invokeExternalValueArrayToExternalValues(NdValueMapper mapper, NdExecutionContext context, Object value) throws IllegalArgumentException {
        if (isCallerInContext())
            return mapper.externalValueArrayToExternalValues(context, value);
        else {
            ExternalValueArrayToExternalValuesRunnable runnable = new ExternalValueArrayToExternalValuesRunnable(mapper, context, value);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof IllegalArgumentException)
                    throw (IllegalArgumentException)cause;
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }
            return runnable.getValues();
        }
    }

    /**
     * Asks the mapper for a value's internal type descriptor inside the context; descriptor stays
     * null until run sets it.
     */
    protected static class GetInternalTypeDescriptorRunnable implements Runnable {

        private NdExternalTypeDescriptor descriptor;
        private NdValueMapper mapper;
        private NdExecutionContext context;
        private Object value;

        public GetInternalTypeDescriptorRunnable(NdValueMapper mapper, NdExecutionContext context, Object value) {
            super();
            this.mapper = mapper;
            this.context = context;
            this.value = value;
        }

        @Override
        public void run() {
            try {
                descriptor = mapper.getInternalTypeDescriptor(context, value);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public NdExternalTypeDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public String toString() {
            return NdStrings.formatWith2("GetInternalTypeDescriptorRunnable", mapper, value);
        }

    }

    /**
     * Returns the internal type descriptor for value, and only runtime failures are possible on
     * either path.
     */
    @Override
    public NdExternalTypeDescriptor invokeGetInternalTypeDescriptor(NdValueMapper mapper, NdExecutionContext context, Object value) {
        if (isCallerInContext())
            return mapper.getInternalTypeDescriptor(context, value);
        else {
            GetInternalTypeDescriptorRunnable runnable = new GetInternalTypeDescriptorRunnable(mapper, context, value);
            try {
                executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable cause = e.getSourceThrowable();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException)cause;
                throw e;
            }
            return runnable.getDescriptor();
        }
    }

}
