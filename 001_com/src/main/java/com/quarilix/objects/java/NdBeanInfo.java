/*
 * Wraps a java.beans BeanInfo for one class and rebuilds its method, property and event-set
 * descriptors into adjusted arrays that callers read instead. The constructor fills them in a
 * fixed order. Methods come first, since the property pass searches them. Properties and event
 * sets follow, then the plain-method list, which drops every accessor and listener method found
 * earlier. A PropertyEventSetFinder over the finished instance comes last. For interfaces, the
 * descriptors of each direct superinterface are merged in and deduplicated by string identifiers
 * built from names and parameter type names. Static helpers choose how a BeanInfo is obtained and
 * gate introspection on a one-time NdIntrospectionTester check.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java5.TypeDescriptor;
import com.quarilix.objects.java5.Java5Support;
import com.quarilix.objects.java5.TypeInfo;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.ClassIntrospector;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Instances are created only through the private constructor, reached via newNdBeanInfo or
 * getNdBeanInfo. Once built, the getters return the stored arrays directly, so every caller shares
 * them.
 */
public class NdBeanInfo {
    /**
     * Raw introspector result. getBeanClass reads the bean class from its BeanDescriptor, and
     * every init pass starts from there.
     */
    private BeanInfo beanInfo;
    /**
     * All method descriptors after the init pass. For concrete classes, extra static-method
     * descriptors may be prepended; for interfaces, the array is merged from superinterfaces in
     * Hashtable order.
     */
    private MethodDescriptor[] methodDescriptors;
    /**
     * Method descriptors that are not property accessors, not indexed accessors, not listener
     * add/remove methods, and not classified as listener methods by PropertyEventSetFinder.
     */
    private MethodDescriptor[] onlyMethodDescriptors;
    /**
     * Methods of onlyMethodDescriptors. Filled only when that array is non-empty and Java5Support
     * is available; otherwise left null.
     */
    private Method[] onlyMethods;
    private PropertyDescriptor[] propertyDescriptors;
    /**
     * Index into propertyDescriptors, negative when there is no default. It is kept in step as
     * unusable entries are removed or the array is rebuilt from a merge.
     */
    private int defaultPropertyIndex;
    private EventSetDescriptor[] eventSetDescriptors;
    /**
     * Same role as defaultPropertyIndex, for eventSetDescriptors.
     */
    private int defaultEventIndex;
    /**
     * Created last in the constructor, after all descriptor arrays exist. Every property-change
     * and vetoable-change lookup delegates to it.
     */
    private PropertyEventSetFinder changeEventSetInfos;

    /**
     * True only when NdDotNETLib support was not forced on, java.vendor equals the single vendor
     * string compared in the static block, and the Java version type is at least JAVA_VERSION_16.
     * When set, isUsableProperty drops descriptors whose property type is null.
     */
    private static boolean hasIbmIntrospectionBug;
    /**
     * Result of the first NdIntrospectionTester run made by getBeanInfo. It is null until then and
     * is reused by every later call.
     */
    private static NdIntrospectionTester.NdIntrospectionTestResult introspectionTestResult;

    static {
        // The forced-initialization check runs before any vendor test; when it returns true the
        // flag stays false whatever the vendor.
        if (!NdDotNETLib.isDotNETSupportEnabledForceInitialization()) {
            String s = NdSystemProperties.getSystemProperty("java.vendor");
            // A null vendor, a different vendor, or a version type below JAVA_VERSION_16 each
            // select the false branch.
            if (!(s == null || !s.equals("IBM Corporation") ||
                  !NdSystemProperties.getJavaVersionType().isGreaterThanOrEqualTo(NdSystemProperties.JAVA_VERSION_16))) {
                hasIbmIntrospectionBug = true;
            } else {
                hasIbmIntrospectionBug = false;
            }
        } else {
            hasIbmIntrospectionBug = false;
        }
    }

    private static StringBuffer createBuffer() {
        return new StringBuffer();
    }

    /**
     * Appends the parameter type names from Class.getName, comma-separated inside parentheses, so
     * array types appear in their JVM form. An empty array yields "()"; {int, String} gives
     * "(int,java.lang.String)".
     */
    private static void appendParameterTypes(StringBuffer buffer,
                                             Class[] parameterTypes) {
        buffer.append("(");
        for (int i = 0, len = parameterTypes.length; i < len; i++) {
            if (i > 0) {
                buffer.append(",");
            }
            buffer.append(parameterTypes[i].getName());
        }
        buffer.append(")");
    }

    private static void appendNameAndParameters(StringBuffer buffer,
                                                String name,
                                                Class[] parameterTypes) {
        buffer.append(name);
        appendParameterTypes(buffer, parameterTypes);
    }

    /**
     * Writes "name.memberName(types)". Callers pass a class name or a return-type name as the
     * prefix, for example "java.lang.String.trim()".
     */
    private static void appendQualifiedSignature(StringBuffer buffer,
                                                 String name,
                                                 String memberName,
                                                 Class[] parameterTypes) {
        buffer.append(name);
        buffer.append(".");
        buffer.append(memberName);
        appendParameterTypes(buffer, parameterTypes);
    }


    /**
     * Unqualified form, also used directly as a lookup key; createSignature("getItems",
     * {int.class}) gives "getItems(int)".
     */
    private static StringBuffer createSignature(String name,
                                                Class[] parameterTypes) {
        StringBuffer buffer = createBuffer();
        appendNameAndParameters(buffer, name, parameterTypes);
        return buffer;
    }

    private static StringBuffer createQualifiedSignature(String name,
                                                         String memberName,
                                                         Class[] parameterTypes) {
        StringBuffer buffer = createBuffer();
        appendQualifiedSignature(buffer, name, memberName, parameterTypes);
        return buffer;
    }

    /**
     * Assumes beanInfo has a BeanDescriptor; every init pass calls this first.
     */
    private Class getBeanClass() {
        return beanInfo.getBeanDescriptor().getBeanClass();
    }

    private static void appendMethodSignature(StringBuffer buffer,
                                              Method method) {
        appendNameAndParameters(buffer, method.getName(),
                                method.getParameterTypes());
    }

