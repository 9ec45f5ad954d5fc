package com.quarilix.util;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Utility methods for working with some of the common java utility classes.
 */
public class NdJavaUtil {

    /**
     * Check if a string contains non-whitespace characters.
     */
    public static boolean isValueSignificant( String value ) {
        // Whitespace-only strings count as insignificant, so "   " returns false; null is handled
        // before trim() is called.
        return value != null && value.trim().length() > 0;
    }

    /**
     * Check if an array is not <code>null</code> and contains some elements.
     */
    public static boolean isArraySignificant( Object[] objects ) {
        // Elements themselves are not inspected, so an array holding only nulls still counts as
        // significant.
        return objects != null && objects.length > 0;
    }

    /**
     * Check if a vector is not <code>null</code> and contains some elements.
     */
    public static boolean isVectorSignificant( java.util.Vector vector ) {
        return vector != null && vector.size() > 0;
    }

    /**
     * Check if a collection is not <code>null</code> and contains some elements.
     */
    public static boolean isCollectionSignificant( java.util.Collection collection ) {
        // Any Collection, including a Vector, can be passed here; the null check must come first
        // to avoid a NullPointerException on size().
        return collection != null && collection.size() > 0;
    }

    /**
     * Check if a hashtable is not <code>null</code> and contains some elements.
     */
    public static boolean isHashtableSignificant( java.util.Hashtable table ) {
        return table != null && table.size() > 0;
    }

    /**
     * Adds a name-value pair to the supplied properties object.
     * 
     * @param props
     *            Properties object.
     * @param name
     *            Name to use in the name-value pair.
     * @param value
     *            Value to use in the name-value pair.
     * 
     *            This method does nothing if either the <code>props</code>, <code>name</code>, or
     *            <code>value</code> parameters are null.
     */
    public static void addProperty( Properties props, Object name, Object value ) {
        // Properties extends Hashtable, which rejects null keys and values, so the null check
        // turns those calls into a silent no-op.
        if( props != null && name != null && value != null ) {
            props.put( name, value );
        }
    }
}
