/*
 * Decodes a tagged binary stream back into a Java object graph. The constructor checks the
 * stream's header and protocol strings; loadObject then reads, in order, a string table, a class
 * compatibility table, a constructor table, the preallocated NdSerializable instances, empty
 * hashtables and a constants table. After that, each instance reads its own state through the
 * public get methods, the hashtables are filled, and the root object is decoded. Every value is
 * built on readCompactInt, a variable-length signed integer whose small negative values act as
 * type tags, with -1 meaning null throughout.
 */
package com.quarilix.util;

import com.quarilix.codegen.NdGeneratedClassLoader;
import com.quarilix.objects.dotnet.NdDotNETLib;

import java.beans.EventSetDescriptor;
import java.beans.FeatureDescriptor;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Vector;

/**
* Performs custom deserialization of objects.  Custom serializable classes
* implement {@link NdSerializable} and call methods of this class for their
* deserialization.
* Only {@linkplain #getGeneratedClassLoader} is synchronized.
*/
public class NdObjectReader extends NdBaseObject implements NdSerializationTags
{
/**
 * Every get method consumes bytes from this stream in strict sequence, so calls must match the
 * order in which the writer produced values.
 */
private InputStream input;
/**
 * Filled first by loadObject; later string values, class names in the constructor table and
 * constant texts are all indices into this table.
 */
private String[] stringTable;
/**
 * Indexed by the constructor ids read in readSerializableTable; each entry takes either this
 * reader or no arguments.
 */
private Constructor[] constructors;
/**
 * Instances are created before any of them reads its state, so index references between them
 * resolve even when they point forward.
 */
private NdSerializable[] serializables;
/**
 * Parsed wrapper values, BigInteger/BigDecimal, Class, Locale and TimeZone objects, looked up by
 * index through readConstant.
 */
private Object[] constants;
/**
 * Created empty by readHashtableTable and filled only after readObjects, so getHashtable can hand
 * out a table that is still empty at that moment.
 */
private Hashtable[] hashtables;
private ObjectReadListener listener;
/**
 * Opaque per-read value that this class only stores and returns.
 */
private Object constructInfo;
private NdClassLoadingContext classLoadingContext;
private NdGeneratedClassLoader generatedClassLoader;

/**
 * One-element parameter-type array holding the String class, resolved through the same lazy static
 * cache used elsewhere in this class.
 */
public static final Class[] LOAD_METHOD_PARAMS =
{
NdObjectReader.cachedStringClass == null? (NdObjectReader.cachedStringClass =
                                   loadClassForName("java.lang.String")) :
NdObjectReader.cachedStringClass
};

/**
* Reads the object stream header from the specified input stream.
*/

public NdObjectReader(InputStream input) throws IOException,
NdSerializationException
{
    // A null context makes resolveClass fall back to Class.forName.
    this(input, null);
}

/**
* Reads the object stream header from the specified input stream
* and uses the caller-provided NdClassLoadingContext for
* locating and loading Java classes during type resolution.
*/

public NdObjectReader(InputStream input, NdClassLoadingContext classLoadingContext)
throws IOException, NdSerializationException
{
    this.input = input;
    this.classLoadingContext = classLoadingContext;

    // The header strings are read with readString directly, not through the string table, because
    // no table exists yet; both checks must pass before loadObject can be called.
    String header = readString();
    if (!header.equals("Advisor Binary Dump"))
    {
        throw new NdSerializationException(NdStrings.getString("CorruptedHeader"));
    }

    String protocolVersion = readString();
    if (!protocolVersion.equals("1.0"))
    {
        throw new NdSerializationException(
            NdStrings.format2(
                "IncompatibleProtocolVersion",
                protocolVersion,
                "1.0"));
    }
}

/**
* Closes the underlying <CODE>InputStream</CODE>.
*/

public void close() throws IOException
{
    input.close();
}

/**
*
* Returns the {@link NdGeneratedClassLoader} for this object reader.
* <em>This method is thread-safe and lazy</em>. If this instance was constructed
* without an {@link NdClassLoadingContext}, the loader is created with a null
* parent. Otherwise, its parent is a class loader for the context.
*/
public NdGeneratedClassLoader getGeneratedClassLoader()
{
    synchronized (this)
    {
        if (this.generatedClassLoader == null)
        {
            // With no context the parent stays null and NdGeneratedClassLoader.create receives
            // null.
            NdClassLoadingContextClassLoader parentClassLoader = null;
            if (this.classLoadingContext != null)
                parentClassLoader =
                    NdClassLoadingContextClassLoader.createInstance(
                        this.classLoadingContext);

            this.generatedClassLoader =
                NdGeneratedClassLoader.create(parentClassLoader);
        }
    }

    return this.generatedClassLoader;
}

/**
* Returns this object reader's {@link  NdClassLoadingContext}.
*/
public NdClassLoadingContext getClassLoadingContext()
{
    return this.classLoadingContext;
}

/**
 * Overridable hook that lets subclasses raise the same corruption error as the private factory.
 */
protected NdSerializationException corruptedException()
{
    return createCorruptedException();
}

private NdSerializationException createCorruptedException()
{
    return new NdSerializationException(
               NdStrings.getString("CorruptedStream"));
}

/**
 * These factories only build exceptions; callers throw them, keeping the cause and a formatted
 * message from NdStrings.
 */
private NdSerializationException createMethodInvocationException(Method m,
        Throwable cause)
{
    return new NdSerializationException(
               cause,
               NdStrings.format3(
                   "MethodInvocationFailed",
                   m.getName(),
                   m.getDeclaringClass().getName(),
                   cause));
}

private NdSerializationException createConstructorException(Constructor ctr,
        Throwable cause)
{
    return new NdSerializationException(
               cause,
               NdStrings.format2(
                   "ConstructorFailed",
                   ctr.getName(),
                   cause));
}

private NdSerializationException createIntrospectionException(Throwable cause)
{
    return new NdSerializationException(
               cause,
               NdStrings.format1("IntrospectionFailed", cause));
}

private NdSerializationException createClassIntrospectionException(Throwable
        cause, String clazz)
{
    return new NdSerializationException(
               cause,
               NdStrings.format2(
                   "ClassIntrospectionFailed",
                   clazz,
                   cause));
}

/**
* Resolves a named class.
* @throws NdSerializationException If the class cannot be resolved.
*/
protected Class resolveClass(String className) throws NdSerializationException
{
    // Class lookup goes through the caller's context when one was given, so classes visible only
    // there can still be found.
    try
    {
        Class javaClass;
        if (classLoadingContext != null)
        {
            javaClass = classLoadingContext.classForName(className);
        }
        else
        {
            javaClass = Class.forName(className);
        }
        return (javaClass);
    }
    catch (ClassNotFoundException ex)
    {
        // The failing class name is kept in the message so a missing class in the stream can be
        // identified.
        throw (createClassIntrospectionException(ex, className));
    }
}

/**
 * Class.getConstructor finds only public constructors with exactly these parameter types.
 */
private Constructor findConstructor(Class clazz, Class[] params)
throws NdSerializationException
{
    try
    {
        return clazz.getConstructor(params);
    }
    catch (NoSuchMethodException ex)
    {

        throw createClassIntrospectionException(ex, clazz.getName());
    }
}

/**
 * The second lookup runs only if the first fails. When both fail, the exception reported is the
 * one from the fallback lookup.
 */
private Constructor findConstructorOrFallback(Class clazz, Class[] params,
        Class[] fallback)
throws NdSerializationException
{
    Constructor ctr;
    try
    {
        ctr = clazz.getConstructor(params);
    }
    catch (NoSuchMethodException ex)
    {
        try
        {
            ctr = clazz.getConstructor(fallback);
        }
        catch (NoSuchMethodException ex2)
        {
            // Give up anyways
            throw createClassIntrospectionException(ex2, clazz.getName());
        }
    }
    return ctr;
}

/**
 * Class.getMethod finds public methods, including inherited ones, matched by name and exact
 * parameter types.
 */
private Method findMethod(Class clazz, String name, Class params[])
throws NdSerializationException
{
    try
    {
        return clazz.getMethod(name, params);
    }
    catch (NoSuchMethodException ex)
    {

        throw createClassIntrospectionException(ex, clazz.getName());
    }
}

/**
 * Class.getField finds only public fields, including inherited ones.
 */
private Field findField(Class clazz, String name) throws NdSerializationException
{
    try
    {
        return clazz.getField(name);
    }
    catch (NoSuchFieldException ex)
    {

        throw createClassIntrospectionException(ex, clazz.getName());
    }
}

/**
 * Instantiation goes through NdDotNETLib's reflection support rather than calling
 * Constructor.newInstance directly.
 */
private Object newReflectiveInstance(Constructor ctr, Object[] params)
throws NdSerializationException
{
    try
    {
        return NdDotNETLib.getJavaReflectionSupport().getConstructorReflector(
                   ctr).newInstance(params);
    }
    catch (InstantiationException ex)
    {
        throw createConstructorException(ctr, ex);
    }
    catch (IllegalAccessException ex)
    {
        throw createConstructorException(ctr, ex);
    }
    catch (InvocationTargetException ex)
    {
        // Cleanly handle Errors.
        Throwable t = ex.getTargetException();
        // An Error thrown by the constructor is rethrown as is. Any other exception from the
        // constructor is wrapped together with the constructor's name.
        if (t instanceof java.lang.Error)
            throw (java.lang.Error)t;
        throw createConstructorException(ctr, t);
    }
}

/**
 * Decodes a signed integer whose leading bits give its length. Each fixed-length form is stored
 * with a bias, so a single byte covers -64..63, two bytes -4096..4095, three bytes -2^20..2^20-1
 * and four bytes -2^27..2^27-1. A lead nibble of 0xF means the next four bytes hold a raw 32-bit
 * value.
 */
private int readCompactInt() throws IOException, NdSerializationException
{
    int b1 = input.read();
    if (b1 == -1)
    {
        throw new EOFException();
    }

    int b2;
    int b3;
    int b4;
    int result;

    // The top nibble of the lead byte selects the form; input.read() returns 0..255, so the nibble
    // is 0..15.
    switch (b1 >> 4)
    {
    // Example: byte 0x3F (63) decodes to 63 - 64 = -1, the null tag, and 0x3E decodes to -2, the
    // end tag.
    case 0x00:
    case 0x01:
    case 0x02:
    case 0x03:
    case 0x04:
    case 0x05:
    case 0x06:
    case 0x07:

        // 1 byte (0, xxxxxxx)
        result = b1 - 0x00000040;
        break;

    // Example: 0x80 0x00 gives (0 << 8) + 0 - 4096 = -4096, and 0x90 0x00 gives 4096 - 4096 = 0.
    case 0x08:
    case 0x09:
    case 0x0A:
    case 0x0B:

        // 2 bytes (10, xxxxxx) (xxxxxxxx)
        b2 = input.read();
        result = ((b1 & 0x0000003F) << 8) +
                 (b2 << 0) -
                 0x00001000;
        break;

    // Five payload bits from the lead byte plus two full bytes, minus 2^20, so 0xC0 0x00 0x00
    // decodes to -1048576.
    case 0x0C:
    case 0x0D:

        // 3 bytes (110, xxxxx) (xxxxxxxx) (xxxxxxxx)
        b2 = input.read();
        b3 = input.read();
        result = ((b1 & 0x0000001F) << 16) +
                 (b2 << 8) +
                 (b3 << 0) -
                 0x00100000;
        break;

    // Four payload bits plus three full bytes, minus 2^27, so 0xEF 0xFF 0xFF 0xFF decodes to
    // 134217727.
    case 0x0E:

        // 4 bytes (1110, xxxx) (xxxxxxx) (xxxxxxxx) (xxxxxxxx)
        b2 = input.read();
        b3 = input.read();
        b4 = input.read();
        result = ((b1 & 0x0000000F) << 24) +
                 (b2 << 16) +
                 (b3 << 8) +
                 (b4 << 0) -
                 0x08000000;
        break;

    // The lead byte carries no payload here and is replaced by the next byte. This form holds any
    // int, for example 0x3F800000, the float bits of 1.0f, which is too large for the biased
    // four-byte form.
    case 0x0F:
        // 4 bytes (xxxxxxx) (xxxxxxxx) (xxxxxxxx) (xxxxxxxx)
        b1 = input.read();
        b2 = input.read();
        b3 = input.read();
        b4 = input.read();
        result = (b1 << 24) +
                 (b2 << 16) +
                 (b3 << 8) +
                 (b4 << 0);
        break;

    default:
        throw (createCorruptedException());
    }

    return result;
}

/**
 * Reads a compact-int character count, then one to three bytes per character in a UTF-8 style
 * layout limited to 16-bit chars. A lead byte of 0x80..0xBF or 0xF0..0xFF, or an end of stream
 * (-1), is reported as corruption.
 */
private String readString() throws IOException, NdSerializationException
{
    int numChars = readCompactInt();
    char[] chars = new char[numChars];

    for (int i = 0; i < numChars; i++)
    {
        int c1 = input.read();
        switch (c1 >> 4)
        {
        case 0x00:
        case 0x01:
        case 0x02:
        case 0x03:
        case 0x04:
        case 0x05:
        case 0x06:
        case 0x07:

            // 1 byte (0, seven bits)
            chars[i] = (char)c1;
            break;


        // Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
        case 0x0C:
        case 0x0D:

            // 2 bytes (110, five bits) (10, six bits)
            int c2 = input.read();
            // Every continuation byte must have the form 10xxxxxx; any other value means the
            // stream is corrupt.
            if ((c2 & 0xC0) != 0x80)
            {
                throw (createCorruptedException());
            }

            chars[i] = (char)(((c1 & 0x1F) << 6) | (c2 & 0x3F));
            break;

        case 0x0E:

            // 3 bytes (1110, four bits) (10, six bits) (10, six bits)
            c2 = input.read();
            int c3 = input.read();
            if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80))
            {
                throw (createCorruptedException());
            }

            // Four bits from the lead byte and six from each continuation byte give a full 16-bit
            // char; for example, 0xE2 0x82 0xAC gives 0x20AC.
            chars[i] = (char)(((c1 & 0x0F) << 12) |
                              ((c2 & 0x3F) << 6) |
                              ((c3 & 0x3F) << 0));
            break;

        default:
            throw (createCorruptedException());
        }
    }

    return (new String(chars));
}

