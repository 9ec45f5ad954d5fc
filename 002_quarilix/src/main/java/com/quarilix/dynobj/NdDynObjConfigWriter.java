/*
 * Turns a Java bean into a dynamic object record (NdDynObjObject) by reflection. writeResource
 * reads property descriptors from NdBeanInfo and looks up a class of the same short name in the
 * writer's model, building one only when none exists or when the resource is a factory. It then
 * copies each property value the class declares. convertValue and writeObject recurse for type 8
 * values, so nested beans become nested records. The null-string setting is not kept per instance
 * but in a static table keyed by writerClass, so every writer with the same key shares it.
 */
package com.quarilix.dynobj;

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

public class NdDynObjConfigWriter
{

	/**
	 * Searched by short class name before a class is built; each writer creates its own in the
	 * no-argument constructor.
	 */
	private NdDynObjModel model;

	/**
	 * Maps a writer class to Boolean.TRUE or Boolean.FALSE and is shared by every writer in the
	 * JVM, so one setWriteNullStringsEnabled call changes the behaviour of all writers with the
	 * same key.
	 */
	private static final Hashtable writeNullStringsByClass = new Hashtable();

	/**
	 * Set to the runtime class, or for a nested writer to its owner's, so a subclass keeps a
	 * setting separate from the base writer's.
	 */
	private transient Class writerClass;


	protected NdDynObjConfigWriter()
	{
		// Must be set before any setting is read or written, because the table lookup uses it as
		// its key.
		writerClass = getClass();
		model = new NdDynObjModel();
	}


	protected NdDynObjConfigWriter(NdDynObjConfigWriter parent)
	{
		this();
		if (parent != null)
		{
			// Copies the parent's flag into the entry for this writer's own runtime class; when
			// parent and child have the same class, the value written back is unchanged.
			setWriteNullStringsEnabled(parent.isWriteNullStringsEnabled());
		}
	}


	/**
	 * Drops the package and one leading "Nd", so "com.quarilix.NdFoo" gives "Foo"; a name without
	 * a package is used whole.
	 */
	private String simpleClassName(String className)
	{
		String simpleName = className.substring(className.lastIndexOf(".") + 1);
		if (simpleName.startsWith("Nd"))
		{
			simpleName = simpleName.substring(2);
		}
		return simpleName;
	}


	/**
	 * Looked up by writeObject as a public method that takes no arguments.
	 */
	private final static String WRITE_RESOURCE_METHOD_NAME = "writeResource";


	/**
	 * A property with no read method reads as null; the getter is invoked with no arguments.
	 */
	private Object readProperty(Object resource, PropertyDescriptor pd)
			throws IllegalAccessException, IllegalArgumentException,
			InvocationTargetException
	{
		Object value = null;
		Method readMethod = pd.getReadMethod();
		if (readMethod != null)
		{
			value = readMethod.invoke(resource, (Object[]) null);
		}
		return value;

	}


	/**
	 * Reads the whole array through the plain getter and measures it with Array.getLength, so a
	 * null array gives 0.
	 */
	private int getPropertyLength(Object resource, PropertyDescriptor pd)
			throws IllegalAccessException, IllegalArgumentException,
			InvocationTargetException
	{
		int length = 0;
		Object value = readProperty(resource, pd);
		if (value != null)
		{
			length = Array.getLength(value);
		}
		return length;
	}


	/**
	 * Only properties with both a getter and a setter go into a class built by writeResource.
	 */
	private boolean isReadWrite(PropertyDescriptor pd)
	{
		boolean retVal = false;
		Method readMethod = pd.getReadMethod();
		Method writeMethod = pd.getWriteMethod();
		if (readMethod != null && writeMethod != null)
		{
			retVal = true;
		}
		return retVal;
	}


