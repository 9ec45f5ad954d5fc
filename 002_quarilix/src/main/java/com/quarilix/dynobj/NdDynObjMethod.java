/*
 * Describes a method of a dynamic class: the name, return and argument type codes, class names for
 * object-typed return or argument, and the invoker that runs it. The four constructors chain to
 * the first, and those taking class names fix the matching type code to 8. equals and hashCode let
 * methods be compared and used as keys.
 */
package com.quarilix.dynobj;

public class NdDynObjMethod
    implements Cloneable
{
    private int     returnType;
    private String  returnDynObjClassName;
    private String  name;
    private int     argType;
    private String  argDynObjClassName;
    private NdDynObjMethodInvoker invoker;

    public NdDynObjMethod(int                   returnType,
                          String                name,
                          int                   argType,
                          NdDynObjMethodInvoker invoker)
    {
        this.returnType         = returnType;
        this.returnDynObjClassName = null;
        this.argType            = argType;
        this.argDynObjClassName = null;
        this.name               = name;
        this.invoker            = invoker;
    }

    /**
     * The return type is fixed at 8 first; the class name is set after the chained call, which
     * leaves it null.
     */
    public NdDynObjMethod(String                returnDynObjClassName,
                          String                name,
                          int                   argType,
                          NdDynObjMethodInvoker invoker)
    {
        this(8, name, argType, invoker);
        this.returnDynObjClassName = returnDynObjClassName;
    }

    public NdDynObjMethod(int                   returnType,
                          String                name,
                          String                argDynObjClassName,
                          NdDynObjMethodInvoker invoker)
    {
        this(returnType, name, 8, invoker);
        this.argDynObjClassName = argDynObjClassName;
    }

    public NdDynObjMethod(String                returnDynObjClassName,
                          String                name,
                          String                argDynObjClassName,
                          NdDynObjMethodInvoker invoker)
    {
        this(8, name, 8, invoker);
        this.returnDynObjClassName = returnDynObjClassName;
        this.argDynObjClassName = argDynObjClassName;
    }

    /**
     * Create a shallow clone of the argument.
     *
     */
    public static NdDynObjMethod copyMethod(NdDynObjMethod template)
    {
        try
        {
            return (NdDynObjMethod) template.clone();
        }
        catch(CloneNotSupportedException e)
        {
            // Should *never* happen.
            return null;
        }
    }

    public int getReturnType()
    {
        return returnType;
    }

    public String getReturnDynObjClassName()
    {
        return returnDynObjClassName;
    }

    public String getName()
    {
        return name;
    }

    public int getArgType()
    {
        return argType;
    }

    public String getArgDynObjClassName()
    {
        return argDynObjClassName;
    }

    /**
     * Class names are left out, so methods that differ only in class name get the same hash but
     * equals still tells them apart. For example, "run" with codes 1 and 2 hashes to
     * "run".hashCode() + 3.
     */
    public int hashCode()
    {
        return name.hashCode() + returnType + argType;
    }

    public boolean equals(Object obj)
    {
        if(!(obj instanceof NdDynObjMethod))
            return false;
        NdDynObjMethod that = (NdDynObjMethod) obj;
        boolean ret = true;

        // Compares the name first, then both type codes, and the class names only when the other
        // method's code is NdDynObjType.OBJECT.
        if(!that.name.equals(this.name))
            ret = false;
        else if(!(that.returnType == this.returnType
                  && that.argType == this.argType))
            ret = false;
        else if(that.returnType == NdDynObjType.OBJECT
                && !that.returnDynObjClassName.equals(this.returnDynObjClassName))
            ret = false;
        else if(that.argType == NdDynObjType.OBJECT
                && !that.argDynObjClassName.equals(this.argDynObjClassName))
            ret = false;
        return ret;
    }

    public NdDynObjMethodInvoker getInvoker()
    {
        return invoker;
    }

}
