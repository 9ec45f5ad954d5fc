package com.quarilix.objects.java.java2;

import com.quarilix.objects.java.ClassMappings;

/**
 * Variant of NdNativeModifiableIndexedCollectionBaseJava2DotNET whose
 * getJavaVector copies the list directly when no conversion is needed.
 */
public class NdNativeModifiableIndexedCollectionBaseJava2
                                             extends NdNativeModifiableIndexedCollectionBaseJava2DotNET {
    /**
     * Constructor
     */
    public NdNativeModifiableIndexedCollectionBaseJava2(java.util.List myList) {
        // The list is held by reference, not copied.
        super(myList);
    }
    
    /**
     * Constructor
     */
    public NdNativeModifiableIndexedCollectionBaseJava2(java.util.Collection myCollection) {
        // The collection is copied into a new ArrayList, so later changes to the source are not
        // seen here.
        super(myCollection);
    }
    
    
    /** Convert to plain Java Vector collection.
     * @param elementType In Java, the element type to convert to or null.
     * @return Vector Contents not thread safe.
     */
    public java.util.Vector getJavaVector(Class elementType) {
        
        java.util.List listToConvert = getList();
        java.util.Vector result;

        // With no element type or an empty list, the result is a plain copy in list order.
        if (elementType != null && listToConvert.size() > 0) {
            NdValueConverter elementConverter = null;
            if (elementType != null) {
                elementConverter = getJavaToJavaBoxedValueConverter(ClassMappings.toWrapperType(elementType));
            }

            // Conversion was asked for but no converter exists for the type, so elements are
            // copied unconverted.
            if (elementConverter == null) {
                result = new java.util.Vector(listToConvert);
            } else {
                int resultSize = listToConvert.size();
                result = new java.util.Vector((int)resultSize);
                for (int i = 0 ; i < listToConvert.size(); i++) {
                    Object element = listToConvert.get(i);
                    Object elementConverted = null;
                    // Each element goes through the converter, and the result keeps the list's
                    // order and length.
                    elementConverted = elementConverter.convert(element);
                    result.addElement(elementConverted);
                }
            }
        } else {
            result = new java.util.Vector(listToConvert);
        }
        
        return result;
    }
    
}
