/*
 * Describes NdKeyedCollection to JavaBeans introspection: one bound "$value" property that reads
 * the element count and gets or sets elements by an Object key, the remove, clear and
 * buildEnumerationOfKeys methods, and the no-argument newKeyedCollection factory. The constructor
 * resolves each Method reflectively, wraps the results in the collection descriptor types and
 * hands the three arrays to setInfo.
 */
package com.quarilix.objects.java;

import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

public
class NdKeyedCollectionBeanInfo extends NdCollectionBeanInfo {

/**
 * The default is the last entry of getPropertyDescriptors(); an empty array would give -1.
 */
public int
getDefaultPropertyIndex() {

	return getPropertyDescriptors().length - 1;
}

public
NdKeyedCollectionBeanInfo() {

	// The class is loaded on first use and cached in the static field, so later expressions reuse
	// it. loadClass is static because an argument to super() cannot call instance methods.
	super(keyedCollectionClass
				== null ? (keyedCollectionClass =
						loadClass("com.quarilix.objects.java.NdKeyedCollection"))
							 : keyedCollectionClass);

	PropertyDescriptor properties[] = new PropertyDescriptor[1];
	MethodDescriptor methods[] = new MethodDescriptor[3];
	MethodDescriptor factories[] = new MethodDescriptor[1];


	try {

		// getDeclaredMethod matches only methods declared on NdKeyedCollection itself with exactly
		// these parameter types, so getElement(Object) and setElement(Object, Object) must keep
		// those signatures.
		properties[0] =  new NdCollectionPropertyDescriptor (
										"$value",
										keyedCollectionClass == null ?
														(keyedCollectionClass = loadClass("com.quarilix.objects.java.NdKeyedCollection")) :
														keyedCollectionClass,
										"getCount", null,
										1, new Integer[] {new Integer(3)},
										(keyedCollectionClass == null ?
														(keyedCollectionClass =
																		loadClass("com.quarilix.objects.java.NdKeyedCollection")) :
														 keyedCollectionClass).getDeclaredMethod("getElement", new Class[] {
												objectClass == null ?
																(objectClass = loadClass("java.lang.Object")) :
																 objectClass}),
										(keyedCollectionClass == null ?
														(keyedCollectionClass =
																		loadClass("com.quarilix.objects.java.NdKeyedCollection")) :
														 keyedCollectionClass).getDeclaredMethod("setElement", new Class[] {
												objectClass == null ?
																(objectClass = loadClass("java.lang.Object")) :
																 objectClass, objectClass == null ?
																							(objectClass = loadClass("java.lang.Object")) :
																							 objectClass}));
		((CollectionFeatureDescriptor)(properties[0].getValue(
							"ND_TEMPLATE_FEATURE_DESCRIPTOR"))).setNameSpecial(true);

		properties[0].setBound(true);

		// The single Object parameter of remove is published under the name "key".
		methods[0] = new NdCollectionMethodDescriptor((keyedCollectionClass == null ?
													(keyedCollectionClass =
																	loadClass("com.quarilix.objects.java.NdKeyedCollection")) :
													 keyedCollectionClass).getDeclaredMethod("remove", new Class[] {
									objectClass == null ? (objectClass = loadClass("java.lang.Object")) :
													 objectClass}),
											  0,
											  new Integer[] {new Integer(3)},
											  new String[] {"key"},
											  true);

		methods[1] = new NdCollectionMethodDescriptor((keyedCollectionClass == null ?
													(keyedCollectionClass =
																	loadClass("com.quarilix.objects.java.NdKeyedCollection")) :
													 keyedCollectionClass).getDeclaredMethod("clear", new Class[] {}),
											  0, new Integer[] {}, true);
		methods[2] = new NdCollectionMethodDescriptor((keyedCollectionClass == null ?
													(keyedCollectionClass =
																	loadClass("com.quarilix.objects.java.NdKeyedCollection")) :
													 keyedCollectionClass).getDeclaredMethod("buildEnumerationOfKeys", new Class[] {}),
											  0, new Integer[] {}, false);

		// Resolves the no-argument overload of newKeyedCollection.
		factories[0] = new NdCollectionFactoryMethodDescriptor((keyedCollectionClass == null ?
															(keyedCollectionClass =
																			loadClass("com.quarilix.objects.java.NdKeyedCollection")) :
															 keyedCollectionClass).getDeclaredMethod(
							"newKeyedCollection", new Class[] {}),
															 2, new Integer[] {});


	}
	catch(Exception failed) {

		// Any reflection failure, such as NoSuchMethodException after a signature change, stops
		// construction with an Error. Only the cause's text survives, not its stack trace.
		throw new Error(failed.toString());

	}

	// Runs only after every array slot is filled, because any failure before this point has
	// already thrown.
	setInfo(properties, methods, factories);

}

static
Class
loadClass(String className) {

	try {

		// Resolves the class through Class.forName with the caller's class loader.
		return Class.forName(className);

	}
	catch(ClassNotFoundException failed) {

		// Rethrows as an unchecked error, so the loader can sit inside expressions and constructor
		// arguments without a try block.
		throw new NoClassDefFoundError(failed.getMessage());
	}

}


/**
 * Shared by all instances; stays null until the first lookup.
 */
static Class keyedCollectionClass;


static Class objectClass;


}
