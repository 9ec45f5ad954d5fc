package com.quarilix.objects.java;

import com.quarilix.objects.java2.Java2Support;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdObjectComparator;
import com.quarilix.util.NdProductInfo;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

/**
 * Singleton comparator for mutable Java values; it uses plain equals and identity hashing.
 */
public final class NdMutableJavaValueObjectComparator implements NdObjectComparator
{
	private static final String RESOURCE_CLASSES_NAME = "NdMutableJavaValueClasses";
	private static final String USER_RESOURCE_CLASSES_NAME = "NdUserDefinedMutableJavaValueClasses";

	private static final NdHashMap mutableClassNames;
	private static final NdMutableJavaValueObjectComparator INSTANCE;

	private static Class[] collectionBaseClasses;

	static
	{
		// The collection base classes are only loaded when collections support is available; null
		// turns the collection checks off.
		if (Java2Support.isCollectionsAvailable() == true)
		{
		try
		{
			Class abstractList = Class.forName("java.util.AbstractList");
			Class abstractSet = Class.forName("java.util.AbstractSet");
			Class abstractMap = Class.forName("java.util.AbstractMap");
			collectionBaseClasses = new Class[]{abstractList, abstractSet, abstractMap};
		}
		catch (Throwable t)
		{
			// Use null
			collectionBaseClasses = null;
		}
		}
		else
		{
			collectionBaseClasses = null;
		}

		try
		{
			// The built-in class list is required; if it cannot be read, class initialisation
			// fails with a RuntimeException.
			PropertyResourceBundle resources = NdIOUtil.getNonLocalizedResourceBundle(NdMutableJavaValueObjectComparator.class, RESOURCE_CLASSES_NAME,
				NdProductInfo.getProductExternalResourceDirs("NdAdvisorCommon"));
			mutableClassNames = new NdHashMap();

			Enumeration classNames = resources.getKeys();

			while (classNames.hasMoreElements())
			{
				String className = (String)classNames.nextElement();

				// Empty keys are skipped; a duplicate name only overwrites the same TRUE entry.
				if (className.length() > 0)
					mutableClassNames.put(className, Boolean.TRUE);
			}
		}
		catch (Exception e)
		{
			System.err.println(NdStrings.formatTwo("ExceptionReadMutableJavaClassesResourceFile", RESOURCE_CLASSES_NAME, e.toString()));
			throw new RuntimeException(NdStrings.formatTwo("ExceptionReadMutableJavaClassesResourceFile", RESOURCE_CLASSES_NAME, e.toString()));
		}

		try
		{
			// now look for user defined classes
			PropertyResourceBundle resources = NdIOUtil.getNonLocalizedResourceBundle(NdMutableJavaValueObjectComparator.class, USER_RESOURCE_CLASSES_NAME,
				NdProductInfo.getProductExternalResourceDirs("NdAdvisorCommon"));

			Enumeration classNames = resources.getKeys();

			while (classNames.hasMoreElements())
			{
				String className = (String)classNames.nextElement();

				if (className.length() > 0)
					mutableClassNames.put(className, Boolean.TRUE);
			}
		}
		catch (MissingResourceException e)
		{
			// the user defined resource is optional
		}

		INSTANCE = new NdMutableJavaValueObjectComparator();
	}

	private NdMutableJavaValueObjectComparator()
	{
		// enforce singleton
	}

	public static NdObjectComparator getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Determines if the argument class is a mutable Java value class.
	 * Mutable Java value classes are those that must be treated like a java collection.
	 * They do not have value equality - even if they implement their equals method to look at attributes.<p>
	 *
	 * @return true if cls is a mutable java value class
	 */
	public static boolean isMutableJavaValueClass(Class cls)
	{
		boolean isMutable = isDeclaredMutableClass(cls);

		if (isMutable == false)
		{
			// Check to see if the Class is assignable to one of the mutable object base classes
			Enumeration classNames = mutableClassNames.keys();

			while (classNames.hasMoreElements())
			{
				String className = (String)classNames.nextElement();

				try
				{
					// Every listed class name is loaded on each call; names that cannot be found
					// are skipped.
					if (NdBaseObject.isAssignableFrom(cls, Class.forName(className)) == true)
					{
						isMutable = true;
						break;
					}
				}
				catch (ClassNotFoundException ex)
				{
					// Could not find the specified base class
					continue;
				}
			}

			if ((isMutable == false) && (collectionBaseClasses != null))
			{
				// Check to see if the Class is assignable to one of the mutable collection base classes
				for (int i=0; i < collectionBaseClasses.length; i++)
				{
					// Here the check runs the other way: cls must be a supertype of a collection
					// base class.
					if (cls.isAssignableFrom(collectionBaseClasses[i]) == true)
					{
						isMutable = true;
						break;
					}
				}
			}
		}

		return isMutable;
	}

	/**
	 * Determines if cls is a declared mutable java value class.
	 */
	public static boolean isDeclaredMutableClass(Class cls)
	{
		boolean isMutable = false;
		String className = cls.getName();

		if (mutableClassNames.containsKey(className) == true)
			isMutable = true;
		else if (collectionBaseClasses != null)
		{
			// Check to see if the Class is a built-in mutable class
			for (int i=0; i < collectionBaseClasses.length; i++)
			{
				// True for any subclass of AbstractList, AbstractSet or AbstractMap.
				if (collectionBaseClasses[i].isAssignableFrom(cls) == true)
				{
					isMutable = true;
					break;
				}
			}
		}

		return isMutable;
	}

	public boolean areValuesEqual(Object value1, Object value2)
	{
		// Handle nulls cases
		if (value1 == value2) return true;
		if (value1 == null) return false;
		if (value2 == null) return false;

		return value1.equals(value2);
	}

	public int valueHashCode(Object value)
	{
		return (value != null) ? value.hashCode(): 0;
	}

	public boolean areIdentical(Object value1, Object value2)
	{
		if (value1 == value2)
			return true;

		return false;
	}

	public int identityHashCode(Object value)
	{
		return System.identityHashCode(value);
	}
}