/**
 * Must run first in loadObject, because the constructor and constant tables and every getString
 * call index into this array.
 */
private void readStringTable() throws IOException, NdSerializationException
{
    int numStrings = readCompactInt();
    stringTable = new String[numStrings];
    for (int i = 0; i < numStrings; i++)
    {
        stringTable[i] = readString();
    }
}

/**
 * Checks compatibility only; the resolved classes are not stored. Each entry holds an inline class
 * name, the writer's serialVersionUID as a long, and a superclass marker.
 */
private void readClassTable() throws IOException, NdSerializationException
{
    int numClasses = readCompactInt();
    for (int i = 0; i < numClasses; i++)
    {
        String className = readString();
        Class javaClass = resolveClass(className);

        // ObjectStreamClass.lookup returns null for classes that are not java.io.Serializable,
        // which makes the class unusable here.
        ObjectStreamClass streamClass = ObjectStreamClass.lookup(javaClass);
        if (streamClass == null)
            throw new NdSerializationException(
                NdStrings.format1("ClassNotSerializable", javaClass.getName()));

        // The UID comes from ObjectStreamClass, so it is either declared by the class or computed
        // from its structure, and it must equal the writer's value exactly.
        long serialVersionUID = streamClass.getSerialVersionUID();
        long streamSerialVersionUID = getLongVal();
        if (streamSerialVersionUID != serialVersionUID)
            throw new NdSerializationException(
                NdStrings.format3(
                    "IncompatibleSerialVersionUID",
                    className,
                    Long.toString(streamSerialVersionUID),
                    Long.toString(serialVersionUID)));

        // Also check the superclass and make sure it is compatible.
        // If both superclasses are serializable, their fully qualified
        // names must also be equal.
        Class streamSuperclass;
        // The marker is -1 when the writer saw no qualifying superclass, or -18 followed by an
        // inline superclass name; any other value is corruption.
        switch (readCompactInt())
        {
        case -1:
            streamSuperclass = null;
            break;

        case -18:
            streamSuperclass = resolveClass(readString());
            break;

        default:
            throw (corruptedException());
        }

        // The local superclass counts only when NdBaseObject.isAssignableFrom accepts it against
        // the NdSerializable class; otherwise it is treated as absent.
        Class clazz = javaClass.getSuperclass();
        Class currentSuperclass = NdBaseObject.isAssignableFrom(
                                         cachedNdSerializableClass == null ? (cachedNdSerializableClass =
                                                 loadClassForName(
                                                     "com.quarilix.util."
                                                     + "NdSerializable")) :
                                         cachedNdSerializableClass, clazz) ?
                                     clazz :
                                     null;
        // The stream and the local class must agree on whether such a superclass exists; when both
        // have one, the two fully qualified names must also match.
        if (((streamSuperclass == null) && (currentSuperclass != null)) ||
            ((streamSuperclass != null) && (currentSuperclass == null)))
        {
            throw new NdSerializationException(
                NdStrings.format1(
                    "IncompatibleSerializableSuperclass",
                    className));
        }
        else if (streamSuperclass != null && currentSuperclass != null)
        {
            String streamClassName = streamSuperclass.getName();
            String currentClassName = currentSuperclass.getName();

            if (!streamClassName.equals(currentClassName))
                throw new NdSerializationException(
                    NdStrings.format3(
                        "IncompatibleSerializableSuperclassNames",
                        className,
                        streamClassName,
                        currentClassName));
        }
    }
}


