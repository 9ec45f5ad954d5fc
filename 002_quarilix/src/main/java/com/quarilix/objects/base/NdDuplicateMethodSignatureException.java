/*
 * Abstract duplicate-member exception that records the class in which two methods clash, along
 * with both clashing methods, and builds its message from them on demand. Subclasses supply the
 * signature text through two abstract hooks, one for the plain signature and one for the native
 * signature. getMessage puts any base message first. It then appends a localized text chosen by
 * whether the first method is a constructor, filled with both methods' native signatures and
 * declaring classes.
 */
package com.quarilix.objects.base;

public abstract class NdDuplicateMethodSignatureException
    extends
        NdDuplicateMemberException
{
    //--Class fields
    private NdExternalClass implementationClass;
    private NdExternalMethod method1;
    private NdExternalMethod method2;

    //--Private methods
    private void setFields(NdExternalClass implementationClass, NdExternalMethod method1, NdExternalMethod method2)
    {
        this.implementationClass = implementationClass;
        this.method1 = method1;
        this.method2 = method2;
    }

    //--Constructors
    protected NdDuplicateMethodSignatureException
        (
            NdExternalClass implementationClass,
            NdExternalMethod method1,
            NdExternalMethod method2
        )
    {
        // No message is passed, so the base message stays null and getMessage builds its text from
        // the methods alone.
        setFields(implementationClass, method1, method2);
    }

    protected NdDuplicateMethodSignatureException
        (
            NdExternalClass implementationClass,
            NdExternalMethod method1,
            NdExternalMethod method2,
            String message
        )
    {
        super(message);
        setFields(implementationClass, method1, method2);
    }

    //--Protected methods
    protected abstract String getNativeSignatureString(NdExternalMethod method);

    protected abstract String getSignatureString(NdExternalMethod method);

    //--Public methods
    public String getMessage()
    {
        // The text is rebuilt on every call from the stored fields rather than cached.
        StringBuffer message = new StringBuffer();
        String baseMessage = super.getMessage();
        String nestedMessage;

        // A null or empty base message is left out, so the text starts directly with the formatted
        // duplicate notice. Otherwise the base message is followed by a newline.
        if (baseMessage != null && baseMessage.length() > 0)
        {
            message.append(baseMessage);
            message.append("\n");
        }

        // Only the first method's kind chooses the template key, and both templates receive the
        // same nine arguments. These are the first method's plain signature and the implementation
        // class's kind and name, followed by each method's native signature and declaring-class
        // kind and name.
        if (method1 instanceof NdExternalConstructor)
        {
            nestedMessage = NdStrings.formatArray
            (
                "DuplicateConstructors",
                new Object[]
                {
                    getSignatureString(method1),
                    NdExternalClassBase.getClassKindName(implementationClass),
                    implementationClass.getName(),
                    getNativeSignatureString(method1),
                    NdExternalClassBase.getClassKindName(method1.getDeclaringClass()),
                    method1.getDeclaringClass().getName(),
                    getNativeSignatureString(method2),
                    NdExternalClassBase.getClassKindName(method2.getDeclaringClass()),
                    method2.getDeclaringClass().getName()
                }
            );
        }
        else
        {
            nestedMessage = NdStrings.formatArray
            (
                "DuplicateMethods",
                new Object[]
                {
                    getSignatureString(method1),
                    NdExternalClassBase.getClassKindName(implementationClass),
                    implementationClass.getName(),
                    getNativeSignatureString(method1),
                    NdExternalClassBase.getClassKindName(method1.getDeclaringClass()),
                    method1.getDeclaringClass().getName(),
                    getNativeSignatureString(method2),
                    NdExternalClassBase.getClassKindName(method2.getDeclaringClass()),
                    method2.getDeclaringClass().getName()
                }
            );
        }

        message.append(nestedMessage);
        return message.toString();
    }

    public NdExternalClass getImplementationClass()
    {
        return implementationClass;
    }

    public NdExternalMethod getMethod1()
    {
        return method1;
    }

    public NdExternalMethod getMethod2()
    {
        return method2;
    }
}
