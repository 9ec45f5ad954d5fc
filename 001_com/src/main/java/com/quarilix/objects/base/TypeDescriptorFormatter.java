/*
 * Renders external type descriptors as text of the form provider:type, recursing into the element
 * and key types of collection descriptors. A conversion is rendered as its source and destination
 * joined by an arrow.
 */
package com.quarilix.objects.base;

/**
 * <p>
 * This class contains utility methods used to format type descriptors
 * and type conversions into human-readable strings.
 * </p>
 */
public class TypeDescriptorFormatter {

    public static String describeClassProvider(NdExternalTypeDescriptor typeDescriptor) {
        return typeDescriptor.getClassProviderName();
    }

    public static String describeTypeName(NdExternalTypeDescriptor typeDescriptor) {
        return typeDescriptor.getTypeName();
    }

    /**
     * Take a collection from provider P named List, with P:String elements and no key type. The
     * result is P:List, a space, the text NdStrings gives for CollectionOf, then (P:String). A key
     * type adds the KeyedBy text and its own description in the same way.
     */
    public static String describeTypeDescriptor(NdExternalTypeDescriptor typeDescriptor) {
        StringBuffer buffer = new StringBuffer(describeClassProvider(typeDescriptor));

        buffer.append(":");
        buffer.append(describeTypeName(typeDescriptor));
        if (typeDescriptor instanceof NdExternalCollectionTypeDescriptor) {
            NdExternalCollectionTypeDescriptor collTypeDescriptor = (NdExternalCollectionTypeDescriptor) typeDescriptor;
            NdExternalTypeDescriptor containedTypeDescriptor = collTypeDescriptor.getContainedTypeDescriptor();

            buffer.append(" ");
            buffer.append(NdStrings.getString("CollectionOf"));
            buffer.append(" (");
            buffer.append(describeTypeDescriptor(containedTypeDescriptor));
            buffer.append(")");

            NdExternalTypeDescriptor keyTypeDescriptor = collTypeDescriptor.getKeyTypeDescriptor();

            // The key part is omitted entirely when the collection descriptor has no key type.
            if (keyTypeDescriptor != null) {
                buffer.append(" ");
                buffer.append(NdStrings.getString("KeyedBy"));
                buffer.append(" (");
                buffer.append(describeTypeDescriptor(keyTypeDescriptor));
                buffer.append(")");
            }
        }
        return buffer.toString();
    }

    public static String describeTypeConversion(NdExternalTypeConversionDescriptor typeConversion) {
        StringBuffer buffer = new StringBuffer(describeTypeDescriptor(typeConversion.getSourceType()));

        buffer.append(" -> ");
        buffer.append(describeTypeDescriptor(typeConversion.getDestinationType()));
        return buffer.toString();
    }
}
