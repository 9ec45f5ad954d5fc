package com.quarilix.objects.com;

import java.io.Serializable;

/**
 * Describes a COM type by its name, package and array or reference form.
 */
public interface NdComTypeDescriptor extends Serializable{

    /**
     * The constant is declared in the interface, so it is implicitly public static final and
     * shared by implementors.
     */
    long serialVersionUID = 5884816185669622103L;

    /**
     * <p>
     * Returns the hashcode for this type info object.
     *
     * @return this objects hashcode.
     */
    @Override
    public int hashCode ();

    /**
     * <p>
     * Checks for equality between this type descriptor and aObject.
     *
     * @param aObject the object to check against.
     * @return true if equal.
     */
    @Override
    public boolean equals ( Object aObject );

    /**
     * <p>
     * Returns the name of this class or interface.
     *
     * @return the object name.
     */
    public String getName ();

    /**
     * <p>
     * Returns the package name for this class or interface.
     *
     * @return the package name.
     */
    public String getPackageName ();

    /**
     * <p>
     * Returns true if this type descriptor represents an array.
     *
     * @return true if this type descriptor represents an array.
     */
    public boolean isArray ();
    
    /**
    * <p>
    * Returns true if this type descriptor represents a reference.
    *
    * @return true if this type descriptor represents a reference.
    */
   public boolean isRef ();

    /**
     * <p>
     * If this type represents an array, returns the component type.
     *
     * @return the component type if this type represents an array.
     */
    public NdComTypeDescriptor getComponentType ();

}
