/*
 * Describes NdKeyedCollection to the bean introspection layer: one bound "$value" property read
 * and written by key through getElement and setElement, three instance methods (remove, clear,
 * buildEnumerationOfKeys) and the static factory newKeyedCollection. The constructor resolves each
 * method reflectively by name and parameter types, wraps the handles in the NdCollection
 * descriptor types, and hands the three arrays to setInfo in a single call. Any failed lookup
 * aborts construction with an Error, so these names and signatures must be kept in step with
 * NdKeyedCollection.
 */
package com.quarilix.objects.java;

import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

/**
 * NdKeyedCollectionBeanInfo describes the properties, methods and factories
 * of the NdKeyedCollection dynamic type.
 * <p>NdKeyedCollectionBeanInfo extends NdCollectionBeanInfo with
 *    additional methods from NdKeyedCollection.
 */
public class NdKeyedCollectionBeanInfo extends NdCollectionBeanInfo {

    /**
     * Every getDeclaredMethod call below searches only methods declared directly on
     * NdKeyedCollection, so a method that is merely inherited would not be found.
     */
    public NdKeyedCollectionBeanInfo() {
        super(NdKeyedCollection.class);
        
        // The one slot holds "$value"; getDefaultPropertyIndex picks the last descriptor, so a
        // property added here should go before it to keep "$value" the default.
        PropertyDescriptor result[] =
            new PropertyDescriptor[1];
        
        // Exactly three slots, one per assignment below; an unfilled slot would reach setInfo as
        // null.
        MethodDescriptor methodResult[] =
            new MethodDescriptor[3];
        
        MethodDescriptor factoryResult[] =
            new MethodDescriptor[1];
        
        // getDeclaredMethod throws NoSuchMethodException when a name or parameter list stops
        // matching; getElement is looked up with one Object parameter and setElement with two,
        // matching the key and key-plus-value signatures, while the count accessor is passed only
        // by its name "getCount".
        try {
            // NdKeyedCollection.$value:
            result[0] = new NdCollectionPropertyDescriptor("$value",
                             NdKeyedCollection.class,
                             "getCount", null,  
                             1,
                             new Integer[] {
                                    new Integer(3)
                                  },
                                  NdKeyedCollection.class.getDeclaredMethod(
                                                               "getElement",
                                                               new Class[] {
                                                                      Object.class
                                                               }
                                  ),
                                  NdKeyedCollection.class.getDeclaredMethod(
                                                               "setElement",
                                                               new Class[] {
                                                                      Object.class,
                                                        Object.class
                                                               }
                                  ));
            ((ReplaceFeatureDescriptor)result[0].getValue("ND_TEMPLATE_FEATURE_DESCRIPTOR")).setNameSpecial(true);
            // Marked bound because NdKeyedCollection.setElement fires events on every write:
            // item-modified when the key already exists, item-added plus a count change when it is
            // new.
            result[0].setBound(true);
            
            // NdKeyedCollection.remove:
            methodResult[0] = new NdCollectionMethodDescriptor(
                                      NdKeyedCollection.class.getDeclaredMethod(
                                                                   "remove",
                                                                   new Class[] {
                                        Object.class
                                                                   }
                                      ),
                                      0,
                                      new Integer[]
                                      {
                                        new Integer(3)
                                      },
                                      new String[] {"key"},
                                      true);
            
            // NdKeyedCollection.clear:
            methodResult[1] = new NdCollectionMethodDescriptor(
                                      NdKeyedCollection.class.getDeclaredMethod(
                                                                   "clear",
                                                                   new Class[] {
                                                                   }
                                      ),
                                      0,
                                      new Integer[]
                                      {
                                      },
                                      true);
            
            // NdKeyedCollection.buildEnumerationOfKeys:
            methodResult[2] = new NdCollectionMethodDescriptor(
                                      NdKeyedCollection.class.getDeclaredMethod(
                                                                   "buildEnumerationOfKeys",
                                                                   new Class[] {
                                                                   }
                                      ),
                                      0,
                                      new Integer[]
                                      {
                                      },
                                      false);
            
            // NdKeyedCollection.newKeyedCollection:
            factoryResult[0] = new NdCollectionFactoryMethodDescriptor(
                                     NdKeyedCollection.class.getDeclaredMethod(
                                                                  "newKeyedCollection",
                                                                  new Class[] {
                                                                  }
                                     ),
                                     2,
                                     new Integer[]
                                     {
                                     });
            
           } catch (Exception ex) {
               // Any failure in the block, checked or runtime, including a bad cast of the feature
               // descriptor value, becomes an Error carrying only the exception's text.
               throw new Error(ex.toString());
            }

        // Reached only when every lookup succeeded, so setInfo never sees a partly built set.
        setInfo(result, methodResult, factoryResult);
        
    }
    
    //
    // the default property is the last property descriptor
    //
    @Override
    public int getDefaultPropertyIndex() {
    
        // With the single-entry property array above, the last index is 0, the "$value"
        // descriptor, so keyed indexing is the default property.
        return getPropertyDescriptors().length - 1;
    }
}
