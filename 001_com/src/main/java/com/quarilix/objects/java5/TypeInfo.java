/*
 * Converts java.lang.reflect Type values into a tree of TypeInfo subclasses and back out to names,
 * strings and Type objects. createTypeInfo dispatches on the kind of Type and recurses into
 * arguments, bounds and array components. When an enclosing parameterized descriptor is supplied,
 * it replaces type variables with that descriptor's actual arguments. Names and the raw class are
 * computed lazily from the live Type and cached in fields, so an instance still works after Java
 * serialization or after parsing the '|'-separated string form, when no reflection Type exists.
 * Parsing walks a shared ParseCursor, and a numeric tag chooses the subclass whose constructor
 * reads the rest.
 */
package com.quarilix.objects.java5;

import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.SerializationHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.regex.Pattern;

public abstract class TypeInfo implements TypeDescriptor, Serializable {
    /**
     * Live reflection type, or null for instances built from names or parsed text; it is transient
     * and writeObject does not write it, so every use first checks for null.
     */
    private final transient Type javaType;
    /**
     * Cached simple name; like qualifiedName below, it is filled lazily from javaType or preset by
     * the name and parsing constructors.
     */
    private String name;
    private String qualifiedName;
    /**
     * Transient because writeObject writes the Class separately; null until a constructor or
     * resolveRawClass sets it.
     */
    private transient Class rawClass;

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Forces both names into their fields while javaType still exists, since a deserialized
        // copy has no javaType and could never compute them.
        getCachedName();

        getQualifiedName();

        out.defaultWriteObject();

