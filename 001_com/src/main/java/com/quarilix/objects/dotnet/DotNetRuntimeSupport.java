package com.quarilix.objects.dotnet;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMember;
import com.quarilix.objects.base.NdMutableValueObjectComparator;
import com.quarilix.objects.base.ExecutionEnvironment;
import com.quarilix.objects.com.CloseableEnumeration;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdExternalJavaClass;
import com.quarilix.objects.java.NdExternalJavaIndexedProperty;
import com.quarilix.objects.java.NdExternalJavaMethod;
import com.quarilix.objects.java.NdExternalJavaProperty;
import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.objects.java.NdNativeIndexedCollection;
import com.quarilix.objects.java2.ThreadGroupManager;
import com.quarilix.system.NdUnhandledExceptionMonitor;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdComparableSupport;
import com.quarilix.util.NdMessageDigestSupport;
import com.quarilix.util.NdNativeIO;
import com.quarilix.util.ClassIntrospector;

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

/**
 * DotNetRuntimeSupport interface.
 *
 * <p>This top level interface gathers the environment dependencies for the native delivery package, grouped into
 * sub interfaces where possible.</p>
 */
public interface DotNetRuntimeSupport {

    /**
     * Get the comparator for mutable value objects.
     */
    NdMutableValueObjectComparator getValueComparator();

    /**
     * Get the assembly manager.
     */
    NdAssemblySupport getAssemblySupport();

    /**
     * Get the object introspector.
     */
    ObjectIntrospector getObjectIntrospector();

    /**
     * Get the invocation strategy.
     */
    InvocationStrategy getInvocationStrategy();

    /**
     * Get the throwable adapter.
     */
    ThrowableAdapter getThrowableAdapter();

    /**
     * Get the native file support.
     */
    NdFileSupport getFileSupport();

    /*
     * Miscellaneous support
     */

    /**
     * Create an Enumeration object on the given collection-like object.
     * @param collectionLikeValue the object for which the Enumeration object will be created.
     * @return a newly created Enumeration on the given argument.
     */
    Enumeration enumerate(Object collectionLikeValue);

    /**
     * Wrap a COM object inside a closeable enumeration.
     */
    CloseableEnumeration wrapComObject(Object object);

    /**
     * Resolve a given value. If the value is a managed representation of an unmanaged object, then the wrapped object
     * is returned.
     */
    Object resolveValue(Object value);

    /**
     * Get the unhandled exception monitor.
     */
    NdUnhandledExceptionMonitor getUnhandledExceptionMonitor();

    /**
     * Check whether a given value is a native representation of an object or class.
     */
    boolean isNativeValue(Object value);

    /**
     * Construct a serializable holder for the given value.
     *
     * @param value the value to wrapped.
     * @return the serializable holder.
     */
    SerializableHolder holdValue(Object value);

    /**
     * Create a new Java ObjectOutputStream on the given OutputStream.
     *
     * @param underlyingStream the stream to wrap inside the new ObjectOutputStream.
     * @return the resulting ObjectOutputStream.
     * @throws IOException as required by the underlying platform.
     */
    ObjectOutputStream createObjectOutputStream(OutputStream underlyingStream) throws IOException;

    /**
     * Create a new Java ObjectInputStream on the given InputStream.
     *
     * @param underlyingStream the stream to wrap inside the new ObjectInputStream.
     * @param loadingContext   the loader to employ when loading classes.
     * @return the resulting ObjectInputStream.
     * @throws StreamCorruptedException when the stream header is corrupted or invalid.
     * @throws IOException              as required by the underlying platform.
     */
    ObjectInputStream createObjectInputStream(InputStream underlyingStream, NdClassLoadingContext loadingContext) throws StreamCorruptedException, IOException;

    /**
     * Create a string list of the given initial size.
     */
    SerializableStringList createStringList(int initialSize);