/**
 * Each entry is a string-table index naming an NdSerializable class. It resolves to a public
 * constructor taking an NdObjectReader, or else to a public no-argument constructor.
 */
private void readConstructorTable() throws IOException, NdSerializationException
{
    int numConstructors = readCompactInt();
    constructors = new Constructor[numConstructors];

    Class[] objectReaderParams =
    {
        cachedNdObjectReaderClass == null? (cachedNdObjectReaderClass =
                                                loadClassForName(
                                                    "com.quarilix.util."
                                                    +
                                                    "NdObjectReader")) :
        cachedNdObjectReaderClass
    };
    Class[] noParams =
    {}
    ;

    for (int i = 0; i < numConstructors; i++)
    {
        // This index is valid only because readStringTable has already run.
        String className = stringTable[readCompactInt()];

        Class javaClass = resolveClass(className);
        if (!NdSerializable.class.isAssignableFrom(javaClass))
            throw new NdSerializationException(
                NdStrings.format1("ClassNotSerializable", javaClass.getName()));
        constructors[i] = findConstructorOrFallback(
                              javaClass,
                              objectReaderParams,
                              noParams);
    }
}

/**
 * Instantiates one object per entry from a constructor id read from the stream. The constructors
 * can see this reader, but no object data has been read yet at this point.
 */
