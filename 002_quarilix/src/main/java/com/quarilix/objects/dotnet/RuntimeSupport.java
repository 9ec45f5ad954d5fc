/*
 * Central service interface for platform-specific runtime behaviour. It hands out the helper
 * objects declared in this package: value operations, delegate invoker, throwable, array,
 * collection, serialization, reflection and introspection support. It also covers wrapping and
 * unwrapping values, creating streams and lists, custom serialization, type naming, and tests for
 * null, undefined and missing values. Further duties are array creation, class-loading contexts,
 * and visibility rules for external Java classes and members.
 */
package com.quarilix.objects.dotnet;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMember;
import com.quarilix.objects.base.NdMutableValueObjectComparator;
import com.quarilix.objects.base.AssemblyLoadContext;
import com.quarilix.objects.com.ComEnumerator;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdExternalJavaClass;
import com.quarilix.objects.java.NdExternalJavaIndexedProperty;
import com.quarilix.objects.java.NdExternalJavaMethod;
import com.quarilix.objects.java.NdExternalJavaProperty;
import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.objects.java.NdNativeIndexedCollection;
import com.quarilix.system.NdUnhandledExceptionMonitor;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdComparableSupport;
import com.quarilix.util.ClassResolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.NotActiveException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.Enumeration;
import java.util.Locale;

public interface RuntimeSupport {
    NdMutableValueObjectComparator getValueComparator();

    /**
     * Accessors for helper services; DefaultDelegateInvoker and DefaultThrowableSupport in this
     * package implement two of the helper interfaces.
     */
    NdAssemblySupport getAssemblySupport();

    ValueOperations getValueOperations();

    DelegateInvoker getDelegateInvoker();

    ThrowableSupport getThrowableSupport();

    NdFileSupport getFileSupport();

    /**
     * enumerate returns a Java Enumeration over a target, while toComObject returns a
     * ComEnumerator for a target.
     */
    Enumeration enumerate(Object target);

    ComEnumerator toComObject(Object target);

    Object unwrap(Object nullableObject);

    NdUnhandledExceptionMonitor getUnhandledExceptionMonitor();

    boolean isWrapped(Object object);

    ObjectHolder createObjectHolder(Object object);

    ObjectOutputStream createObjectOutputStream(OutputStream out) throws IOException;

    /**
     * The input stream variant takes a class-loading context as well as the raw stream; the list
     * factories below both take an initial capacity.
     */
    ObjectInputStream createObjectInputStream(InputStream in, NdClassLoadingContext classLoadingContext)
            throws StreamCorruptedException, IOException;

    StringList createStringList(int capacity);

    ObjectList createObjectList(int capacity);

    Object serializeCustom(NdCustomJavaSerializable object);

    /**
     * writeValue and readValue each have a custom variant. The readers return nothing and fill the
     * target passed in. They declare NotActiveException, which Java serialization raises when
     * stream methods are used outside an active readObject call.
     */
    void writeValue(ObjectOutputStream out, Object object) throws IOException;

    void writeCustomValue(ObjectOutputStream out, Object object) throws IOException;

    void readValue(ObjectInputStream in, Object target) throws IOException, ClassNotFoundException, NotActiveException;

    void readCustomValue(ObjectInputStream in, Object target) throws IOException, ClassNotFoundException, NotActiveException;

    void writeObjectData(ObjectOutputStream out, Object object) throws IOException;

    /**
     * External data goes through the general ObjectOutput and ObjectInput interfaces, while object
     * data needs the concrete object streams.
     */
    void writeExternalData(ObjectOutput out, Object object) throws IOException;

    Object readObjectData(ObjectInputStream in) throws IOException, ClassNotFoundException, OptionalDataException;

    Object readExternalData(ObjectInput oin) throws IOException, ClassNotFoundException;

    String getClassName(Class javaClass);

    String getClassDisplayName(Class javaClass);

    String getTypeName(Object typeObject);

    AssemblyNameProvider getAssemblyNames();

    boolean isValueType(Object object);

    boolean isAssignable(Class sourceType, Class targetType);

    /**
     * Conversions between native, external, type-object and class-object forms; toTypeObject
     * starts from a Java Class and toClassObject from an NdExternalJavaClass.
     */
    Object toNative(Object object);

    Object toTypeObject(Class javaClass);

    Object toClassObject(NdExternalJavaClass clazz);

    Object toExternal(Object object);

    boolean isEqual(Object a, Object b);

    boolean isNull(Object object);

    boolean isUndefined(Object object);

    /**
     * Array operations can be found by class, by type or from an actual array value;
     * getDefaultArrayOperations further down takes no argument at all.
     */
    ArrayOperations getArrayOperationsForClass(Class clazz);

    ArrayOperations getArrayOperationsForType(Class type);

    ArrayOperations getArrayOperationsForValue(Object array);

    /**
     * newArray and newJaggedArray take the element type as an untyped Object. newArrayOfType
     * instead names the element type and its assembly as strings and passes a rank with a lengths
     * array.
     */
    Object newArray(Object elementType, int length) throws NegativeArraySizeException;

    Object newJaggedArray(Object elementType, int[] lengths, int[] lowerBounds)
            throws IllegalArgumentException, NegativeArraySizeException;

    Object newArrayOfType(String elementTypeName, String elementTypeAssemblyName, int rank, int[] lengths)
            throws IllegalArgumentException, NegativeArraySizeException;

    ClassResolver getClassLoaderSupport(NdClassLoadingContext context);

    /**
     * Builds an AssemblyLoadingContext over an AssemblyLoadContext together with the platform
     * class-loading context.
     */
    AssemblyLoadingContext createAssemblyLoadingContext(AssemblyLoadContext assemblyLoadContext,
                                                        NdClassLoadingContext platformClassLoadingContext);

    NdNativeIndexedCollection createIndexedCollection(NdClassLoadingContext context, Object coll);

    ArrayOperations getDefaultArrayOperations();

    CollectionFactory getCollectionFactory();

    NdCalendar.NdNativeDateTimeSupport getDateTimeSupport();

    ObjectSerializer getObjectSerializer();

    ObjectSerializationSupport getSerializationSupport();

    ReflectorFactory getReflectorFactory();

    String getLocaleName(Locale locale);

    String formatMessage(String key, String[] args);

    NdResourceManager getResourceManager();

    /**
     * Visibility and support rules for external Java types, classes and members, plus reading
     * method parameters, property values and indexed property values from those external members.
     */
    boolean isJavaTypeSupported(NdExternalJavaType javaType);

    boolean isMemberVisible(NdExternalMember member);

    boolean isClassVisible(NdExternalClass clazz);

    String getClassAlias(NdExternalClass clazz);

    Object invokeJavaMethod(NdExternalJavaMethod method);

    Object[] getMethodParameters(NdExternalJavaMethod method);

    Object getPropertyValue(NdExternalJavaProperty property);

    Object[] getIndexedPropertyValues(NdExternalJavaIndexedProperty indexedProperty);

    boolean isJavaClassSupported(Class javaClass);

    boolean isMissing(Object value);

    boolean isIndexed(Object object);

    IntrospectionSupport getIntrospectionSupport();

    NdComparableSupport getComparableSupport();

    boolean isComparable(Object object);

    /**
     * Converts any object to a Throwable; DefaultThrowableSupport.asThrowable shows one policy,
     * rejecting everything that is not already a Throwable.
     */
    Throwable toThrowable(Object throwable);
}
