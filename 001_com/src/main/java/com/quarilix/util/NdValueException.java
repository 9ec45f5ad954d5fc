/*
 * Abstract checked exception that stands for a special value and is identified by its name alone.
 * The final equals and hashCode treat any two instances with the same name as equal, whatever
 * their subclass. Shared constants cover the known, unknown, available, unavailable, missing and
 * not-retrieved-yet states.
 */
package com.quarilix.util;


import java.io.Serializable;

public abstract class NdValueException extends Exception
                     implements Serializable, Cloneable {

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
                  new NamedValueException(missingValueStr);

    public static final NdValueException NOT_RETRIEVED_YET =
                  new NamedValueException(notRetrievedYetStr);

    /**
     * The class implements Cloneable, so Object.clone does not throw here; the catch only turns
     * the checked exception into InternalError.
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch(CloneNotSupportedException cnse) {
            throw new InternalError(cnse.toString());
        }
    }

    /**
     * Returns the hash taken from name in the constructor, which keeps it consistent with equals.
     */
    public final int hashCode() { return hash; }

    public final boolean equals(Object obj) {
        if (!(obj instanceof NdValueException)) {
            return false;
        }
        else {
            return name.equals(((NdValueException)obj).name);
        }
    }

    public NdValueException(String name) {
        // name must not be null, since equals, hashCode and toString all use it.
        NdBaseObject.advAssert(name != null);
        this.name = name;
        hash =
           this.name.hashCode();
    }

    /**
     * "not retrieved yet" returns the raw name, "missing value" is formatted with just "missing",
     * and any other name goes through the "SpecialValue" format.
     */
    public String getMessage() {
        return (notRetrievedYetStr.equals(name) ? name :
                      missingValueStr.equals(name) ?
                         NdStrings.format1("SpecialValue", "missing") :
                         NdStrings.format1("SpecialValue", name));
    }

    public String toString() {
        return name;
    }

    /**
     * Package-private; subclasses such as the unavailable exception use it as their fallback text.
     */
    String valueText() {
        return name;
    }

    public String getName() { return name; }

    private String name;

    private int hash;

    private static final class NamedValueException extends NdValueException {
        NamedValueException(String name) {
            super(name);
        }
    }

    static final long serialVersionUID = -3787317621545469025L;
}