    /**
     * Builds a method's identifier. The parameter types are first replaced in place by the raw
     * classes of any generic type infos resolved against td. The plain form "name(types)" is then
     * used, unless some parameter info reports isGenericType, in which case the return type name
     * is prefixed. A prefixed key no longer starts with the method name, and
     * resolveMethodDescriptors relies on that to spot such methods.
     */
    private static StringBuffer createGenericIdentifier(Method method,
                                                        TypeDescriptor td) {
        StringBuffer buffer;
        Class[] parameterTypes = method.getParameterTypes();
        boolean usesGenericTypes = false;
        // With no parameters the type factory is not consulted, so a zero-argument method always
        // gets the plain form.
        if (parameterTypes.length > 0) {
            TypeDescriptor[] gptds = Java5Support.getTypeInfoFactory().methodParameterTypeInfos(method, (TypeInfo) td);
            if (gptds != null) {
                for (int i = 0; i < gptds.length; i++) {
                    if (gptds[i] != null && gptds[i].isGenericType()) {
                        usesGenericTypes = true;
                        break;
                    }
                }
            }
            // Runs even when no parameter is generic, so raw-class substitutions still affect the
            // key.
            updateGenericParameterTypes(parameterTypes, gptds);
        }
        if (!usesGenericTypes) {
            buffer = createSignature(method.getName(), parameterTypes);
        } else {
            // The prefix is the return type's binary name, giving keys such as
            // "java.util.List.addAll(java.util.Collection)".
            buffer = createQualifiedSignature(method.getReturnType().getName(),
                                              method.getName(), parameterTypes);
        }
        return buffer;
    }

    /**
     * Key for static methods made of declaring class, name and parameter types. The same static
     * method declared in two classes therefore gives two keys, e.g. "p.Base.of(int)" and
     * "p.Bean.of(int)".
     */
    private static String createQualifiedMethodKey(Method method) {
        return createQualifiedSignature(method.getDeclaringClass().getName(),
                                        method.getName(),
                                        method.getParameterTypes()).toString();
    }

    /**
     * Constructor.getName returns the class's binary name, so the key looks like "p.Bean(int)".
     */
    private static StringBuffer createConstructorIdentifier(Constructor
                                                                    constructor) {
        return createSignature(constructor.getName(),
                               constructor.getParameterTypes());
    }

    /*
     * Missing read and write methods are written as "null".
     */
    private static StringBuffer createPropertyIdentifier(PropertyDescriptor
                                                                 descriptor) {
        // Key form is "name|readSig|writeSig", e.g. "title|getTitle()|setTitle(java.lang.String)".
        // Two descriptors with the same name but different accessors get different keys, so both
        // survive the first-wins merge.
        StringBuffer buffer = createBuffer();
        buffer.append(descriptor.getName());
        buffer.append("|");
        Method method = descriptor.getReadMethod();
        if (method == null) {
            buffer.append("null");
        } else {
            appendMethodSignature(buffer, method);
        }
        buffer.append("|");
        method = descriptor.getWriteMethod();
        if (method == null) {
            buffer.append("null");
        } else {
            appendMethodSignature(buffer, method);
        }
        return buffer;
    }

    private static StringBuffer createEventSetIdentifier(EventSetDescriptor
                                                                 descriptor) {
        // Same layout as the property key, using the add and remove listener methods, e.g.
        // "change|addChangeListener(p.L)|removeChangeListener(p.L)".
        StringBuffer buffer = createBuffer();
        buffer.append(descriptor.getName());
        buffer.append("|");
        Method method = descriptor.getAddListenerMethod();
        if (method == null) {
            buffer.append("null");
        } else {
            appendMethodSignature(buffer, method);
        }
        buffer.append("|");
        method = descriptor.getRemoveListenerMethod();
        if (method == null) {
            buffer.append("null");
        } else {
            appendMethodSignature(buffer, method);
        }
        return buffer;
    }

    /**
     * Setter-style field key that writes the field type as the single parameter, e.g.
     * "p.Bean.count(int)". createFieldGetIdentifier gives "p.Bean.count()", so the two keys of one
     * field differ.
     */
    private static StringBuffer createFieldSetIdentifier(Field field) {
        return createQualifiedSignature(field.getDeclaringClass().getName(),
                                        field.getName(),
                                        new Class[] {field.getType()});
    }

    private static StringBuffer createFieldGetIdentifier(Field field) {
        return createQualifiedSignature(field.getDeclaringClass().getName(),
                                        field.getName(), new Class[0]);
    }

    /**
     * The first descriptor stored for a key wins and later duplicates are ignored, so callers must
     * pass the highest-priority array first. A null array is a no-op.
     */
    private void putMethodDescriptorsIfAbsent(Hashtable table,
                                              MethodDescriptor[] descriptors) {
        if (descriptors == null) {
            return;
        }
        for (int i = 0, len = descriptors.length; i < len; i++) {
            // Keys come from createIdentifierString, so overloads with different parameter types
            // are kept apart.
            String key = createIdentifierString(descriptors[i].getMethod());
            if (table.get(key) == null) {
                table.put(key, descriptors[i]);
            }
        }
    }

