/*
 * Describes a wildcard type such as "? super X" or "? extends Y" through its lower and upper bound
 * descriptors, and derives a raw class from those bounds. It is built in one of two ways. From a
 * reflected WildcardType key, the raw class and component info are resolved lazily on first need.
 * From text written by serializeToBuffer, the superclass reads the shared part and this class then
 * reads two length-prefixed bound lists from the same cursor. Equality, hashing and both display
 * names walk the two bound lists in order.
 */
package com.quarilix.objects.java5;

import com.quarilix.objects.java.NdJavaTypes;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.WildcardType;

public final class NdJavaWildcardTypeInfo extends TypeInfo {

    /**
     * Folds the lower bounds into a common superclass, starting from null. The upper bounds are
     * then folded in, with the lower-bound result as the starting value, but only when that result
     * is not Object.
     */
    private static Class resolveRawClass(WildcardType type) {
        Class raw = null;
        raw = NdJavaTypeVariableTypeInfo.leastCommonSuperclass(type, type.getLowerBounds(), raw);
        if (!NdJavaTypes.JAVA_OBJECT_CLASS.equals(raw)) {
            raw = NdJavaTypeVariableTypeInfo.leastCommonSuperclass(type, type.getUpperBounds(), raw);
        }

        return raw;
    }

    NdJavaWildcardTypeInfo(WildcardType key, TypeDescriptor[] lower, TypeDescriptor[] upper) {
        super(key);
        lowerBounds = lower;
        upperBounds = upper;
    }
    @Override
    void resolveRawClass() {
        // Runs only once; later calls keep the raw class and component info already set.
        if (!hasRawClass()) {
            setRawClass(resolveRawClass((WildcardType) toType()));
            // An array wildcard gets a class-based descriptor of its component type, which
            // getComponentType returns; any other wildcard gets null.
            if (getRawClass().isArray()) {
                componentInfo = new NdJava5ClassTypeInfo(getRawClass().getComponentType());
            } else {
                componentInfo = null;
            }
        }
    }
    /**
     * Creates a new typeinfo.
     */
    public NdJavaWildcardTypeInfo(NdClassLoadingContext context, ParseCursor cursor) throws ClassNotFoundException {
        super(context, cursor);
        // Unlike the key-based constructor, this one sets the component info eagerly.
        if (getRawClass().isArray()) {
            componentInfo = new NdJava5ClassTypeInfo(getRawClass().getComponentType());
        } else {
            componentInfo = null;
        }
        int num, next;
        String lower, upper;
        String marker = "|";

        // each bound list is stored as its length, a "|" marker, then its entries
        next = cursor.source.indexOf(marker, cursor.offset);
        lower = cursor.source.substring(cursor.offset, next);
        try {
            // A count that is not an integer, such as "x|", is rethrown unchecked as
            // NdWrappedRuntimeException.
            num = Integer.parseInt(lower);
        } catch (NumberFormatException nf) {
            throw new NdWrappedRuntimeException(nf);
        }
        // Moves past the marker so the cursor sits on the first entry. Each deserializeFrom call
        // then advances past one entry, leaving the cursor at the upper-bound count; for example,
        // "0|" yields an empty lower-bound array.
        cursor.offset = next + 1;
        lowerBounds = new TypeDescriptor[num];
        for (int i=0; i < num; i++) {
            lowerBounds[i] = deserializeFrom(context, cursor);
        }

        next = cursor.source.indexOf(marker, cursor.offset);
        upper = cursor.source.substring(cursor.offset, next);
        try {
            num = Integer.parseInt(upper);
        } catch (NumberFormatException nf) {
            throw new NdWrappedRuntimeException(nf);
        }
        cursor.offset = next + 1;
        upperBounds = new TypeDescriptor[num];
        for (int i=0; i < num; i++) {
            upperBounds[i] = deserializeFrom(context, cursor);
        }
    }
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = obj instanceof NdJavaWildcardTypeInfo;

