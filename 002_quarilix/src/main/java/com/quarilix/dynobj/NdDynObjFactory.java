/*
 * Lets a factory carry property values set by callers and apply them to every instance it creates.
 * The setPropertyValue methods store values in a table and clear both caches. buildResource later
 * turns the table into an NdDynObjClass and an NdDynObjObject, and does so lazily from newInstance
 * or getResource. newInstance reads the cached record into each new object through a config loader
 * and then calls finishInitialization. As a configuration item, the factory hands reading and
 * writing to the loader or writer it is given.
 */
package com.quarilix.dynobj;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdClassLoadingContext;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class NdDynObjFactory
extends NdFactoryBase
implements NdDynObjConfigurationItem
{
    /**
     * Cached DynObjClass.
     *
     */
    private transient NdDynObjClass cachedClass;

    /**
     * Cached DynObjObject.
     *
     */
    private transient NdDynObjObject cachedResource;

    /**
     * Keys are NdDynObjProperty descriptors, with indexed ones stored at length 0. Values are the
     * stored value, NdDynObjType.NULLOBJECT in place of null, or a Vector for an indexed property.
     * Lookups depend on the equals of the property classes.
     */
    private Hashtable propertyValues = new Hashtable();

    protected NdDynObjFactory()
    {
        this("java.lang.Object");
    }

    protected NdDynObjFactory(String factoryClass)
    {
        this(factoryClass,new Object[0]);
    }
    
    protected NdDynObjFactory(String factoryClass, Object[] listenerParams)
    {
    	super(factoryClass, listenerParams);
    }

    /**
     * Copy constructor.
     *
     * @param source the object to be copied.
     */
    protected NdDynObjFactory(NdFactoryBase source)
    {
        super(source);
    }
    
    /**
     * Sets a value to a property of the given name.
     *
     * @param name the name of the property.
     * @param type the type of the property.
     * @param value the value of the property.
     */
    public void setPropertyValue(String name, Class type, Object value)
    {
        // Hashtable rejects null values, so null is kept as the NULLOBJECT marker instead.
        if(value == null)
            value = NdDynObjType.NULLOBJECT;
            
        int dynType = NdDynObjType.getDynObjPropertyType(type);
        NdDynObjProperty property = null;
        // An OBJECT-typed property uses its own name as its class name.
        if(dynType == NdDynObjType.OBJECT)
            property = new NdDynObjProperty(name, name);
        else
            property = new NdDynObjProperty(dynType, name);
        // An equal key replaces the earlier value. Clearing the caches makes the next build
        // reflect the change.
        propertyValues.put(property, value);
        cachedClass = null;
        cachedResource = null;
    }

    /**
     * Sets a value to an indexed property of the given name.
     *
     * @param name the name of the property.
     * @param type the type of the property.
     * @param index the array index of the property.
     * @param value the value of the property.
     */
    public void setPropertyValue(String name, Class type, int index, Object value)
    {
        if(value == null)
            value = NdDynObjType.NULLOBJECT;

        int dynType = NdDynObjType.getDynObjPropertyType(type);
        NdDynObjIndexedProperty indexedProperty = null;
        if(dynType == NdDynObjType.OBJECT)
            indexedProperty = new NdDynObjIndexedProperty(name, name, 0);
        else
            indexedProperty = new NdDynObjIndexedProperty(dynType, name, 0);

        Object valueList = propertyValues.get(indexedProperty);

        if(valueList == null)
        {
            valueList = new Vector();
            propertyValues.put(indexedProperty, valueList);
        }

        Vector vec = (Vector) valueList;
        // The index may be at most the current size: equal to it appends, smaller overwrites,
        // anything else throws. With two stored values, index 2 appends, 1 replaces and 3 throws.
        if(index < 0 || index > vec.size())
        {
            throw new NdDynObjRuntimeException(
                NdStrings.formatWithThree("IndexOutOfBoundsForIndexedProperty",
                                            new Integer(index),
                                            name,
                                            new Integer(vec.size())));
        }
        else if(index == vec.size())
        {
            vec.addElement(value);
        }
        else
        {
            vec.setElementAt(value, index);
        }
        cachedClass = null;
        cachedResource = null;
    }

    protected Object newInstance(Object[] args)
    {
        Object object = super.newInstance(args);
        // With no stored values nothing is built, cachedResource stays null, and the object is
        // returned after only finishInitialization.
        if(propertyValues.size() > 0 && cachedClass == null)
            buildResource();
        if(cachedResource == null)
        {
            if (object instanceof NdDynObjFactoryInstance)
            {
                ((NdDynObjFactoryInstance)object).finishInitialization();
            }
            return object;
        }
        // The loader uses this factory's class loading context; every checked exception from
        // reading is wrapped in NdDynObjRuntimeException.
        NdDynObjConfigLoader loader = new ContextConfigLoader(this.getClassLoadingContext());
        try
        {
            loader.readResource(object, cachedResource);
        }
        catch(ClassNotFoundException e)
        {
            throw new NdDynObjRuntimeException(e);
        }
        catch(InstantiationException e)
        {
            throw new NdDynObjRuntimeException(e);
        }
        catch(IllegalAccessException e)
        {
            throw new NdDynObjRuntimeException(e);
        }
        catch(IllegalArgumentException e)
        {
            throw new NdDynObjRuntimeException(e);
        }
        catch(InvocationTargetException e)
        {
            throw new NdDynObjRuntimeException(e);
        }
        catch(IntrospectionException e)
        {
            throw new NdDynObjRuntimeException(e);
        }
        // Runs only after the cached values have been applied, so the instance sees its final
        // property values.
        if (object instanceof NdDynObjFactoryInstance)
        {
            ((NdDynObjFactoryInstance)object).finishInitialization();
        }
        return object;
    }

    private void buildResource()
    {
        // Keys are copied so the cached class does not share descriptor objects with the table.
        // Their order follows the Hashtable enumeration, not the order in which values were set.
        NdDynObjProperty[] props = new NdDynObjProperty[propertyValues.size()];
        Enumeration keys = propertyValues.keys();
        int index = 0;
        while(keys.hasMoreElements())
        {
            props[index] = NdDynObjProperty.copyProperty((NdDynObjProperty) keys.nextElement());
            index++;
        }
        cachedClass = new NdDynObjClass(new NdDynObjModel(), null, getJavaName(), props, null, new NdDynObjMethod[0]);
        // An empty table still yields a class but leaves cachedResource null, so getResource
        // returns null for a factory with no values.
        if(props.length == 0)
            return;

        cachedResource = new NdDynObjObject(cachedClass);
        cachedResource.setPreserveWhitespace(true);
        for(int i = 0; i < props.length; i++)
        {
            // Looked up with the copied key, which relies on the copy being equal to the original.
            // A Vector's elements go to indices 0 through n-1.
            Object value = propertyValues.get(props[i]);
            if(value instanceof Vector)
            {
                Object[] objects = new Object[((Vector) value).size()];
                ((Vector) value).copyInto(objects);
                for(int a = 0; a < objects.length; a++)
                {
                    cachedResource.setPropertyValue(props[i].getName(), a, objects[a]);
                }

            }
            else
            {
                cachedResource.setPropertyValue(props[i].getName(), value);
            }
        }
    }

    protected NdDynObjObject getResource()
    {
        if(cachedClass == null)
            buildResource();
        return cachedResource;
    }

    public boolean useInConfig(String fieldName)
    {
        return super.useInConfig(fieldName);
    }

    /**
     * Returns the table itself; edits made through it do not clear cachedClass or cachedResource.
     */
    protected Hashtable getProperties()
    {
        return propertyValues;
    }

    /**
     * Exposes the loader's constructors; newInstance uses only the one that takes a context.
     */
    private static final class ContextConfigLoader
        extends NdDynObjConfigLoader
    {
        public ContextConfigLoader()
        {
            this(new NdDefaultClassLoadingContext());
        }
        
        public ContextConfigLoader(NdClassLoadingContext context)
        {
            super(context);
        }
        
        public ContextConfigLoader(NdDynObjConfigLoader parentLoader)
        {
            super(parentLoader, true);
        }
    }
    
    /**
     * Loads into this factory through the given loader. Runtime exceptions propagate unchanged and
     * checked ones are wrapped.
     */
    public void readResource(NdDynObjConfigLoader parentLoader, NdDynObjObject dynObj)
    {
        try
        {
            parentLoader.readResource(this, dynObj);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new NdDynObjRuntimeException(e);
        }
    }
    
    /**
     * The writer treats this as an NdDynObjFactory, so it builds a fresh class and appends the
     * properties and values from getResource.
     */
    public NdDynObjObject writeResource(NdDynObjConfigWriter parentWriter)
    {
        try
        {
            return parentWriter.writeResource(this);
        }
        catch(RuntimeException e)
        {
            throw e; 
        }
        catch(Exception e)
        {
            throw new NdDynObjRuntimeException(e);
        }
    }

}