    private static boolean isStaticMethod(Method method) {
        boolean ret = false;
        if ((method.getModifiers() & Modifier.STATIC) != 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Rebuilds a descriptor around a different Method. It carries over the parameter descriptors,
     * display name, expert and hidden flags, name, short description and every named attribute of
     * current.
     */
    private static MethodDescriptor copyMethodDescriptor(Method method,
                                                         MethodDescriptor current) {
        MethodDescriptor result = new MethodDescriptor(method,
                                                       current
                                                               .getParameterDescriptors());
        result.setDisplayName(current.getDisplayName());
        result.setExpert(current.isExpert());
        result.setHidden(current.isHidden());
        result.setName(current.getName());
        result.setShortDescription(current.getShortDescription());

        Enumeration names = current.attributeNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            result.setValue(name, current.getValue(name));
        }
        return result;
    }

    /**
     * Concrete classes keep the introspector's list and only prepend static methods that the bean
     * class redeclares. Interfaces instead combine their own descriptors with those of each direct
     * superinterface, obtained through getBeanInfoOf.
     */
    private void initMethodDescriptors(NdClassLoadingContext context)
            throws IntrospectionException {
        Class beanClass = getBeanClass();
        if (!beanClass.isInterface()) {
            methodDescriptors = beanInfo.getMethodDescriptors();
            // A null array from the BeanInfo is normalized to empty so later passes can read its
            // length.
            if (methodDescriptors == null) {
                methodDescriptors = new MethodDescriptor[0];
            }

            Hashtable staticMethods = null;
            Vector toBeAdded = new Vector();
            for (int i = 0; i < methodDescriptors.length; i++) {
                Method method = methodDescriptors[i].getMethod();
                // Only static methods declared in another class are examined. beanClass.getMethod
                // finds a public method with the same name and parameters, and the check below
                // keeps it only if the bean class itself declares it.
                if (isStaticMethod(method)) {
                    Class declaringClass = method.getDeclaringClass();
                    if (!declaringClass.equals(beanClass)) {
                        Class[] parameterTypes = method.getParameterTypes();
                        Method mirror = null;
                        try {
                            mirror = beanClass
                                    .getMethod(method.getName(), parameterTypes);
                        } catch (NoSuchMethodException e) {
                            // do nothing
                        }
                        if (mirror != null &&
                            mirror.getDeclaringClass().equals(beanClass)) {
                            // The table is built on the first match and holds every static
                            // descriptor by qualified key, so a redeclaration already listed by
                            // introspection is not added again.
                            if (staticMethods == null) {
                                staticMethods = new Hashtable();
                                for (int j = 0; j < methodDescriptors.length;
                                     j++) {
                                    Method tmp = methodDescriptors[j]
                                            .getMethod();
                                    if (isStaticMethod(tmp)) {
                                        staticMethods.put(
                                                createQualifiedMethodKey(tmp),
                                                methodDescriptors[j]);
                                    }
                                }
                            }
                            String key = createQualifiedMethodKey(mirror);
                            // The new descriptor reuses the inherited one's parameter descriptors.
                            // Storing its key also stops the same redeclared method from being
                            // queued twice.
                            if (!staticMethods.containsKey(key)) {
                                MethodDescriptor newMD =
                                        new MethodDescriptor(mirror,
                                                             methodDescriptors[i]
                                                                     .getParameterDescriptors());
                                toBeAdded.addElement(newMD);
                                staticMethods.put(key, newMD);
                            }
                        }
                    }
                }
            }
            // Queued descriptors are placed ahead of the existing ones. With 2 queued and 10
            // existing, the result has 12 elements and the new pair sits at indexes 0 and 1.
            int numToBeAdded = toBeAdded.size();
            if (numToBeAdded > 0) {
                MethodDescriptor[] newMDs =
                        new MethodDescriptor[methodDescriptors.length +
                                             numToBeAdded];
                toBeAdded.copyInto(newMDs);
                System.arraycopy(methodDescriptors, 0, newMDs, numToBeAdded,
                                 methodDescriptors.length);
                methodDescriptors = newMDs;
            }
        } else {
            MethodDescriptor[] superMethodDescriptors =
                    beanInfo.getMethodDescriptors();
            int size = (superMethodDescriptors == null)
                       ? 1 : superMethodDescriptors.length;
            size = Math.max(size, 1);
            Hashtable methodDescriptorTable = new Hashtable(size);
            // The interface's own descriptors go in first, so they win over same-keyed ones from
            // superinterfaces.
            putMethodDescriptorsIfAbsent(methodDescriptorTable,
                                         superMethodDescriptors);
            // Only direct superinterfaces are queried here.
            Class[] superClasses = beanClass.getInterfaces();
            for (int i = 0, len = superClasses.length; i < len; i++) {
                putMethodDescriptorsIfAbsent(methodDescriptorTable,
                                             getBeanInfoOf(context,
                                                           superClasses[i])
                                                     .getMethodDescriptors());
            }
            // Hashtable enumeration order is unspecified, so the resulting array does not follow
            // declaration or merge order.
            Enumeration methodDescriptorsEnum = methodDescriptorTable.elements();
            methodDescriptors = new MethodDescriptor[methodDescriptorTable
                    .size()];
            for (int i = 0; methodDescriptorsEnum.hasMoreElements();) {
                methodDescriptors[i++] =
                        (MethodDescriptor) methodDescriptorsEnum
                                .nextElement();
            }
        }
    }

    /**
     * Only acts when Java5Support is available; otherwise mds is returned untouched. The first
     * pass replaces public methods in place. The second pass collects methods whose identifier
     * carries a return-type prefix. For each, it adds copies of same-named, same-parameter
     * siblings declared with another return type, placing them in front. The caller must use the
     * returned array, which may be longer than mds.
     */
    private static MethodDescriptor[] resolveMethodDescriptors(
            MethodDescriptor[] mds) {
        MethodDescriptor[] ret = mds;
        if (Java5Support.isAvailable()) {
            for (int i = 0; i < mds.length; i++) {
                Method method = mds[i].getMethod();
                if ((method.getModifiers() & Modifier.PUBLIC) == Modifier.PUBLIC) {
                    Method ib = null;
                    try {
                        // Looks the method up again by name and parameters on its declaring class;
                        // when several public methods match, Class.getMethod picks the one with
                        // the most specific return type. A subtype-returning match then replaces
                        // the reported method, keeping the descriptor's settings.
                        ib = method.getDeclaringClass()
                                .getMethod(method.getName(),
                                           method.getParameterTypes());
                    } catch (NoSuchMethodException ex) {
                    }
                    if (ib != null &&
                        !ib.getReturnType().equals(method.getReturnType())) {
                        Class c = method.getReturnType();
                        if (c.isAssignableFrom(ib.getReturnType())) {
                            mds[i] = copyMethodDescriptor(ib, mds[i]);
                        }
                    }
                }
            }
            // Gathers the descriptors whose identifier lacks the plain name prefix, i.e. those
            // with a generic parameter, keyed by that identifier.
            NdHashMap differing = new NdHashMap(Math.max(mds.length, 1));
            for (int i = 0; i < mds.length; i++) {
                Method method = mds[i].getMethod();
                String sig = createIdentifierString(method);
                if (!sig.startsWith(method.getName())) {
                    differing.put(sig, mds[i]);
                }
            }
            if (differing.size() > 0) {
                NdArrayList newones = new NdArrayList();
                for (Enumeration e = differing.keys(); e.hasMoreElements(); ) {
                    MethodDescriptor md = (MethodDescriptor) differing
                            .get((String) e.nextElement());
                    Method method = md.getMethod();
                    String name = method.getName();
                    //Get return type
                    Object ret1 = Java5Support.getTypeInfoFactory().methodReturnTypeInfo(method, null);
                    if (ret1 == null) {
                        ret1 = method.getReturnType();
                    }
                    //Get the parameter types
                    Class[] pcls1 = method.getParameterTypes();
                    Method[] subMethods = method.getDeclaringClass()
                            .getDeclaredMethods();
                    for (int i = 0; i < subMethods.length; i++) {
                        if (subMethods[i].getName().equals(name)) {
                            // Compare return type
                            Object ret2 = Java5Support.getTypeInfoFactory().methodReturnTypeInfo(subMethods[i], null);
                            if (ret2 == null) {
                                ret2 = subMethods[i].getReturnType();
                            }
                            if (!ret2.equals(ret1)) {
                                // Compare parameters
                                Class[] pcls2 = subMethods[i].getParameterTypes();
                                boolean ok = false;
                                // Parameters must match exactly by Class, in the same count and
                                // order; (int,String) against (int,Object) is rejected.
                                if (pcls2.length == pcls1.length) {
                                    ok = true;
                                    for (int j = 0; j < pcls1.length; j++) {
                                        if (!pcls2[j].equals(pcls1[j])) {
                                            ok = false;
                                            break;
                                        }
                                    }
                                }
                                if (ok) {
                                    String sig = createIdentifierString(
                                            subMethods[i]);
                                    // A sibling is taken only if its identifier is also prefixed
                                    // and not already among the collected keys, so descriptors
                                    // already present are not copied.
                                    if (!sig.startsWith(method.getName()) &&
                                        !differing.containsKey(sig)) {
                                        // Add it to the list
                                        newones.addElement(
                                                copyMethodDescriptor(
                                                        subMethods[i], md));
                                    }
                                }
                            }
                        }
                    }
                }
                // New copies go in front; 3 existing and 1 found gives a 4-element array with the
                // copy at index 0.
                if (newones.size() > 0) {
                    ret = new MethodDescriptor[mds.length + newones.size()];
                    newones.copyInto(ret);
                    System.arraycopy(mds, 0, ret, newones.size(), mds.length);
                }
            }
        }
        return ret;
    }

    /**
     * Needs methodDescriptors, propertyDescriptors and eventSetDescriptors, so the constructor
     * calls it after the other init passes.
     */
    private void initOnlyMethods() {
        PropertyDescriptor[] pds = getPropertyDescriptors();
        int numPds = pds.length;
        EventSetDescriptor[] eds = getEventSetDescriptors();
        int numEds = eds.length;
        // Capacity is estimated at two methods per property and per event set, plus one.
        Hashtable skip = new Hashtable(numPds * 2 + numEds * 2 + 1);
        for (int i = 0; i < numPds; i++) {
            Method m = pds[i].getReadMethod();
            if (m != null) {
                // Keys map to the owning descriptor, but only the key is consulted later; a method
                // shared by two descriptors is simply skipped.
                skip.put(createIdentifierString(m), pds[i]);
            }

            m = pds[i].getWriteMethod();
            if (m != null) {
                skip.put(createIdentifierString(m), pds[i]);
            }

            if (pds[i] instanceof IndexedPropertyDescriptor) {
                IndexedPropertyDescriptor ipd =
                        (IndexedPropertyDescriptor) pds[i];
                m = ipd.getIndexedReadMethod();
                if (m != null) {
                    skip.put(createIdentifierString(m), ipd);
                }

                m = ipd.getIndexedWriteMethod();
                if (m != null) {
                    skip.put(createIdentifierString(m), ipd);
                }
            }
        }
        for (int i = 0; i < numEds; i++) {
            Method m = eds[i].getAddListenerMethod();
            if (m != null) {
                skip.put(createIdentifierString(m), eds[i]);
            }

            m = eds[i].getRemoveListenerMethod();
            if (m != null) {
                skip.put(createIdentifierString(m), eds[i]);
            }
        }
        MethodDescriptor[] mds = getMethodDescriptors();
        int len = mds.length;
        Vector onlyMethodsV = new Vector();
        for (int i = 0; i < len; i++) {
            Method m = mds[i].getMethod();
            // A method is excluded if its identifier matches a collected accessor or listener
            // method. It is also excluded if classifyListenerMethod returns non-zero for it, even
            // when no event set lists it.
            if (skip.containsKey(createIdentifierString(m)) ||
                PropertyEventSetFinder.classifyListenerMethod(m) != 0) {
                continue;
            }
            onlyMethodsV.addElement(mds[i]);
        }
        onlyMethodDescriptors = new MethodDescriptor[onlyMethodsV.size()];
        onlyMethodsV.copyInto(onlyMethodDescriptors);
        // Reassigned because resolveMethodDescriptors may return a longer array than it was given.
        onlyMethodDescriptors = resolveMethodDescriptors(onlyMethodDescriptors);
        if (onlyMethodDescriptors.length > 0 && Java5Support.isAvailable()) {
            onlyMethods = new Method[onlyMethodDescriptors.length];
            for (int i = 0; i < onlyMethodDescriptors.length; i++) {
                onlyMethods[i] = onlyMethodDescriptors[i].getMethod();
            }
        }
    }

    /**
     * Decides whether a property descriptor is kept. With NdDotNETLib support enabled, it rejects
     * a static getter, and a write-only property whose setter is static or returns a value. An
     * indexed property is also rejected if its indexed getter is static, or returns boolean or
     * Boolean under an is-name. Without an indexed getter, the indexed setter must be non-static
     * and void. Otherwise, only when hasIbmIntrospectionBug is set, a null property type or
     * indexed property type is rejected.
     */
    private boolean isUsableProperty(PropertyDescriptor pd) {
        boolean ok = true;
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            Method rm = pd.getReadMethod();
            if (rm != null) {
                if (Modifier.isStatic(rm.getModifiers())) {
                    ok = false;
                }
            } else {
                rm = pd.getWriteMethod();
                if (rm != null) {
                    if (Modifier.isStatic(rm.getModifiers())) {
                        ok = false;
                    } else if (!void.class.equals(rm.getReturnType())) {
                        ok = false;
                    }
                }
            }
            // The indexed checks run only if the plain accessor checks passed.
            if (ok && pd instanceof IndexedPropertyDescriptor) {
                rm = ((IndexedPropertyDescriptor) pd).getIndexedReadMethod();
                if (rm != null) {
                    if (Modifier.isStatic(rm.getModifiers())) {
                        ok = false;
                    } else {
                        Class rt = rm.getReturnType();
                        if ((rt.equals(boolean.class) ||
                             rt.equals(NdJavaTypes.JAVA_BOOLEAN_CLASS)) &&
                            rm.getName().startsWith("is")) {
                            ok = false;
                        }
                    }
                } else {
                    rm = ((IndexedPropertyDescriptor) pd).getIndexedWriteMethod();
                    if (rm != null) {
                        if (Modifier.isStatic(rm.getModifiers())) {
                            ok = false;
                        } else if (!void.class.equals(rm.getReturnType())) {
                            ok = false;
                        }
                    }
                }
            }
        } else if (hasIbmIntrospectionBug) {
            if (pd instanceof IndexedPropertyDescriptor) {
                if (((IndexedPropertyDescriptor) pd)
                        .getIndexedPropertyType() == null) {

                    ok = false;
                }
            } else {
                if (pd.getPropertyType() == null) {

                    ok = false;
                }
            }
        }
        return ok;
    }

