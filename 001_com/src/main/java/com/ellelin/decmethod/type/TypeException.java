/*
 * Checked exception thrown by the type factories, for example on a duplicate name.
 */
package com.ellelin.decmethod.type;

public class TypeException extends Exception
{
    public TypeException(String s)
    {
        super(s);
    }

    public TypeException(String s, Throwable cause)
    {
        super(s, cause);
    }
}