        // The raw class follows the default fields in the stream, and readObject must read it back
        // at that same position.
        SerializationHelper.writeTaggedObject(out, rawClass);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        rawClass = (Class) SerializationHelper.readTaggedObject(in);
    }

    /**
     * Returns the actual argument bound to a type variable by matching its name against
     * expectedParamNames, whose entries run parallel to actualValueTypes. Returns null for any
     * non-variable Type, for missing actual arguments or for an unmatched name.
     */
    private static TypeDescriptor findBoundArgument(Type type, TypeDescriptor[] actualValueTypes, String[] expectedParamNames) {
        TypeDescriptor result = null;
        if (null != actualValueTypes) {
            if (type instanceof TypeVariable) {
                String name = ((TypeVariable) type).getName();
                for (int i = 0; i < actualValueTypes.length; i++) {
                    if (expectedParamNames[i].equals(name)) {
                        result = actualValueTypes[i];
                        break;
                    }
                }
            }
        }
        return result;
    }

    static TypeDescriptor toTypeDescriptor(Type type, TypeDescriptor parentDescriptor) {
        return createTypeInfo(type, parentDescriptor);
    }

    /**
     * parentDescriptor supplies bindings: when it is a parameterized descriptor, each type
     * variable whose name matches one of its parameter names is replaced by that parameter's
     * actual argument.
     */
    private static TypeInfo createTypeInfo(Type rawType, TypeDescriptor parentDescriptor) {
        TypeInfo typeInfo;
        if (rawType instanceof Class) {
            typeInfo = new NdJava5ClassTypeInfo((Class) rawType);
        } else if (rawType instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) rawType).getActualTypeArguments();
            Type ownerType = ((ParameterizedType) rawType).getOwnerType();
            if (ownerType instanceof ParameterizedType) {
                // For an inner type of a parameterized owner, the type's own arguments and each
                // owner's arguments are gathered innermost first, then flattened outermost first.
                // Example: Outer<A>.Inner<B> gives parts [[B],[A]] and args [A, B].
                int count = 0;
                NdArrayList parts = new NdArrayList();
                if (args.length > 0) {
                    count += args.length;
                    parts.addElement(args);
                }

                // collect the type arguments of every enclosing parameterized owner
                while (ownerType instanceof ParameterizedType) {
                    Type[] temp = ((ParameterizedType) ownerType).getActualTypeArguments();
                    if (temp.length > 0) {
                        count += temp.length;
                        parts.addElement(temp);
                    }

                    ownerType = ((ParameterizedType) ownerType).getOwnerType();
                }

                // count exceeds args.length only when some owner contributed arguments; otherwise
                // the type's own array is kept.
                if (count > args.length) {
                    args = new Type[count];
                    int index = 0;
                    for (int i = parts.size() - 1; i >= 0; i--) {
                        Type[] copied = (Type[]) parts.elementAt(i);
                        System.arraycopy(copied, 0, args, index, copied.length);
                        index += copied.length;
                    }
                }
            }

            if (args.length > 0) {
                boolean wildcardFound = false;
                boolean typeVariableFound = false;
                TypeDescriptor[] td = null;
                String[] params = null;
                if (parentDescriptor instanceof NdJavaParameterizedTypeInfo) {
                    td = ((NdJavaParameterizedTypeInfo) parentDescriptor).getGenericArguments();
                    params = ((NdJavaParameterizedTypeInfo) parentDescriptor).getGenericParameterNames();
                }

                TypeDescriptor[] typeArguments = new TypeDescriptor[args.length];
                for (int i = 0; i < args.length; i++) {
                    // Each argument is first looked up among the parent's bindings, and it is
                    // classified below only when that lookup fails.
                    typeArguments[i] = findBoundArgument(args[i], td, params);
                    if (null == typeArguments[i]) {
                        if (args[i] instanceof WildcardType) {
                            wildcardFound = true;
                            typeArguments[i] = toTypeDescriptor(args[i], parentDescriptor);
                        } else if (args[i] instanceof TypeVariable) {
                            // An unbound variable ends the loop early; the partly filled array is
                            // then discarded, because no parameterized info is built in that case.
                            typeVariableFound = true;
                            break;
                        } else if (args[i] instanceof GenericArrayType) {
                            // For an array argument such as T[], the component gets the same
                            // binding lookup and classification, and a resolved component is
                            // wrapped in an array descriptor.
                            Type genType = ((GenericArrayType) args[i]).getGenericComponentType();
                            TypeDescriptor constrainedType = findBoundArgument(genType, td, params);
                            if (null == constrainedType) {
                                if (genType instanceof WildcardType) {
                                    wildcardFound = true;
                                    typeArguments[i] = toTypeDescriptor(args[i], parentDescriptor);
                                } else if (genType instanceof TypeVariable) {
                                    typeVariableFound = true;
                                    break;
                                } else {
                                    typeArguments[i] = new NdJavaGenericArrayTypeInfo(((GenericArrayType) args[i]), toTypeDescriptor(genType, parentDescriptor));
                                }
                            } else {
                                typeArguments[i] = new NdJavaGenericArrayTypeInfo((GenericArrayType) args[i], constrainedType);
                            }
                        } else {
                            typeArguments[i] = toTypeDescriptor(args[i], parentDescriptor);
                        }
                    }
                }

                // Open arguments produce a class descriptor for the parameterized type. It carries
                // parameterized info only when wildcards were found, and none when a variable
                // stayed unbound; fully resolved arguments produce a parameterized descriptor
                // instead.
                if (wildcardFound || typeVariableFound) {
                    NdJavaParameterizedTypeInfo info = null;
                    if (!typeVariableFound) {
                        info = new NdJavaParameterizedTypeInfo((ParameterizedType) rawType, typeArguments);
                    }
                    typeInfo = new NdJava5ClassTypeInfo((ParameterizedType) rawType, info);
                } else {
                    typeInfo = new NdJavaParameterizedTypeInfo((ParameterizedType) rawType, typeArguments);
                }
            } else {
                // With no type arguments at all, the raw type is used as a plain class.
                typeInfo = new NdJava5ClassTypeInfo((Class) ((ParameterizedType) rawType).getRawType());
            }
        } else if (rawType instanceof GenericArrayType) {
            TypeDescriptor[] td = null;
            String[] params = null;
            if (parentDescriptor instanceof NdJavaParameterizedTypeInfo) {
                td = ((NdJavaParameterizedTypeInfo) parentDescriptor).getGenericArguments();
                params = ((NdJavaParameterizedTypeInfo) parentDescriptor).getGenericParameterNames();
            }
            Type genType = ((GenericArrayType) rawType).getGenericComponentType();
            // A component variable bound by the parent is replaced by the parent's argument. For
            // example, if the parent binds T to String, T[] is described with String as its
            // component.
            TypeDescriptor constrainedType = findBoundArgument(genType, td, params);
            if (null == constrainedType) {
                constrainedType = toTypeDescriptor(genType, parentDescriptor);
            }

            typeInfo = new NdJavaGenericArrayTypeInfo((GenericArrayType) rawType, constrainedType);
        } else if (rawType instanceof TypeVariable) {
            TypeDescriptor[] td = null;
            String[] params = null;
            if (parentDescriptor instanceof NdJavaParameterizedTypeInfo) {
                td = ((NdJavaParameterizedTypeInfo) parentDescriptor).getGenericArguments();
                params = ((NdJavaParameterizedTypeInfo) parentDescriptor).getGenericParameterNames();
            }
            // A bound variable resolves to the parent's own argument descriptor, the same
            // instance, which the cast requires to be a TypeInfo.
            TypeInfo boundTypeVariable = (TypeInfo) findBoundArgument(rawType, td, params);
            if (null != boundTypeVariable) {
                typeInfo = boundTypeVariable;
            } else {
                typeInfo = new NdJavaTypeVariableTypeInfo((TypeVariable) rawType);
            }
        } else if (rawType instanceof WildcardType) {
            WildcardType wt = (WildcardType) rawType;

            // Both bound lists are converted with the same parent, so in ? extends T the T is
            // resolved whenever the parent binds it.
            Type[] temp = wt.getLowerBounds();
            TypeDescriptor[] lowerBounds = new TypeDescriptor[temp.length];
            for (int i = 0; i < temp.length; i++) {
                lowerBounds[i] = toTypeDescriptor(temp[i], parentDescriptor);
            }

            TypeDescriptor[] upperBounds;
            temp = wt.getUpperBounds();
            upperBounds = new TypeDescriptor[temp.length];
            for (int i = 0; i < temp.length; i++) {
                upperBounds[i] = toTypeDescriptor(temp[i], parentDescriptor);
            }

            typeInfo = new NdJavaWildcardTypeInfo((WildcardType) rawType, lowerBounds, upperBounds);
        } else if (rawType instanceof TypeInfoWrapper) {
            // Unwraps a descriptor that toType handed out as a Type, completing the round trip for
            // instances without a javaType.
            typeInfo = (TypeInfo) ((TypeInfoWrapper) rawType).getTypeInfo();
        } else {
            throw new IllegalArgumentException(NdStrings.format("UnsupportedGenericType", rawType.getClass().getName()));
        }

        return typeInfo;
    }

    @SuppressWarnings("SpellCheckingInspection")
    static final TypeInfo[] EMPTY_INFOS = new TypeInfo[0];

    @SuppressWarnings("SpellCheckingInspection")
    static final String[] EMPTY_NAMES = new String[0];

    /**
     * Keeps the leading delimiter (group 1) and the simple name with its trailing delimiter (group
     * 2), dropping the package prefix between them.
     */
    private static final String REPLACEMENT = "$1$2";

    private static final String JAVA_LANG = "java.lang";

    /**
     * Matches java.lang. when it is preceded by '<' or whitespace and followed by a dot-free
     * simple name plus exactly one of whitespace, ',' or '>'. A name at the very start or end of
     * the string is not matched. Example: java.util.Map<java.lang.String, java.lang.Integer>
     * becomes java.util.Map<String, Integer>.
     */
    private static final Pattern JAVA_LANG_PATTERN = Pattern.compile("(\\<|\\s+)java\\.lang\\.([^\\.\\s,\\>]+[\\s,\\>]{1})");

    /**
     * Shared read position in a serialized string. Nested deserializeFrom calls and constructors
     * advance offset past whatever they consume, so each next reader starts where the previous one
     * stopped.
     */
    static final class ParseCursor {
        public final String source;
        public int offset;

        ParseCursor(String source) {
            this.source = source;
        }
    }

    /**
     * Signature of the public constructor that every class in TYPE_CLASSES must declare, because
     * getConstructor finds public constructors only.
     */
    private static final Class[] CONTEXT_ARG_TYPES = {NdClassLoadingContext.class, ParseCursor.class};

    /**
     * Array position is the numeric tag that serializeToBuffer writes and deserializeFrom reads,
     * so reordering or inserting entries changes the meaning of stored strings.
     */
    private static final Class<? extends TypeInfo>[] TYPE_CLASSES = new Class[]{
            NdJavaParameterizedTypeInfo.class,
            NdJava5ClassTypeInfo.class,
            NdJavaGenericArrayTypeInfo.class,
            NdJavaTypeVariableTypeInfo.class,
            NdJavaWildcardTypeInfo.class
    };

    /**
     * Reverse lookup from class to tag, filled once by the static block below.
     */
    private static final HashMap<Class<? extends TypeInfo>, Integer> TYPE_INDEX = new HashMap<Class<? extends TypeInfo>, Integer>();

    static {
        for (int i = 0; i < TYPE_CLASSES.length; i++) {
            TYPE_INDEX.put(TYPE_CLASSES[i], i);
        }
    }

    static TypeDescriptor deserialize(NdClassLoadingContext context, String val) throws ClassNotFoundException {
        return deserializeFrom(context, new ParseCursor(val));
    }

    // the leading field is the index into TYPE_CLASSES, the rest is read by that class's constructor
    static TypeDescriptor deserializeFrom(NdClassLoadingContext context, ParseCursor cur) throws ClassNotFoundException {
        String substr = cur.source.substring(cur.offset);
        // A '|' must exist at or after offset; otherwise end is -1 and substring throws. Example:
        // at offset 0 of "1|..." the tag is 1, which selects NdJava5ClassTypeInfo, and offset
        // moves to 2.
        int end = substr.indexOf("|");
        String classIndex = substr.substring(0, end);
        int id;
        try {
            id = Integer.parseInt(classIndex);
        } catch (NumberFormatException e) {
            throw new NdWrappedRuntimeException(e);
        }
        cur.offset += end + 1;
        // A tag outside the array range throws ArrayIndexOutOfBoundsException.
        Class<? extends TypeInfo> clazz = TYPE_CLASSES[id];
        try {
            Constructor<? extends TypeInfo> c = clazz.getConstructor(CONTEXT_ARG_TYPES);
            return (TypeDescriptor) c.newInstance(context, cur);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * The raw class stays null and is resolved on the first getRawClass call.
     */
    TypeInfo(Type type) {
        javaType = type;
    }

    boolean hasRawClass() {
        return (null != rawClass);
    }

    /**
     * Must set the raw class through setRawClass, the only way a subclass reaches the private
     * field. If it leaves the field null, getRawClass returns null and calls this again next time.
     */
    abstract void resolveRawClass();

    @SuppressWarnings("SameParameterValue")
    void setRawClass(Class raw) {
        rawClass = raw;
    }

    TypeInfo(Type type, Class rawClazz) {
        javaType = type;
        rawClass = rawClazz;
    }

    /**
     * With no javaType, these preset names are never recomputed by getCachedName or
     * getQualifiedName.
     */
    TypeInfo(String javaTypeName, String qualifiedJavaTypeName, Class rawClazz) {
        javaType = null;
        name = javaTypeName;
        qualifiedName = qualifiedJavaTypeName;
        rawClass = rawClazz;
    }

    /**
     * Reads the three fields that serializeToBuffer writes after the tag: raw class name, name and
     * qualified name, each ending in '|'. Afterwards offset sits just past the last separator.
     */
    TypeInfo(NdClassLoadingContext context, ParseCursor pos) throws ClassNotFoundException {
        javaType = null;
        int end = pos.source.indexOf("|", pos.offset);
        String clazzName = pos.source.substring(pos.offset, end);
        rawClass = NdBaseObject.loadClassOrType(context, clazzName);
        pos.offset = end + 1;
        end = pos.source.indexOf("|", pos.offset);
        name = pos.source.substring(pos.offset, end);
        pos.offset = end + 1;
        end = pos.source.indexOf("|", pos.offset);
        qualifiedName = pos.source.substring(pos.offset, end);
        pos.offset = end + 1;
    }

    /**
     * The format is tag|rawClassName|name|qualifiedName| with no escaping, so none of the fields
     * may contain '|'. Calling getRawClass here may trigger resolveRawClass.
     */
    StringBuffer serializeToBuffer() {
        StringBuffer buff = new StringBuffer(Integer.toString(getTypeIndex()));
        buff.append("|");
        buff.append(getRawClass().getName());
        buff.append("|");
        buff.append(getCachedName());
        buff.append("|");
        buff.append(getQualifiedName());
        buff.append("|");
        return buff;
    }

    @Override
    public String getResourcePropertyValue() {
        StringBuffer buff = serializeToBuffer();
        return buff.toString();
    }

    int getTypeIndex() {
        // Unboxing throws NullPointerException when the runtime class is not listed in
        // TYPE_CLASSES.
        return TYPE_INDEX.get(getClass());
    }

    static String typeNameOf(TypeInfo info, Type actualType) {
        return buildTypeName(info, null, actualType);
    }

    static String typeNameIn(Class clazz, Type actualType) {
        return buildTypeName(null, clazz, actualType);
    }

    /**
     * A Class yields its binary name with '$', and any other Type uses its toString. When
     * actualType is not a Class, clazz or info must be non-null.
     */
    private static String buildTypeName(TypeInfo info, Class clazz, Type actualType) {
        String name;
        if (actualType instanceof Class) {
            name = ((Class) actualType).getName();
        } else {
            name = actualType.toString();
            if (null == clazz && null != info) {
                clazz = info.getRawClass();
            }

            // For a nested raw class, s is the part of its name before the first '$'. If s appears
            // again after its own length and before the first '$' in name, the leading s plus one
            // character is cut. Example: clazz p.Outer$Inner with name p.Outer.p.Outer$Inner<X>; s
            // is found again at 8, before '$' at 15, so the result is p.Outer$Inner<X>.
            int index = clazz.getName().indexOf('$');
            if (index > 0) {
                String s = clazz.getName().substring(0, index);
                int index1 = name.indexOf(s, s.length());
                if (index1 > 0 && index1 < name.indexOf('$')) {
                    name = name.substring(s.length() + 1);
                }
            }
        }
        return name;
    }

    abstract String computeName();

    /**
     * Computes the name once from javaType and stores it. After deserialization or parsing it
     * returns the stored value, and it returns null when there is neither a name nor a javaType.
     */
    final String getCachedName() {
        String result = name;
        if (null == result && null != javaType) {
            result = computeName();
            name = result;
        }

        return result;
    }

    /**
     * Only reached when javaType is non-null, because getQualifiedName guards the call.
     */
    String computeQualifiedName() {
        return typeNameOf(this, javaType);
    }

    final String getQualifiedName() {
        String result = qualifiedName;
        if (null == result && null != javaType) {
            result = computeQualifiedName();
            qualifiedName = result;
        }

        return result;
    }

    @Override
    public String getJavaTypeName() {
        // Example: p.Outer$Inner becomes p.Outer.Inner.
        return getQualifiedName().replace('$', '.');
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public String getShortJavaTypeName(String contextualPackage) {
        // contextualPackage must be non-null; an empty value or java.lang skips the second pass.
        // Pattern.quote keeps its dots literal. Example: with com.x, java.util.List<com.x.Foo>
        // becomes java.util.List<Foo>.
        String name = getQualifiedName();
        name = JAVA_LANG_PATTERN.matcher(name).replaceAll(REPLACEMENT);
        if (contextualPackage.length() > 0 && !JAVA_LANG.equals(contextualPackage)) {
            name = name.replaceAll("(\\<|\\s+)" + Pattern.quote(contextualPackage + ".") + "([^\\.\\s,\\>]+[\\s,\\>]{1})", REPLACEMENT);
        }
        name = name.replace('$', '.');
        return name;
    }

    @Override
    public final Class getRawClass() {
        // Resolved lazily here; a deserialized instance gets the class from the stream instead.
        if (null == rawClass) {
            resolveRawClass();
        }
        return rawClass;
    }

    @Override
    public TypeDescriptor getOwnerType() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;
        if (obj instanceof TypeInfo) {
            // Live reflection types are compared directly. Otherwise, as after deserialization,
            // the cached names decide, which requires this instance's name to be non-null.
            if (null != javaType && null != ((TypeInfo) obj).javaType) {
                result = javaType.equals(((TypeInfo) obj).javaType);
            } else {
                result = getCachedName().equals(((TypeInfo) obj).getCachedName());
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses only the name, which remains available when javaType is absent.
        return getCachedName().hashCode();
    }

    /**
     * Adapts a descriptor to java.lang.reflect.Type, so instances without a javaType can pass
     * through Type-based code and then be unwrapped by createTypeInfo.
     */
    static final class TypeInfoWrapper implements Type {
        private final TypeDescriptor typeInfo;

        TypeInfoWrapper(TypeDescriptor info) {
            typeInfo = info;
        }

        TypeDescriptor getTypeInfo() {
            return typeInfo;
        }
    }

    /**
     * Returns the original Type when present, otherwise a new wrapper around this descriptor.
     */
    Type toType() {
        Type t = javaType;
        if (null == t) {
            t = new TypeInfoWrapper(this);
        }
        return t;
    }

    @Override
    public String toString() {
        return getJavaTypeName();
    }
}
