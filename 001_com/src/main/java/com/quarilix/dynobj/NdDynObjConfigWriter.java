/*
 * Turns a bean into an NdDynObjObject. writeResource introspects the bean's class and builds an
 * NdDynObjClass from properties that have both read and write methods and pass isPropertyUsed.
 * That class is cached in this writer's model by short class name. Values are then copied in, and
 * object-typed values pass through convertForWrite to writeNestedItem, which recurses. That
 * recursion uses the bean's own no-arg writeResource, its writeResource(writer), or a fresh
 * writer. The null-strings flag is kept per runtime class in a static table that every writer
 * instance shares.
 */
package com.quarilix.dynobj;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.util.NdValueException;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the configuration data of an object through its bean properties and creates the configuration resources
 * that describe the data.
 */
public class NdDynObjConfigWriter {

    /**
     * Each writer owns its own model, so cached classes are never shared between writer instances.
     */
    protected NdDynObjConfigWriter() {
	dynObjModel = new NdDynObjModel();
    }

    /**
     * Only the null-strings flag is copied, into the table entry for this writer's runtime class.
     */
    protected NdDynObjConfigWriter(NdDynObjConfigWriter model) {
	this();
	if (model != null) {
	    this.setWriteNullStringsEnabled(model.isWriteNullStringsEnabled());
	}
    }

    /**
     * Returns the class name without its package and without a leading "Nd".
     */
    private String simpleClassName(String className) {
	// For example, "com.quarilix.dynobj.NdAssemblyConfig" becomes "NdAssemblyConfig" and then
	// "AssemblyConfig"; a name without a dot is kept whole because lastIndexOf returns -1.
	String shortName = className.substring(className.lastIndexOf(".") + 1);
	if (shortName.startsWith("Nd"))
	    shortName = shortName.substring(2);
	return shortName;
    }

    private Object readPropertyValue(Object object, PropertyDescriptor property) throws IllegalAccessException,
	    IllegalArgumentException, InvocationTargetException {
	Object value = null;
	Method ndbeansReadMethod = property.getReadMethod();
	// A property without a getter reads as null.
	if (ndbeansReadMethod != null) {
	    value = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(ndbeansReadMethod).invoke(object,
		    (Object[]) null);
	}
	return value;
    }

    private int readIndexedLength(Object object, PropertyDescriptor property) throws IllegalAccessException,
	    IllegalArgumentException, InvocationTargetException {
	int length = 0;
	Object values = readPropertyValue(object, property);
	// A null array reads as length 0.
	if (values != null)
	    length = Array.getLength(values);
	return length;
    }

    private boolean hasReadAndWriteMethods(PropertyDescriptor property) {
	boolean fOK = false;
	Method ndbeansReadMethod = property.getReadMethod();
	Method ndbeansWriteMethod = property.getWriteMethod();
	if (ndbeansReadMethod != null && ndbeansWriteMethod != null)
	    fOK = true;
	return fOK;
    }

    /**
     * The checks run in order: the NdDynObjConfigurationItem hook, then the NdDynObjConfigItem
     * hook, then the first bean method named useInConfig (its parameter types are not checked),
     * and otherwise true.
     */
    private boolean isPropertyUsed(Object object, BeanInfo beanInfo, PropertyDescriptor property)
	    throws IllegalAccessException, InvocationTargetException {
	// if the object implements NdDynObjConfigurationItem or NdDynObjConfigItem, then use that
	if (object instanceof NdDynObjConfigurationItem)
	    return ((NdDynObjConfigurationItem) object).useInConfig(property.getName());
	else if (object instanceof NdDynObjConfigItem)
	    return ((NdDynObjConfigItem) object).useInConfig(property.getName());
	// see if we have an "useInConfig(String)" method
	MethodDescriptor[] methods = beanInfo.getMethodDescriptors();
	Method useInConfigMethod = null;
	for (int i = 0; i < methods.length; i++) {
	    Method method = methods[i].getMethod();
	    if (method.getName().equals("useInConfig")) {
		useInConfigMethod = method;
		break;
	    }
	}
	if (useInConfigMethod != null) {
	    Object args[] = new Object[1];
	    args[0] = property.getName();
	    return ((Boolean) NdDotNETLib.getJavaReflectionSupport().getMethodReflector(useInConfigMethod).invoke(object,
		    args)).booleanValue();
	} else
	    // no "useInConfig(String)" defined, so it must be used
	    return true;
    }

