/*
 * Lets a subclass choose how operations on external objects, value mappers, identity comparators
 * and reflected Java methods are run, through the two abstract hooks at the end. Each public
 * invoke method is paired with a nested Runnable that stores its operands in fields, performs the
 * same call in run(), and keeps any return value in a field that the invoke method reads once
 * executeInContext returns. Runnable.run cannot throw checked exceptions, so each runnable wraps
 * what it catches in NdExternalContextRuntimeException. The matching invoke method then pulls out
 * the source and rethrows it under its own type, so callers see the same exception types on both
 * paths. No state is shared between calls: the out-of-context path builds a fresh runnable for
 * each call.
 */
package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdJavaMethodReflector;
import com.quarilix.util.NdIdentityComparator;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runs external calls directly when the caller is already in the context; otherwise wraps each call in a
 * runnable handed to {@link #executeInContext(Runnable)} and rethrows the wrapped source exception.
 */
public abstract class AbstractExternalContext implements NdExternalContext {

    /**
     * Only subclasses can reach this constructor, and they must supply executeInContext and
     * isCallerInContext.
     */
    protected AbstractExternalContext() {}

    /**
     * Carries one external method call into the context. The constructor only stores the invoker,
     * context, target object and arguments; nothing is invoked until executeInContext calls run().
     */
    protected static class ExternalMethodInvokerRunnable implements Runnable {

        private NdExternalMethodInvoker invoker;
        private NdExecutionContext context;
        private NdExternalObject object;
        private Object[] arguments;
        /**
         * Holds the invoker's return value once run() completes normally. It stays at its default
         * null if run() never ran or threw, so read it only after executeInContext has returned
         * without an exception.
         */
        private Object result;

        public ExternalMethodInvokerRunnable(NdExternalMethodInvoker invoker, NdExecutionContext context, NdExternalObject object, Object[] arguments) {
            this.invoker = invoker;
            this.context = context;
            this.object = object;
            this.arguments = arguments;
        }

        /**
         * Each checked exception the invoker can raise, and any RuntimeException, is wrapped so it
         * can leave run(). IllegalArgumentException is caught ahead of RuntimeException because
         * Java requires a subclass catch to come before its superclass catch.
         */
        public void run() {
            try {
                this.result = this.invoker.invoke(this.context, this.object, this.arguments);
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
            return this.result;
        }

        /**
         * Labels the runnable with the invoker's native signature descriptor and the target
         * object, so a printed runnable shows which external call it carries.
         */
        public String toString() {
            return NdStrings.formatPair("ExternalMethodInvokerRunnableFor", this.invoker.getNativeSignatureDescriptor(), this.object);
        }
    }

    /**
     * The unwrap chain restores the four types this method declares, in the order
     * IllegalAccessException, IllegalArgumentException, InvocationTargetException,
     * NdIllegalReturnValueException, then any other RuntimeException. These are exactly the
     * sources ExternalMethodInvokerRunnable.run wraps.
     */
    public Object invokeExternalMethod(NdExternalMethodInvoker invoker, NdExecutionContext context, NdExternalObject object, Object[] arguments) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NdIllegalReturnValueException {
        Object result;

        // The in-context branch calls the invoker with no runnable and no wrapping, so its
        // exceptions propagate exactly as thrown.
        if (this.isCallerInContext()) {
            result = invoker.invoke(context, object, arguments);
        } else {
            ExternalMethodInvokerRunnable runnable = new ExternalMethodInvokerRunnable(invoker, context, object, arguments);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                // The source is the exception run() caught. A null source fails every instanceof
                // test below, because instanceof is false for null, and ends at the final rethrow
                // of the wrapper.
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof IllegalAccessException) {
                    throw (IllegalAccessException) sourceThrowable;
                }

                if (sourceThrowable instanceof IllegalArgumentException) {
                    throw (IllegalArgumentException) sourceThrowable;
                }

                if (sourceThrowable instanceof InvocationTargetException) {
                    throw (InvocationTargetException) sourceThrowable;
                }

                if (sourceThrowable instanceof NdIllegalReturnValueException) {
                    throw (NdIllegalReturnValueException) sourceThrowable;
                }

                // Unchecked sources are rethrown unwrapped, so the caller gets the same
                // RuntimeException it would have seen from the direct branch above.
                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                // Reached only when the source matches none of the types above, such as a null
                // source; the wrapper then propagates unchanged.
                throw e;
            }

            // Read only after executeInContext returned normally. If the runnable had not run by
            // then, this yields the default null rather than a real result.
            result = runnable.getResult();
        }

        return result;
    }

    /**
     * Carries one convertTo call. NdTypeConversionException is the only checked exception it
     * wraps, alongside any RuntimeException.
     */
    protected static class TypeConverterRunnable implements Runnable {

        private NdTypeConverter converter;
        private NdExecutionContext context;
        private NdExternalTypeDescriptor descriptor;
        private Object value;
        /**
         * Converted value, null until run() completes without throwing.
         */
        private Object result;

        public TypeConverterRunnable(NdTypeConverter converter, NdExecutionContext context, NdExternalTypeDescriptor descriptor, Object value) {
            this.converter = converter;
            this.context = context;
            this.descriptor = descriptor;
            this.value = value;
        }

        /**
         * The same wrapper type is used for the checked conversion failure and for unchecked
         * failures; invokeConvertTo tells them apart by the source's type.
         */
        public void run() {
            try {
                this.result = this.converter.convertTo(this.context, this.descriptor, this.value);
            } catch (NdTypeConversionException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public Object getResult() {
            return this.result;
        }

        public String toString() {
            // Labels the runnable with the converter, the value being converted and the target
            // descriptor.
            return NdStrings.formatTriple("TypeConverterRunnableFor", this.converter, this.value, this.descriptor);
        }
    }

    /**
     * Unwraps NdTypeConversionException first and then RuntimeException, the two kinds of source
     * TypeConverterRunnable.run produces. Any other source rethrows the wrapper.
     */
    public Object invokeConvertTo(NdTypeConverter converter, NdExecutionContext context, NdExternalTypeDescriptor descriptor, Object value) throws NdTypeConversionException {
        Object result;

        // Direct branch: the converter runs on the caller's side and throws
        // NdTypeConversionException unwrapped.
        if (this.isCallerInContext()) {
            result = converter.convertTo(context, descriptor, value);
        } else {
            TypeConverterRunnable runnable = new TypeConverterRunnable(converter, context, descriptor, value);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof NdTypeConversionException) {
                    throw (NdTypeConversionException) sourceThrowable;
                }

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                throw e;
            }

            // Conversion result from the runnable, valid only because executeInContext returned
            // without throwing.
            result = runnable.getResult();
        }

        return result;
    }

    /**
     * Carries one instance creation. run() gets the runtime binding from the stored class and
     * creates the instance through it, passing the context, argument and extra argument.
     */
    protected static class ExternalCreateInstanceRunnable implements Runnable {

        private NdExternalClass externalClass;
        private NdExecutionContext context;
        private Object argument;
        private Object extraArgument;
        /**
         * Created instance, null until run() completes normally.
         */
        private NdExternalObject instance;

        public ExternalCreateInstanceRunnable(NdExternalClass externalClass, NdExecutionContext context, Object argument, Object extraArgument) {
            this.externalClass = externalClass;
            this.context = context;
            this.argument = argument;
            this.extraArgument = extraArgument;
        }

        /**
         * Wraps the widest set of checked exceptions in this class, including
         * NdObjectModelNotBoundException, IOException and ClassNotFoundException, as well as any
         * RuntimeException.
         */
        public void run() {
            try {
                this.instance = this.externalClass.getRuntimeBinding().createInstance(this.context, this.argument, this.extraArgument);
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
            return this.instance;
        }

        /**
         * Labels the runnable with the name of the class being instantiated.
         */
        public String toString() {
            return NdStrings.formatSingle("CreateInstanceRunnableFor", this.externalClass.getName());
        }
    }

    /**
     * The bound class is handed to the runnable through its NdExternalClass parameter, which
     * compiles only because NdBoundExternalClass is assignable to it. The unwrap chain then
     * restores each checked type in this method's throws clause before trying RuntimeException.
     */
    public NdExternalObject invokeCreateInstance(NdBoundExternalClass boundClass, NdExecutionContext context, Object argument, Object extraArgument) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NdIllegalReturnValueException, IOException, ClassNotFoundException {
        NdExternalObject instance;

        // Direct branch: creation runs on the caller's side, so its exceptions reach the caller
        // without any unwrapping.
        if (this.isCallerInContext()) {
            instance = boundClass.createInstance(context, argument, extraArgument);
        } else {
            ExternalCreateInstanceRunnable runnable = new ExternalCreateInstanceRunnable(boundClass, context, argument, extraArgument);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof InstantiationException) {
                    throw (InstantiationException) sourceThrowable;
                }

                if (sourceThrowable instanceof InstantiationException) {
                    throw (InstantiationException) sourceThrowable;
                }

                if (sourceThrowable instanceof IllegalAccessException) {
                    throw (IllegalAccessException) sourceThrowable;
                }

                if (sourceThrowable instanceof IllegalArgumentException) {
                    throw (IllegalArgumentException) sourceThrowable;
                }

                if (sourceThrowable instanceof InvocationTargetException) {
                    throw (InvocationTargetException) sourceThrowable;
                }

                if (sourceThrowable instanceof NdIllegalReturnValueException) {
                    throw (NdIllegalReturnValueException) sourceThrowable;
                }

                if (sourceThrowable instanceof IOException) {
                    throw (IOException) sourceThrowable;
                }

                if (sourceThrowable instanceof ClassNotFoundException) {
                    throw (ClassNotFoundException) sourceThrowable;
                }

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                // A source outside the types tested above leaves here as the wrapper itself.
                throw e;
            }
            
            // Instance produced inside the context, read after executeInContext returned normally.
            instance = runnable.getInstance();
        }

        return instance;
    }

    /**
     * Carries one isInstance test. Only RuntimeException is caught, which compiles only because
     * isInstance declares no checked exceptions.
     */
    protected static class ExternalIsInstanceRunnable implements Runnable {

        private NdBoundExternalClass boundClass;
        private NdExternalObject object;
        /**
         * Defaults to false, so a value read before run() completes cannot be told apart from a
         * real negative answer.
         */
        private boolean result;

        public ExternalIsInstanceRunnable(NdBoundExternalClass boundClass, NdExternalObject object) {
            this.boundClass = boundClass;
            this.object = object;
        }

        public void run() {
            try {
                this.result = this.boundClass.isInstance(this.object);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public boolean getResult() {
            return this.result;
        }

        public String toString() {
            return NdStrings.formatPair("IsInstanceRunnableFor", this.boundClass.getName(), this.object);
        }
    }

    /**
     * Unlike most invoke methods here, this one takes no execution context; the bound class and
     * the object are the only operands.
     */
    public boolean invokeIsInstance(NdBoundExternalClass boundClass, NdExternalObject object) {
        boolean result;

        if (this.isCallerInContext()) {
            result = boundClass.isInstance(object);
        } else {
            ExternalIsInstanceRunnable runnable = new ExternalIsInstanceRunnable(boundClass, object);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                // Only unchecked sources can arise from ExternalIsInstanceRunnable.run, so this
                // single test covers each wrapped failure.
                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                throw e;
            }

            // False here means "not an instance" only because executeInContext returned normally;
            // the field's default is also false.
            result = runnable.getResult();
        }

        return result;
    }

    /**
     * Carries one reset of an external object. It has no result field, because reset returns
     * nothing that is kept.
     */
    protected static class ExternalObjectResetRunnable implements Runnable {

        private NdExternalObject object;
        private NdExecutionContext context;

        public ExternalObjectResetRunnable(NdExternalObject object, NdExecutionContext context) {
            this.object = object;
            this.context = context;
        }

        /**
         * reset declares no checked exceptions, so only RuntimeException needs wrapping to cross
         * the context.
         */
        public void run() {
            try {
                this.object.reset(this.context);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public String toString() {
            return NdStrings.formatSingle("ObjectResetRunnableFor", this.object);
        }

    }

    /**
     * Void operation: on the out-of-context path, success is simply executeInContext returning
     * without throwing, since there is nothing to read back.
     */
    public void invokeReset(NdExternalObject object, NdExecutionContext context) {
        if (this.isCallerInContext()) {
            object.reset(context);
        } else {
            ExternalObjectResetRunnable runnable = new ExternalObjectResetRunnable(object, context);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                // Restores the unchecked source, so a reset failure looks the same whichever
                // branch ran.
                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                throw e;
            }
        }
    }

    /**
     * Shared by the four map entry points. transientMapping picks mapTransientInstance over
     * mapInstance, and hasArguments picks the overload that takes an argument array.
     */
    protected static class ExternalClassMapInstanceRunnable implements Runnable {

        private NdBoundExternalClass boundClass;
        private NdExecutionContext context;
        private Object argument;
        private Object[] arguments;
        private Object extraArgument;
        /**
         * Mapped object from whichever overload run() chose; null until run() completes normally.
         */
        private NdExternalObject mappedObject;
        private boolean transientMapping;
        /**
         * Records which constructor built the runnable, not whether the array has content.
         */
        private boolean hasArguments;

        /**
         * Array-less form: hasArguments is false, so arguments stays null and run() never passes
         * it.
         */
        public ExternalClassMapInstanceRunnable(NdBoundExternalClass boundClass, NdExecutionContext context, Object argument, Object extraArgument, boolean transientMapping) {
            this.boundClass = boundClass;
            this.context = context;
            this.argument = argument;
            this.extraArgument = extraArgument;
            this.transientMapping = transientMapping;
            this.hasArguments = false;
        }

        /**
         * Chains to the array-less constructor first and then overrides hasArguments with true. A
         * null arguments array passed here therefore still selects the array-taking overload.
         */
        public ExternalClassMapInstanceRunnable(NdBoundExternalClass boundClass, NdExecutionContext context, Object argument, Object[] arguments, Object extraArgument, boolean transientMapping) {
            this(boundClass, context, argument, extraArgument, transientMapping);
            this.hasArguments = true;
            this.arguments = arguments;
        }

        /**
         * Example: transientMapping true and hasArguments true calls mapTransientInstance(context,
         * argument, arguments, extraArgument). False and false calls mapInstance(context,
         * argument, extraArgument).
         */
        public void run() {
            try {
                if (!this.transientMapping) {
                    if (!this.hasArguments) {
                        this.mappedObject = this.boundClass.mapInstance(this.context, this.argument, this.extraArgument);
                    } else {
                        this.mappedObject = this.boundClass.mapInstance(this.context, this.argument, this.arguments, this.extraArgument);
                    }
                } else {
                    if (!this.hasArguments) {
                        this.mappedObject = this.boundClass.mapTransientInstance(this.context, this.argument, this.extraArgument);
                    } else {
                        this.mappedObject = this.boundClass.mapTransientInstance(this.context, this.argument, this.arguments, this.extraArgument);
                    }
                }
            } catch (InvocationTargetException e) {
                // InvocationTargetException is the only checked type caught here; it matches the
                // throws clause of the four invokeMap methods, which restore it.
                throw new NdExternalContextRuntimeException(e);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public NdExternalObject getMappedObject() {
            return this.mappedObject;
        }

        /**
         * Labels the runnable with the extra argument, the class name and the transient flag
         * rendered as "true" or "false".
         */
        public String toString() {
            return NdStrings.formatTriple("MapInstanceRunnableFor", this.extraArgument, this.boundClass.getName(), String.valueOf(this.transientMapping));
        }
    }

    /**
     * Non-transient, array-less mapping. Passing false to the runnable makes run() call the same
     * mapInstance overload as the direct branch.
     */
    public NdExternalObject invokeMapInstance(NdBoundExternalClass boundClass, NdExecutionContext context, Object argument, Object extraArgument) throws InvocationTargetException {
        NdExternalObject mappedObject;

        if (this.isCallerInContext()) {
            mappedObject = boundClass.mapInstance(context, argument, extraArgument);
        } else {
            ExternalClassMapInstanceRunnable runnable = new ExternalClassMapInstanceRunnable(boundClass, context, argument, extraArgument, false);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                // Restores the checked failure the mapping can raise before trying the unchecked
                // case.
                if (sourceThrowable instanceof InvocationTargetException) {
                    throw (InvocationTargetException) sourceThrowable;
                }

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                throw e;
            }

            mappedObject = runnable.getMappedObject();
        }

        return mappedObject;
    }

    /**
     * Non-transient mapping with an argument array. The six-parameter constructor sets
     * hasArguments, so run() uses the array overload.
     */
    public NdExternalObject invokeMapInstance(NdBoundExternalClass boundClass, NdExecutionContext context, Object argument, Object[] arguments, Object extraArgument) throws InvocationTargetException {
        NdExternalObject mappedObject;

        if (this.isCallerInContext()) {
            mappedObject = boundClass.mapInstance(context, argument, arguments, extraArgument);
        } else {
            ExternalClassMapInstanceRunnable runnable = new ExternalClassMapInstanceRunnable(boundClass, context, argument, arguments, extraArgument, false);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof InvocationTargetException) {
                    throw (InvocationTargetException) sourceThrowable;
                }

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                throw e;
            }

            mappedObject = runnable.getMappedObject();
        }

        return mappedObject;
    }

    /**
     * Transient, array-less mapping. Passing true makes run() call mapTransientInstance, matching
     * the direct call in the branch below.
     */
    public NdExternalObject invokeMapTransientInstance(NdBoundExternalClass boundClass, NdExecutionContext context, Object argument, Object extraArgument) throws InvocationTargetException {
        NdExternalObject mappedObject;

        if (this.isCallerInContext()) {
            mappedObject = boundClass.mapTransientInstance(context, argument, extraArgument);
        } else {
            ExternalClassMapInstanceRunnable runnable = new ExternalClassMapInstanceRunnable(boundClass, context, argument, extraArgument, true);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof InvocationTargetException) {
                    throw (InvocationTargetException) sourceThrowable;
                }

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                throw e;
            }

            mappedObject = runnable.getMappedObject();
        }

        return mappedObject;
    }

    /**
     * Transient mapping with an argument array; both runnable flags are true, so run() reaches its
     * last overload.
     */
    public NdExternalObject invokeMapTransientInstance(NdBoundExternalClass boundClass, NdExecutionContext context, Object argument, Object[] arguments, Object extraArgument) throws InvocationTargetException {
        NdExternalObject mappedObject;

        if (this.isCallerInContext()) {
            mappedObject = boundClass.mapTransientInstance(context, argument, arguments, extraArgument);
        } else {
            ExternalClassMapInstanceRunnable runnable = new ExternalClassMapInstanceRunnable(boundClass, context, argument, arguments, extraArgument, true);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof InvocationTargetException) {
                    throw (InvocationTargetException) sourceThrowable;
                }

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                throw e;
            }

            mappedObject = runnable.getMappedObject();
        }

        return mappedObject;
    }

    /**
     * Carries one unmap call. There is no result, because unmapInstance's return is not kept.
     */
    protected static class ExternalClassUnmapInstanceRunnable implements Runnable {

        private NdBoundExternalClass boundClass;
        private NdExecutionContext context;
        private Object argument;

        public ExternalClassUnmapInstanceRunnable(NdBoundExternalClass boundClass, NdExecutionContext context, Object argument) {
            this.boundClass = boundClass;
            this.context = context;
            this.argument = argument;
        }

        /**
         * unmapInstance declares no checked exceptions, so only RuntimeException is wrapped.
         */
        public void run() {
            try {
                this.boundClass.unmapInstance(this.context, this.argument);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public String toString() {
            return NdStrings.formatPair("UnmapInstanceRunnableFor", this.argument, this.boundClass.getName());
        }
    }

    /**
     * Void operation: completion is signalled only by executeInContext returning without throwing.
     */
    public void invokeUnmapInstance(NdBoundExternalClass boundClass, NdExecutionContext context, Object argument) {
        if (this.isCallerInContext()) {
            boundClass.unmapInstance(context, argument);
        } else {
            ExternalClassUnmapInstanceRunnable runnable = new ExternalClassUnmapInstanceRunnable(boundClass, context, argument);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                throw e;
            }
        }
    }

    /**
     * Carries one reflective Java method call through the reflector obtained for that method.
     */
    protected static class MethodInvokerRunnable implements Runnable {

        private NdJavaMethodReflector reflector;
        private Method method;
        private Object target;
        private Object[] arguments;
        private Object result;

        public MethodInvokerRunnable(Method method, Object target, Object[] arguments) {
            this.method = method;
            // The reflector is looked up here in the constructor, so on the out-of-context path
            // the lookup runs on the calling side before executeInContext, and only
            // reflector.invoke runs inside the context. A failure in the lookup leaves the
            // constructor unwrapped.
            this.reflector = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(method);
            this.target = target;
            this.arguments = arguments;
        }

        /**
         * Wraps the three reflection exceptions plus any RuntimeException. The
         * IllegalArgumentException catch must come before RuntimeException, its superclass.
         */
        public void run() {
            try {
                this.result = this.reflector.invoke(this.target, this.arguments);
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
            return this.result;
        }

        /**
         * Labels the runnable with the method name and the name of its declaring class.
         */
        public String toString() {
            return NdStrings.formatPair("ReflectionMethodInvokerRunnableFor", this.method.getName(), this.method.getDeclaringClass().getName());
        }
    }

    /**
     * Restores IllegalAccessException, IllegalArgumentException and InvocationTargetException in
     * turn, then any RuntimeException. This mirrors what MethodInvokerRunnable.run wraps.
     */
    public Object invokeMethod(Method method, Object target, Object[] arguments) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Object result;

        if (this.isCallerInContext()) {
            // Direct branch: looks up the reflector and invokes it in one expression on the
            // caller's side.
            result = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(method).invoke(target, arguments);
        } else {
            MethodInvokerRunnable runnable = new MethodInvokerRunnable(method, target, arguments);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof IllegalAccessException) {
                    throw (IllegalAccessException) sourceThrowable;
                }

                if (sourceThrowable instanceof IllegalArgumentException) {
                    throw (IllegalArgumentException) sourceThrowable;
                }

                if (sourceThrowable instanceof InvocationTargetException) {
                    throw (InvocationTargetException) sourceThrowable;
                }

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                throw e;
            }

            // Return value of the reflected call; null if the method returned null or the runnable
            // never completed.
            result = runnable.getResult();
        }

        return result;
    }

    /**
     * Carries one identity comparison of two objects through the given comparator.
     */
    protected static class AreIdenticalRunnable implements Runnable {

        private NdIdentityComparator comparator;
        private Object first;
        private Object second;
        /**
         * Defaults to false until run() stores the comparator's answer.
         */
        private boolean result;

        public AreIdenticalRunnable(NdIdentityComparator comparator, Object first, Object second) {
            this.comparator = comparator;
            this.first = first;
            this.second = second;
        }

        /**
         * areIdentical declares no checked exceptions, so only unchecked failures are wrapped.
         */
        public void run() {
            try {
                this.result = this.comparator.areIdentical(this.first, this.second);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public boolean getResult() {
            return this.result;
        }

        public String toString() {
            // Labels the runnable with the comparator and both operands.
            return NdStrings.formatTriple("AreIdenticalRunnableFor", this.comparator, this.first, this.second);
        }
    }

    /**
     * Both operands go to the comparator in the order given, so any ordering the comparator
     * depends on is kept on both branches.
     */
    public boolean invokeAreIdentical(NdIdentityComparator comparator, Object first, Object second) {
        boolean result;

        if (this.isCallerInContext()) {
            result = comparator.areIdentical(first, second);
        } else {
            AreIdenticalRunnable runnable = new AreIdenticalRunnable(comparator, first, second);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                throw e;
            }

            // Read after executeInContext returned normally; otherwise this would be the default
            // false.
            result = runnable.getResult();
        }

        return result;
    }

    /**
     * Carries one identity hash computation through the given comparator.
     */
    protected static class IdentityHashCodeRunnable implements Runnable {

        private NdIdentityComparator comparator;
        private Object object;
        /**
         * Defaults to 0, which is indistinguishable from a real hash of 0, so it is meaningful
         * only after run() completes.
         */
        private int identityHash;

        public IdentityHashCodeRunnable(NdIdentityComparator comparator, Object object) {
            this.comparator = comparator;
            this.object = object;
        }

        public void run() {
            try {
                this.identityHash = this.comparator.identityHashCode(this.object);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public int getIdentityHash() {
            return this.identityHash;
        }

        public String toString() {
            return NdStrings.formatPair("IdentityHashCodeRunnableFor", this.comparator, this.object);
        }
    }

    /**
     * Returns the comparator's identity hash for the object, computed inside the context when the
     * caller is outside it.
     */
    public int invokeIdentityHashCode(NdIdentityComparator comparator, Object object) {
        int result;

        if (this.isCallerInContext()) {
            result = comparator.identityHashCode(object);
        } else {
            IdentityHashCodeRunnable runnable = new IdentityHashCodeRunnable(comparator, object);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                throw e;
            }

            // Hash from the runnable, valid because executeInContext returned without throwing.
            result = runnable.getIdentityHash();
        }

        return result;
    }

    /**
     * Carries one conversion from an external value to an internal value, guided by the external
     * type descriptor.
     */
    protected static class ExternalValueToInternalValueRunnable implements Runnable {

        private NdValueMapper mapper;
        private NdExecutionContext context;
        private Object externalValue;
        private NdExternalTypeDescriptor descriptor;
        private Object result;

        public ExternalValueToInternalValueRunnable(NdValueMapper mapper, NdExecutionContext context, Object externalValue, NdExternalTypeDescriptor descriptor) {
            this.mapper = mapper;
            this.context = context;
            this.externalValue = externalValue;
            this.descriptor = descriptor;
        }

        /**
         * Wraps NdIllegalReturnValueException and IllegalArgumentException, then any other
         * RuntimeException. Separate catches keep the subclass ahead of RuntimeException as Java
         * requires.
         */
        public void run() {
            try {
                this.result = this.mapper.externalValueToInternalValue(this.context, this.externalValue, this.descriptor);
            } catch (NdIllegalReturnValueException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public Object getResult() {
            return this.result;
        }

        public String toString() {
            return NdStrings.formatTriple("ExternalToInternalValueRunnableFor", this.mapper, this.externalValue, this.descriptor);
        }
    }

    /**
     * Restores NdIllegalReturnValueException and then IllegalArgumentException, the two types in
     * the throws clause, before the general unchecked case.
     */
    public Object invokeExternalValueToInternalValue(NdValueMapper mapper, NdExecutionContext context, Object externalValue, NdExternalTypeDescriptor descriptor) throws NdIllegalReturnValueException, IllegalArgumentException {
        Object result;

        if (this.isCallerInContext()) {
            result = mapper.externalValueToInternalValue(context, externalValue, descriptor);
        } else {
            ExternalValueToInternalValueRunnable runnable = new ExternalValueToInternalValueRunnable(mapper, context, externalValue, descriptor);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof NdIllegalReturnValueException) {
                    throw (NdIllegalReturnValueException) sourceThrowable;
                }

                if (sourceThrowable instanceof IllegalArgumentException) {
                    throw (IllegalArgumentException) sourceThrowable;
                }

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                throw e;
            }

            // Internal value produced inside the context; null also when the mapper itself
            // returned null.
            result = runnable.getResult();
        }

        return result;
    }

    /**
     * Carries one conversion from an internal value to an external value. Here the type descriptor
     * is a plain Object, unlike the NdExternalTypeDescriptor used in the opposite direction.
     */
    protected static class InternalValueToExternalValueRunnable implements Runnable {

        private NdValueMapper mapper;
        private NdExecutionContext context;
        private Object internalValue;
        private Object typeDescriptor;
        private Object result;

        public InternalValueToExternalValueRunnable(NdValueMapper mapper, NdExecutionContext context, Object internalValue, Object typeDescriptor) {
            this.mapper = mapper;
            this.context = context;
            this.internalValue = internalValue;
            this.typeDescriptor = typeDescriptor;
        }

        /**
         * Only IllegalArgumentException and other unchecked failures can arise, since the mapper
         * call is wrapped with no checked catch.
         */
        public void run() {
            try {
                this.result = this.mapper.internalValueToExternalValue(this.context, this.internalValue, this.typeDescriptor);
            } catch (IllegalArgumentException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public Object getResult() {
            return this.result;
        }

        public String toString() {
            return NdStrings.formatTriple("InternalToExternalValueRunnableFor", this.mapper, this.internalValue, this.typeDescriptor);
        }
    }

    /**
     * The direct and wrapped branches both pass the descriptor through untouched, so its meaning
     * is left entirely to the mapper.
     */
    public Object invokeInternalValueToExternalValue(NdValueMapper mapper, NdExecutionContext context, Object internalValue, Object typeDescriptor) throws IllegalArgumentException {
        Object result;

        if (this.isCallerInContext()) {
            result = mapper.internalValueToExternalValue(context, internalValue, typeDescriptor);
        } else {
            InternalValueToExternalValueRunnable runnable = new InternalValueToExternalValueRunnable(mapper, context, internalValue, typeDescriptor);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof IllegalArgumentException) {
                    throw (IllegalArgumentException) sourceThrowable;
                }

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                throw e;
            }

            // External value built inside the context and returned to the caller.
            result = runnable.getResult();
        }

        return result;
    }

    /**
     * Carries one release of an external value; it keeps no result.
     */
    protected static class ReleaseExternalValueRunnable implements Runnable {

        private NdValueMapper mapper;
        private NdExecutionContext context;
        private Object externalValue;

        public ReleaseExternalValueRunnable(NdValueMapper mapper, NdExecutionContext context, Object externalValue) {
            this.mapper = mapper;
            this.context = context;
            this.externalValue = externalValue;
        }

        /**
         * releaseExternalValue declares no checked exceptions, so only RuntimeException needs
         * wrapping.
         */
        public void run() {
            try {
                this.mapper.releaseExternalValue(this.context, this.externalValue);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public String toString() {
            return NdStrings.formatPair("ReleaseExternalValueRunnableFor", this.mapper, this.externalValue);
        }
    }

    /**
     * Void operation: success on the out-of-context path is executeInContext returning without
     * throwing.
     */
    public void invokeReleaseExternalValue(NdValueMapper mapper, NdExecutionContext context, Object externalValue) {
        if (this.isCallerInContext()) {
            mapper.releaseExternalValue(context, externalValue);
        } else {
            ReleaseExternalValueRunnable runnable = new ReleaseExternalValueRunnable(mapper, context, externalValue);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;
                }

                throw e;
            }
        }
    }

    /**
     * Carries the packing of several external values into one external array value, kept as a
     * single Object.
     */
    protected static class ExternalValuesToExternalValueArrayRunnable implements Runnable {

        private NdValueMapper mapper;
        private NdExecutionContext context;
        private Object[] externalValues;
        private Object result;

        public ExternalValuesToExternalValueArrayRunnable(NdValueMapper mapper, NdExecutionContext context, Object[] externalValues) {
            this.mapper = mapper;
            this.context = context;
            this.externalValues = externalValues;
        }

        /**
         * Wraps IllegalArgumentException and any other RuntimeException raised while the array is
         * built.
         */
        public void run() {
            try {
                this.result = this.mapper.externalValuesToExternalValueArray(this.context, this.externalValues);
            } catch (IllegalArgumentException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public Object getResult() {
            return this.result;
        }

        /**
         * Labels the runnable with the mapper only; the values themselves are not part of the
         * label.
         */
        public String toString() {
            return NdStrings.formatSingle("ExternalValuesToExternalValueArrayRunnableFor", this.mapper);
        }
    }

    /**
     * Packs the given external values into one array value, inside the context when the caller is
     * outside it. An IllegalArgumentException raised there is rethrown as itself.
     */
    public Object invokeExternalValuesToExternalValueArray(NdValueMapper mapper, NdExecutionContext context, Object[] externalValues) throws IllegalArgumentException {
        Object result;

        if (this.isCallerInContext()) {
            result = mapper.externalValuesToExternalValueArray(context, externalValues);
        } else {
            ExternalValuesToExternalValueArrayRunnable runnable = new ExternalValuesToExternalValueArrayRunnable(mapper, context, externalValues);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof IllegalArgumentException) {
                    throw (IllegalArgumentException) sourceThrowable;

                }

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;

                }

                throw e;
            }

            result = runnable.getResult();
        }

        return result;
    }

    /**
     * Inverse of the packing runnable: unpacks one external array value into an Object[] of
     * external values.
     */
    protected static class ExternalValueArrayToExternalValuesRunnable implements Runnable {

        private NdValueMapper mapper;
        private NdExecutionContext context;
        private Object externalValueArray;
        /**
         * Unpacked values; null until run() completes normally.
         */
        private Object[] result;

        public ExternalValueArrayToExternalValuesRunnable(NdValueMapper mapper, NdExecutionContext context, Object externalValueArray) {
            this.mapper = mapper;
            this.context = context;
            this.externalValueArray = externalValueArray;
        }

        public void run() {
            try {
                this.result = this.mapper.externalValueArrayToExternalValues(this.context, this.externalValueArray);
            } catch (IllegalArgumentException e) {
                throw new NdExternalContextRuntimeException(e);
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public Object[] getResult() {
            return this.result;
        }

        public String toString() {
            return NdStrings.formatSingle("ExternalValueArrayToExternalValuesRunnable", this.mapper);
        }
    }

    /**
     * Unpacks an external array value into separate values, rethrowing an IllegalArgumentException
     * from the mapper unwrapped.
     */
    public Object[] invokeExternalValueArrayToExternalValues(NdValueMapper mapper, NdExecutionContext context, Object externalValueArray) throws IllegalArgumentException {
        Object[] result;

        if (this.isCallerInContext()) {
            result = mapper.externalValueArrayToExternalValues(context, externalValueArray);
        } else {
            ExternalValueArrayToExternalValuesRunnable runnable = new ExternalValueArrayToExternalValuesRunnable(mapper, context, externalValueArray);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof IllegalArgumentException) {
                    throw (IllegalArgumentException) sourceThrowable;

                }

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;

                }

                throw e;
            }

            // Array returned by the mapper, handed back as is without any copy made here.
            result = runnable.getResult();
        }

        return result;
    }

    /**
     * Carries one lookup of the internal type descriptor for a value.
     */
    protected static class GetInternalTypeDescriptorRunnable implements Runnable {

        private NdValueMapper mapper;
        private NdExecutionContext context;
        private Object value;
        private NdExternalTypeDescriptor descriptor;

        public GetInternalTypeDescriptorRunnable(NdValueMapper mapper, NdExecutionContext context, Object value) {
            this.mapper = mapper;
            this.context = context;
            this.value = value;
        }

        /**
         * getInternalTypeDescriptor declares no checked exceptions, so only unchecked failures are
         * wrapped.
         */
        public void run() {
            try {
                this.descriptor = this.mapper.getInternalTypeDescriptor(this.context, this.value);            
            } catch (RuntimeException e) {
                throw new NdExternalContextRuntimeException(e);
            }
        }

        public NdExternalTypeDescriptor getDescriptor() {
            return descriptor;
        }

        public String toString() {
            return NdStrings.formatPair("GetInternalTypeDescriptorRunnable", this.mapper, this.value);
        }
        
    }

    /**
     * Looks up the descriptor the mapper reports for a value, inside the context when the caller
     * is outside it.
     */
    public NdExternalTypeDescriptor invokeGetInternalTypeDescriptor(NdValueMapper mapper, NdExecutionContext context, Object value) {
        NdExternalTypeDescriptor descriptor;

        if (this.isCallerInContext()) {
            descriptor = mapper.getInternalTypeDescriptor(context, value);
        } else {
            GetInternalTypeDescriptorRunnable runnable = new GetInternalTypeDescriptorRunnable(mapper, context, value);
            try {
                this.executeInContext(runnable);
            } catch (NdExternalContextRuntimeException e) {
                Throwable sourceThrowable = e.getSourceThrowable();

                if (sourceThrowable instanceof RuntimeException) {
                    throw (RuntimeException) sourceThrowable;

                }

                throw e;
            }

            // Descriptor from the runnable; null if the runnable never completed.
            descriptor = runnable.getDescriptor();
        }

        return descriptor;
    }

    /**
     * Each out-of-context invoke method reads the runnable's result field as soon as this returns,
     * and unwraps an NdExternalContextRuntimeException thrown from it. An implementation that
     * returns before run() finishes leaves callers with default values, and one that swallows or
     * replaces the exception hides the original failure type.
     */
    public abstract void executeInContext(Runnable runnable) throws NdExternalContextRuntimeException;

    /**
     * Each invoke method checks this first. True sends the call straight to its target with no
     * runnable and no exception wrapping; false routes it through executeInContext.
     */
    public abstract boolean isCallerInContext();
}