private void readSerializableTable() throws IOException,
NdSerializationException
{
    Object[] objectReaderParams =
    {
        this
    };
    Object[] noParams =
    {}
    ;

    int numSerializables = readCompactInt();
    serializables = new NdSerializable[numSerializables];

    for (int i = 0; i < numSerializables; i++)
    {
        int constructorId = readCompactInt();
        Constructor ctr = constructors[constructorId];
        // Any constructor with one or more parameters is treated as the NdObjectReader form chosen
        // by findConstructorOrFallback, so it receives this reader.
        Object[] params =
            (ctr.getParameterTypes().length >= 1) ? objectReaderParams : noParams;

        serializables[i] = (NdSerializable)newReflectiveInstance(ctr, params);
    }
}

/**
 * Only the count is read here; the contents come later in fillHashtables, after all serializables
 * have read their state.
 */
private void readHashtableTable() throws IOException, NdSerializationException
{
    int numHashtables = readCompactInt();
    hashtables = new Hashtable[numHashtables];

    for (int i = 0; i < numHashtables; i++)
    {
        hashtables[i] = new Hashtable();
    }
}


/**
 * Resolves a type name through NdBaseObject.loadClassOrType and wraps a ClassNotFoundException as
 * an introspection failure.
 */
private Class loadClassOrType2(String classOrBaseTypeName) throws IOException,
NdSerializationException
{
    try
    {
        return NdBaseObject.loadClassOrType(classOrBaseTypeName);
    }
    catch (ClassNotFoundException ex)
    {
        throw createIntrospectionException(ex);
    }
}

/**
 * Splits the name at its first two underscores into the values passed as language, country and
 * variant. For example, "en_US_POSIX" becomes ("en", "US", "POSIX") and "en" becomes ("en", the
 * initial value, the initial value). Text after the second underscore stays whole, so "a_b_c_d"
 * gets the variant "c_d".
 */
private Locale parseLocale(String localeName)
{
    String terminator = "";
    String country = terminator;
    String variant = terminator;

    int index;
    if ((localeName != null) && ((index = localeName.indexOf('_')) >= 0))
    {
        terminator = localeName.substring(0, index);
        localeName = localeName.substring(index + 1);
    }
    else if (localeName != null)
    {
        terminator = localeName;
        localeName = null;
    }

    // After the first split, localeName holds the remainder, or null once nothing is left.
    if ((localeName != null) && ((index = localeName.indexOf('_')) >= 0))
    {
        country = localeName.substring(0, index);
        localeName = localeName.substring(index + 1);
    }
    else if (localeName != null)
    {
        country = localeName;
        localeName = null;
    }

    if (localeName != null)
        variant = localeName;

    return new Locale(terminator, country, variant);
}

/**
 * TimeZone.getTimeZone returns the GMT zone for an unrecognized id rather than failing.
 */
private TimeZone parseTimeZone(String timeZoneName)
{
    return TimeZone.getTimeZone(timeZoneName);
}


/**
 * Each constant is a type tag followed by a string-table index, and its value is parsed from that
 * text. The tags are the same ones getJavaObject later uses to pick the cast when it calls
 * readConstant.
 */
private void readConstants() throws IOException, NdSerializationException
{
    int numConstants = readCompactInt();
    constants = new Object[numConstants];

    for (int i = 0; i < numConstants; i++)
    {
        // Read the type of the constant to correctly parse the value
        // and create the Java wrapper object
        int typeTag = readCompactInt();
        String valueString = stringTable[readCompactInt()];

        switch (typeTag)
        {
        case -17:
            constants[i] = Double.valueOf(valueString);
            break;

        case -16:
            constants[i] = Float.valueOf(valueString);
            break;

        case -15:
            constants[i] = Long.valueOf(valueString);
            break;

        case -14:
            constants[i] = Integer.valueOf(valueString);
            break;

        case -13:
            constants[i] = Short.valueOf(valueString);
            break;

        case -12:
            // Characters are stored as their decimal code, so "65" yields 'A'.
            constants[i] = new Character((char)Integer.parseInt(valueString));
            break;

        case -11:
            constants[i] = Byte.valueOf(valueString);
            break;

        case -10:
            // Only the exact text "true" gives TRUE; any other text, "TRUE" included, gives FALSE.
            constants[i] = (valueString.equals("true")) ? Boolean.TRUE :
                           Boolean.FALSE;
            break;

        case -31:
            constants[i] = new BigInteger(valueString);
            break;

        case -30:
            constants[i] = new BigDecimal(valueString);
            break;

        case -25:
            constants[i] = loadClassOrType2(valueString);
            break;

        case -35:
            constants[i] = parseLocale(valueString);
            break;

        case -36:
            constants[i] = parseTimeZone(valueString);
            break;

        // A tag not listed here goes to advAssert(false), and the slot is left null.
        default:
            advAssert(false);
        }
    }
}

