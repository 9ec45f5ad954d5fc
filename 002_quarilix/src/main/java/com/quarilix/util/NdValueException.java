/*
 * Exceptions that stand for special value states and are identified only by their text. Shared
 * constants such as KNOWN, UNKNOWN and MISSING_VALUE are built during static initialisation.
 * Equality and hashing depend on the text alone, so two instances with the same text are equal
 * whatever their subclass.
 */
package com.quarilix.util;


public abstract class NdValueException
	extends Exception
	implements java.io.Serializable, Cloneable
{
    public static final String availableStr = "available";
    public static final String unavailableStr = "unavailable";
    public static final String knownStr = "known";
    public static final String unknownStr = "unknown";
    public static final String missingValueStr = "missing value";
    public static final String notRetrievedYetStr = "not retrieved yet";

    public static final NdValueException KNOWN =
		    new NdSpecialValueException(knownStr);
    public static final NdValueException UNKNOWN =
		    new NdSpecialValueException(unknownStr);
    public static final NdValueException AVAILABLE =
		    new NdSpecialValueException(availableStr);
    public static final NdUnavailableValueException UNAVAILABLE =
		    new NdUnavailableValueException(unavailableStr);
    public static final NdValueException MISSING_VALUE =
		    new MessageValueException(missingValueStr);
    public static final NdValueException NOT_RETRIEVED_YET =
		    new MessageValueException(notRetrievedYetStr);

    /**
     * Shallow copy through Object.clone; the class is Cloneable, so the catch only turns the
     * checked exception into an InternalError.
     */
    public Object clone()
    {
	try
	{
	    return super.clone();
	}
	catch (CloneNotSupportedException e)
	{
	    throw new InternalError(e.toString());
	}
    }

    public final int hashCode()
    {
	return hash;
    }

    /**
     * Ignores the concrete subclass: a MessageValueException and an instance of another subclass
     * with the same text compare equal.
     */
    public final boolean equals(Object x)
    {
	if (!(x instanceof NdValueException))
	    return false;
	else
	    return text.equals(((NdValueException)x).text);
    }

    public NdValueException(String text)
    {
	// text must be non-null, because equals and hashCode dereference it.
	NdBaseObject.advAssert(text != null);
	this.text = text;
	// Hash is computed once from the text, so equal texts give equal hash codes.
	hash = this.text.hashCode();
    }

    public String toString()
    {
	return text;
    }

    String getPlainName()
    {
	return text;
    }

    public String getName()
    {
	return text;
    }

    private String text;
    private int hash;

    static final long serialVersionUID = -3787317621545469025L;

    /**
     * Private concrete subclass that lets the abstract base be instantiated for the plain message
     * constants.
     */
    private static final class MessageValueException extends NdValueException
    {
	MessageValueException(String text)
	{
	    super(text);
	}
    }
}