    /**
     * Create an object list of the given initial size.
     */
    SerializableObjectList createObjectList(int initialSize);

    /**
     * Convert a data bearing NdCustomJavaSerializable object to its serialized form.
     *
     * @param data the data bearing object to be converted.
     */
    Object toSerializedForm(NdCustomJavaSerializable data);

    /**
     * Write the stream header to the given output stream.
     *
     * @param out the output stream to write to.
     */
    void writeStreamHeader(ObjectOutputStream out);

    /**
     * Write a value to a stream.
     *
     * @param out   the stream to write to.
     * @param value the value to write.
     * @throws IOException as required by the underlying platform.
     */
    void writeValue(ObjectOutputStream out, Object value) throws IOException;

    /**
     * Write custom data to a stream.
     *
     * @param out   the stream to write to.
     * @param value the value for which custom data is desired.
     * @throws IOException as required by the underlying platform.
     */
    void writeCustomData(ObjectOutputStream out, Object value) throws IOException;

    /**
     * Read a value from a stream.
     *
     * @param in    the stream to read from.
     * @param value the value to read from the stream.
     * @throws IOException as required by the underlying platform.
     */
    void readValue(ObjectInputStream in, Object value) throws IOException, ClassNotFoundException, NotActiveException;

    /**
     * Read custom data from a stream.
     *
     * @param in    the stream to read from.
     * @param value the value which obtains custom data from the stream.
     * @throws IOException as required by the underlying platform.
     */
    void readCustomData(ObjectInputStream in, Object value) throws IOException, ClassNotFoundException, NotActiveException;

    /**
     * Write serializable data for an object to an object stream.
     *
     * @param out   the stream to write to.
     * @param value the value being serialized.
     * @throws IOException as required by the underlying platform.
     */
    void writeSerializable(ObjectOutputStream out, Object value) throws IOException;

    /**
     * Write externalizable data for an object to an object output stream.
     *
     * @param out   the stream to write to.
     * @param value the value being serialized.
     * @throws IOException as required by the underlying platform.
     */
    void writeExternalValue(ObjectOutput out, Object value) throws IOException;

    /**
     * Read serializable data from an object input stream.
     *
     * @param in the stream to read from.
     * @return the value that was deserialized.
     * @throws IOException            as required by the underlying platform.
     * @throws ClassNotFoundException as required by the underlying platform.
     * @throws OptionalDataException  as required by the underlying platform.
     */
    Object readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, OptionalDataException;

    /**
     * Read externalizable data from an object input stream.
     *
     * @param in the stream to read from.
     * @return the value that was deserialized.
     * @throws IOException            as required by the underlying platform.
     * @throws ClassNotFoundException as required by the underlying platform.
     */
    Object readExternalValue(ObjectInput in) throws IOException, ClassNotFoundException;

    /**
     * Get the type name of the given class.
     *
     * @param type the class for which type name information is desired.
     * @return the type name.
     */
    String getTypeName(Class type);

    /**
     * Get the bare type name of the given class.
     *
     * @param type the class whose bare type name is required.
     * @return the bare type name of the given class.
     */
    String getObjectTypeName(Class type);

    /**
     * Get an object's assembly qualified type name.
     *
     * @param object the object whose assembly qualified type name is required.
     * @return the assembly qualified type name of the given object.
     */
    String getAssemblyQualifiedName(Object object);

    /**
     * Get the assembly naming facility.
     */
    AssemblyNamingSupport getAssemblyNaming();

    /*
     * .NET object reflection
     */

    /**
     * Check whether a native value is empty. An empty value is one which is not null yet has no contents.
     */
    boolean isEmptyValue(Object value);

    /**
     * Check whether the first class is assignable to the second class, in the sense that it is the same as, or a kind of
     * the second class.
     */
    boolean isAssignable(Class c1, Class c2);

    /**
     * Unbox a value based on the platform-specific boxing scheme.
     */
    Object unboxValue(Object value);