/**
 * Runs each instance's own readObject in table order. An instance fetched by index before its turn
 * is returned before its own readObject has run.
 */
private void readObjects() throws IOException, NdSerializationException
{
    for (int i = 0; i < serializables.length; i++)
    {
        serializables[i].readObject(this);
    }
}

/**
 * A count, then that many key and value pairs, each decoded with getJavaObject; a repeated key
 * replaces the earlier value.
 */
private void fillHashtable(Hashtable table)
throws IOException, NdSerializationException
{
    int numValues = readCompactInt();
    for (int i = 0; i < numValues; i++)
    {
        Object key = getJavaObject();
        Object value = getJavaObject();
        table.put(key, value);
    }
}


private void fillHashtables() throws IOException, NdSerializationException
{
    for (int i = 0; i < hashtables.length; i++)
    {
        fillHashtable(hashtables[i]);
    }
}

/**
 * Reads an index into the serializable table, where -1 means null; the instance itself was created
 * earlier in readSerializableTable.
 */
public final NdSerializable getSerializable()
throws IOException, NdSerializationException
{
    int tag = readCompactInt();
    return getSerializable(tag);
}

/**
 * The payload is a length-prefixed byte array in standard Java serialization form, deserialized
 * with this reader's class loading context.
 */
private Serializable readJavaSerializable()
throws IOException, NdSerializationException
{
    byte[] bytes = getByteValArray();

    try
    {
        Object javaObject;
        javaObject = SerializationHelper.deserializeWithContext(bytes, this.classLoadingContext);
        return (Serializable)javaObject;
    }
    catch (ClassNotFoundException ex)
    {
        throw new NdSerializationException(ex);
    }
}

/**
 * Expects tag -45. A -1 yields null, and any other tag is reported as corruption by expectTag.
 */
public final Serializable getJavaSerializable()
throws IOException, NdSerializationException
{
    if (expectTag(-45))
    {
        return readJavaSerializable();
    }

    return null;
}

/**
 * An index outside the table is not checked here and fails as an array index error.
 */
protected NdSerializable getSerializable(int tag)
throws IOException, NdSerializationException
{
    return (tag == -1) ? null : serializables[tag];
}

/**
 * Returns the shared preallocated table, so several references to one index all get the same
 * Hashtable instance.
 */
public final Hashtable getHashtable() throws IOException, NdSerializationException
{
    int tag = readCompactInt();
    return (tag == -1) ? null : hashtables[tag];
}

/**
 * True only for the encoded value -4; every other value reads as false.
 */
public final boolean getBoolVal() throws IOException, NdSerializationException
{
    return (readCompactInt() == -4);
}

/**
 * The compact int is narrowed by the cast, which keeps its low 8 bits; short and char below keep
 * the low 16.
 */
public final byte getByteVal() throws IOException, NdSerializationException
{
    return (byte)readCompactInt();
}

public final char getCharVal() throws IOException, NdSerializationException
{
    return (char)readCompactInt();
}

public final short getShortVal() throws IOException, NdSerializationException
{
    return (short)readCompactInt();
}

public final int getIntVal() throws IOException, NdSerializationException
{
    return readCompactInt();
}

/**
 * A long is stored as two compact ints, high word first.
 */
public final long getLongVal() throws IOException, NdSerializationException
{
    long high = (long)readCompactInt();
    // The mask stops a negative low word from sign-extending. For example, high 1 and low -1 give
    // 0x1_0000_0000 + 0xFFFF_FFFF = 0x1_FFFF_FFFF; without the mask the sum would be 0xFFFF_FFFF.
    long low = ((long)readCompactInt()) & 0xFFFFFFFFL;
    return ((high << 32) + low);
}

/**
 * The raw IEEE bits travel as an int, so 1.0f arrives as 0x3F800000.
 */
public final float getFloatVal() throws IOException, NdSerializationException
{
    return Float.intBitsToFloat(readCompactInt());
}

public final double getDoubleVal() throws IOException, NdSerializationException
{
    return Double.longBitsToDouble(getLongVal());
}

/**
 * -1 means null; any other value is a string-table index.
 */
public final String getString() throws IOException, NdSerializationException
{
    int index = readCompactInt();
    return (index == -1) ? null : stringTable[index];
}

/**
 * Every array getter below reads a length first, where -1 means null, followed by that many
 * elements in their own scalar encoding.
 */
public final boolean[] getBoolValArray() throws IOException,
NdSerializationException
{
    int length = readCompactInt();
    if (length == -1)
    {
        return null;
    }

    boolean[] value = new boolean[length];
    for (int i = 0; i < length; i++)
    {
        value[i] = getBoolVal();
    }

    return value;
}

public final byte[] getByteValArray() throws IOException,
NdSerializationException
{
    int length = readCompactInt();
    if (length == -1)
    {
        return null;
    }

    byte[] value = new byte[length];
    for (int i = 0; i < length; i++)
    {
        value[i] = getByteVal();
    }

    return value;
}

