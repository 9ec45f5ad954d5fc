/*
 * Holds the values of one instance of a dynamic class, keyed by property name, and tracks how they
 * are set and read. The constructor seeds every declared property and the inherited value property
 * with the UNKNOWNOBJECT marker, and setters accept only seeded names. Setters store null as the
 * NULLOBJECT marker, log each change and report it to the owning class, while public getters turn
 * the marker back into null and record the name as accessed. checkForUnusedValues compares set
 * values with accessed names, and the change log feeds getPropertyValues and
 * getAllPropertyValueNames.
 */
package com.quarilix.dynobj;

import com.quarilix.util.NdValueException;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdDynObjObject
{
	private NdDynObjClass dynObjClass;
	/**
	 * UNKNOWNOBJECT means never set, NULLOBJECT means set to null, and an indexed property holds a
	 * Vector once first written.
	 */
	private Hashtable values;
	/**
	 * ValueRecords in the order values were set; scalar changes append, indexed replacements
	 * rewrite existing records instead.
	 */
	private Vector changeLog;
	/**
	 * Used as a set of names read through the public getters; key and value are the same name.
	 */
	private Hashtable accessedProperties;
	private Hashtable namespaces;
	private boolean preserveWhitespace;
	
	private class ValueRecord 
	{
		String propertyName;
		Object value;
		public ValueRecord(String pn, Object value)
		{
			propertyName = pn;
			this.value = value;
		}
	}
	
	public void setPreserveWhitespace(boolean pw)
	{
		preserveWhitespace = pw;
	}
	
	public boolean getPreserveWhitespace()
	{
		return preserveWhitespace;
	}

	public void addNamespace(String prefix, String uri)
	{
		namespaces.put(prefix,uri);
	}
	
	public Hashtable getNamespaces()
	{
		return namespaces;
	}

	
	/**
	 * Throws when any property holds a value that was never read through a public getter; the
	 * message has a header with class name and count, then one line per unread name. $value and
	 * properties still holding UNKNOWNOBJECT are exempt.
	 */
	public void checkForUnusedValues() throws NdDynObjRuntimeException
	{

		Vector unused = new Vector();
		for (Enumeration e = values.keys() ; e.hasMoreElements() ;) 
		{
			Object o = e.nextElement();
			if (o.equals("$value"))
				continue;	// $value is the inherited value property
			if (accessedProperties.containsKey(o))
				continue;	// property value was accessed by the program.

			Object v = values.get(o);
			if (v != null && v.equals(NdDynObjType.UNKNOWNOBJECT))
				continue;	// property was never set.
			
			unused.addElement(o);	
		}
		int size = unused.size();
		if (size > 0)
		{
			StringBuffer msg = 
				new StringBuffer(
						NdStrings.formatWithTwo(
								"ObjectHasUnusedValues",
								dynObjClass.getName(), 
								Integer.toString(size)));
			for (int j=0; j<size; j++)
			{
				String property = (String) unused.elementAt(j);
				msg.append("\n");
				msg.append(NdStrings.formatWithOne("UnusedValue",property));
				
			}
			throw new NdDynObjRuntimeException(msg.toString());
		}
	}

	public NdDynObjObject(NdDynObjClass ndoc)
	{
		dynObjClass = ndoc;
		values = new Hashtable();
		changeLog = new Vector();
		namespaces = new Hashtable();
		
		NdDynObjProperty props[] = ndoc.getAllProperties();
		for (int i=0; i<props.length; i++)
		{
			Object v = NdDynObjType.UNKNOWNOBJECT;					
			values.put(props[i].getName(),v);
		}
		
		NdDynObjProperty valueProp = ndoc.getInheritedValueProperty();
		if (valueProp != null)
			values.put(valueProp.getName(),NdDynObjType.UNKNOWNOBJECT);
		
		accessedProperties = new Hashtable();
	}

	public NdDynObjClass getDynObjClass()
	{
		return dynObjClass;
	}
	
	/**
	 * Does not mark the property accessed; an unknown name throws, NULLOBJECT becomes null, and
	 * UNKNOWNOBJECT is returned unchanged.
	 */
	private Object getRawPropertyValue(String pn) 
		throws NdValueException
	{
		Object v = values.get(pn);
		if (v == null)
		{
			throw new NdDynObjRuntimeException(
					NdStrings.formatWithOne("UndefinedProperty",pn));
		}
		if (v == NdDynObjType.NULLOBJECT)
			v = null;
		return v;
	}	
	
	public Object getPropertyValue(String pn) 
		throws NdValueException
	{
		Object v = getRawPropertyValue(pn);		
		// Recorded only after the lookup succeeds, so an undefined name never counts as accessed.
		accessedProperties.put(pn,pn);
		return v;
	}
	
	/**
	 * True only when $value was explicitly set to null; an unset or missing $value gives false.
	 */
	public boolean isNull()
	{
		boolean rc = false;
		Object v = values.get("$value");
		if (v != null && v.equals(NdDynObjType.NULLOBJECT))  
			rc = true;
		return rc;
	}

	/**
	 * False for an undefined name or one never set; a property set to null counts as having a
	 * value.
	 */
	public boolean hasPropertyValue(String pn) 
	{
		Object v = values.get(pn);
		return (v != null && !v.equals(NdDynObjType.UNKNOWNOBJECT));		
	}
	
	/**
	 * Reads through the public getPropertyValue, so the property is marked accessed even if the
	 * index check then throws. A Vector of 3 accepts indices 0 to 2 and rejects 3; a property
	 * never set still holds UNKNOWNOBJECT, which is not a Vector, and throws PropertyIsNotIndexed.
	 */
	private Object getIndexedPropertyValue(String propertyName, int i) 
		throws NdValueException
	{
		Object o = getPropertyValue(propertyName);
		if (!(o instanceof Vector))
		{
			throw new NdDynObjRuntimeException(
					NdStrings.formatWithOne("PropertyIsNotIndexed",propertyName));
		}
		Vector v = (Vector) o;
		if (i < 0 || i >= v.size())
		{
			throw new NdDynObjRuntimeException(
					NdStrings.formatWithThree(
							"IndexOutOfBoundsForIndexedProperty",
							new Integer(i),
							propertyName,
							new Integer(v.size())));
		}
		o = v.elementAt(i);

		if (o == NdDynObjType.NULLOBJECT)
			o = null;
		return o;
	}
	
	public Object getPropertyValue(String propertyName, int i)
		throws NdValueException
	{
		Object v = getIndexedPropertyValue(propertyName,i);				 
		accessedProperties.put(propertyName,propertyName);
		return v;
	}
	
	/**
	 * Gives 1 for any non-indexed property, 0 for an indexed one never set, else the Vector size;
	 * reading the raw value keeps counting from marking the property accessed.
	 */
	public int getPropertyCount(String propertyName)
		throws NdValueException
	{
		NdDynObjProperty prop = getDynObjClass().lookupProperty(propertyName);
		int rc = 1;
		if (prop instanceof NdDynObjIndexedProperty)
		{
			Object o = getRawPropertyValue(propertyName);
			if (o.equals(NdDynObjType.UNKNOWNOBJECT))
			{
				rc = 0;
			}
			else
			{
				Vector v = (Vector) o;
				rc = v.size();
			}
		}
		return rc;
	}
	
	/**
	 * Each typed getter reads through the matching getPropertyValue, so it marks the property
	 * accessed, and hands the value, null included, to NdDynObjType for conversion.
	 */
	public boolean getPropertyValueAsBoolean(String pn) 
		throws NdValueException
	{
		return NdDynObjType.convertObjectToBoolean(getPropertyValue(pn));
	}
	
	public boolean getPropertyValueAsBoolean(String pn, int i) 
		throws NdValueException
	{
		return NdDynObjType.convertObjectToBoolean(getPropertyValue(pn,i));
	}
	
		
	public Date getPropertyValueAsDate(String pn) 
		throws NdValueException
	{
		return NdDynObjType.convertObjectToDate(getPropertyValue(pn));
	}
	
	public Date getPropertyValueAsDate(String pn, int i) 
		throws NdValueException
	{
		return NdDynObjType.convertObjectToDate(getPropertyValue(pn,i));
	}
	
	public double getPropertyValueAsDouble(String pn) 
		throws NdValueException
	{
		return NdDynObjType.convertObjectToDouble(getPropertyValue(pn));
	}
	
	public double getPropertyValueAsDouble(String pn, int i) 
		throws NdValueException
	{
		return NdDynObjType.convertObjectToDouble(getPropertyValue(pn,i));
	}
	
	public int getPropertyValueAsInt(String pn) 
		throws NdValueException
	{
		return NdDynObjType.convertObjectToInt(getPropertyValue(pn));
	}
	
	public int getPropertyValueAsInt(String pn, int i) 
		throws NdValueException
	{
		return NdDynObjType.convertObjectToInt(getPropertyValue(pn,i));
	}
	

	public long getPropertyValueAsLong(String pn) 
		throws NdValueException
	{
		return NdDynObjType.convertObjectToLong(getPropertyValue(pn));
	}
	
	public long getPropertyValueAsLong(String pn, int i) 
		throws NdValueException
	{
		return NdDynObjType.convertObjectToLong(getPropertyValue(pn,i));
	}

	
	public String getPropertyValueAsString(String pn) 
		throws NdValueException
	{
		return NdDynObjType.convertObjectToString(getPropertyValue(pn));
	}
	
	public String getPropertyValueAsString(String pn, int i) 
		throws NdValueException
	{
		return NdDynObjType.convertObjectToString(getPropertyValue(pn,i));
	}

	public void setPropertyValue(String pn, Object o)
	{
		Object v = values.get(pn);
		// We allow setting new values only if the 
		// property name already exists in the object.
		if (v == null)
		{
			return;
		}
		// null is stored as NULLOBJECT so that a null from values.get keeps meaning an undefined
		// name.
		if (o == null)
			o = NdDynObjType.NULLOBJECT;
		else
			if (!preserveWhitespace && o instanceof String)
				// If the property is free text value, 
				// strip any leading or trailing whitespace
				if (pn.equals("$value")) 
					o = ((String) o).trim();
		
		// The old value is put back into marker form so it compares equal to o; setting null twice
		// logs and notifies only the first time.
		Object oldValue;
		try
		{
			oldValue = getRawPropertyValue(pn);
			if (oldValue == null)
				oldValue = NdDynObjType.NULLOBJECT;
		}
		catch (NdValueException e)
		{
			oldValue = NdDynObjType.UNKNOWNOBJECT;
		}

		// Each real change appends a record, so one name can appear in the log several times.
		if (!oldValue.equals(o))
		{
			values.put(pn,o);
			changeLog.addElement(new ValueRecord(pn,o));
			dynObjClass.notifyPropertyChange(this,pn,oldValue, o);
		}
	}
	
	/**
	 * Index i may equal the current size to append, so writes go 0, 1, 2 in order and a larger
	 * index throws; the first write replaces UNKNOWNOBJECT with an empty Vector.
	 */
	public void setPropertyValue(String propertyName, int i, Object o)
	{
		if (o == null)
			o = NdDynObjType.NULLOBJECT;
		else
			if (!preserveWhitespace && o instanceof String)
				// If the property is free text value, 
				// strip any leading or trailing whitespace
				if (propertyName.equals("$value")) 
						o = ((String) o).trim();

		Object v = values.get(propertyName);		
		if (v.equals(NdDynObjType.UNKNOWNOBJECT))
		{
			v = new Vector();
			values.put(propertyName,v);
		}		
		Vector valueVector = (Vector) v;

		if (i < 0 || i > valueVector.size())
		{
			throw new NdDynObjRuntimeException(
					NdStrings.formatWithThree(
							"IndexOutOfBoundsForIndexedProperty",
							new Integer(i),
							propertyName,
							new Integer(valueVector.size())));
		}
		
		if (i == valueVector.size())
		{
			valueVector.addElement(o);
			changeLog.addElement(new ValueRecord(propertyName,o));
			dynObjClass.notifyPropertyChange(
					this,
					propertyName,
					i,
					null,
					o);
		}
		else
		{

			Object oldValue;
			try
			{
				oldValue = getIndexedPropertyValue(propertyName,i);
				if (oldValue == null)
					oldValue = NdDynObjType.NULLOBJECT;
			}
			catch (NdValueException e)
			{
				oldValue = NdDynObjType.UNKNOWNOBJECT;
			}
	
			if (oldValue == null || !oldValue.equals(o))
			{
				valueVector.setElementAt(o,i);
				dynObjClass.notifyPropertyChange(this,propertyName,i,oldValue,o);

				// Instead of logging the replacement, every record for this property whose value
				// equals the old one is rewritten: records (p,A),(p,A),(p,B) with A replaced by C
				// become (p,C),(p,C),(p,B).
				for (int j=0; j<changeLog.size(); j++)
				{
					ValueRecord er = (ValueRecord) changeLog.elementAt(j);
					if (propertyName.equals(er.propertyName) && oldValue.equals(er.value))
					{
						er.value = o;
					}
				}
			}
		}
	}
	
	public Object invoke(NdDynObjMethod method, Object arg)
	{
		return method.getInvoker().invoke(this,arg);
	}
	
	/**
	 * Collects, in log order, logged values that are dynamic objects; one logged twice appears
	 * twice.
	 */
	public NdDynObjObject[] getPropertyValues()
	{
		Vector v = new Vector();
		Object o;
		o = null;
		for (int i=0; i<changeLog.size(); i++)
		{
			ValueRecord er = (ValueRecord) changeLog.elementAt(i);
			if (er.value instanceof NdDynObjObject)
			{
				v.addElement(er.value);
			}
		}
		NdDynObjObject rc[] = new NdDynObjObject[v.size()]; 
		v.copyInto(rc);
		return rc;
	}
	
	/**
	 * One name per log record, so a property changed three times appears three times and one never
	 * set does not appear.
	 */
	public String[] getAllPropertyValueNames()
	{
		String names[] = new String[changeLog.size()];
		for (int i=0; i<changeLog.size(); i++)
		{
			names[i] = ((ValueRecord) changeLog.elementAt(i)).propertyName;
		}
		return names;
	}
}
