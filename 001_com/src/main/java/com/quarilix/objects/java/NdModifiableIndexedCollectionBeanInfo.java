/*
 * Describes NdModifiableIndexedCollection to the bean introspection layer in two batches: indexed
 * access (a read-only lowerBound property, the indexed "$value" property, element search and
 * element get and set methods) and modification (insert, append, remove, clear and three
 * newModifiableIndexedCollection factory overloads). The constructor runs the two define methods
 * in that order, and each passes its own arrays to setInfo. Methods are resolved reflectively by
 * name and parameter types, and a failed lookup aborts construction with an Error, so renaming or
 * changing the signature of any listed member requires a matching change here.
 */
package com.quarilix.objects.java;

import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

/**
* This class is the Java BeanInfo implementation of the collection type
* NdModifiableIndexedCollection.
*/
public class NdModifiableIndexedCollectionBeanInfo extends NdCollectionBeanInfo {

   /**
    * First batch: two properties and four access methods, with no factories, registered by one
    * setInfo call at the end.
    */
   private void defineIndexedAccess() {
	   
	   // lowerBound is placed before "$value" so that "$value" is the last descriptor, which
	   // getDefaultPropertyIndex relies on.
	   PropertyDescriptor result[] = 
		   new PropertyDescriptor[2];
	   
	   // The null setter leaves lowerBound read-only; its value comes from getLowerBound, which
	   // shifts the native lower bound by the offset fixed at construction. This block catches
	   // only IntrospectionException, so a runtime exception, such as from the cast of the feature
	   // descriptor value, propagates unwrapped.
	   try {
		    // lowerBound property.
		    result[0] = new NdCollectionPropertyDescriptor("lowerBound",
		                     NdModifiableIndexedCollection.class,
		                     "getLowerBound", null,
		                      0,
		                     new Integer[]
		                     {
		                     });
		    
			// indexed value property
			result[1] = new NdCollectionIndexedPropertyDescriptor("$value",
							 NdModifiableIndexedCollection.class,
							 null, null,
							 "getElement", "setElement",
							  1,
							 new Integer[]
							 {
							   new Integer(0)
							});
			((ReplaceFeatureDescriptor)result[1].getValue("ND_TEMPLATE_FEATURE_DESCRIPTOR")).setNameSpecial(true);
			// Marked bound because NdModifiableIndexedCollection.setElement fires item-modified
			// when the index lies below the lower bound plus the count, and a count change plus
			// item-added otherwise.
			result[1].setBound(true);
	   } catch (IntrospectionException ex) {
		   // Turns the introspection failure into an Error holding only its message, which ends
		   // the BeanInfo constructor.
		   throw new Error(ex.toString());
	   }

	   // Four slots, all filled below; getElement and setElement are listed again as plain methods
	   // beside the indexed property that names them.
	   MethodDescriptor methodResult[] =
	   	   new MethodDescriptor[4];
	   // Overloads are matched by the Class arrays: the index parameters use the primitive
	   // int.class, matching the int signatures, and Integer.class would not match.
	   try {
		    // getFirstElementIndex
		    methodResult[0] = new NdCollectionMethodDescriptor(
		                              NdModifiableIndexedCollection.class.getDeclaredMethod(
		                                                           "getFirstElementIndex",
		                                                           new Class[]
		                                                           {
		                                      Object.class
		                                                           }
		                              ),
		                              0,
		                              new Integer[]
		                              {
		                                new Integer(1)
		                              },
		                              new String[] {"element"});
		    
		    // getLastElementIndex
		    methodResult[1] = new NdCollectionMethodDescriptor(
		                              NdModifiableIndexedCollection.class.getDeclaredMethod(
		                                                           "getLastElementIndex",
		                                                           new Class[]
		                                                           {
		                                      Object.class
		                                                           }
		                              ),
		                              0,
		                              new Integer[]
		                              {
		                                new Integer(1)
		                              },
		                              new String[] {"element"});
		    
		    
		    // Indexed Access
		    methodResult[2] = new NdCollectionMethodDescriptor(
		                              NdModifiableIndexedCollection.class.getDeclaredMethod(
		                                                           "getElement",
		                                                           new Class[]
		                                                           {
		                                      int.class
		                                                           }
		                              ),
		                              1,
		                              new Integer[]
		                              { 
		                                new Integer(0)
		                              },
		                              new String[] {"index"});
		    
		    // setElement is looked up with (int, Object), and its name array lists "index" then
		    // "element" in the same order as the Java parameters.
		    methodResult[3] = new NdCollectionMethodDescriptor(
		                              NdModifiableIndexedCollection.class.getDeclaredMethod(
		                                                           "setElement",
		                                                           new Class[]
		                                                           {
		                                      int.class,
		                               Object.class
		                                                           }
		                              ),
		                              0,
		                              new Integer[]
		                              { 
		                                new Integer(0),
		                                new Integer(1)
		                              },
		                              new String[] {"index", "element"});
		} catch (Exception ex) {
		       // Unlike the property block above, this catches any Exception, so a
		       // NoSuchMethodException from a renamed method also ends in an Error.
		       throw new Error(ex.toString());
		    }
	   
	   // The factory array is empty because the factories are registered by defineModifyMethods.
	   setInfo(result, methodResult, new MethodDescriptor[0]);
	   
   }
   