public final char[] getCharValArray() throws IOException,
NdSerializationException
{
    int length = readCompactInt();
    if (length == -1)
    {
        return null;
    }

    char[] value = new char[length];
    for (int i = 0; i < length; i++)
    {
        value[i] = getCharVal();
    }

    return value;
}

public final short[] getShortValArray() throws IOException,
NdSerializationException
{
    int length = readCompactInt();
    if (length == -1)
    {
        return null;
    }

    short[] value = new short[length];
    for (int i = 0; i < length; i++)
    {
        value[i] = getShortVal();
    }

    return value;
}

/**
 * Elements are plain compact ints, with no per-element narrowing.
 */
public final int[] getIntValArray() throws IOException, NdSerializationException
{
    int length = readCompactInt();
    if (length == -1)
    {
        return null;
    }

    int[] value = new int[length];
    for (int i = 0; i < length; i++)
    {
        value[i] = readCompactInt();
    }

    return value;
}

public final long[] getLongValArray() throws IOException, NdSerializationException
{
    int length = readCompactInt();
    if (length == -1)
    {
        return null;
    }

    long[] value = new long[length];
    for (int i = 0; i < length; i++)
    {
        value[i] = getLongVal();
    }

    return value;
}

public final float[] getFloatValArray() throws IOException, NdSerializationException
{
    int length = readCompactInt();
    if (length == -1)
    {
        return null;
    }

    float[] value = new float[length];
    for (int i = 0; i < length; i++)
    {
        value[i] = getFloatVal();
    }

    return value;
}

public final double[] getDoubleValArray() throws IOException,
NdSerializationException
{
    int length = readCompactInt();
    if (length == -1)
    {
        return null;
    }

    double[] value = new double[length];
    for (int i = 0; i < length; i++)
    {
        value[i] = getDoubleVal();
    }

    return value;
}

/**
 * Each element is its own string-table index, so single elements may be null.
 */
public final String[] getStringArray() throws IOException,
NdSerializationException
{
    int length = readCompactInt();
    if (length == -1)
    {
        return null;
    }

    String[] value = new String[length];
    for (int i = 0; i < length; i++)
    {
        value[i] = getString();
    }

    return value;
}

/**
 * Returns false for the null tag, true for the expected tag, and throws for anything else. The
 * tagged getters use this to return null or read the value that follows.
 */
private boolean expectTag(int tag)
throws IOException, NdSerializationException
{
    int readTag = readCompactInt();

    // The null marker signals that the tag was expected but missing
    if (readTag == -1)
        return (false);

    // If the tag matched, return true.  Otherwise, throw a corruption exception
    if (readTag == tag)
    {
        return (true);
    }
    else
    {
        throw (createCorruptedException());
    }
}

/**
 * Gives subclasses access to expectTag.
 */
protected boolean checkTag(int expectedTag)
throws IOException, NdSerializationException
{
    return (expectTag(expectedTag));
}

protected int getTag() throws IOException, NdSerializationException
{
    return (readCompactInt());
}

/**
 * Reads an index into the constants table, which readConstants fills before any object state is
 * read.
 */
private Object readConstant() throws IOException, NdSerializationException
{
    int id = readCompactInt();
    return constants[id];
}

/**
 * The length comes before the component type, which is itself a tagged object read by
 * getJavaClass. Array.set unwraps boxed elements when the component type is primitive.
 */
private Object readArray() throws IOException, NdSerializationException
{
    int length = readCompactInt();

    Class componentClass = getJavaClass();
    Object value = Array.newInstance(componentClass, length);

    for (int i = 0; i < length; i++)
    {
        Array.set(value, i, getJavaObject());
    }

    return value;
}

/** Returns an array read from the stream, or null. */
public final Object getArray() throws IOException, NdSerializationException
{
    return expectTag(-19) ? readArray() : null;
}

private void fillVector(Vector vector, int size)
throws IOException, NdSerializationException
{
    // setSize grows the vector with nulls, so setElementAt can then write every index from 0 to
    // size-1.
    vector.setSize(size);
    for (int i = 0; i < size; i++)
    {
        vector.setElementAt(getJavaObject(), i);
    }
}

private Vector readVector() throws IOException, NdSerializationException
{
    int size = readCompactInt();

    // Create vector with initial capacity equal to size
    Vector vector = new Vector(size);
    fillVector(vector, size);

    return vector;
}

/**
 * Same layout as a vector, but the stack starts with default capacity.
 */
private Stack readStack() throws IOException, NdSerializationException
{
    int size = readCompactInt();
    Stack stack = new Stack();
    fillVector(stack, size);

    return stack;
}

public final Vector getVector() throws IOException, NdSerializationException
{
    return expectTag(-32) ? readVector() : null;
}

public final Stack getStack() throws IOException, NdSerializationException
{
    return expectTag(-33) ? readStack() : null;
}

/**
 * Decodes any tagged object and casts it, so -1 gives null and a non-Class value fails the cast.
 */
public final Class getJavaClass() throws IOException, NdSerializationException
{
    return (Class)getJavaObject();
}

/**
 * The field name comes before its declaring class; only public fields can be resolved.
 */
private Field readField() throws IOException, NdSerializationException
{
    String fieldName = getString();
    Class declaringClass = getJavaClass();

    return findField(declaringClass, fieldName);
}

/**
 * Layout: name, declaring class, parameter count, then each parameter type as a tagged class. A
 * count of zero resolves a no-argument method.
 */
private Method readMethod() throws IOException, NdSerializationException
{
    String methodName = getString();
    Class declaringClass = getJavaClass();

    int numParameters = readCompactInt();
    Class[] parameters = new Class[numParameters];

    for (int i = 0; i < parameters.length; i++)
    {
        parameters[i] = getJavaClass();
    }
    return findMethod(declaringClass, methodName, parameters);
}

/**
 * Same layout as readMethod but without a name.
 */