        // Two wildcards are equal only when their raw classes match and both bound lists have the
        // same length and pairwise equal entries in the same order.
        if (isEqual) { isEqual = getRawClass().equals(((NdJavaWildcardTypeInfo) obj).getRawClass()); }
        if (isEqual) { 
            TypeDescriptor[] other = ((NdJavaWildcardTypeInfo) obj).lowerBounds;
            isEqual = this.lowerBounds.length == other.length;
            if (isEqual) {
                for (int i=0; i < this.lowerBounds.length; i++) {
                    isEqual = this.lowerBounds[i].equals(other[i]);
                    if (!isEqual) break;
                }
            }
        }
        if (isEqual) { 
            TypeDescriptor[] other = ((NdJavaWildcardTypeInfo) obj).upperBounds;
            isEqual = this.upperBounds.length == other.length;
            if (isEqual) {
                for (int i=0; i < this.upperBounds.length; i++) {
                    isEqual = this.upperBounds[i].equals(other[i]);
                    if (!isEqual) break;
                }
            }
        }

        return isEqual;
    }
    @Override
    public int hashCode() {
        // XORs the raw-class hash, both lengths and every bound hash, so equal objects get equal
        // hashes. Reordering the bounds within a list leaves the hash unchanged.
        int hashCode = getRawClass().hashCode();

        hashCode = hashCode ^ lowerBounds.length;
        for (int i=0; i < lowerBounds.length; i++) {
            hashCode = hashCode ^ lowerBounds[i].hashCode();
        }

        hashCode = hashCode ^ upperBounds.length;
        for (int i=0; i < upperBounds.length; i++) {
            hashCode = hashCode ^ upperBounds[i].hashCode();
        }

        return hashCode;
    }
    @Override
    StringBuffer serializeToBuffer() {
        // Appends to the superclass text the format that the cursor constructor reads back: count,
        // "|", then each entry's serialized value, first for the lower bounds and then for the
        // upper.
        StringBuffer buf = super.serializeToBuffer();

        buf.append(lowerBounds.length);
        buf.append("|");
        for (int i=0; i < lowerBounds.length; i++) {
            buf.append(lowerBounds[i].getResourcePropertyValue());
        }
        buf.append(upperBounds.length);
        buf.append("|");
        for (int i=0; i < upperBounds.length; i++) {
            buf.append(upperBounds[i].getResourcePropertyValue());
        }
        return buf;
    }
    @Override
    String computeName() {
        // Lower [Number] with no upper bounds gives "? super Number", upper bounds A and B give "?
        // extends A & B", and no bounds at all gives "?". The cast means every bound must be a
        // TypeInfo.
        StringBuffer buf = new StringBuffer("?");
        if (lowerBounds.length > 0) {
            buf.append(" super ");
        }
        for (int i=0; i < lowerBounds.length; i++) {
            if (i>0) buf.append(" & ");
            buf.append(((TypeInfo) lowerBounds[i]).getCachedName());
        }
        if (upperBounds.length > 0) {
            buf.append(" extends ");
        }
        for (int i=0; i < upperBounds.length; i++) {
            if (i>0) buf.append(" & ");
            buf.append(((TypeInfo) upperBounds[i]).getCachedName());
        }
        return buf.toString();
    }
    @Override
    String computeQualifiedName() {
        // Like computeName, with the bounds' qualified names.
        StringBuffer buf = new StringBuffer("?");
        if (lowerBounds.length > 0) {
            buf.append(" super ");
        }
        for (int i=0; i < lowerBounds.length; i++) {
            if (i>0) buf.append(" & ");
            buf.append(((TypeInfo) lowerBounds[i]).getQualifiedName());
        }
        if (upperBounds.length > 0) {
            buf.append(" extends ");
        }
        for (int i=0; i < upperBounds.length; i++) {
            if (i>0) buf.append(" & ");
            buf.append(((TypeInfo) upperBounds[i]).getQualifiedName());
        }
        return buf.toString();
    }
    /**
     * A wildcard counts as generic but never as open, and it has no generic arguments or parameter
     * names of its own.
     */
    @Override
    public boolean isGenericType() {
        return true;
    }
    @Override
    public boolean isOpenGenericType() {
        return false;
    }
    @Override
    public TypeDescriptor[] getGenericArguments() {
        return EMPTY_INFOS;
    }
    @Override
    public String[] getGenericParameterNames() {
        return EMPTY_NAMES;
    }
    @Override
    public boolean isArray() {
        return getRawClass().isArray();
    }
    @Override
    public TypeDescriptor getComponentType() {
        // Fills in componentInfo for instances built from a WildcardType key before returning it.
        resolveRawClass();
        return componentInfo;
    }
    /**
     * Not final because the key-based constructor leaves it unset until resolveRawClass runs.
     */
    private NdJava5ClassTypeInfo componentInfo;
    private final TypeDescriptor[] lowerBounds;
    private final TypeDescriptor[] upperBounds;
}
