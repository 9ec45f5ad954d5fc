/*
 * Replaces the parent's getJavaVector. The unconverted path copies the list in one step through
 * the Vector(Collection) constructor. The converted path boxes each element with a converter
 * chosen for elementType's boxed type.
 */
package com.quarilix.objects.java.java2;

import com.quarilix.objects.java.NdJavaTypes;
import com.quarilix.objects.java.NdNativeCollectionBase;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class NdNativeModifiableIndexedCollectionBaseJava2 extends NdNativeModifiableIndexedCollectionBaseJava2DotNET {

    public NdNativeModifiableIndexedCollectionBaseJava2(List list) {
        super(list);
    }

    public NdNativeModifiableIndexedCollectionBaseJava2(Collection spec) {
        super(spec);
    }

    @Override
    public Vector getJavaVector(Class elementType) {
        List list = this.getList();

        Vector retVal;

        // A null type or an empty list copies as is. For list [1, 2] with elementType int.class,
        // the converter for Integer is applied to each element.
        if ((elementType == null) || (list.size() <= 0)) {
            retVal = new Vector(list);
        } else {
            NdValueConverter converter;
            if (elementType != null) {
                converter = NdNativeCollectionBase.getJavaToJavaBoxedValueConverter(NdJavaTypes.getBoxedType(elementType));
            } else {
                converter = null;
            }
            if (converter == null) {
                retVal = new Vector(list);
            } else {
                // Capacity equals the list size, so adding the converted elements in order never
                // grows the Vector.
                retVal = new Vector(list.size());
                for (int i = 0; i < list.size(); i++) {
                    retVal.addElement(converter.convert(list.get(i)));
                }
            }
        }

        return retVal;
    }
}