   /**
    * Second batch: no properties, the four mutating methods and three factory overloads,
    * registered by one setInfo call.
    */
   private void defineModifyMethods() {
	   
	   // Zero-length, so this batch contributes no property descriptors.
	   PropertyDescriptor result[] = 
		   new PropertyDescriptor[0];
	   
	   MethodDescriptor methodResult[] =
	   	   new MethodDescriptor[4];
	   
	   // One slot per newModifiableIndexedCollection overload: no arguments, (capacity), and
	   // (capacity, newLowerBound).
	   MethodDescriptor factoryResult[] =
	       new MethodDescriptor[3];
	   // Each mutator descriptor ends with true, as remove and clear do in the keyed collection's
	   // BeanInfo. append is exposed separately although it only calls insert at the lower bound
	   // plus the count, for example index 5 + 3 = 8 for three elements starting at 5.
	   try {
	    // insert
	    methodResult[0] = new NdCollectionMethodDescriptor(
	                              NdModifiableIndexedCollection.class.getDeclaredMethod(
	                                                           "insert",
	                                                           new Class[]
	                                                           {
	                               int.class,
	                                      Object.class
	                                                           }
	                              ),
	                              0, 
					  new Integer[]
					  { 
					    new Integer(0),
					    new Integer(1)
					  },
					  new String[] {"index", "element"},
					  true);
	   
	    // append
		methodResult[1] = new NdCollectionMethodDescriptor(
		                              NdModifiableIndexedCollection.class.getDeclaredMethod(
		                                                           "append",
		                                                           new Class[]
		                                                           {
		                               Object.class
		                                                           }
		                              ),
		                              0,
		                   new Integer[]
                           { 
                             new Integer(1)
                           },
                           new String[] {"element"},
                           true);
	       
	    // remove
	    methodResult[2] = new NdCollectionMethodDescriptor(
	                              NdModifiableIndexedCollection.class.getDeclaredMethod(
	                                                           "remove",
	                                                           new Class[]
	                                                           {
	                               int.class
	                                                           }
	                              ),
	                              0,
	                   new Integer[]
	                   { 
	                     new Integer(0)
	                   },
	                   new String[] {"index"},
	                   true);
	   
	    // clear
		methodResult[3] = new NdCollectionMethodDescriptor(
		                              NdModifiableIndexedCollection.class.getDeclaredMethod(
		                                                           "clear",
		                                                           new Class[]
		                                                           {
		                                                           }
		                              ),
		                              0, 
		                   new Integer[]
		                   { 
		                   },
		                   true);
	       
		// newModifiableIndexedCollection
	    factoryResult[0] = new NdCollectionFactoryMethodDescriptor(
	                             NdModifiableIndexedCollection.class.getDeclaredMethod(
	                                                          "newModifiableIndexedCollection",
	                             new Class[]
	                                                          {
	                                                          }
	                             ),
	                             2,
                   new Integer[]
                   { 
                   });
	       
		// newModifiableIndexedCollection
		factoryResult[1] = new NdCollectionFactoryMethodDescriptor(
		                             NdModifiableIndexedCollection.class.getDeclaredMethod(
		                                                          "newModifiableIndexedCollection",
		                             new Class[]
		                                                          {
		                                     int.class
		                                                          }
		                             ),
		                             2,
	                   new Integer[]
	                   { new Integer(0)},
	                   new String[] {"count"});
	       
	    // newModifiableIndexedCollection	     	 		
	    factoryResult[2] = new NdCollectionFactoryMethodDescriptor(
	                             NdModifiableIndexedCollection.class.getDeclaredMethod(
	                                                          "newModifiableIndexedCollection",
	                             new Class[]
	                                                          {
	                                     int.class,
	                                     int.class
	                                                          }
	                             ),
	                             2,
	                 new Integer[]
	                 { new Integer(0),
	                   new Integer(0)},
	                 new String[] {"count", "lowerBound"});
	   
	   } catch (Exception ex) {
		   // Any lookup failure here, including a factory overload whose parameter list changed,
		   // aborts construction with an Error holding the exception text.
		   throw new Error(ex.toString());
	   }
	   
	   // Registers this batch after defineIndexedAccess has registered its own.
	   setInfo(result, methodResult, factoryResult);
   }
		

   /**
    * setInfo is called twice through the define methods, indexed access first and modification
    * second; swapping the two calls changes the order in which descriptors are registered.
    */
   public NdModifiableIndexedCollectionBeanInfo() {
	    super(NdModifiableIndexedCollection.class);
	    defineIndexedAccess();
	    defineModifyMethods();
   }
   
   /**
    * Picks the last entry that getPropertyDescriptors returns; only defineIndexedAccess supplies
    * properties, and it puts "$value" last, so the indexed value is the default property.
    */
   @Override
   public int getDefaultPropertyIndex() {
	   
	   //
	   // the default property is the last property descriptor
	   //
	   return getPropertyDescriptors().length-1;
   }
}