private Constructor readConstructor() throws IOException,
NdSerializationException
{
    Class declaringClass = getJavaClass();

    int numParameters = readCompactInt();
    Class[] parameters = new Class[numParameters];

    for (int i = 0; i < parameters.length; i++)
    {
        parameters[i] = getJavaClass();
    }
    return findConstructor(declaringClass, parameters);
}

public final Field getField() throws IOException, NdSerializationException
{
    return expectTag(-27) ? readField() : null;
}

public final Method getMethod() throws IOException, NdSerializationException
{
    return expectTag(-26) ? readMethod() : null;
}

public final Constructor getConstructor()
throws IOException, NdSerializationException
{
    return expectTag(-28) ? readConstructor() : null;
}

/**
 * Shared tail for all descriptor kinds: display name, short description, expert flag, hidden flag,
 * then name and value pairs ending at a null name.
 */
private void readFeatureAttributes(FeatureDescriptor desc)
throws IOException, NdSerializationException
{
    desc.setDisplayName(getString());
    desc.setShortDescription(getString());
    desc.setExpert(getBoolVal());
    desc.setHidden(getBoolVal());

    String name;
    // The loop stops when getString returns null, which means the -1 tag; an empty string does not
    // stop it.
    while ((name = getString()) != null)
    {
        desc.setValue(name, getJavaObject());
    }
}

/**
 * Layout: a descriptor class, a tagged method, a name, then the parameter descriptors, with a
 * count of -1 meaning null. The descriptor is built through that class's public (Method,
 * ParameterDescriptor[]) constructor.
 */
private MethodDescriptor readMethodDescriptor()
throws IOException, NdSerializationException
{
    Class methodDescriptorClass = getJavaClass();
    // The stream chooses the concrete class, so it is checked to be a MethodDescriptor before any
    // constructor of it is called.
    if (methodDescriptorClass == null ||
        !MethodDescriptor.class.isAssignableFrom(methodDescriptorClass))
    {
        throw createCorruptedException();
    }

    Method method = getMethod();
    String name = getString();

    int numParameters = readCompactInt();
    // With -1 the array is null and the loop does not run, because 0 < -1 is false.
    ParameterDescriptor[] parameterDescriptors =
        (numParameters == -1) ? null : new ParameterDescriptor[numParameters];
    for (int i = 0; i < numParameters; i++)
    {
        parameterDescriptors[i] = getParameterDescriptor();
    }

    Class methodClass =
        cachedMethodClass == null? (cachedMethodClass = loadClassForName(
                                        "java.lang.reflect.Method")) :
        cachedMethodClass;
    Class parameterDescriptorArrayClass = cachedParameterDescriptorArrayClass ==
                                          null?
                                          (cachedParameterDescriptorArrayClass =
                                               loadClassForName(
                                                   "[Ljava.beans."
                                                   +
                                                   "ParameterDescriptor;")) :
                                          cachedParameterDescriptorArrayClass;

    Class params[] =
    {
        methodClass,
        parameterDescriptorArrayClass
    };

    Constructor ctr = findConstructor(methodDescriptorClass, params);

    MethodDescriptor desc = (MethodDescriptor)newReflectiveInstance(
                                ctr,
                                new Object[]
                                {
                                    method,
                                    parameterDescriptors
                                });

    // The name is applied after construction, replacing the one the constructor set.
    desc.setName(name);

    readFeatureAttributes(desc);

    return desc;
}

private ParameterDescriptor readParameterDescriptor()
throws IOException, NdSerializationException
{
    ParameterDescriptor desc = new ParameterDescriptor();
    readFeatureAttributes(desc);
    return desc;
}

/**
 * For indexed descriptors the two indexed accessors come first, then the name and the plain read
 * and write methods. Constrained, bound and the common feature attributes follow construction in
 * that order.
 */
private PropertyDescriptor readPropertyDescriptor(boolean indexed)
throws IOException, NdSerializationException
{
    Method indexedReadMethod = null;
    Method indexedWriteMethod = null;
    if (indexed)
    {
        indexedReadMethod = getMethod();
        indexedWriteMethod = getMethod();
    }

    String name = getString();
    Method readMethod = getMethod();
    Method writeMethod = getMethod();

    PropertyDescriptor desc;
    try
    {
        if (indexed)
        {
            desc = new IndexedPropertyDescriptor(
                name,
                readMethod,
                writeMethod,
                indexedReadMethod,
                indexedWriteMethod);
        }
        else
        {
            desc = new PropertyDescriptor(name, readMethod, writeMethod);
        }
    }
    catch (IntrospectionException ex)
    {
        throw createIntrospectionException(ex);
    }

    // These reads must follow the constructor's reads, because the stream is strictly ordered.
    desc.setConstrained(getBoolVal());
    desc.setBound(getBoolVal());
    readFeatureAttributes(desc);

    return desc;
}

/**
 * Layout: name, listener type, a count and that many tagged listener methods, add and remove
 * methods, then the default-event-set and unicast flags and the feature attributes.
 */
private EventSetDescriptor readEventSetDescriptor()
throws IOException, NdSerializationException
{
    String name = getString();
    Class listenerType = getJavaClass();

    int numListenerMethods = readCompactInt();
    Method[] listenerMethods = new Method[numListenerMethods];

    for (int i = 0; i < listenerMethods.length; i++)
    {
        listenerMethods[i] = getMethod();
    }

    Method addListenerMethod = getMethod();
    Method removeListenerMethod = getMethod();

    EventSetDescriptor desc;
    try
    {
        desc = new EventSetDescriptor(
            name,
            listenerType,
            listenerMethods,
            addListenerMethod,
            removeListenerMethod);
    }
    catch (IntrospectionException ex)
    {
        throw createIntrospectionException(ex);
    }

    desc.setInDefaultEventSet(getBoolVal());
    desc.setUnicast(getBoolVal());
    readFeatureAttributes(desc);

    return desc;
}

