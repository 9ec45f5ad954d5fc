/*
 * Wraps a java.beans BeanInfo and rebuilds its method, property and event-set descriptor arrays
 * under extra rules, then answers property- and vetoable-change event queries through an
 * EventSetLookup helper. Construction runs in a fixed order: method descriptors first, then
 * properties (whose .NET indexed reconstruction reads the method descriptors), then event sets,
 * and last the "only methods" list, which subtracts property and event accessors from the method
 * list. For an interface, the descriptors of the interface and of each directly declared
 * superinterface are merged into hashtables keyed by identifier strings, so the first descriptor
 * stored for a key wins. The identifier strings come from the static createIdentifierString
 * overloads and are the common key format for every de-duplication and lookup here.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java5.GenericType;
import com.quarilix.objects.java5.Java5Support;
import com.quarilix.util.ClassResolver;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;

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

public class NdBeanInfo {
/*
** BeanInfo related utilities
*/

  private static StringBuffer newBuffer() {
    return new StringBuffer();
  }

  /**
   * Writes the Class.getName() of each type, comma-separated, inside parentheses: {int, String}
   * becomes "(int,java.lang.String)", and an empty array gives "()".
   */
  private static void appendParameterTypes(StringBuffer buf, Class[] parameterTypes) {
    buf.append("(");
    int length = parameterTypes.length;
    for (int i = 0; i < length; i++) {
      if (i > 0) {
        buf.append(",");
      }
      buf.append(parameterTypes[i].getName());
    }
    buf.append(")");
  }

  private static void appendNameAndParameters(StringBuffer buf,
                                              String name,
                                              Class[] parameterTypes) {
    buf.append(name);
    appendParameterTypes(buf, parameterTypes);
  }

  /**
   * Produces "qualifier.name(params)", for example "com.example.Base.create(java.lang.String)".
   * The qualifier may be a class name or, in buildMethodIdentifier, a return type name.
   */
  private static void appendQualifiedSignature(StringBuffer buf,
                                               String qualifier,
                                               String name,
                                               Class[] parameterTypes) {
    buf.append(qualifier);
    buf.append(".");
    buf.append(name);
    appendParameterTypes(buf, parameterTypes);
  }

  private static StringBuffer buildSignature(String name,
                                             Class[] parameterTypes) {
    StringBuffer sbuf = newBuffer();
    appendNameAndParameters(sbuf, name, parameterTypes);
    return sbuf;
  }

  private static StringBuffer buildQualifiedSignature(String qualifier,
                                                      String name,
                                                      Class[] parameterTypes) {
    StringBuffer sbuf = newBuffer();
    appendQualifiedSignature(sbuf, qualifier, name, parameterTypes);
    return sbuf;
  }

  private static void appendMethodSignature(StringBuffer buf, Method method) {
    appendNameAndParameters(buf, method.getName(),
                            method.getParameterTypes());
  }

  /**
   * Builds the key used for a method. Parameter types are first replaced by the raw classes of any
   * generic types the type factory reports against containerType. If at least one of those is
   * generic, the return type name is prefixed, so methods with the same erased parameters but
   * different return types get distinct keys. Example: a non-generic setName(String) gives
   * "setName(java.lang.String)", while a method with a generic parameter gives
   * "<returnType>.name(<raw params>)".
   */
  private static StringBuffer buildMethodIdentifier(Method method,
                                                    GenericType containerType) {
    StringBuffer result;
    boolean isGeneric = false;
    Class[] parameterTypes = method.getParameterTypes();
    // Methods with no parameters skip the type factory, so they always get the plain name() form.
    if (parameterTypes.length > 0) {
      GenericType[] generics = Java5Support.getTypeFactory()
          .getGenericParameterTypes(method, containerType);
      if (generics != null) {
        for (int i = 0; i < generics.length; i++) {
          if (generics[i] != null && generics[i].isGenericType()) {
            isGeneric = true;
            break;
          }
        }
      }
      // Runs even when no parameter is generic, so any non-null entry still replaces the
      // reflective class with the factory's raw class.
      updateGenericParameterTypes(parameterTypes, generics);
    }
    if (!isGeneric) {
      result = NdBeanInfo.buildSignature(method.getName(),
                                         parameterTypes);
    } else {
      result = NdBeanInfo.buildQualifiedSignature(method.getReturnType()
          .getName(), method.getName(),
                                                  parameterTypes);
    }
    return result;
  }

  /**
   * Qualifies by declaring class rather than by return type. A static method in a base class and
   * its redeclaration in the bean class therefore map to different keys, such as
   * "Base.create(int)" and "Bean.create(int)" with their full class names.
   */
  private static String getDeclaringIdentifier(Method method) {
    return NdBeanInfo.buildQualifiedSignature(method.getDeclaringClass()
        .getName(), method.getName(),
                                              method.getParameterTypes())
        .toString();
  }

  private static StringBuffer buildConstructorSignature(Constructor constructor) {
    return buildSignature(constructor.getName(),
                          constructor.getParameterTypes());
  }

  /**
   * Joins the property name with its read and write method signatures and uses "null" for a
   * missing accessor, for example "title|getTitle()|setTitle(java.lang.String)" or
   * "count|getCount()|null". These signatures always use the plain form, never the
   * generic-qualified one.
   */
  private static StringBuffer buildPropertyIdentifier(PropertyDescriptor pd) {
    StringBuffer result = newBuffer();
    result.append(pd.getName());
    result.append("|");
    Method m = pd.getReadMethod();
    if (m == null) {
      result.append("null");
    } else {
      appendMethodSignature(result, m);
    }

    result.append("|");
    m = pd.getWriteMethod();
    if (m == null) {
      result.append("null");
    } else {
      appendMethodSignature(result, m);
    }
    return result;
  }

  /**
   * Same layout as buildPropertyIdentifier, but with the add-listener and remove-listener methods.
   */
  private static StringBuffer buildEventSetIdentifier(EventSetDescriptor esd) {
    StringBuffer result = newBuffer();
    result.append(esd.getName());
    result.append("|");
    Method m = esd.getAddListenerMethod();
    if (m == null) {
      result.append("null");
    } else {
      appendMethodSignature(result, m);
    }

    result.append("|");
    m = esd.getRemoveListenerMethod();
    if (m == null) {
      result.append("null");
    } else {
      appendMethodSignature(result, m);
    }
    return result;
  }

  /**
   * A field's set key looks like a qualified one-argument call, "Decl.field(type)", while
   * buildGetIdentifier uses an empty parameter list, so the two keys for one field never collide.
   */
  private static StringBuffer buildSetIdentifier(Field field) {
    return NdBeanInfo.buildQualifiedSignature(field.getDeclaringClass().getName(), field.getName(),
                                              new Class[]{field.getType()});
  }

  private static StringBuffer buildGetIdentifier(Field field) {
    return NdBeanInfo.buildQualifiedSignature(field.getDeclaringClass().getName(), field.getName(),
                                              new Class[0]);
  }

  /**
   * Stores each descriptor under its method identifier unless the key is already present, so
   * descriptors added earlier take precedence. A null array adds nothing.
   */
  private void addMethodDescriptors(Hashtable table, MethodDescriptor[] md) {
    if (md == null) {
      return;
    }

    for (MethodDescriptor d : md) {
      String key = createIdentifierString(d.getMethod());
      if (table.get(key) == null) {
        table.put(key, d);
      }
    }
  }

  private static boolean isStaticMethod(Method m) {
    return ((m.getModifiers() & Modifier.STATIC) != 0);
  }

  // Makes copy of access method descriptor with just parameter
  // descriptors and display name, expert, hidden, name, short
  // description and attributes.
  private static MethodDescriptor copyMethodDescriptor(Method accessMethod,
                                                       MethodDescriptor md) {
    MethodDescriptor result;
    result = new MethodDescriptor(accessMethod,
                                  md.getParameterDescriptors());
    result.setDisplayName(md.getDisplayName());
    result.setExpert(md.isExpert());
    result.setHidden(md.isHidden());
    result.setName(md.getName());
    result.setShortDescription(md.getShortDescription());
    // Every named attribute is copied as well, so feature values attached by the source BeanInfo
    // survive when the underlying Method is swapped.
    Enumeration attrs = md.attributeNames();
    while (attrs.hasMoreElements()) {
      String key = (String) attrs.nextElement();
      Object value = md.getValue(key);
      result.setValue(key, value);
    }
    return result;
  }

  /**
   * Fills methodDescriptors from the wrapped BeanInfo. For a class it adds descriptors for
   * redeclared static methods; for an interface it merges in the superinterface descriptors. It
   * must run before initPropertyDescriptors and initOnlyMethodDescriptors, which both read
   * getMethodDescriptors().
   */
  private void initMethodDescriptors(NdClassLoadingContext context) throws IntrospectionException {
    Class beanClass = getBeanClass2();
    // If this is a Class (and not an interface), check for static
    // methods of base classes which the bean class redeclares.
    if (!beanClass.isInterface()) {
      methodDescriptors = beanInfo.getMethodDescriptors();
      if (methodDescriptors == null) {
        // A null result from the BeanInfo becomes an empty array, so later code can take the
        // length and index it without null checks.
        methodDescriptors = new MethodDescriptor[0];
      }
      // See if there are any static methods which are redeclared in
      // the bean class. If so, add a descriptor for the redeclared
      // method as well.
      Hashtable staticDeclarations = null;
      Vector newStatics = new Vector();
      for (int i = 0; i < methodDescriptors.length; i++) {
        Method method = methodDescriptors[i].getMethod();
        // Only static methods declared outside the bean class are candidates; instance methods are
        // not examined here.
        if (isStaticMethod(method)) {
          // Does this method come from a base class?
          if (!method.getDeclaringClass().equals(beanClass)) {
            // Look it up on the bean class with the same parameters
            Class[] parameters = method.getParameterTypes();
            Method derivedMethod = null;
            try {
              // getMethod searches public members, inherited ones included, so the method found
              // may still be the base one. The declaring-class check below separates a real
              // redeclaration from that case.
              derivedMethod = beanClass.getMethod(method.getName(), parameters);
            } catch (NoSuchMethodException exception) {
              // Ignore, derivedMethod remains null
            }
            // Was it additionally declared in the subclass?
            if ((derivedMethod != null) && (derivedMethod.getDeclaringClass().equals(beanClass))) {
              // Create hash of static methods
              // if this is the first such method found
              if (staticDeclarations == null) {
                // The map of existing static descriptors, keyed by declaring identifier, is built
                // once, on the first redeclaration found. It then also records each added
                // descriptor, so a second base entry for the same redeclared method adds nothing.
                staticDeclarations = new Hashtable();
                for (int j = 0; j < methodDescriptors.length; j++) {
                  Method m = methodDescriptors[j].getMethod();
                  if (isStaticMethod(m)) {
                    staticDeclarations.put(getDeclaringIdentifier(m),
                                           methodDescriptors[j]);
                  }
                }
              }
              // Make sure we don't add descriptors for methods
              // already added by BeanInfo
              String derivedKey = getDeclaringIdentifier(derivedMethod);
              if (!staticDeclarations.containsKey(derivedKey)) {
                // The new descriptor reuses the base descriptor's parameter descriptors but takes
                // no other feature values from it.
                MethodDescriptor newDescriptor = new MethodDescriptor(derivedMethod,
                                                                      methodDescriptors[i].getParameterDescriptors());
                newStatics.addElement(newDescriptor);
                // Put in map to prevent duplicates
                staticDeclarations.put(derivedKey, newDescriptor);
              }
            }
          }
        }
      }
      // Decide whether we need to combine any newly discovered static
      // method descriptors into the list found by the Introspector
      int numNew = newStatics.size();
      if (numNew > 0) {
        // New statics go before the original descriptors: with 2 new and 5 original, indices 0-1
        // hold the new ones and 2-6 hold the originals.
        MethodDescriptor[] combinedMethodDescriptors = new MethodDescriptor[methodDescriptors.length + numNew];
        newStatics.copyInto(combinedMethodDescriptors);
        System.arraycopy(methodDescriptors, 0, combinedMethodDescriptors, numNew, methodDescriptors.length);
        methodDescriptors = combinedMethodDescriptors;
      }
    } else { //for interfaces
      // Combine methods from the superinterfaces and from BeanInfo.
      // Make sure that no duplicates are found.

      MethodDescriptor[] mdObj = beanInfo.getMethodDescriptors();
      int mdlength = (mdObj == null) ? 1 : mdObj.length;
      if (mdlength < 1) {
        mdlength = 1;
      }

      Hashtable hash = new Hashtable(mdlength);
      // The interface's own descriptors go in first, so they win over superinterface descriptors
      // whenever identifiers clash.
      addMethodDescriptors(hash, mdObj);

      //now add the method descriptors of the superinterfaces
      Class[] intfcs = beanClass.getInterfaces();
      // Only the interfaces that beanClass names directly are visited. Each one's BeanInfo comes
      // from getBeanInfoFor, whose source depends on whether .NET support is enabled.
      for (Class intfc : intfcs) {
        // For each superinterface, obtain the BeanInfo and get its
        // method descriptors.
        mdObj = NdBeanInfo.getBeanInfoFor(context, intfc).getMethodDescriptors();
        addMethodDescriptors(hash, mdObj);
      }

      // Hashtable enumeration order is not insertion order, so the merged array need not follow
      // the BeanInfo's order.
      Enumeration enumeration = hash.elements();
      methodDescriptors = new MethodDescriptor[hash.size()];
      int i = 0;
      while (enumeration.hasMoreElements()) {
        MethodDescriptor md = (MethodDescriptor) enumeration.nextElement();
        methodDescriptors[i++] = md;
      }

    }
  }

  /**
   * Post-processes a method descriptor array, and only when Java 5 support is enabled. First, each
   * public method is replaced by the one its declaring class resolves by name and parameters, when
   * that one has a different and narrower return type. Then, for methods with
   * return-type-qualified identifiers, sibling declarations with the same name and parameter
   * classes but a different return type are added. The input array may be changed in place; the
   * result is either that array or a longer one with the additions first.
   */
  private static MethodDescriptor[]
          resolveMethodDescriptors(MethodDescriptor[] source) {
    MethodDescriptor[] result = source;
    if (Java5Support.isJava5Enabled()) {
      for (int i = 0; i < source.length; i++) {
        Method accessMethod = source[i].getMethod();
        if ((accessMethod.getModifiers() & Modifier.PUBLIC) == Modifier.PUBLIC) {
          Method derivedMethod = null;
          try {
            derivedMethod = accessMethod.getDeclaringClass().
                getMethod(accessMethod.getName(),
                          accessMethod.getParameterTypes());
          } catch (NoSuchMethodException ex) {

          }
          // Example: suppose the declaring class resolves getValue() to a version returning String
          // while the descriptor's method returns Object. Object.isAssignableFrom(String) holds,
          // so the descriptor becomes a copy pointing at the String version.
          if ((derivedMethod != null) &&
              (!derivedMethod
                  .getReturnType()
                  .equals(accessMethod.getReturnType())) &&
              (accessMethod.getReturnType()
                  .isAssignableFrom(derivedMethod.getReturnType()))) {

            // Replace with the version having the narrower return type
            source[i] = copyMethodDescriptor(derivedMethod, source[i]);
          }
        }
      }
      // Check for hidden overloaded methods
      // Get ids
      NdHashMap idMethodDescriptors = new NdHashMap(java.lang.Math.max(source.length, 1));
      // Collects descriptors whose identifier does not begin with the method name. This excludes
      // the plain name(params) form and so picks out the return-type-qualified identifiers built
      // for generic parameters.
      for (int i = 0; i < source.length; i++) {
        Method m = source[i].getMethod();
        String id = createIdentifierString(m);
        if (!id.startsWith(m.getName())) {
          idMethodDescriptors.put(id, source[i]);
        }
      }
      if (idMethodDescriptors.size() > 0) {
        NdArrayList arrayList = new NdArrayList();
        Enumeration enumeration = idMethodDescriptors.keys();
        while (enumeration.hasMoreElements()) {
          String id = (String) enumeration.nextElement();
          MethodDescriptor md = (MethodDescriptor) idMethodDescriptors.get(id);
          Method m = md.getMethod();
          String methodName = m.getName();
          // Return types are compared using the factory's generic return type when it supplies
          // one, falling back to the reflective Class. Two declarations that differ only in type
          // arguments therefore count as different.
          Object returnType = Java5Support.getTypeFactory()
              .getGenericReturnType(m, null);
          if (returnType == null) {
            returnType = m.getReturnType();
          }
          Class[] paramTypes = m.getParameterTypes();
          Method[] methods = m.getDeclaringClass().getDeclaredMethods();
          // A candidate must share the name, differ in return type and match every parameter Class
          // exactly and in order. Lengths are compared first, so the element loop never runs past
          // either array.
          for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(methodName)) {
              Object checkReturnType = Java5Support.getTypeFactory()
                  .getGenericReturnType(methods[i], null);
              if (checkReturnType == null) {
                checkReturnType = methods[i].getReturnType();
              }
              if (!checkReturnType.equals(returnType)) {
                Class[] checkParamTypes = methods[i].getParameterTypes();
                boolean foundMatch = false;
                if (checkParamTypes.length == paramTypes.length) {
                  foundMatch = true;
                  for (int j = 0; j < paramTypes.length; j++) {
                    if (!(checkParamTypes[j].equals(paramTypes[j]))) {
                      foundMatch = false;
                      break;
                    }
                  }
                }
                if (foundMatch == true) {
                  String checkId = createIdentifierString(methods[i]);
                  // A candidate is added only if its own identifier is also qualified and is not
                  // already a collected key. The copy keeps the matched descriptor's display name,
                  // flags, name and attributes.
                  if ((!checkId.startsWith(m.getName())) &&
                      (!idMethodDescriptors.containsKey(checkId))) {
                    MethodDescriptor newMD = copyMethodDescriptor(methods[i],
                                                                  md);
                    arrayList.addElement(newMD);
                  }
                }
              }
            }
          }
        }
        if (arrayList.size() > 0) {
          // Added descriptors come before the originals, the same layout initMethodDescriptors
          // uses for new statics.
          MethodDescriptor[] combinedDescriptors = new MethodDescriptor[source.length + arrayList.size()];
          arrayList.copyInto(combinedDescriptors);
          System.arraycopy(source, 0, combinedDescriptors, arrayList.size(), source.length);
          result = combinedDescriptors;
        }
      }
    }

    return result;
  }

  /**
   * Computes onlyMethodDescriptors: the method descriptors left after removing every property
   * accessor (indexed ones included) and every event-set add or remove method, matched by
   * identifier string. It needs properties, event sets and methods to be initialised already,
   * which the constructor ensures by calling it last.
   */
  private void initOnlyMethodDescriptors() {

    // The goal of this processing is to
    // calculate which methods are Java methods which are neither
    // accessor methods for properties (indexed or unindexed) nor
    // event set methods

    // Eliminate accessor methods
    PropertyDescriptor[] pds = getPropertyDescriptors();
    int pdlength = pds.length;
    // Eliminate event set methods
    EventSetDescriptor[] esds = getEventSetDescriptors();
    int esdlength = esds.length;

    // The capacity allows two accessors per property and two per event set, plus one so it is
    // never zero.
    Hashtable pdstable = new Hashtable(pdlength * 2 + esdlength * 2 + 1);
    for (int i = 0; i < pdlength; i++) {
      Method method;
      method = pds[i].getReadMethod();
      if (method != null) {
        pdstable.put(createIdentifierString(method), pds[i]);
      }
      method = pds[i].getWriteMethod();
      if (method != null) {
        pdstable.put(createIdentifierString(method), pds[i]);
      }

      // For indexed property descriptors, eliminate indexed read and
      // write methods
      if (pds[i] instanceof IndexedPropertyDescriptor) {
        IndexedPropertyDescriptor ipd = (IndexedPropertyDescriptor) pds[i];
        method = ipd.getIndexedReadMethod();
        if (method != null) {
          pdstable.put(createIdentifierString(method), ipd);
        }
        method = ipd.getIndexedWriteMethod();
        if (method != null) {
          pdstable.put(createIdentifierString(method), ipd);
        }
      }
    }
    for (int i = 0; i < esdlength; i++) {
      Method method;
      method = esds[i].getAddListenerMethod();
      if (method != null) {
        pdstable.put(createIdentifierString(method), esds[i]);
      }
      method = esds[i].getRemoveListenerMethod();
      if (method != null) {
        pdstable.put(createIdentifierString(method), esds[i]);
      }
    }

    MethodDescriptor[] mds = getMethodDescriptors();
    int mdslength = mds.length;
    Vector oldMethods = new Vector();
    for (int i = 0; i < mdslength; i++) {
      Method method = mds[i].getMethod();
      String methodString = createIdentifierString(method);
      // Make sure this is not in either the property descriptors or
      // event set descriptors
      if (pdstable.containsKey(methodString)) {
        continue;
      }

      // Keep only methods of the ordinary kind
      int methodkind = EventSetLookup.methodKind(method);
      if (methodkind == 0) {
        oldMethods.addElement(mds[i]);
      }
    }

    onlyMethodDescriptors = new MethodDescriptor[oldMethods.size()];
    oldMethods.copyInto(onlyMethodDescriptors);

    // resolveMethodDescriptors runs after the filtering, so the narrower-return swaps and added
    // overloads apply only to the plain methods.
    onlyMethodDescriptors = resolveMethodDescriptors(onlyMethodDescriptors);

    // onlyMethods is filled only when at least one plain method remains and Java 5 support is on;
    // otherwise it keeps its default of null.
    if ((onlyMethodDescriptors.length > 0) && (Java5Support.isJava5Enabled())) {
      onlyMethods = new Method[onlyMethodDescriptors.length];
      for (int i = 0; i < onlyMethodDescriptors.length; i++) {
        onlyMethods[i] = onlyMethodDescriptors[i].getMethod();
      }
    }
  }

  /**
   * Decides whether a property descriptor is kept. With .NET support enabled, a property is
   * rejected if its read method is static, or, when it has no read method, if its write method is
   * static or returns a value; its indexed accessors are checked the same way. Indexed read
   * methods named "is..." that return boolean or its wrapper are rejected too, for example
   * isSelected(int). Without .NET support, only IBM Java 1.6 or later has a rule: drop properties
   * whose plain or indexed type is null. Every other case returns true.
   */
  private boolean isUsableProperty(PropertyDescriptor pd) {
    boolean result = true;
    if (NdDotNETLib.isDotNETSupportEnabled()) {
      Method method = pd.getReadMethod();
      if (method != null) {
        if (java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
          // Don't return properties with static methods
          result = false;
        }
      } else {
        // The write method is checked only when there is no read method; a property that has a
        // read method is judged by that method alone.
        method = pd.getWriteMethod();
        if (method != null) {
          if (java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
            // Don't return properties with static methods
            result = false;
          } else if (!void.class.equals(method.getReturnType())) {
            // Don't return properties whose write method returns a value
            result = false;
          }
        }
      }
      // Additionally check for indexed properties which are not
      // properly formed
      if ((result == true) && (pd instanceof IndexedPropertyDescriptor)) {
        IndexedPropertyDescriptor ipd = (IndexedPropertyDescriptor) pd;
        method = ipd.getIndexedReadMethod();
        if (method != null) {
          if (java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
            // Don't return properties with static methods
            result = false;
          } else {
            // Don't treat boolean "isXXX(int)" accessors as indexed
            // properties
            Class returnType = method.getReturnType();
            if (returnType.equals(boolean.class) ||
                returnType.equals(ClassMappings.booleanWrapperClass)) {
              if (method.getName().startsWith("is")) {
                result = false;
              }
            }
          }
        } else {
          method = ipd.getIndexedWriteMethod();
          if (method != null) {
            if (java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
              // Don't return properties with static methods
              result = false;
            } else if (!void.class.equals(method.getReturnType())) {
              // Don't return properties whose write method returns a value
              result = false;
            }
          }
        }
      }
    } else {
      // isIbmJava16Plus is fixed once, by the static initializer at the end of the class.
      if (isIbmJava16Plus) {
        // Hide properties whose type could not be determined
        if (pd instanceof IndexedPropertyDescriptor) {
          if (((IndexedPropertyDescriptor) pd).getIndexedPropertyType() == null) {
            result = false;
          }
        } else {
          if (pd.getPropertyType() == null) {
            result = false;
          }
        }
      }
    }
    return result;
  }

  /**
   * Works like addMethodDescriptors, but skips unusable properties and keys each entry by its
   * property identifier.
   */
  private void addPropertyDescriptors(Hashtable table,
                                      PropertyDescriptor[] descs) {
    if (descs == null) {
      return;
    }

    for (PropertyDescriptor d : descs) {
      if (isUsableProperty(d)) {
        String key = createIdentifierString(d);
        if (table.get(key) == null) {
          table.put(key, d);
        }
      }
    }
  }

  /**
   * Fills propertyDescriptors and defaultPropertyIndex. For a class it drops null and unusable
   * entries and remaps the default index; for an interface it merges in the superinterfaces and
   * finds the default again by identifier. With .NET support, array-typed properties may then be
   * rebuilt as indexed descriptors from get and set methods that take an int index, which needs
   * methodDescriptors to be set already.
   */
  private void initPropertyDescriptors(NdClassLoadingContext context) throws IntrospectionException {
    Class beanClass = getBeanClass2();
    // This is the same logic as above in the initialization of
    // NdBeanInfo's method descriptors.
    if (!beanClass.isInterface()) {
      propertyDescriptors = beanInfo.getPropertyDescriptors();
      if (propertyDescriptors == null) {
        propertyDescriptors = new PropertyDescriptor[0];
      }
      // Eliminate null or unusable property descriptors and keep the
      // default property index in step.
      defaultPropertyIndex = beanInfo.getDefaultPropertyIndex();

      // First, count the number of null or unusable entries in the array
      int nullCount = 0;
      // Entries are tested twice, once to size the new array and once to copy, so isUsableProperty
      // must give the same answer both times.
      for (int i = 0; i < propertyDescriptors.length; i++) {
        if (propertyDescriptors[i] == null) {
          nullCount++;
        } else if (!isUsableProperty(propertyDescriptors[i])) {
          nullCount++;
        }
      }

      if (nullCount > 0) {
        int length = (propertyDescriptors.length - nullCount);
        PropertyDescriptor[] newPropertyDescriptors = new PropertyDescriptor[length];
        if (length > 0) {
          // Now, take any usable entries and move them into the
          // new array
          int newIndex = 0;
          // newDefaultIndex counts, as a negative number, the removed entries that sit before the
          // default property.
          int newDefaultIndex = 0;
          for (int i = 0; i < propertyDescriptors.length; i++) {
            if ((propertyDescriptors[i] != null) && (isUsableProperty(propertyDescriptors[i]))) {
              newPropertyDescriptors[newIndex] = propertyDescriptors[i];
              newIndex++;
            } else {
              // If this was the default property index, set it to -1
              if (defaultPropertyIndex == i) {
                defaultPropertyIndex = -1;
              } else {
                // If this was before the default property index, need
                // to decrease it
                if (defaultPropertyIndex > i) {
                  // Example: with [a, null, b, c] and default 2, index 1 is removed before the
                  // default, so newDefaultIndex becomes -1 and the default ends at 1, still
                  // pointing at b. If the default entry itself is removed, the index becomes -1
                  // and later removals no longer shift it.
                  newDefaultIndex--;
                }
              }
            }
          }

          // Now set up the new array
          propertyDescriptors = newPropertyDescriptors;

          // Shift the default index down by the entries removed before it
          if (defaultPropertyIndex > 0) {
            // A default of 0 needs no shift, since nothing can be removed before it, and -1 must
            // stay -1.
            defaultPropertyIndex += newDefaultIndex;
          }
        } else {
          // Reset the default property index to -1 if there are no
          // descriptors
          defaultPropertyIndex = -1;
        }
      }
    } else {
      PropertyDescriptor[] pdObj = beanInfo.getPropertyDescriptors();
      int pdlength = pdObj.length;
      if (pdlength < 1) {
        pdlength = 1;
      }

      Hashtable hash = new Hashtable(pdlength);
      String indexString = null;
      // When the BeanInfo names a default, its identifier is saved and the index is reset to -1.
      // The merged array has a different order, so the position has to be found again after
      // merging.
      int defIndex = beanInfo.getDefaultPropertyIndex();
      if (defIndex >= 0) {
        indexString = createIdentifierString(pdObj[defIndex]);
        defaultPropertyIndex = -1;
      } else {
        defaultPropertyIndex = defIndex;
      }

      addPropertyDescriptors(hash, pdObj);

      Class[] intfcs = beanClass.getInterfaces();
      for (Class intfc : intfcs) {
        BeanInfo bi = NdBeanInfo.getBeanInfoFor(context, intfc);
        pdObj = bi.getPropertyDescriptors();
        addPropertyDescriptors(hash, pdObj);
      }

      Enumeration enumeration = hash.elements();
      propertyDescriptors = new PropertyDescriptor[hash.size()];
      int i = 0;
      while (enumeration.hasMoreElements()) {
        PropertyDescriptor pd = (PropertyDescriptor) enumeration.nextElement();
        // Find the new index of the default property, if the
        // BeanInfo named one
        if (indexString != null) {
          // The index is the entry's position in the new array as entries are enumerated. If the
          // default descriptor was dropped as unusable, nothing matches and the default stays -1.
          if ((defaultPropertyIndex == -1) &&
              (indexString.equals(createIdentifierString(pd)))) {
            defaultPropertyIndex = i;
          }
        }
        propertyDescriptors[i++] = pd;
      }
    }
    // See if we need to reconstruct indexed properties. This is done
    // only with .NET support enabled and for array-typed properties;
    // indexed properties are reconstructed only if the environment
    // supports it and one of the indexed read and write methods is
    // missing.
    if (NdDotNETLib.isDotNETSupportEnabled() && (propertyDescriptors.length > 0)) {
      // Gather all set and get methods first
      MethodDescriptor[] methods = getMethodDescriptors();
      // Collects candidate indexed accessors from methodDescriptors: non-static void set* methods
      // taking (int, X) and non-static non-void get* methods taking a single int, keyed by
      // identifier string. The lookups below can match only methods whose identifier has the plain
      // name(params) form.
      Hashtable setMethods = new Hashtable();
      Hashtable getMethods = new Hashtable();
      for (int i = 0; i < methods.length; i++) {
        Method method = methods[i].getMethod();
        String methodName = method.getName();
        if (methodName.startsWith("set")) {
          if (!java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
            if (method.getReturnType().equals(Void.TYPE)) {
              Class[] params = method.getParameterTypes();
              if ((params.length == 2) &&
                  (params[0].equals(Integer.TYPE))) {
                setMethods.put(createIdentifierString(method), method);
              }
            }
          }
        } else {
          if (methodName.startsWith("get")) {
            if (!java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
              if (!method.getReturnType().equals(Void.TYPE)) {
                Class[] params = method.getParameterTypes();
                if ((params.length == 1) &&
                    (params[0].equals(Integer.TYPE))) {
                  getMethods.put(createIdentifierString(method), method);
                }
              }
            }
          }
        }
      }
      // Now reconstruct the indexed properties (if necessary)
      for (int i = 0; i < propertyDescriptors.length; i++) {
        PropertyDescriptor pd = propertyDescriptors[i];
        boolean reconstitutePD = false;
        if (pd instanceof IndexedPropertyDescriptor) {
          // An existing indexed descriptor is rebuilt only if the environment supports indexed
          // arrays, its type is an array, and one of its indexed accessors is missing.
          if (NdDotNETLib.getEnvironmentSupport().isIndexedArraySupported()) {
            if ((pd.getPropertyType() != null) &&
                (pd.getPropertyType().isArray())) {
              IndexedPropertyDescriptor ipd = (IndexedPropertyDescriptor) pd;
              if ((ipd.getIndexedReadMethod() == null) ||
                  (ipd.getIndexedWriteMethod() == null)) {
                reconstitutePD = true;
              }
            }
          }
        } else {
          // If the property type is an array, look for the
          // get[PropertyName](int) and set[PropertyName](int,object)
          // methods and reconstruct the property descriptor from them.
          if (pd.getPropertyType().isArray()) {
            reconstitutePD = true;
          }
        }
        if (reconstitutePD) {
          // Example: a property "items" of type String[] is looked up as
          // "setItems(int,java.lang.String)" and "getItems(int)". If either is found, the
          // descriptor is replaced by an IndexedPropertyDescriptor that keeps the original read
          // and write methods and passes null for the accessor not found. Any
          // IntrospectionException from that constructor propagates to the caller.
          Class baseClass = pd.getPropertyType().getComponentType();
          String propertyName = capitalize(pd.getName());
          Method indexedSet =
                  (Method) setMethods.get(
                          buildSignature("set" + propertyName, new Class[]{
                                  Integer.TYPE, baseClass
                          }).toString());
          Method indexedGet =
                  (Method) getMethods.get(
                          buildSignature(
                                  "get" + propertyName, new Class[]{
                                  Integer.TYPE
                          }).toString());
          if ((indexedSet != null) || (indexedGet != null)) {
            propertyDescriptors[i] =
                    new IndexedPropertyDescriptor(
                            pd.getName(),
                            pd.getReadMethod(),
                            pd.getWriteMethod(),
                            indexedGet,
                            indexedSet);
          }
        }
      }
    }
  }

  /**
   * Same first-wins insertion as addMethodDescriptors, keyed by event-set identifier and with no
   * usability filter.
   */
  private void addEventSetDescriptors(Hashtable table,
                                      EventSetDescriptor[] descs) {
    if (descs == null) {
      return;
    }

    for (EventSetDescriptor d : descs) {
      String key = createIdentifierString(d);
      if (table.get(key) == null) {
        table.put(key, d);
      }
    }
  }

  /**
   * Fills eventSetDescriptors and defaultEventIndex. A class takes the BeanInfo's array and
   * default unchanged. An interface is merged with its direct superinterfaces, and its default
   * event is found again by identifier, as in initPropertyDescriptors.
   */
  private void initEventSetDescriptors(NdClassLoadingContext context) throws IntrospectionException {
    Class beanClass = getBeanClass2();
    if (!beanClass.isInterface()) {
      eventSetDescriptors = beanInfo.getEventSetDescriptors();
      if (eventSetDescriptors == null) {
        eventSetDescriptors = new EventSetDescriptor[0];
      }
    /* Event defaulting - get the default event */
      defaultEventIndex = beanInfo.getDefaultEventIndex();
    } else {  //interface
      EventSetDescriptor[] esdObj = beanInfo.getEventSetDescriptors();
      int esdlength = esdObj.length;
      if (esdlength < 1) {
        esdlength = 1;
      }

      Hashtable hash = new Hashtable(esdlength);
      String indexString = null;
      int defIndex = beanInfo.getDefaultEventIndex();
      if (defIndex >= 0) {
        // As with properties, the default is remembered by identifier because hashtable
        // enumeration reorders the merged entries.
        indexString = createIdentifierString(esdObj[defIndex]);
        defaultEventIndex = -1;
      } else {
        defaultEventIndex = defIndex;
      }

      addEventSetDescriptors(hash, esdObj);

      Class[] intfcs = beanClass.getInterfaces();
      for (Class intfc : intfcs) {
        BeanInfo bi = NdBeanInfo.getBeanInfoFor(context, intfc);
        esdObj = bi.getEventSetDescriptors();
        addEventSetDescriptors(hash, esdObj);
      }

      Enumeration enumeration = hash.elements();
      eventSetDescriptors =
              new EventSetDescriptor[hash.size()];
      int i = 0;
      while (enumeration.hasMoreElements()) {
        EventSetDescriptor esd =
                (EventSetDescriptor) enumeration.nextElement();
        /* Event defaulting - initialize defaultEventIndex */
        if (indexString != null) {
          if ((defaultEventIndex == -1) &&
              (indexString.equals(createIdentifierString(esd)))) {
            defaultEventIndex = i;
          }
        }
        eventSetDescriptors[i++] = esd;
      }
    }
  }

  // Returns the BeanInfo of a superinterface.
  private static BeanInfo getBeanInfoFor(NdClassLoadingContext context, Class intfc) throws IntrospectionException {
    // Under .NET support the superinterface goes through getNdBeanInfo, so a ClassResolver context
    // can supply it, and that result's underlying BeanInfo is returned; otherwise the interface is
    // introspected directly.
    BeanInfo result;
    if (NdDotNETLib.isDotNETSupportEnabled()) {
      result = getNdBeanInfo(context, intfc).getBeanInfo();
    } else {
      result = introspectBeanInfo(intfc);
    }
    return result;
  }

  /**
   * Obtains a raw BeanInfo. Vendor type 1 goes to the .NET introspector support. A
   * SecurityException while reading the vendor type counts as -1, which takes the standard
   * Introspector path.
   */
  private static BeanInfo introspectBeanInfo(Class beanClass) throws IntrospectionException {
    BeanInfo result;
    int javaVendorType;
    try {
      javaVendorType = NdSystemProperties.getJavaVendorType();
    } catch (java.lang.SecurityException ex) {
      javaVendorType = -1;
    }
    if (javaVendorType == 1) {
      result = NdDotNETLib.getIntrospectorSupport().getBeanInfoFromSupport(beanClass);
    } else {
      // For classes named "Component" other than java.awt.Component,
      // introspect without "sun.beans.infos" in the search path.

      if (getShortClassName(beanClass).equals("Component") &&
          !beanClass.getName().equals("java.awt.Component")) {
        // Introspector's search path is shared by the whole process, so it is changed for this one
        // call only and set back right after.
        String[] oldSearchPath = Introspector.getBeanInfoSearchPath();
        int sunInfoIndex = -1;
        for (int i = 0; (oldSearchPath != null) &&
                        (i < oldSearchPath.length); i++) {
          if (oldSearchPath[i].equals("sun.beans.infos")) {
            sunInfoIndex = i;
            break;
          }
        }
        String[] newSearchPath = null;
        // If "sun.beans.infos" is absent, the path stays untouched and a plain introspection is
        // done.
        if (sunInfoIndex >= 0) {
          // The new path is one entry shorter: ["a", "sun.beans.infos", "b"] becomes ["a", "b"].
          newSearchPath = new String[oldSearchPath.length - 1];
          int pos = 0;
          for (int i = 0; i < oldSearchPath.length; i++) {
            if (i != sunInfoIndex) {
              newSearchPath[pos] = oldSearchPath[i];
              pos++;
            }
          }
        }
        if (newSearchPath != null) {
          Introspector.setBeanInfoSearchPath(newSearchPath);
          result = Introspector.getBeanInfo(beanClass);
          Introspector.setBeanInfoSearchPath(oldSearchPath);
        } else {
          result = Introspector.getBeanInfo(beanClass);
        }
      } else {
        result = Introspector.getBeanInfo(beanClass);
      }

    }
    return result;
  }

  public static NdBeanInfo newNdBeanInfo(NdClassLoadingContext context, Class beanClass) throws IntrospectionException {
    // Always introspects afresh and runs the full descriptor initialisation in the constructor.
    return new NdBeanInfo(context, NdBeanInfo.introspectBeanInfo(beanClass));
  }

  public static NdBeanInfo getNdBeanInfo(NdClassLoadingContext context, Class beanClass) throws IntrospectionException {
    NdBeanInfo result;
    // A ClassResolver context decides how the NdBeanInfo is obtained; any other context gets a new
    // instance on each call.
    if (context instanceof ClassResolver) {
      result = ((ClassResolver) context).getBeanInfo(beanClass);
    } else {
      result = NdBeanInfo.newNdBeanInfo(context, beanClass);
    }
    return result;
  }

  /**
   * Overwrites parameterTypes in place with the raw class of each non-null generic entry and
   * leaves the rest alone. generics is indexed against parameterTypes, so it must not be longer. A
   * null generics array changes nothing.
   */
  public static void updateGenericParameterTypes(Class[] parameterTypes,
                                                 GenericType[] generics) {
    if (generics != null) {
      for (int i = 0; i < generics.length; i++) {
        if (generics[i] != null) {
          parameterTypes[i] = generics[i].getRawClass();
        }
      }
    }
  }

  /**
   * Returns m's parameter classes, with generic parameters resolved against containerType to raw
   * classes in the same way buildMethodIdentifier does.
   */
  public static Class[] getParameterTypes(Method m, GenericType containerType) {
    Class[] mc =  m.getParameterTypes();
    if (mc.length > 0) {
      GenericType[] parameterTypes =
          Java5Support.getTypeFactory()
          .getGenericParameterTypes(m, containerType);
      updateGenericParameterTypes(mc, parameterTypes);
    }
    return mc;
  }

  public static String createIdentifierString(Method method) {
    // A null container type leaves generic resolution to the type factory's handling of no
    // container.
    return buildMethodIdentifier(method, null).toString();
  }

  public static String createIdentifierString(Method method,
                                              GenericType containerType) {
    return buildMethodIdentifier(method, containerType).toString();
  }

  public static String createIdentifierString(Constructor constructor) {
    return buildConstructorSignature(constructor).toString();
  }

  public static String createIdentifierString(PropertyDescriptor pd) {
    return buildPropertyIdentifier(pd).toString();
  }

  public static String createIdentifierString(EventSetDescriptor esd) {
    return buildEventSetIdentifier(esd).toString();
  }

  public static String createSetIdentifierString(Field field) {
    return buildSetIdentifier(field).toString();
  }

  public static String createGetIdentifierString(Field field) {
    return buildGetIdentifier(field).toString();
  }

  public static String getPackageName(Class clazz) {
    return getPackageName(clazz.getName());
  }

  /**
   * Returns everything before the last dot: "java.util.List" gives "java.util". A name with no
   * dot, or with its only dot at position 0, gives "".
   */
  public static String getPackageName(String clazz) {
    int index = clazz.lastIndexOf('.');
    String result = "";
    if (index > 0) {
      result = clazz.substring(0, index);
    }
    return result;
  }

  public static String getShortClassName(Class clazz) {
    return getShortClassName(clazz.getName());
  }

  /**
   * Reverses the two name splitters: ("java.util", "List") gives "java.util.List", and an empty
   * package gives the short name alone.
   */
  public static String getFullClassName(String packageName, String shortName) {
    String fullClassName;
    if (packageName.length() > 0) {
      fullClassName = packageName + "." + shortName;
    } else {
      fullClassName = shortName;
    }
    return fullClassName;
  }

  /**
   * Returns the text after the last dot, so "java.util.Map$Entry" gives "Map$Entry". Names with no
   * dot come back unchanged.
   */
  public static String getShortClassName(String clazz) {
    int index = clazz.lastIndexOf('.');
    String result = clazz;
    if (index > 0) {
      result = clazz.substring(index + 1);
    }
    return result;
  }

  /**
   * Upper-cases only the first character: "items" gives "Items", and null or "" is returned as
   * given.
   */
  public static String capitalize(String s) {
    String result = s;
    if ((s != null) && (s.length() > 0)) {
      result = s.substring(0, 1).toUpperCase() +
               s.substring(1);
    }
    return result;
  }