    /**
     * Same first-wins merge as for methods, except unusable descriptors are filtered first so they
     * never claim a key.
     */
    private void putPropertyDescriptorsIfAbsent(Hashtable table,
                                                PropertyDescriptor[] descriptors) {
        if (descriptors == null) {
            return;
        }
        for (int i = 0, len = descriptors.length; i < len; i++) {
            if (!isUsableProperty(descriptors[i])) {
                continue;
            }
            String key = createIdentifierString(descriptors[i]);
            if (table.get(key) == null) {
                table.put(key, descriptors[i]);
            }
        }
    }

    /**
     * Builds a new descriptor from the given read and write methods and copies the settings of
     * current. These include bound and constrained flags, editor class, display data and named
     * attributes. The PropertyDescriptor constructor throws IntrospectionException if the two
     * methods are inconsistent.
     */
    private static PropertyDescriptor copyPropertyDescriptor(Method rm,
                                                             Method wm,
                                                             PropertyDescriptor current)
            throws IntrospectionException {
        PropertyDescriptor result =
                new PropertyDescriptor(current.getName(), rm, wm);
        result.setBound(current.isBound());
        result.setConstrained(current.isConstrained());
        result.setPropertyEditorClass(current.getPropertyEditorClass());
        result.setDisplayName(current.getDisplayName());
        result.setExpert(current.isExpert());
        result.setHidden(current.isHidden());
        result.setName(current.getName());
        result.setShortDescription(current.getShortDescription());

        Enumeration names = current.attributeNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            result.setValue(name, current.getValue(name));
        }
        return result;

    }

    /**
     * Needs methodDescriptors already set, since the Boolean is-method lookup and the indexed
     * rebuild both search them.
     */
    private void initPropertyDescriptors(NdClassLoadingContext context)
            throws IntrospectionException {
        Class beanClass = getBeanClass();
        if (!beanClass.isInterface()) {
            propertyDescriptors = beanInfo.getPropertyDescriptors();
            if (propertyDescriptors == null) {
                propertyDescriptors = new PropertyDescriptor[0];
            }
            defaultPropertyIndex = beanInfo.getDefaultPropertyIndex();

            // Null and unusable entries are counted first so the compacted array can be sized
            // exactly.
            int cnt = 0;
            for (int i = 0; i < propertyDescriptors.length; i++) {
                if (propertyDescriptors[i] == null) {
                    cnt++;
                } else if (!isUsableProperty(propertyDescriptors[i])) {
                    cnt++;
                }
            }
            if (cnt > 0) {
                int nsz = propertyDescriptors.length - cnt;
                PropertyDescriptor[] newPropertyDescriptors =
                        new PropertyDescriptor[nsz];
                if (nsz > 0) {
                    // inc is the next free slot, and dshift counts removals before the default
                    // index. Example: [A, null, B, C] with default 3 gives [A, B, C], dshift -1
                    // and default 2. Removing the default itself sets it to -1.
                    int inc = 0, dshift = 0;
                    for (int i = 0; i < propertyDescriptors.length; i++) {
                        if (propertyDescriptors[i] == null ||
                            !isUsableProperty(propertyDescriptors[i])) {
                            if (defaultPropertyIndex == i) {
                                defaultPropertyIndex = -1;
                            } else if (defaultPropertyIndex > i) {
                                dshift--;
                            }
                        } else {
                            newPropertyDescriptors[inc++] =
                                    propertyDescriptors[i];
                        }
                    }
                    propertyDescriptors = newPropertyDescriptors;
                    // The shift applies only to a positive index: a default of 0 has no earlier
                    // entries to lose, and -1 stays -1.
                    if (defaultPropertyIndex > 0) {
                        defaultPropertyIndex += dshift;
                    }
                } else {
                    // Every descriptor was removed, so no default can remain.
                    defaultPropertyIndex = -1;
                }
            }
        } else {
            PropertyDescriptor[] superPropertyDescriptors =
                    beanInfo.getPropertyDescriptors();
            int size = superPropertyDescriptors.length;
            size = Math.max(size, 1);
            Hashtable propertyDescriptorTable = new Hashtable(size);
            // The default is remembered by identifier because merging through a Hashtable changes
            // positions. The index is recomputed while the table is copied out.
            int dpi = beanInfo.getDefaultPropertyIndex();
            String defaultKey = null;
            if (dpi >= 0) {
                defaultKey = createIdentifierString(superPropertyDescriptors[dpi]);
                defaultPropertyIndex = -1;
            } else {
                defaultPropertyIndex = dpi;
            }
            putPropertyDescriptorsIfAbsent(propertyDescriptorTable,
                                           superPropertyDescriptors);
            Class[] superClasses = beanClass.getInterfaces();
            for (int i = 0; i < superClasses.length; i++) {
                putPropertyDescriptorsIfAbsent(propertyDescriptorTable,
                                               getBeanInfoOf(context,
                                                             superClasses[i])
                                                       .getPropertyDescriptors());
            }
            Enumeration propertyDescriptorsEnum =
                    propertyDescriptorTable.elements();
            propertyDescriptors = new PropertyDescriptor[propertyDescriptorTable
                    .size()];
            for (int i = 0; propertyDescriptorsEnum.hasMoreElements(); i++) {
                PropertyDescriptor pd =
                        (PropertyDescriptor) propertyDescriptorsEnum
                                .nextElement();
                // The first descriptor whose identifier equals the remembered key sets the index.
                // If the default descriptor was filtered out as unusable, the index stays -1.
                if (defaultKey != null && defaultPropertyIndex == -1) {
                    if (defaultKey.equals(createIdentifierString(pd))) {
                        defaultPropertyIndex = i;
                    }
                }
                propertyDescriptors[i] = pd;
            }
        }
        // Skipped when the static boolean read from a system property at class initialization is
        // true. A property of the wrapper type Boolean with no read method is given a public,
        // non-static is-method returning Boolean, found by name among the method descriptors. For
        // example, property "active" looks for "isActive".
        if (!de8735FixDisabled && propertyDescriptors.length > 0) {
            for (int i = 0; i < propertyDescriptors.length; i++)
                if (propertyDescriptors[i].getReadMethod() == null &&
                    NdJavaTypes.JAVA_BOOLEAN_CLASS
                            .equals((propertyDescriptors[i].getPropertyType()))) {
                    String isMethodName = "is" +
                                          capitalize(
                                                  propertyDescriptors[i]
                                                          .getName());
                    // This local shadows the field of the same name but refers to the same array.
                    MethodDescriptor[] methodDescriptors =
                            getMethodDescriptors();
                    Method isMethod = null;
                    for (int j = 0; j < methodDescriptors.length; j++) {
                        if (isMethodName
                                .equals(methodDescriptors[j].getName()) &&
                            NdJavaTypes.JAVA_BOOLEAN_CLASS
                                    .equals(methodDescriptors[j].getMethod()
                                            .getReturnType())) {
                            if (Modifier.isPublic(methodDescriptors[j].getMethod()
                                                          .getModifiers()) &&
                                !Modifier.isStatic(methodDescriptors[j]
                                                           .getMethod()
                                                           .getModifiers())) {
                                isMethod = methodDescriptors[j].getMethod();
                                break;
                            }
                        }
                    }
                    // The replacement keeps the existing write method and copies all descriptor
                    // settings; a property with no matching is-method is left as it was.
                    if (isMethod != null) {
                        propertyDescriptors[i] = copyPropertyDescriptor(
                                isMethod,
                                propertyDescriptors[i].getWriteMethod(),
                                propertyDescriptors[i]);
                    }
                }
        }
        // With NdDotNETLib support enabled, array properties can become indexed ones. Candidate
        // setters are non-static void set... methods taking (int, value). Candidate getters are
        // non-static, non-void get... methods taking (int). Both are keyed by identifier.
        if (NdDotNETLib.isDotNETSupportEnabled() &&
            propertyDescriptors.length > 0) {
            MethodDescriptor[] mds = getMethodDescriptors();
            Hashtable setters = new Hashtable();
            Hashtable getters = new Hashtable();
            for (int i = 0; i < mds.length; i++) {
                Method m = mds[i].getMethod();
                String name = m.getName();
                if (name.startsWith("set")) {
                    if (!Modifier.isStatic(m.getModifiers()) &&
                        m.getReturnType().equals(void.class)) {
                        Class[] paramTypes = m.getParameterTypes();
                        if (paramTypes.length == 2 &&
                            paramTypes[0].equals(int.class)) {
                            setters.put(createIdentifierString(m), m);
                        }
                    }
                } else if (name.startsWith("get")) {
                    if (!Modifier.isStatic(m.getModifiers()) &&
                        !m.getReturnType().equals(void.class)) {
                        Class[] paramTypes = m.getParameterTypes();
                        if (paramTypes.length == 1 &&
                            paramTypes[0].equals(int.class)) {
                            getters.put(createIdentifierString(m), m);
                        }
                    }
                }
            }
            for (int i = 0; i < propertyDescriptors.length; i++) {
                PropertyDescriptor pd = propertyDescriptors[i];
                // A non-indexed descriptor qualifies whenever its type is an array. An indexed one
                // qualifies only when the environment supports indexed array properties, its type
                // is an array, and its indexed getter or setter is missing.
                boolean rebuildAsIndexed =
                        pd instanceof IndexedPropertyDescriptor
                        ? (NdDotNETLib.getEnvironmentSupport()
                                .supportsIndexedArrayProperties() &&
                           pd.getPropertyType() != null &&
                           pd.getPropertyType().isArray() &&
                           (((IndexedPropertyDescriptor) pd)
                                    .getIndexedReadMethod() == null ||
                            ((IndexedPropertyDescriptor) pd)
                                    .getIndexedWriteMethod() == null))
                        : pd.getPropertyType().isArray();
                // Example: property "items" of type String[] looks up
                // "setItems(int,java.lang.String)" and "getItems(int)". The indexed descriptor is
                // built if either is found, passing null for the other.
                if (rebuildAsIndexed) {
                    Class pt = pd.getPropertyType().getComponentType();
                    String name = capitalize(pd.getName());
                    Method s = (Method) setters
                            .get(createSignature("set" + name,
                                                 new Class[] {int.class, pt})
                                         .toString());
                    Method g =
                            (Method) getters.get(createSignature("get" + name,
                                                                 new Class[] {
                                                                         int.class
                                                                 }).toString());
                    if (s != null || g != null) {
                        propertyDescriptors[i] =
                                new IndexedPropertyDescriptor(pd.getName(),
                                                              pd.getReadMethod(),
                                                              pd.getWriteMethod(),
                                                              g, s);
                    }
                }
            }
        }
    }

    /**
     * First-wins merge keyed by event-set identifier; a null array is ignored.
     */
    private void putEventSetDescriptorsIfAbsent(Hashtable table,
                                                EventSetDescriptor[] descriptors) {
        if (descriptors == null) {
            return;
        }
        for (int i = 0, len = descriptors.length; i < len; i++) {
            String key = createIdentifierString(descriptors[i]);
            if (table.get(key) == null) {
                table.put(key, descriptors[i]);
            }
        }
    }

    /**
     * Mirrors initPropertyDescriptors without any usability filtering. Concrete classes copy the
     * BeanInfo array and default index. Interfaces merge their superinterfaces' event sets and
     * relocate the default by identifier.
     */
    private void initEventSetDescriptors(NdClassLoadingContext context)
            throws IntrospectionException {
        Class beanClass = getBeanClass();
        if (!beanClass.isInterface()) {
            eventSetDescriptors = beanInfo.getEventSetDescriptors();
            if (eventSetDescriptors == null) {
                eventSetDescriptors = new EventSetDescriptor[0];
            }
            defaultEventIndex = beanInfo.getDefaultEventIndex();
        } else {
            EventSetDescriptor[] superEventSetDescriptors =
                    beanInfo.getEventSetDescriptors();
            int size = superEventSetDescriptors.length;
            size = Math.max(size, 1);
            Hashtable eventSetDescriptorTable = new Hashtable(size);
            int dei = beanInfo.getDefaultEventIndex();
            String defaultKey = null;
            if (dei >= 0) {
                defaultKey = createIdentifierString(superEventSetDescriptors[dei]);
                defaultEventIndex = -1;
            } else {
                defaultEventIndex = dei;
            }
            putEventSetDescriptorsIfAbsent(eventSetDescriptorTable,
                                           superEventSetDescriptors);
            Class[] superClasses = beanClass.getInterfaces();
            for (int i = 0, len = superClasses.length; i < len; i++) {
                putEventSetDescriptorsIfAbsent(eventSetDescriptorTable,
                                               getBeanInfoOf(context,
                                                             superClasses[i])
                                                       .getEventSetDescriptors());
            }
            Enumeration eventSetDescriptorsEnum =
                    eventSetDescriptorTable.elements();
            eventSetDescriptors = new EventSetDescriptor[eventSetDescriptorTable
                    .size()];
            for (int i = 0; eventSetDescriptorsEnum.hasMoreElements(); i++) {
                EventSetDescriptor esd =
                        (EventSetDescriptor) eventSetDescriptorsEnum
                                .nextElement();
                if (defaultKey != null && defaultEventIndex == -1) {
                    if (defaultKey.equals(createIdentifierString(esd))) {
                        defaultEventIndex = i;
                    }
                }
                eventSetDescriptors[i] = esd;
            }
        }
    }

    /**
     * With NdDotNETLib support enabled, the BeanInfo comes through getNdBeanInfo, which may return
     * an instance held by a ClassIntrospector context. Otherwise the class is introspected
     * directly.
     */
    private static BeanInfo getBeanInfoOf(NdClassLoadingContext context,
                                          Class c)
            throws IntrospectionException {
        BeanInfo beanInfo;
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            beanInfo = getNdBeanInfo(context, c).getBeanInfo();
        } else {
            beanInfo = introspectBeanInfo(c);
        }
        return beanInfo;
    }

    /**
     * Builds the message for a failed introspection test from java.vendor and java.version, using
     * fixed fallback text when either is missing, empty or unreadable. The full version comes from
     * java.fullversion, else java.runtime.version, and is added on a second line only when
     * non-empty.
     */
    private static String createIntrospectionBugMessage() {
        String s = null;
        try {
            s = NdSystemProperties.getSystemProperty("java.vendor");
            if (s == null || s.length() < 1) {
                s = "Unknown Vendor";
            }
        } catch (Exception e) {
            s = "Unknown Vendor";
        }
        String v = null;
        String fv = null;
        try {
            v = NdSystemProperties.getSystemProperty("java.version");
            if (v == null || v.length() < 1) {
                v = "Unknown Version";
            }
            fv = NdSystemProperties.getSystemProperty("java.fullversion");
            if (fv == null || fv.length() < 1) {
                fv = NdSystemProperties.getSystemProperty("java.runtime.version");
            }
            // An empty value from either property is treated as absent.
            if (fv != null && fv.length() < 1) {
                fv = null;
            }
        } catch (Exception e) {
            v = "Unknown Version";
            fv = null;
        }
        String m;
        if (fv != null) {
            m = NdStrings
                    .formatTwo("JavaIntrospectorHasBugsCallTechnicalSupport", s, v) +
                '\n' + NdStrings.formatOne("JavaIntrospectorVMFullVersion", fv);
        } else {
            m = NdStrings
                    .formatTwo("JavaIntrospectorHasBugsCallTechnicalSupport", s, v);
        }
        return m;
    }

    /**
     * Unless NdDotNETLib support is enabled, the introspector is checked once by
     * NdIntrospectionTester and the result cached. After a failed test, this call and every later
     * one throw IntrospectionException with the formatted message instead of introspecting.
     */
    public static BeanInfo getBeanInfo(Class c)
            throws IntrospectionException {
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
            if (introspectionTestResult != null) {
                if (!introspectionTestResult.isIntrospectionOk) {
                    throw new IntrospectionException(createIntrospectionBugMessage());
                }
            } else {
                introspectionTestResult = NdIntrospectionTester.testIntrospection();
                if (!introspectionTestResult.isIntrospectionOk) {
                    throw new IntrospectionException(createIntrospectionBugMessage());
                }
            }
        }
        return Introspector.getBeanInfo(c);
    }

    /**
     * Picks the introspection route. Vendor type 1 uses the NdDotNETLib introspector support. A
     * class whose short name is Component but which is not java.awt.Component is introspected with
     * "sun.beans.infos" removed from the search path. All other classes go straight to
     * getBeanInfo. A SecurityException while reading the vendor type falls back to -1, the
     * ordinary route.
     */
    private static BeanInfo introspectBeanInfo(Class c)
            throws IntrospectionException {
        int jvt = -1;
        try {
            jvt = NdSystemProperties.getJavaVendorType();
        } catch (SecurityException sex) {
            jvt = -1;
        }
        BeanInfo beanInfo;
        if (jvt == 1) {
            beanInfo = NdDotNETLib.getIntrospectorSupport().getBeanInfo(c);
        } else if (getShortClassName(c).equals("Component") &&
                   !c.getName().equals("java.awt.Component")) {
            // Introspector looks for a class named after the short class name plus "BeanInfo" in
            // each search-path package. Removing that package keeps a BeanInfo named for
            // java.awt.Component from being picked for another class called Component.
            String[] searchPath = Introspector.getBeanInfoSearchPath();
            int index = -1;
            if (searchPath != null) {
                for (int i = 0, len = searchPath.length; i < len; i++) {
                    if (searchPath[i].equals("sun.beans.infos")) {
                        index = i;
                        break;
                    }
                }
            }
            String[] newPath = null;
            if (index >= 0) {
                newPath = new String[searchPath.length - 1];
                // i walks the old path and j the new one, skipping only the first matching entry
                // found above.
                for (int i = 0, j = 0, len = searchPath.length; i < len; i++) {
                    if (i != index) {
                        newPath[j++] = searchPath[i];
                    }
                }
            }

            // The search path is global to Introspector, so the original array is restored right
            // after the call.
            if (newPath != null) {
                Introspector.setBeanInfoSearchPath(newPath);
                beanInfo = getBeanInfo(c);
                Introspector.setBeanInfoSearchPath(searchPath);
            } else {
                beanInfo = getBeanInfo(c);
            }
        } else {
            beanInfo = getBeanInfo(c);
        }
        return beanInfo;
    }

    /**
     * Always builds a fresh instance, without consulting any ClassIntrospector the context may be.
     */
    public static NdBeanInfo newNdBeanInfo(NdClassLoadingContext context,
                                           Class c)
            throws IntrospectionException {
        return new NdBeanInfo(context, introspectBeanInfo(c));
    }

    /**
     * A context that is a ClassIntrospector supplies the instance itself; any other context,
     * including null, gets a newly built one.
     */
    public static NdBeanInfo getNdBeanInfo(NdClassLoadingContext context,
                                           Class c)
            throws IntrospectionException {
        NdBeanInfo beanInfo;
        if (context instanceof ClassIntrospector) {
            beanInfo = ((ClassIntrospector) context).getBeanInfo(c);
        } else {
            beanInfo = newNdBeanInfo(context, c);
        }
        return beanInfo;
    }

    /**
     * Overwrites parameterTypes in place with the raw class of each non-null descriptor; null
     * entries and a null array leave the types unchanged. gptds is indexed in step with
     * parameterTypes.
     */
    public static void updateGenericParameterTypes(Class[] parameterTypes,
                                                   TypeDescriptor[] gptds) {
        if (gptds != null) {
            for (int i = 0; i < gptds.length; i++) {
                if (gptds[i] != null) {
                    parameterTypes[i] = gptds[i].getRawClass();
                }
            }
        }
    }

    /**
     * Returns the method's parameter types with generic ones resolved to raw classes relative to
     * td; for a zero-argument method the type factory is not called.
     */
    public static Class[] getParameterTypes(Method method,
                                            TypeDescriptor td) {
        Class[] parameterTypes = method.getParameterTypes();
        if (parameterTypes.length > 0) {
            updateGenericParameterTypes(parameterTypes,
                                        Java5Support.getTypeInfoFactory().methodParameterTypeInfos(method, (TypeInfo) td));
        }
        return parameterTypes;
    }


    /**
     * Main key for matching methods across descriptor arrays. Equal signatures from different
     * classes give the same key unless a generic parameter adds the return-type prefix.
     */
    public static String createIdentifierString(Method method) {
        return createGenericIdentifier(method, null).toString();
    }

    public static String createIdentifierString(Method method,
                                                TypeDescriptor td) {
        return createGenericIdentifier(method, td).toString();
    }

    public static String createIdentifierString(Constructor constructor) {
        return createConstructorIdentifier(constructor).toString();
    }

    public static String createIdentifierString(PropertyDescriptor descriptor) {
        return createPropertyIdentifier(descriptor).toString();
    }

    public static String createIdentifierString(EventSetDescriptor descriptor) {
        return createEventSetIdentifier(descriptor).toString();
    }

    public static String createSetIdentifierString(Field field) {
        return createFieldSetIdentifier(field).toString();
    }

    public static String createGetIdentifierString(Field field) {
        return createFieldGetIdentifier(field).toString();
    }

    public static String getPackageName(Class c) {
        return getPackageName(c.getName());
    }

    /**
     * Everything before the last dot: "a.b.C" gives "a.b". "C" and ".C" both give the empty
     * string, because a dot at position 0 is ignored.
     */
    public static String getPackageName(String cname) {
        int pos = cname.lastIndexOf('.');
        String pname = "";
        if (pos > 0) {
            pname = cname.substring(0, pos);
        }
        return pname;
    }

    public static String getShortClassName(Class c) {
        return getShortClassName(c.getName());
    }

    /**
     * An empty package name yields the bare class name: ("", "C") gives "C", while ("a.b", "C")
     * gives "a.b.C".
     */
    public static String getFullClassName(String pName,
                                          String cName) {
        String fullName;
        if (pName.length() > 0) {
            fullName = pName + "." + cName;
        } else {
            fullName = cName;
        }
        return fullName;
    }

    /**
     * Text after the last dot: "a.b.Outer$Inner" gives "Outer$Inner". A name with no dot, or only
     * a leading dot, is returned as is.
     */
    public static String getShortClassName(String cname) {
        int pos = cname.lastIndexOf('.');
        String cn = cname;
        if (pos > 0) {
            cn = cname.substring(pos + 1);
        }
        return cn;
    }

    /**
     * Upper-cases only the first character, so "items" gives "Items"; null and empty input are
     * returned unchanged.
     */
    public static String capitalize(String name) {
        String s = name;
        if (name != null && name.length() > 0) {
            s = name.substring(0, 1).toUpperCase() + name.substring(1);
        }
        return s;
    }

    /**
     * The init calls must stay in this order. Properties search the method descriptors, and the
     * plain-method list subtracts properties and event sets. PropertyEventSetFinder must receive
     * the fully built instance.
     */
    private NdBeanInfo(NdClassLoadingContext context, BeanInfo beanInfo)
            throws IntrospectionException {
        this.beanInfo = beanInfo;
        initMethodDescriptors(context);
        initPropertyDescriptors(context);
        initEventSetDescriptors(context);
        initOnlyMethods();
        changeEventSetInfos = new PropertyEventSetFinder(this);
    }

    public BeanInfo getBeanInfo() {
        return beanInfo;
    }

    /**
     * Returns the stored array itself, so changes made by a caller are seen by this instance.
     */
    public MethodDescriptor[] getMethodDescriptors() {
        return methodDescriptors;
    }

    public MethodDescriptor[] getOnlyMethodDescriptors() {
        return onlyMethodDescriptors;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return propertyDescriptors;
    }

    public int getDefaultPropertyIndex() {
        return defaultPropertyIndex;
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        return eventSetDescriptors;
    }

    public int getDefaultEventIndex() {
        return defaultEventIndex;
    }

    /**
     * This and the following change-event lookups all delegate to the PropertyEventSetFinder built
     * in the constructor.
     */
    public EventSetInfo getPropertyChangeEventSetInfo(String propertyName)
            throws IntrospectionException {
        return changeEventSetInfos.getPropertyChangeEventSet(propertyName);
    }

    public EventSetInfo getGenericPropertyChangeEventSetInfo() {
        return changeEventSetInfos.findPropertyChangeEventSet();
    }

    public EventSetInfo getNamedPropertyChangeEventSetInfo()
            throws IntrospectionException {
        return changeEventSetInfos.findNamedPropertyChangeEventSet();
    }

    public EventSetInfo getVetoableChangeEventSetInfo(String propertyName)
            throws IntrospectionException {
        return changeEventSetInfos.getVetoableChangeEventSet(propertyName);
    }

    public EventSetInfo getGenericVetoableChangeEventSetInfo() {
        return changeEventSetInfos.findVetoableChangeEventSet();
    }

    public EventSetInfo getNamedVetoableChangeEventSetInfo()
            throws IntrospectionException {
        return changeEventSetInfos.findNamedVetoableChangeEventSet();
    }

    /**
     * Set once at class initialization from a boolean system property. When true,
     * initPropertyDescriptors skips attaching is-methods to Boolean properties that lack a read
     * method.
     */
    private static boolean de8735FixDisabled;

    static {
        boolean fixDisabled =
                NdSystemProperties.getBooleanSystemProperty("nd.DE8735FixDisabled");
        if (fixDisabled) {
            de8735FixDisabled = true;
        } else {
            de8735FixDisabled = false;
        }
    }

}