    public synchronized NdDynObjObject writeResource(Object bean) throws java.lang.ClassNotFoundException,
	    java.lang.InstantiationException, IllegalAccessException, IllegalArgumentException,
	    InvocationTargetException, IntrospectionException {
	Class beanClass = bean.getClass();
	String fullClassName = beanClass.getName();
	// compute the shortName
	String shortClassName = simpleClassName(fullClassName);

	NdBeanInfo ndBeanInfo = NdBeanInfo.getNdBeanInfo(null, beanClass);

	// Beans whose short names match share one cached class in this model, even when they come from
	// different packages.
	NdDynObjClass dynObjClass = dynObjModel.getDynObjClassByName(shortClassName);
	PropertyDescriptor[] ndbeansProperties = ndBeanInfo.getPropertyDescriptors();
	// Factory beans rebuild the class on every call because their resource adds properties per
	// instance.
	if (dynObjClass == null || bean instanceof NdDynObjFactory) {
	    // first read all the properties defined by the object
	    Vector dynObjProperties = new Vector();
	    for (int i = 0; i < ndbeansProperties.length; i++) {
		// Names are capitalized the same way at the lookup below, so the two loops agree on names.
		String propertyName = NdBeanInfo.capitalize(ndbeansProperties[i].getName());
		if (hasReadAndWriteMethods(ndbeansProperties[i])
			&& isPropertyUsed(bean, ndBeanInfo.getBeanInfo(), ndbeansProperties[i])) {
		    // indexed property
		    if (ndbeansProperties[i] instanceof IndexedPropertyDescriptor) {
			// The recorded length is the current array length of this particular bean.
			int length = readIndexedLength(bean, ndbeansProperties[i]);
			int type =
				NdDynObjType.getDynObjPropertyType(((IndexedPropertyDescriptor) ndbeansProperties[i])
					.getIndexedPropertyType());
			// 8 is the object type
			if (type != NdDynObjType.OBJECT)
			    dynObjProperties.addElement(new NdDynObjIndexedProperty(type, propertyName, length));
			else
			    dynObjProperties.addElement(new NdDynObjIndexedProperty(propertyName, propertyName,
				    length));
		    }
		    // regular property
		    else {
			int type =
				NdDynObjType.getDynObjPropertyType(ndbeansProperties[i].getPropertyType());
			if (type != NdDynObjType.OBJECT)
			    dynObjProperties.addElement(new NdDynObjProperty(type, propertyName));
			else
			    dynObjProperties.addElement(new NdDynObjProperty(propertyName, propertyName));
		    }
		}
	    }

	    // The factory resource's directly defined properties are appended after the bean's own
	    // properties.
	    if (bean instanceof NdDynObjFactory) {
		NdDynObjObject resource = ((NdDynObjFactory) bean).getResource();
		if (resource != null) {
		    NdDynObjProperty[] props = resource.getDynObjClass().getProperties();
		    for (int i = 0; i < props.length; i++)
			dynObjProperties.addElement(NdDynObjProperty.copyProperty(props[i]));
		}
	    }

	    NdDynObjProperty[] properties = new NdDynObjProperty[dynObjProperties.size()];
	    dynObjProperties.copyInto(properties);
	    // no value property readable from ndbeans objects
	    NdDynObjValueProperty valueProperty = null;
	    // no methods readable from ndbeans objects
	    NdDynObjMethod[] methods = new NdDynObjMethod[0];
	    // The class has no parent, no value property and no methods; its constructor registers it
	    // in dynObjModel, which lets later calls reuse it.
	    dynObjClass = new NdDynObjClass(dynObjModel, null, shortClassName, properties, valueProperty, methods);
	    dynObjClass.setFullClassName(fullClassName);
	}

	// Now that the dynObjClass object is created,
	// we can create dynObj instances after that.
	NdDynObjObject dynObj = new NdDynObjObject(dynObjClass);
	for (int i = 0; i < ndbeansProperties.length; i++) {
	    String propertyName = NdBeanInfo.capitalize(ndbeansProperties[i].getName());
	    // When the class is reused, the bean that first created it decides which properties are
	    // written, not this bean's useInConfig.
	    if (dynObj.getDynObjClass().lookupProperty(propertyName) == null)
		continue;
	    Object propertyValue = readPropertyValue(bean, ndbeansProperties[i]);
	    if (propertyValue != null) {
		if (ndbeansProperties[i] instanceof IndexedPropertyDescriptor) {
		    // The getter is called a second time here to get the array length.
		    int length = readIndexedLength(bean, ndbeansProperties[i]);
		    int type =
			    NdDynObjType.getDynObjPropertyType(((IndexedPropertyDescriptor) ndbeansProperties[i])
				    .getIndexedPropertyType());
		    for (int j = 0; j < length; j++) {
			dynObj.setPropertyValue(propertyName, j, convertForWrite(type,
				Array.get(propertyValue, j)));
		    }
		} else {
		    int type = NdDynObjType.getDynObjPropertyType(ndbeansProperties[i].getPropertyType());
		    dynObj.setPropertyValue(propertyName, convertForWrite(type, propertyValue));
		}
	    } else {
		// Null values are skipped unless the flag is on; even then only STRING-typed properties
		// get an explicit null.
		if (isWriteNullStringsEnabled()) {
		    int type = NdDynObjType.getDynObjPropertyType(ndbeansProperties[i].getPropertyType());
		    // 5 is the string type
		    if (type == NdDynObjType.STRING) {
			dynObj.setPropertyValue(propertyName, convertForWrite(type, propertyValue));
		    }
		}
	    }
	}
	// Resource values are set after the bean values, so the resource wins for a shared name;
	// properties whose value lookup raises NdValueException are skipped, and Vector values are set
	// element by element.
	if (bean instanceof NdDynObjFactory) {
	    NdDynObjObject resource = ((NdDynObjFactory) bean).getResource();
	    if (resource != null) {
		NdDynObjProperty[] props = resource.getDynObjClass().getProperties();
		for (int i = 0; i < props.length; i++) {
		    String name = props[i].getName();
		    int type = props[i].getType();
		    Object value = null;
		    try {
			value = resource.getPropertyValue(name);
		    }
		    catch (NdValueException ignore) {
			continue;
		    }
		    if (value instanceof Vector) {
			Object[] array = new Object[((Vector) value).size()];
			((Vector) value).copyInto(array);
			for (int j=0; j<array.length; j++)
			dynObj.setPropertyValue(name, j, convertForWrite(type, array[j]));
		    }
		    else
		    dynObj.setPropertyValue(name, convertForWrite(type, value));
		}
	    }
	}
	return dynObj;
    }

