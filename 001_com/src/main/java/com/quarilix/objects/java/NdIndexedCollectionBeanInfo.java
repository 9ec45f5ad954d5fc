/*
 * Builds the bean metadata for NdIndexedCollection. It declares a read-only lowerBound property
 * and an indexed "$value" property backed by getElement/setElement. It then describes six instance
 * methods and six static newIndexedCollection factory overloads, all found by reflection, and
 * hands the three arrays to setInfo. Any lookup failure is turned into an Error, so a signature
 * change in NdIndexedCollection makes this constructor fail rather than yield partial metadata.
 */
package com.quarilix.objects.java;

import com.quarilix.util.NdClassLoadingContext;

import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * BeanInfo class for the NdIndexedCollection class. <p>
 */
public class NdIndexedCollectionBeanInfo extends
    NdCollectionBeanInfo
{
    /**
     * Construct a new NdIndexedCollectionBeanInfo object.
     */
    public NdIndexedCollectionBeanInfo()
    {
        super(NdIndexedCollection.class);

        PropertyDescriptor props[];
        // The order of this array matters: getDefaultPropertyIndex returns the last index, so
        // "$value" must stay the final entry.
        props = new PropertyDescriptor[2];

        // lowerBound
        try
        {
            // lowerBound is given only a read method (null write method), so it is exposed as
            // read-only.
            props[0] =
                new NdCollectionPropertyDescriptor
                (
                    "lowerBound", NdIndexedCollection.class, 
                    "getLowerBound", null,
                    0,
                    new Integer[] {}
                );
            // $value
            props[1] =
                new NdCollectionIndexedPropertyDescriptor
                (
                    "$value", NdIndexedCollection.class, null, null,
                    "getElement", "setElement",
                    1,
                    new Integer[] { new Integer(0) }
                );
            // Relies on the indexed descriptor having stored a ReplaceFeatureDescriptor under this
            // key; if it is absent or of another type, the cast or the call below throws and
            // surfaces as an exception from this constructor.
            ReplaceFeatureDescriptor featureDescriptor =
                (ReplaceFeatureDescriptor)props[1].
                getValue("ND_TEMPLATE_FEATURE_DESCRIPTOR");
            featureDescriptor.setNameSpecial(true);

            // Changes made through setElement already call fireItemModified with the index and the
            // old and new values, which is what listeners of this bound property receive.
            props[1].setBound(true); // Fire property changes.
        }
        catch (IntrospectionException exp)
        {
            // Turning the checked IntrospectionException into an Error lets the constructor avoid
            // declaring it; bean introspection of the class then fails outright.
            throw new Error(exp.toString());
        }

        Method m;
        MethodDescriptor tempMethods[], staticMethods[];

        // Define the instance methods
        tempMethods = new MethodDescriptor[6];
        try
        {
            // 0
            Integer[] indexArg = { new Integer(1) };
            // getDeclaredMethod finds only methods declared directly on NdIndexedCollection and
            // needs exact parameter types. Renaming or re-typing any of these methods there throws
            // NoSuchMethodException, which is caught below.
            m = NdIndexedCollection.class.
                getDeclaredMethod("getFirstElementIndex", new Class[]
                { Object.class });
            tempMethods[0] =
                new NdCollectionMethodDescriptor
                (
                    m, 0,
                    indexArg, new String[] { "element" } );

            // 1
            m = NdIndexedCollection.class.
                getDeclaredMethod("getLastElementIndex", new Class[]
                { Object.class });
            // indexArg is the same array instance as in entry 0, so the two descriptors share it.
            tempMethods[1] =
                new NdCollectionMethodDescriptor
                (
                    m, 0,
                    indexArg, new String[] { "element" } );

            // 2: getElement(index)
            Integer[] arrayIndices = { new Integer(0) };
            // Integer.TYPE is the primitive int class, matching getElement(int); Integer.class
            // would not be found.
            m = NdIndexedCollection.class.
                getDeclaredMethod("getElement", new Class[] { Integer.TYPE });
            tempMethods[2] =
                new NdCollectionMethodDescriptor
                (
                    m, 1,
                    arrayIndices, new String[] { "index" } );

            // 3: setElement(index, newValue)
            Integer[] memberArgsIndex = { new Integer(0),
                new Integer(1) };
            // The parameter types must match setElement(int, Object) exactly, the same method the
            // "$value" property uses as its write method.
            m = NdIndexedCollection.class.
                getDeclaredMethod("setElement", new Class[]
                { Integer.TYPE, Object.class });
            tempMethods[3] =
                new NdCollectionMethodDescriptor
                (
                    m, 0,
                    memberArgsIndex, new String[] 
                    { "index", "element" } );

            // 4, 5 convertNativeTypeTo
            Integer[] convertArgsIndex = { new Integer(0) };
            m = NdIndexedCollection.class.
                getDeclaredMethod("convertNativeTypeTo", new Class[]
                { Class.class });
            tempMethods[4] =
                new NdCollectionMethodDescriptor
                (
                    m, 2,
                    convertArgsIndex, new String[] { "elementType" } );
            // Both convertNativeTypeTo overloads share convertArgsIndex and kind 2; only the
            // parameter type and its display name differ.
            m = NdIndexedCollection.class.
                getDeclaredMethod("convertNativeTypeTo", new Class[]
                { String.class });
            tempMethods[5] =
                new NdCollectionMethodDescriptor
                (
                    m, 2,
                    convertArgsIndex, new String[] { "elementTypeName" } );
        }
        catch (Exception exp)
        {
            // Catching Exception covers both NoSuchMethodException and SecurityException from the
            // lookups above.
            throw new Error(exp.toString());
        }

        // Define the static methods
        staticMethods = new MethodDescriptor[6];
        try
        {
            Integer zero = new Integer(0);
            Integer one = new Integer(1);

            // The parameter names below follow the declared order of the overload's parameters:
            // context, count, lowerBound, name.
            m = NdIndexedCollection.class.getDeclaredMethod(
                "newIndexedCollection",
            new Class[] { NdClassLoadingContext.class, Integer.TYPE, Integer.TYPE,
                String.class } );
            staticMethods[0] = new NdCollectionFactoryMethodDescriptor
            (
                m, 2,
                new Integer[] { zero,
                                zero,
                                zero,
                                zero },
                new String[] { "classLoadingContext", "count", "lowerBound",
                               "elementTypeName" }
            );

            m = NdIndexedCollection.class.getDeclaredMethod(
                "newIndexedCollection",
            new Class[] { NdClassLoadingContext.class, Integer.TYPE, 
                String.class } );
            staticMethods[1] = new NdCollectionFactoryMethodDescriptor
            (
                m, 2,
                new Integer[] { zero,
                                zero,
                                zero },
                new String[] { "classLoadingContext", "count",
                               "elementTypeName" }
            );

            m = NdIndexedCollection.class.getDeclaredMethod( 
                "newIndexedCollection",
            new Class[] { Integer.TYPE, Integer.TYPE, String.class } );
            // Entries 2–5 take an earlier descriptor as their last argument, so entries 0 and 1
            // must be built first; reordering these blocks would pass null. Entry 2 is the
            // context-free form of entry 0.
            staticMethods[2] = new NdCollectionFactoryMethodDescriptor
            (
                m, 2,
                new Integer[] { zero,
                                zero,
                                zero },
                new String[] { "count", "lowerBound",
                               "elementTypeName" },
                new Integer[] { zero },
                (NdCollectionFactoryMethodDescriptor)staticMethods[0]
            );

            m = NdIndexedCollection.class.getDeclaredMethod(
                "newIndexedCollection",
            new Class[] { Integer.TYPE, String.class } );
            // The context-free (count, name) overload is linked to entry 1, the overload with the
            // same parameters plus a context.
            staticMethods[3] = new NdCollectionFactoryMethodDescriptor
            (
                m, 2,
                new Integer[] { zero,
                                zero },
                new String[]
                { "count", 
                  "elementTypeName" },
                new Integer[] { zero },
                (NdCollectionFactoryMethodDescriptor)staticMethods[1]
            );

            m = NdIndexedCollection.class.getDeclaredMethod(
                "newIndexedCollection",
            new Class[] { Integer.TYPE, Integer.TYPE} );
            // The (count, lowerBound) overload has no element type name, yet it is linked to the
            // four-argument entry 0 with the extra array {0, 1}.
            staticMethods[4] = new NdCollectionFactoryMethodDescriptor
            (
                m, 2,
                new Integer[] { zero,
                                zero },
                new String[] { "count", "lowerBound" },
                new Integer[] { zero,
                                one },
                (NdCollectionFactoryMethodDescriptor)staticMethods[0]
            );

            m = NdIndexedCollection.class.getDeclaredMethod(
                "newIndexedCollection",
            new Class[] { Integer.TYPE } );
            // The count-only overload is paired with entry 1 and carries the same {0, 1} extra
            // array as entry 4.
            staticMethods[5] = new NdCollectionFactoryMethodDescriptor
            (
                m, 2,
                new Integer[] { zero },
                new String[] { "count" },
                new Integer[] { zero,
                                one },
                (NdCollectionFactoryMethodDescriptor)staticMethods[1]
            );
        }
        catch (Exception e)
        {
            throw new Error(e.toString());
        }

        // setInfo receives all three arrays at once, so every descriptor must be built before this
        // call.
        setInfo(props, tempMethods, staticMethods);
    }

    /**
     * Return the default index of the property descriptor with the BeanInfo 
     * to be used in constructing a connection to this object if no explicitly 
     * qualified connection is specified in an Objects Template. <p>
     *
     * For the NdIndexedCollection class, the default connection is to the
     * $value property, which is the last property in the NdIndexedCollectionBeanInfo
     * object's PropertyDescriptor array
     *
     * @return the index of the default property descriptor
     */
    public int getDefaultPropertyIndex() {
    // With the two descriptors built above, length - 1 = 1 selects "$value"; this breaks if
    // another property is appended after it.
    return getPropertyDescriptors().length - 1;
    }
}