    /**
     * Get the default value for a class.
     */
    Object getDefaultValue(Class c);

    /*
     * Additional support exposes Java classes to the runtime platform
     */

    /**
     * Get a runtime-specific handle for the given java class.
     */
    Object getClassHandle(NdExternalJavaClass javaClass);

    /**
     * Make a copy of a value, using the platform-specific value copy function.
     */
    Object copyValue(Object o1);

    /**
     * Check whether two values are equal.
     */
    boolean valuesEqual(Object obj1, Object obj2);

    /**
     * Check whether the given object is native primitive array value.
     */
    boolean isArrayValue(Object obj);

    /**
     * Check whether the given object is native primitive array, collection or indexed collection value.
     */
    boolean isCollectionValue(Object obj);

    /**
     * Get array operations object for the given class.
     *
     * @param type the array type for which the array operations are needed.
     */
    ArrayOperations getArrayOperations(Class type);

    /**
     * Get array operations object for the given record type (i.e., as an object would return from getClass()).
     *
     * @param arrayClass the array type for which the array operations are needed.
     * @return an array operations object for the given argument.
     */
    ArrayOperations getArrayOperationsForType(Class arrayClass);

    /**
     * Get array operations object for the given object, which may not be an array value.
     * @param value the object to be examined.
     * @return an array operations object for the given argument.
     */
    ArrayOperations getArrayOperationsForValue(Object value);

    /**
     * Allocate an array as instance of the given component type with the given length.
     *
     * @param componentType - type of the elements in the allocated array.
     * @param length        - length of the resulting array.
     * @return array instance of the given component type with the given length.
     * @throws NegativeArraySizeException if length is negative number.
     */
    Object allocateArray(Object componentType, int length) throws NegativeArraySizeException;

    /**
     * Construct a possibly jagged array of the given component type, rank and shape.
     *
     * @param componentType the type of the elements in the allocated array.
     * @param dimensions    the lengths of the allocated dimensions.
     * @param lowerBounds   the lower bounds of each dimension.
     * @return a possibly jagged array of the given component type, rank and shape.
     * @throws IllegalArgumentException   if the arguments do not describe a valid array.
     * @throws NegativeArraySizeException if any of the specified dimensions is a negative number.
     */
    Object reshapeArray(Object componentType, int[] dimensions, int[] lowerBounds) throws IllegalArgumentException, NegativeArraySizeException;

    /**
     * Create a named array with the given name and assembly name.
     */
    Object createNamedArray(
            String typeName,
            String assemblyName,
            int rank,
            int[] dimensions) throws IllegalArgumentException, NegativeArraySizeException;

    /**
     * Get the loader support for the given class loading context.
     *
     * @param classLoadingContext the class loading context.
     * @return the assembly loader support for the given context.
     */
    ClassIntrospector getLoaderSupport(NdClassLoadingContext classLoadingContext);

    /**
     * Create an assembly loading context.
     *
     * @param executionEnvironment - the environment in which the controller will be loaded.
     * @param parentContext        - the context in the parent environment.
     */
    AssemblyLoadingContext createAssemblyLoadingContext(ExecutionEnvironment executionEnvironment, NdClassLoadingContext parentContext);

    /**
     * Wrap the given object in an NdNativeIndexedCollection value.
     * @param loadingContext - the loading context.
     * @param arrayOrListValue - an array value, or a java.util.List or an implementation thereof.
     * @return a NdNativeIndexedCollection that reflects the given argument.
     */
    NdNativeIndexedCollection wrapIndexedCollection(NdClassLoadingContext loadingContext, Object arrayOrListValue);

    /**
     * Get default array operations object.
     */
    ArrayOperations getDefaultArrayOperations();

    /**
     * Get the collection factory.
     */
    CollectionFactory getCollectionFactory();

    /**
     * Get the DateTime support.
     */
    NdCalendar.NdNativeDateTimeSupport getDateTimeSupport();