	/**
	 * Checks NdDynObjConfigurationItem first, then NdDynObjConfigItem. Otherwise it takes the
	 * first method descriptor named useInConfig, whatever its parameters, invokes it with the
	 * property name and casts the result to Boolean. With no such method, every property is
	 * included.
	 */
	private boolean useProperty(Object resource, BeanInfo beanInfo,
			PropertyDescriptor pd) throws IllegalAccessException,
			InvocationTargetException
	{
		boolean retVal;
		if (resource instanceof NdDynObjConfigurationItem)
		{
			NdDynObjConfigurationItem item = ((NdDynObjConfigurationItem)resource);
			retVal = item.useInConfig(pd.getName());
		}
		else if (resource instanceof NdDynObjConfigItem)
		{
			NdDynObjConfigItem item = ((NdDynObjConfigItem)resource);
			retVal = item.useInConfig(pd.getName());
		}
		else
		{
			{
				MethodDescriptor methods[] = beanInfo.getMethodDescriptors();
				Method useInConfig = null;
				for (int i = 0; i < methods.length; i++)
				{
					Method method = methods[i].getMethod();
					if (method.getName().equals("useInConfig"))
					{
						useInConfig = method;
						break;
					}
				}
				if (useInConfig != null)
				{
					Object[] args = new Object[1];
					args[0] = pd.getName();
					retVal = ((Boolean)useInConfig.invoke(resource, args))
							.booleanValue();
				}
				else
				{
					retVal = true;
				}
			}
		}
		return retVal;

	}


    
	/**
	 * Synchronized on the writer, so concurrent calls on one writer run one at a time. The
	 * resource must not be null, since getClass is called on it first.
	 */
	public synchronized NdDynObjObject writeResource(Object resource)
			throws ClassNotFoundException, InstantiationException, 
			IllegalAccessException, IllegalArgumentException, 
			InvocationTargetException, IntrospectionException
	{
		Class resourceClass = resource.getClass();
		String javaClassName = resourceClass.getName();
		String className = simpleClassName(javaClassName);

		NdBeanInfo beanInfo = NdBeanInfo.getNdBeanInfo(null, resourceClass);
		NdDynObjClass dnoClass = model.getDynObjClassByName(className);
		PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
		// A factory always gets a freshly built class, since the extra properties it adds come
		// from its current content; any other resource reuses the class found in the model.
		if (dnoClass == null || resource instanceof NdDynObjFactory)
		{
			//Create Class
			Vector propertyList = new Vector();
			for (int i = 0; i < descriptors.length; i++)
			{
				// Names are capitalized here and again in the value pass, so that lookupProperty
				// finds the same names.
				String propertyName = beanInfo
						.capitalize(descriptors[i].getName());
				if (isReadWrite(descriptors[i])
						&& useProperty(resource, beanInfo.getBeanInfo(),
								descriptors[i]))
				{
					if (descriptors[i] instanceof IndexedPropertyDescriptor)
					{
						// The length recorded in the class is taken from this resource's current
						// array, so a null array gives a length of 0.
						int length = getPropertyLength(resource, descriptors[i]);
						int type = NdDynObjType
								.getDynObjPropertyType(((IndexedPropertyDescriptor)descriptors[i])
										.getIndexedPropertyType());
						// Type 8 properties are declared with the property name also used as their
						// class name.
						if (type != 8)
						{
							propertyList.addElement(new NdDynObjIndexedProperty(
									type, propertyName, length));
						}
						else
						{
							//create class and nest
							propertyList.addElement(new NdDynObjIndexedProperty(
									propertyName, propertyName, length));
						}
					}
					else
					{
						int type = NdDynObjType
								.getDynObjPropertyType(descriptors[i]
										.getPropertyType());
						if (type != 8)
						{
							propertyList.addElement(new NdDynObjProperty(type,
									propertyName));
						}
						else
						{
							//create class and nest
							propertyList
									.addElement(new NdDynObjProperty(
											propertyName, propertyName));
						}
					}
				}
			}
			// factories also carry the properties of their own resource
			if (resource instanceof NdDynObjFactory)
			{
				// The content's properties are copied with copyProperty and appended after the
				// bean's own properties.
				NdDynObjFactory factory = (NdDynObjFactory)resource;
				NdDynObjObject content = factory.getResource();
				if (content != null)
				{
					NdDynObjClass dynClass = content.getDynObjClass();
					NdDynObjProperty[] properties = dynClass.getProperties();
					for (int i = 0; i < properties.length; i++)
					{
						propertyList.addElement(NdDynObjProperty
								.copyProperty(properties[i]));
					}
				}
			}
			NdDynObjProperty[] properties = new NdDynObjProperty[propertyList
					.size()];
			propertyList.copyInto(properties);
			dnoClass = new NdDynObjClass(model, null, className, properties,
					null, new NdDynObjMethod[0]);
			dnoClass.setFullClassName(javaClassName);
		}
		// Every descriptor is tried, but only those whose capitalized name the class declares get
		// a value. When the class came from the model, that class decides which properties are
		// written.
		NdDynObjObject obj = new NdDynObjObject(dnoClass);
        for (int i = 0; i < descriptors.length; i++)
		{
			PropertyDescriptor descriptor = descriptors[i];
			String name = beanInfo.capitalize(descriptors[i].getName());
            if (obj.getDynObjClass().lookupProperty(name) != null)
			{
				Object value = readProperty(resource, descriptor);
				if (value != null)
				{
					if (descriptor instanceof IndexedPropertyDescriptor)
					{
						// Each element is read with Array.get and converted using the element
						// type, so elements of type 8 become nested records.
						for (int oidx = 0, olen = getPropertyLength(resource, descriptor); oidx < olen; oidx++)
						{
							int type = NdDynObjType
							.getDynObjPropertyType(((IndexedPropertyDescriptor)descriptor)
									.getIndexedPropertyType());
                            obj.setPropertyValue(name, oidx, convertValue(type,
									Array.get(value, oidx)));
						}	
					}
					else
					{
                        obj.setPropertyValue(name, convertValue(NdDynObjType
								.getDynObjPropertyType(descriptor
										.getPropertyType()), value));
					}
				}
				else
				{
					// Null values are skipped unless the shared null-string setting is on for
					// writerClass.
					if (isWriteNullStringsEnabled())
					{
						int type = NdDynObjType
								.getDynObjPropertyType(descriptor
										.getPropertyType());
						// only string-typed properties get a null value written
						if (type == 5)
						{
							obj.setPropertyValue(name, convertValue(type, value));
						}
					}
				}
			}
		}
		// Values of the factory's own content are written after the bean values. A property whose
		// read throws NdValueException is skipped rather than failing the whole write.
		if (resource instanceof NdDynObjFactory)
		{
			NdDynObjFactory factory = (NdDynObjFactory)resource;
			NdDynObjObject content = factory.getResource();
			if (content != null)
			{
				NdDynObjClass contentClass = content.getDynObjClass();
				NdDynObjProperty[] contentProperties = contentClass
						.getProperties();
				for (int i = 0; i < contentProperties.length; i++)
				{
					String name = contentProperties[i].getName();
					int type = contentProperties[i].getType();
					Object value = null;
					try
					{
						value = content.getPropertyValue(name);
					}
					catch (NdValueException ve)
					{
						continue;
					}
					// A Vector holds the values of an indexed property; a Vector of three elements
					// is written to indices 0, 1 and 2.
					if (value instanceof Vector)
					{
						Object[] objs = new Object[((Vector)value).size()];
						((Vector)value).copyInto(objs);
						for (int j = 0; j < objs.length; j++)
						{
							obj.setPropertyValue(name, j, convertValue(type,
									objs[j]));
						}
					}
					else
					{
						obj.setPropertyValue(name, convertValue(type, value));
					}
				}
			}
		}

        return obj;

	}


