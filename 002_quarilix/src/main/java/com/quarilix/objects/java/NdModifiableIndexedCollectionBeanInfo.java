/*
 * Describes NdModifiableIndexedCollection to JavaBeans introspection. The constructor makes two
 * passes, and each builds its own descriptor arrays and passes them to setInfo. The first covers
 * the read-only lowerBound property, the bound indexed "$value" property, and the element lookup
 * and access methods. The second covers insert, append, remove and clear plus the three
 * newModifiableIndexedCollection factory overloads. Any lookup failure during either pass ends
 * construction with an Error.
 */
package com.quarilix.objects.java;

import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

public
class NdModifiableIndexedCollectionBeanInfo extends NdCollectionBeanInfo {

/**
 * Returns the last entry of getPropertyDescriptors(); an empty array would give -1.
 */
public
int
getDefaultPropertyIndex() {

	return getPropertyDescriptors().length - 1;

}

private
void
initElementDescriptors() {

	PropertyDescriptor properties[] = new PropertyDescriptor[2];

	try {

		// A null writer name makes lowerBound read-only; it is read through getLowerBound.
		properties[0] = new NdCollectionPropertyDescriptor(
						"lowerBound",
						modifiableIndexedCollectionClass == null ?
								(modifiableIndexedCollectionClass =
										loadClass("com.quarilix.objects.java.NdModifiableIndexedCollection")) :
								 modifiableIndexedCollectionClass,
						"getLowerBound", null,
						0, new Integer[] {});

		// The indexed "$value" property has no whole-array reader or writer and reaches elements
		// only through getElement(int) and setElement(int, Object).
		properties[1] = new NdCollectionIndexedPropertyDescriptor (
						"$value",
						modifiableIndexedCollectionClass == null ?
								(modifiableIndexedCollectionClass =
										loadClass("com.quarilix.objects.java.NdModifiableIndexedCollection")) :
								 modifiableIndexedCollectionClass,
						null, null,
						"getElement",
						"setElement",
						1, new Integer[] {new Integer(0)});

		((CollectionFeatureDescriptor)(properties[1].getValue(
				"ND_TEMPLATE_FEATURE_DESCRIPTOR"))).setNameSpecial(true);

		// Marked bound, which tells introspecting tools that changes to "$value" are announced to
		// listeners.
		properties[1].setBound(true);

	}
	catch(IntrospectionException failed) {

		// Only IntrospectionException is caught here; the method lookups below throw other checked
		// exceptions, so the next block catches Exception.
		throw new Error(failed.toString());

	}

	MethodDescriptor methods[] = new MethodDescriptor[4];

	try {

		// getDeclaredMethod needs an exact parameter match, here a single Object. Lookup and
		// element methods are published with the parameter names given in the String arrays.
		methods[0] = new NdCollectionMethodDescriptor(
						(modifiableIndexedCollectionClass == null ?
								(modifiableIndexedCollectionClass =
										loadClass("com.quarilix.objects.java.NdModifiableIndexedCollection")) :
								 modifiableIndexedCollectionClass).getDeclaredMethod(
		 							"getFirstElementIndex", new Class[] {objectClass == null ?
									(objectClass = loadClass("java.lang.Object")) : objectClass}),
							   0, new Integer[] {new Integer(1)},
							   new String[] {"element"});

		methods[1] = new NdCollectionMethodDescriptor(
						(modifiableIndexedCollectionClass == null ?
								(modifiableIndexedCollectionClass =
										loadClass("com.quarilix.objects.java.NdModifiableIndexedCollection")) :
								 modifiableIndexedCollectionClass).getDeclaredMethod(
										 "getLastElementIndex", new Class[] {objectClass == null ?
									(objectClass = loadClass("java.lang.Object")) : objectClass}),
							   0, new Integer[] {new Integer(1)},
							   new String[] {"element"});

		// One Integer instance is shared by the later descriptors that need the same value.
		Integer zero = new Integer(0);

		methods[2] = new NdCollectionMethodDescriptor(
				(modifiableIndexedCollectionClass == null ?
					(modifiableIndexedCollectionClass =
						loadClass("com.quarilix.objects.java.NdModifiableIndexedCollection")) :
					 modifiableIndexedCollectionClass).getDeclaredMethod("getElement",
							 new Class[] {Integer.TYPE}), 1,
							 new Integer[] {zero}, new String[] {"index"});

		methods[3] = new NdCollectionMethodDescriptor(
				(modifiableIndexedCollectionClass == null ?
					(modifiableIndexedCollectionClass =
						loadClass("com.quarilix.objects.java.NdModifiableIndexedCollection")) :
					 modifiableIndexedCollectionClass).getDeclaredMethod(
									 "setElement", new Class[] {Integer.TYPE,
			 objectClass == null ? (objectClass = loadClass("java.lang.Object")) :
					objectClass }),
							 0, new Integer[] {zero, new Integer(1)}, new String[] {"index", "element"});

	}
	catch(Exception failed) {

		throw new Error(failed.toString());

	}

	// This first pass registers no factories, so it passes an empty array rather than null.
	setInfo(properties, methods, new MethodDescriptor[] {});

}

private void initMethodDescriptors() {

	// This pass declares no properties and passes an empty array.
	PropertyDescriptor properties[] = new PropertyDescriptor[0];
	MethodDescriptor methods[] = new MethodDescriptor[4];
	MethodDescriptor factories[] = new MethodDescriptor[3];


	try {

		// Resolves insert(int, Object) with parameter names "index" and "element".
		methods[0] = new NdCollectionMethodDescriptor(
				(modifiableIndexedCollectionClass == null ?
							(modifiableIndexedCollectionClass =
											loadClass("com.quarilix.objects.java.NdModifiableIndexedCollection")) :
							 modifiableIndexedCollectionClass).getDeclaredMethod("insert",
									 new Class[] {Integer.TYPE,
			 objectClass == null ? (objectClass = loadClass("java.lang.Object")) :
							 objectClass }),
							 0, new Integer[] {new Integer(0), new Integer(1)},
							 new String[] {"index", "element"},
							 true);

		methods[1] = new NdCollectionMethodDescriptor(
				(modifiableIndexedCollectionClass == null ?
							(modifiableIndexedCollectionClass =
											loadClass("com.quarilix.objects.java.NdModifiableIndexedCollection")) :
							 modifiableIndexedCollectionClass).getDeclaredMethod("append",
									 new Class[] {
			 objectClass == null ? (objectClass = loadClass("java.lang.Object")) :
							 objectClass }),
							 0, new Integer[] {new Integer(1)}, new String[] {"element"},
							 true);

		// Resolves remove(int). It is distinct from the remove(Object) keyed variant described
		// elsewhere, because the lookup uses Integer.TYPE.
		methods[2] = new NdCollectionMethodDescriptor(
				(modifiableIndexedCollectionClass == null ?
							(modifiableIndexedCollectionClass =
											loadClass("com.quarilix.objects.java.NdModifiableIndexedCollection")) :
							 modifiableIndexedCollectionClass).getDeclaredMethod("remove",
									 new Class[] {Integer.TYPE}), 0, new Integer[] {new Integer(0)},
							 new String[] {"index"}, true);

		methods[3] = new NdCollectionMethodDescriptor(
				(modifiableIndexedCollectionClass == null ?
							(modifiableIndexedCollectionClass =
											loadClass("com.quarilix.objects.java.NdModifiableIndexedCollection")) :
							 modifiableIndexedCollectionClass).getDeclaredMethod(
									 "clear", new Class[] {}),
							 0, new Integer[] {}, true);

		// The three factories differ only in parameter types: (), (int) and (int, int). Each
		// lookup selects one overload by its exact signature.
		factories[0] = new NdCollectionFactoryMethodDescriptor(
				(modifiableIndexedCollectionClass == null ?
							(modifiableIndexedCollectionClass =
								loadClass("com.quarilix.objects.java.NdModifiableIndexedCollection")) :
							 modifiableIndexedCollectionClass).getDeclaredMethod(
									"newModifiableIndexedCollection", new Class[] {}),
							2, new Integer[] {});

		Integer zero = new Integer(0);

		factories[1] = new NdCollectionFactoryMethodDescriptor(
				(modifiableIndexedCollectionClass == null ?
							(modifiableIndexedCollectionClass =
											loadClass("com.quarilix.objects.java.NdModifiableIndexedCollection")) :
							 modifiableIndexedCollectionClass).getDeclaredMethod(
									"newModifiableIndexedCollection",
									new Class[] {Integer.TYPE}),
							2, new Integer[] {zero}, new String[] {"count"});

		// The two int parameters are published as "count" and "lowerBound", matching the
		// initialSize and initialLowerBound parameters of the factory.
		factories[2] = new NdCollectionFactoryMethodDescriptor(
				(modifiableIndexedCollectionClass == null ?
							(modifiableIndexedCollectionClass =
											loadClass("com.quarilix.objects.java.NdModifiableIndexedCollection")) :
							 modifiableIndexedCollectionClass).getDeclaredMethod(
									"newModifiableIndexedCollection",
									new Class[] {Integer.TYPE, Integer.TYPE}),
							2, new Integer[] {zero, zero}, new String[] {"count", "lowerBound"});

	}
	catch(Exception failed) {

		// Any failed lookup or class load ends construction; only the message text of the cause is
		// kept.
		throw new Error(failed.toString());

	}

	setInfo(properties, methods, factories);

}



public
NdModifiableIndexedCollectionBeanInfo() {

	// Resolves the described class through the static loader, because an argument to super()
	// cannot call instance methods.
	super(modifiableIndexedCollectionClass == null ?
		(modifiableIndexedCollectionClass =
			loadClass("com.quarilix.objects.java.NdModifiableIndexedCollection")) :
					modifiableIndexedCollectionClass);

	// The element descriptors are handed to setInfo before the method and factory descriptors.
	this.initElementDescriptors();

	this.initMethodDescriptors();

}

static
Class
loadClass(String className) {

	try {

		// Uses Class.forName with the caller's class loader.
		return Class.forName(className);

	}
	catch(ClassNotFoundException failed) {

		// Turns the checked exception into an unchecked error, so the loader can sit inside
		// ternary expressions and the super() argument.
		throw new NoClassDefFoundError(failed.getMessage());
	}

}


/**
 * Cached after the first successful load and shared by all instances of this class.
 */
static Class modifiableIndexedCollectionClass;


static Class objectClass;

}