public final MethodDescriptor getMethodDescriptor()
throws IOException, NdSerializationException
{
    return expectTag(-42) ? readMethodDescriptor() : null;
}

public final ParameterDescriptor getParameterDescriptor()
throws IOException, NdSerializationException
{
    return expectTag(-43) ? readParameterDescriptor() :
           null;
}

/**
 * Uses its own switch instead of expectTag because two tags are valid: -41 for indexed and -40 for
 * plain.
 */
public final PropertyDescriptor getPropertyDescriptor()
throws IOException, NdSerializationException
{
    int tag = readCompactInt();
    switch (tag)
    {
    case -41:
        return readPropertyDescriptor(true);

    case -40:
        return readPropertyDescriptor(false);

    case -1:
        return null;
    }

    throw createCorruptedException();
}

public final EventSetDescriptor getEventSetDescriptor()
throws IOException, NdSerializationException

{
    return expectTag(-44) ? readEventSetDescriptor() : null;
}

/**
 * Central dispatcher for values whose type is only known from their tag.
 */
public final Object getJavaObject() throws IOException, NdSerializationException
{
    return getJavaObject(readCompactInt());
}

/**
 * Scalar and constant tags index the constants table, and the cast fails if the constant stored
 * there has a different type. Tags -18, -20 and -34 are followed by an index into the string,
 * serializable or hashtable table. Structured tags read their contents inline, and any unknown tag
 * is corruption.
 */
protected Object getJavaObject(int tag)
throws IOException, NdSerializationException
{
    switch (tag)
    {
    case -1:
        return null;

    case -45:
        return (readJavaSerializable());

    case -18:
        return getString();

    case -11:
        return (Byte)readConstant();

    case -13:
        return (Short)readConstant();

    case -14:
        return (Integer)readConstant();

    case -15:
        return (Long)readConstant();

    case -16:
        return (Float)readConstant();

    case -17:
        return (Double)readConstant();

    case -12:
        return (Character)readConstant();

    case -10:
        return (Boolean)readConstant();

    case -36:
        return (TimeZone)readConstant();

    case -35:
        return (Locale)readConstant();

    case -31:
        return (BigInteger)readConstant();

    case -30:
        return (BigDecimal)readConstant();

    case -25:
        return (Class)readConstant();

    // Unlike getVector, no tag check happens here, because the tag has already been consumed.
    case -32:
        return readVector();

    case -33:
        return readStack();

    case -34:
        return getHashtable();

    case -19:
        return readArray();

    case -27:
        return readField();

    case -26:
        return readMethod();

    case -28:
        return readConstructor();

    case -42:
        return readMethodDescriptor();

    case -43:
        return readParameterDescriptor();

    case -41:
        return readPropertyDescriptor(true);

    case -40:
        return readPropertyDescriptor(false);

    case -44:
        return readEventSetDescriptor();

    // getSerializable reads the following index itself.
    case -20:
        return getSerializable();

    default:
        throw createCorruptedException();

    } // end switch (tag)

}

/**
 * Expects the end marker -2 and throws on anything else.
 */
public final void getEnd() throws IOException, NdSerializationException
{
    if (readCompactInt() != -2)
    {
        throw createCorruptedException();
    }
}

/**
 * Loop marker for variable-length data: -3 means another item follows, -2 means the sequence
 * ended, and anything else is corruption.
 */
public final boolean getMore() throws IOException, NdSerializationException
{
    int tag = readCompactInt();

    switch (tag)
    {
    case -2:
        return false;

    case -3:
        return true;

    default:
        throw createCorruptedException();
    }
}


/**
* Registers a {@link ObjectReadListener} with this object reader.
*/
public void addNdObjectReaderListener(ObjectReadListener h)
{
    listener = CompositeNode.add(listener, h);
}

/**
* Unregisters a {@link ObjectReadListener} from this
* object reader.
*/
public void removeNdObjectReaderListener(ObjectReadListener h)
{
    listener = CompositeNode.remove(listener, h);
}


/**
* Returns the per-read construct info.
*/
public Object getConstructInfo()
{
    return ((constructInfo));
}

/**
* Sets the per-read construct info.
*/
public void setConstructInfo(Object v)
{
    constructInfo = v;
}

/**
* Reads an object from the underlying InputStream and notifies the
* registered listener.  Runtime exceptions are wrapped in
* NdSerializationException.
*/
public Object loadObject() throws IOException, NdSerializationException
{
    try
    {
        // String table first, since later tables refer to its indices.
        readStringTable();
        readClassTable();
        readConstructorTable();
        // Needs the constructor table, because each entry is a constructor id.
        readSerializableTable();
        readHashtableTable();
        // Constants are parsed before readObjects so that instances can refer to them.
        readConstants();
        readObjects();
        // Hashtable contents come after all object state, so tables handed out during readObjects
        // are empty until this step.
        fillHashtables();
        // The root value is the last item in the stream and may be any tagged object.
        Object value = getJavaObject();
        // Reading the field once means the null check and the notification use the same listener.
        ObjectReadListener listener = this.listener;
        if (listener != null)
        {
            listener.onRead(new ReaderEvent(this));
        }
        return value;
    }
    catch (RuntimeException ex)
    {
        // Runtime failures such as bad casts or bad indices reach callers as
        // NdSerializationException.
        throw new NdSerializationException(ex);
    }
}

/**
 * Used only for classes this code depends on, so a missing one becomes NoClassDefFoundError
 * instead of a checked exception.
 */
static Class loadClassForName(String name)
{
    try
    {
        return Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
        throw new NoClassDefFoundError(ex.getMessage());
    }
}

/**
 * Lazily filled caches behind the ternary lookups above; each starts null and is loaded on first
 * use.
 */
static Class cachedStringClass;
static Class cachedNdSerializableClass;
static Class cachedNdObjectReaderClass;
static Class cachedMethodClass;
static Class cachedParameterDescriptorArrayClass;
}