	/**
	 * A public no-argument writeResource method is preferred, except on compatibility items;
	 * otherwise an item writes itself with this writer, and a plain bean uses a fresh writer with
	 * its own model that shares this writer's null-string setting.
	 */
	private NdDynObjObject writeObject(Object value)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, InvocationTargetException,
			IntrospectionException
	{
		NdDynObjObject obj;
		Method writeResource = null;
		if (!(value instanceof NdCompatDynObjConfigurationItem))
		{
			try
			{
				// getMethod finds only public methods, inherited ones included; a null
				// parameter-type array means a method with no arguments.
				writeResource = value.getClass().getMethod(
						WRITE_RESOURCE_METHOD_NAME, null);
			}
			catch (NoSuchMethodException e)
			{
				writeResource = null;
			}
			catch (SecurityException e)
			{
				writeResource = null;
			}
		}
		if (writeResource != null)
		{
			// The result is cast to NdDynObjObject, so a writeResource method returning another
			// type throws ClassCastException.
			obj = (NdDynObjObject)writeResource.invoke(value, null);
		}
		else
		{
			if (value instanceof NdDynObjConfigurationItem)
			{
				NdDynObjConfigurationItem item = (NdDynObjConfigurationItem)value;
				obj = item.writeResource(this);
			}
			else
			{
				NdDynObjConfigWriter nestedWriter = new NdDynObjConfigWriter();
				// Overwrites the key set by the nested writer's constructor, so the nested writer
				// reads the same table entry as this one.
				nestedWriter.writerClass = writerClass;
				obj = nestedWriter.writeResource(value);
			}
		}
		return obj;
	}


	/**
	 * Only type 8 changes a value: a String is kept as it is and anything else is written as a
	 * nested record. All other types return the value untouched, null included.
	 */
	private Object convertValue(int type, Object value)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, InvocationTargetException,
			IntrospectionException
	{
		// object-typed values other than strings become nested resources
		switch (type)
		{
			default:
				{
					return value;
				}

			case 8:
				if (value instanceof String)
				{
					return value;
				}
				return writeObject(value);
		}
	}


	/**
	 * Calls the instance's <code>writeResource()</code> method.
	 * 
	 * @param obj The object for which to write the resource.
	 * @return The resource record for the object.
	 */
	protected NdDynObjObject invokeWriteResource(Object obj)
			throws NdDynObjConfigException
	{
		// Checked and unchecked exceptions alike are wrapped in NdDynObjConfigException; Errors
		// pass through.
		try
		{
			return writeObject(obj);
		}
		catch (Exception e)
		{
			throw new NdDynObjConfigException(e);
		}
	}


    /** Enables writing of null strings for writers of this class
     * 
     * @param setting controls whether to write null strings
     */
    public void setWriteNullStringsEnabled(boolean setting)
	{
		// Stored under writerClass rather than on the instance, so nested writers that share the
		// key see the change.
		writeNullStringsByClass.put(writerClass, setting ? Boolean.TRUE
				: Boolean.FALSE);
	}


	/**
	 * Checks to see if this writer is writing null strings. The default is
	 * <code>false</code>.
	 * 
	 * @return whether the writer has been enabled to write null strings
	 */
	public boolean isWriteNullStringsEnabled()
	{
		// A writer class with no entry reads as false.
		Boolean state = (Boolean)writeNullStringsByClass.get(writerClass);
		return (state == null ? false : state.booleanValue());
	}

}