    private static final String writeResourceMethodName = "writeResource";

    private NdDynObjObject writeNestedItem(Object bean) throws ClassNotFoundException, InstantiationException,
	    IllegalAccessException, InvocationTargetException, IntrospectionException {
	Method writeResourceMethod = null;
	// For these items the reflective lookup is skipped, so they reach the
	// NdDynObjConfigurationItem branch or a fresh writer.
	if (bean instanceof NdCompatDynObjConfigurationItem) {
	    writeResourceMethod = null;
	} else {
	    try {
		// A null parameter list finds only a public no-arg writeResource, including an inherited
		// one; a class with only writeResource(NdDynObjConfigWriter) gets NoSuchMethodException
		// and falls through.
		writeResourceMethod = bean.getClass().getMethod(writeResourceMethodName, null);
	    }
	    catch (NoSuchMethodException ignored) {
	    }
	    catch (SecurityException ignored) {
	    }
	}
	if (writeResourceMethod != null) {
	    return (NdDynObjObject) NdDotNETLib.getJavaReflectionSupport().getMethodReflector(writeResourceMethod).invoke(
		    bean, (Object[]) null);
	} else if (bean instanceof NdDynObjConfigurationItem) {
	    // Passing this writer lets the item call back into writeResource with this writer's model
	    // and flag.
	    return ((NdDynObjConfigurationItem) bean).writeResource(this);
	}
	// The fresh writer starts with an empty model, and ownerClass is copied so it reads the same
	// null-strings flag.
	NdDynObjConfigWriter configWriter = new NdDynObjConfigWriter();
	configWriter.ownerClass = ownerClass;
	return configWriter.writeResource(bean);
    }

    /**
     * For example, an OBJECT-typed String or any non-OBJECT value is returned unchanged, while an
     * OBJECT-typed NdClasspathConfig becomes a nested NdDynObjObject.
     */
    private Object convertForWrite(int type, Object bean) throws java.lang.ClassNotFoundException,
	    java.lang.InstantiationException, IllegalAccessException, InvocationTargetException,
	    IntrospectionException {
	// only object-typed values (type 8) other than strings are written as nested items
	if (type != NdDynObjType.OBJECT)
	    return bean;
	if (bean instanceof String)
	    return bean;
	return writeNestedItem(bean);
    }

    /**
     * Any failure, checked or not, is wrapped in NdDynObjConfigException.
     */
    protected NdDynObjObject invokeWriteResource(Object bean) throws NdDynObjConfigException {
	try {
	    return writeNestedItem(bean);
	}
	catch (Exception e) {
	    throw new NdDynObjConfigException(e);
	}
    }

    public void setWriteNullStringsEnabled(boolean enable) {
	// The flag is keyed by runtime class, so setting it on one writer changes it for every writer
	// of that class.
	writeNullStringsByClass.put(ownerClass, enable ? Boolean.TRUE : Boolean.FALSE);
    }

    public boolean isWriteNullStringsEnabled() {
	Boolean val = (Boolean) writeNullStringsByClass.get(ownerClass);
	// An unset flag reads as false.
	return val == null ? false : val;
    }

    private static final Hashtable writeNullStringsByClass = new Hashtable();

    /**
     * Each instance sets ownerClass to its own runtime class, and writeNestedItem overwrites it on
     * the fresh writers it creates.
     */
    private transient Class ownerClass = this.getClass();

    private NdDynObjModel dynObjModel;

}