/*
** Member variables
*/

  private BeanInfo beanInfo;

  /**
   * Method descriptors after static-redeclaration handling or superinterface merging but before
   * accessor filtering; initPropertyDescriptors and initOnlyMethodDescriptors both read them.
   */
  private MethodDescriptor[] methodDescriptors;
  /**
   * Method descriptors that are neither property nor event-set accessors, after
   * resolveMethodDescriptors has run on them.
   */
  private MethodDescriptor[] onlyMethodDescriptors;
  private Method[] onlyMethods;  // for java5 support
  private PropertyDescriptor[] propertyDescriptors;
  /**
   * Index into propertyDescriptors, or -1 for no default; it is kept consistent with the filtered
   * or merged array.
   */
  private int defaultPropertyIndex;
  private EventSetDescriptor[] eventSetDescriptors;
  /**
   * Index into eventSetDescriptors; for an interface bean it is -1 when no merged entry matches
   * the BeanInfo's default.
   */
  private int defaultEventIndex;

  /**
   * Created last in the constructor with this instance, so it sees fully initialised descriptors;
   * it serves every event info query below.
   */
  private EventSetLookup eventSetInfoHelper;

  /*
  ** Constructors and access to underlying BeanInfo
  */

  private NdBeanInfo(NdClassLoadingContext context, BeanInfo info) throws IntrospectionException {
    // beanInfo must be set first, because every init method reads it directly or through
    // getBeanClass2.
    this.beanInfo = info;
    initMethodDescriptors(context);
    initPropertyDescriptors(context);
    initEventSetDescriptors(context);
    // Must follow the three calls above, because it reads the methods, properties and event sets
    // they build.
    initOnlyMethodDescriptors();

    this.eventSetInfoHelper = new EventSetLookup(this);
  }

  public BeanInfo getBeanInfo() {
    return beanInfo;
  }

  private Class getBeanClass2() {
    return beanInfo.getBeanDescriptor().getBeanClass();
  }

  /*
  ** Synthesized BeanInfo methods
  */

  public MethodDescriptor[] getMethodDescriptors() {
    // The getters hand back the internal arrays themselves, so a caller that modifies one changes
    // this instance's state.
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

/*
** Event info queries
*/

  public EventSetEntry getPropertyChangeEventSetInfo(String propertyName) throws IntrospectionException {
    // The lookup for a named property is delegated entirely to the helper built in the
    // constructor.
    return eventSetInfoHelper.findEventSet(propertyName);
  }

  public EventSetEntry getGenericPropertyChangeEventSetInfo() {
    return eventSetInfoHelper.getPropertyChangeSet();
  }

  public EventSetEntry getNamedPropertyChangeEventSetInfo() throws IntrospectionException {
    return eventSetInfoHelper.getNamedPropertyChangeSet();
  }

  public EventSetEntry getVetoableChangeEventSetInfo(String propertyName) throws IntrospectionException {
    return eventSetInfoHelper.findVetoableEventSet(propertyName);
  }

  public EventSetEntry getGenericVetoableChangeEventSetInfo() {
    return eventSetInfoHelper.getVetoableChangeSet();
  }

  public EventSetEntry getNamedVetoableChangeEventSetInfo() throws IntrospectionException {
    return eventSetInfoHelper.getNamedVetoableChangeSet();
  }

  private static boolean isIbmJava16Plus;

  static {
    // Sets isIbmJava16Plus once, at class load. It is true only when .NET support is off,
    // java.vendor is exactly "IBM Corporation", and the Java version is 1.6 or later.
    if (!NdDotNETLib.isDotNETSupportEnabledForceInitialization()) {
      if (NdSystemProperties.getSystemProperty("java.vendor").equals("IBM Corporation")) {
        if (NdSystemProperties.getJavaVersionType().isGreaterThanOrEqualTo(
                NdSystemProperties.JAVA_VERSION_16)) {
          isIbmJava16Plus = true;
        } else {
          isIbmJava16Plus = false;
        }
      } else {
        isIbmJava16Plus = false;
      }
    } else {
      isIbmJava16Plus = false;
    }
  }
}