    /**
     * Get the binary serializer.
     */
    BinarySerializer getBinarySerializer();

    /**
     * Get the class serializer.
     */
    ClassSerializer getClassSerializer();

    /**
     * Get the reflection support for native Java objects.
     */
    NdJavaReflectionSupport getReflectionSupport();

    /**
     * Format the given locale as a string.
     *
     * @param locale the locale to format.
     */
    String formatLocale(Locale locale);

    /**
     * Format the given pattern string with the given arguments and obtain the final result as a string.
     */
    String formatWithArgs(String pattern, String[] arguments);

    /**
     * Get an instance of the {@link NdResourceManager} appropriate for this platform.
     * @return resource manager
     */
    NdResourceManager getResourceManager();

    /**
     * Helper method to determine if native platform can support an {@link NdExternalJavaType}
     * @param type the external java type to check for support
     * @return boolean true if the type is supported by the native platform
     */
    boolean isSupportedType(NdExternalJavaType type);

    /**
     * Helper method to determine if native platform can access an {@link NdExternalMember}
     * @param member the external member to check
     * @return boolean true if the member is accessible on the native platform
     */
    boolean isAccessibleMember(NdExternalMember member);

    /**
     * Helper method to determine if an {@link NdExternalClass} is visible on the native platform
     * @param clazz the external class to check
     * @return boolean true if the class is visible on the native platform
     */
    boolean isVisibleClass(NdExternalClass clazz);

    /**
     * Helper method to return the platform version of a class name.
     *
     * @param externalClass the external java class to convert
     * @return the string name of the supplied java class
     */
    String getClassName(NdExternalClass externalClass);

    /**
     * Invoke the given external Java method and return the result.
     */
    Object invokeJavaMethod(NdExternalJavaMethod javaMethod);

    /**
     * Get the arguments for the given external Java method.
     * @return an array of the arguments needed to invoke the external java method
     */
    Object[] getMethodArguments(NdExternalJavaMethod externalJavaMethod);

    /**
     * Get the value of the given external Java property.
     */
    Object getPropertyValue(NdExternalJavaProperty theProperty);

    /**
     * Get the values of the given external Java indexed property.
     */
    Object[] getIndexedPropertyValues(NdExternalJavaIndexedProperty theProperty);

    /**
     * Determines if a class is a value class (primitive or equivalent) or a reference class.
     *
     * @param theClass the class to check
     * @return true if the class is a value class, false if it is a reference class
     */
    boolean isValueClass(Class theClass);

    /**
     * Determines if a value is an instance of a native (non-Java) value type.
     */
    boolean isNonJavaValue(Object value);

    /**
     * Determines if a native value implements the platform's comparable interface.
     */
    boolean isComparableType(Object value);

    /**
     * Return true if the given Object is null or the native equivalent of java null.
     */
    boolean isNullValue(Object value);

    /**
     * Return true if the value is a native event source.
     */
    boolean isEventSource(Object value);

    /**
     * Get the bean info source for the platform.
     *
     * @return the bean info source.
     */
    BeanInfoSource getBeanInfoSource();

    /**
     * Get the platform-specific comparable support.
     */
    NdComparableSupport getComparableSupport();

    /**
     * Get the Java support if available (null otherwise).
     */
    ThreadGroupManager getJavaSupport();

    /**
     * Get a platform-specific native I/O object
     */
    NdNativeIO getNativeIO();

    /**
     * Check whether the given object is a platform-specific serializable value.
     *
     * @return true iff this value is serializable on the underlying platform.
     */
    boolean isSerializableValue(Object value);

    /**
     * Translate a platform-specific value to a Java throwable.
     *
     * @return the Java representation of a throwable.
     */
    Throwable toThrowable(Object value);

    /**
     * Get a platform-specific digest support object
     */
    NdMessageDigestSupport getMessageDigestSupport();
}
