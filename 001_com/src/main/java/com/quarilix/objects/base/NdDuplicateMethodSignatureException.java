package com.quarilix.objects.base;

/**
 * This exception is thrown when two methods provided by the same class have the same signature.
 * A method's signature is defined by its name and its parameters' types.
 * The user should specify a "resolution" for this exception--e.g. specify which
 * method should be used, if both are inherited, or instruct the Objects Business Rule
 * Engine to specialize this class so that not all instances inherit both methods.
 */
public abstract class NdDuplicateMethodSignatureException extends NdDuplicateMemberException
{
    /**
     * Not set by a superclass call; both constructors call initFields so the fields are set
     * whichever one is used.
     */
    private NdExternalClass implementationClass;
    private NdExternalMethod firstMethod;
    private NdExternalMethod secondMethod;

    private void initFields(NdExternalClass implementationClass,
                            NdExternalMethod firstMethod,
                            NdExternalMethod secondMethod)
    {
        this.implementationClass = implementationClass;
        this.firstMethod = firstMethod;
        this.secondMethod = secondMethod;
    }


    /**
     * Constructor. Takes two methods with the same signature
     *
     * @param implementationClass the class for which resolution is required.
     *                            Typically this class provides two methods associated
     *                            with the same method signature.
     * @param firstMethod a method inherited by this class whose signature is identical
     *                       to secondMethod's
     * @param secondMethod a method inherited by this class whose signature is identical
     *                       to firstMethod's
     */
    protected NdDuplicateMethodSignatureException(NdExternalClass implementationClass,
                                            NdExternalMethod firstMethod, 
                                            NdExternalMethod secondMethod)
    {
        // No description is passed on, so getMessage gets the root message from the superclass
        // no-argument constructor.
        initFields(implementationClass, firstMethod, secondMethod);
    }

    /**
     * Constructor. Takes two methods with the same signature as this conflict,
     * and a description of the conflict.
     *
     * @param implementationClass the class for which resolution is required.
     *                            Typically this class provides two methods associated
     *                            with the same method signature.
     * @param firstMethod a method inherited by this class whose signature is identical
     *                       to secondMethod's
     * @param secondMethod a method inherited by this class whose signature is identical
     *                       to firstMethod's
     * @param description a description of this issue
     */
    protected NdDuplicateMethodSignatureException(NdExternalClass implementationClass,
                                            NdExternalMethod firstMethod, 
                                            NdExternalMethod secondMethod, 
                                            String description)
    {
        // A description passed here is shown before the formatted conflict text.
        super(description);
        initFields(implementationClass, firstMethod, secondMethod);
    }

    protected abstract String getNativeSignatureString(NdExternalMethod method);

    protected abstract String getSignatureString(NdExternalMethod method);

    /**
     * This method returns a String describing this conflict.
     */
    public String getMessage()
    {
        // Layout is an optional root message followed by a newline, then the conflict text; an
        // empty or null root adds no blank line.
        StringBuffer sb = new StringBuffer();

        String root = super.getMessage();

        if((root != null) && (root.length() > 0))
        {
            sb.append(root);
            sb.append("\n");
        }

        String str;
        // Only the first method's kind picks the message key; both keys receive the same nine
        // arguments in the same order.
        if(firstMethod instanceof NdExternalConstructor)
        {
            // Argument order is bound to the string resource: signature, implementing class kind
            // and name, then each method's native signature with its declaring class kind and
            // name.
            str = NdStrings.formatWithArray("DuplicateConstructors", new Object[] {
                getSignatureString(firstMethod),
                NdExternalClassBase.describeClassKind(implementationClass),
                implementationClass.getName(),
                getNativeSignatureString(firstMethod),
                NdExternalClassBase.describeClassKind(firstMethod.getDeclaringClass()),
                firstMethod.getDeclaringClass().getName(),
                getNativeSignatureString(secondMethod),
                NdExternalClassBase.describeClassKind(secondMethod.getDeclaringClass()),
                secondMethod.getDeclaringClass().getName()
                                                           });
        }
        else
        {
            str = NdStrings.formatWithArray("DuplicateMethods", new Object[] {
                getSignatureString(firstMethod),
                NdExternalClassBase.describeClassKind(implementationClass),
                implementationClass.getName(),
                getNativeSignatureString(firstMethod),
                NdExternalClassBase.describeClassKind(firstMethod.getDeclaringClass()),
                firstMethod.getDeclaringClass().getName(),
                getNativeSignatureString(secondMethod),
                NdExternalClassBase.describeClassKind(secondMethod.getDeclaringClass()),
                secondMethod.getDeclaringClass().getName()
                                                           });
        }

        sb.append(str);

        return sb.toString();
    }

    /**
     * Returns the class for which the conflict occurs.
     *
     * @return the class for which both methods are defined
     */
    public NdExternalClass getImplementationClass()
    {
        return implementationClass;
    }

    /**
     * Returns the first method associated with the conflict.
     *
     * @return the first method
     */
    public NdExternalMethod getMethod1()
    {
        return firstMethod;
    }

    /**
     * Returns the second method associated with the conflict.
     *
     * @return the second method
     */
    public NdExternalMethod getMethod2()
    {
        return secondMethod;
    }
}
