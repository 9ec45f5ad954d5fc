/*
 * Base for collection types that records a contained element type, an optional native collection
 * and listener support, and defines the string signatures that name collection types. A static
 * registry maps patterns such as "array_of_$contained$" to classes and back; the static helpers
 * parse concrete signatures like "association_from_string_to_integer", reduce them to those
 * patterns, rebuild them for a class and convert them to and from display names such as
 * "association from string to integer". Counting, enumeration and membership are left abstract,
 * and the fire methods forward to an NdCollectionPropertyChangeSupport that is recreated after
 * deserialization because its field is transient.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.dotnet.NdDotNETLib;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
  * This class implements a simple form of a collection.  A collection serves
  * as the root abstraction for modelling collections of objects
  * of a particular type in the conceptual schema.
  */

public abstract class NdCollection implements NdTemplateJavaClass, Serializable
{
	//=====================================================================
	// Class constants
	//=====================================================================

	// Feature names
	static final String COUNT_KEY = "count";
	static final String VALUE_KEY = "$value";
	static final String IS_CONTAINED_KEY = "isContained";

	// Collection class name tokens and components
	public static final String BASE_KW = "base";
	public static final String FIXED_KW = "fixed";
	public static final String COLLECTION_KW = "collection";
	public static final String ARRAY_KW = "array";
	public static final String MAPPING_KW = "mapping";
	public static final String ASSOCIATION_KW = "association";
	/**
	 * Placeholders that stand where a concrete key or contained type name appears in a registered
	 * signature pattern.
	 */
	private static final String CONTAINED_MARKER = "$contained$";
	private static final String KEY_MARKER = "$key$";
	/**
	 * Each separator has the same length as its display form ("_of_" and " of " are 4, "_from_"
	 * and " from " are 6, "_to_" and " to " are 4); getCollectionNameFromDisplayName relies on
	 * this when it skips a display token by the separator's length.
	 */
	private static final String OF_SEPARATOR = "_of_";
	private static final String FROM_SEPARATOR = "_from_";
	private static final String TO_SEPARATOR = "_to_";
	private static final String OF_DISPLAY = " of ";
	private static final String FROM_DISPLAY = " from ";
	private static final String TO_DISPLAY = " to ";

	/**
	 * Registers the four built-in patterns, e.g. "fixed_array_of_$contained$" for
	 * NdIndexedCollection. The registry Hashtables are declared without initializers, so the
	 * tables this block creates survive the rest of static initialization; an "= null" initializer
	 * on them would wipe these registrations.
	 */
	static
	{
		// Register the basic collection types
		registerCollectionClass (BASE_KW + "_" + COLLECTION_KW + OF_SEPARATOR + CONTAINED_MARKER,
			NdCollection.class);
		registerCollectionClass (FIXED_KW + "_" + ARRAY_KW + OF_SEPARATOR + CONTAINED_MARKER,
			NdIndexedCollection.class);
		registerCollectionClass (ARRAY_KW + OF_SEPARATOR + CONTAINED_MARKER,
			NdModifiableIndexedCollection.class);
		registerCollectionClass (ASSOCIATION_KW + FROM_SEPARATOR + KEY_MARKER + TO_SEPARATOR + CONTAINED_MARKER,
			NdKeyedCollection.class);
	}

	//=====================================================================
	// Fields
	//=====================================================================

	// The expected type of contained items
	private NdExternalTypeDescriptor containedType;

	// Property and item change support
	private transient NdCollectionPropertyChangeSupport propertyChangeSupport;

	// Support for registering collection classes
	private static Hashtable collectionClasses;
	private static Hashtable collectionSignatures;

	// Native .NET or Java collection, if present
	private Object nativeCollection;


	//=====================================================================
	// Default contained type
	//=====================================================================
	private static NdExternalTypeDescriptor defaultContainedType;

	/**
	 * Sets the type used by constructors that receive a null contained type; instances already
	 * built keep the default that was set when they were created.
	 */
	public static void registerDESC_OBJECT (NdExternalTypeDescriptor descObject)
	{
		defaultContainedType = descObject;
	}

	static NdExternalTypeDescriptor getDefaultContainedType ()
	{
		return defaultContainedType;
	}



	//=====================================================================
	// Constructor
	//=====================================================================
	public NdCollection (NdExternalTypeDescriptor contType, Object nativeColl)
	{
		if (contType != null)
		{
			containedType = contType;
		}
		else
		{
			containedType = defaultContainedType;
		}
		propertyChangeSupport = new NdCollectionPropertyChangeSupport (this);
		nativeCollection = nativeColl;
	}

	// By default, do not create a native collection.

	public NdCollection ()
	{
		this (null, null);
	}


	public NdExternalTypeDescriptor getContainedType ()
	{
		return containedType;
	}
	public void setContainedType (NdExternalTypeDescriptor type)
	{
		containedType = type;
	}

	public Object getNativeCollection () { return nativeCollection; }



	//=====================================================================
	// Property access
	//=====================================================================
	public abstract int getCount ();
	public abstract Enumeration buildEnumeration ();

	public abstract boolean contains (Object anItem);



	//=====================================================================
	// Property and item change support
	//=====================================================================
	public synchronized void addPropertyChangeListener (PropertyChangeListener listener)
	{
		propertyChangeSupport.addPropertyChangeListener (listener);
	}

	public synchronized void removePropertyChangeListener (PropertyChangeListener listener)
	{
		propertyChangeSupport.removePropertyChangeListener (listener);
	}

	public void firePropertyModified (String propertyName, Object oldValue, Object newValue)
	{
		propertyChangeSupport.firePropertyModified (propertyName, oldValue, newValue);
	}

	public void fireItemModified (Object index, Object oldValue, Object newValue)
	{
		propertyChangeSupport.fireItemModified (index, oldValue, newValue);
	}

	public void fireItemAdded (int oldCount, Object newIndex, Object value)
	{
		propertyChangeSupport.fireItemAdded (oldCount, newIndex, value);
	}

	public void fireItemRemoved (int oldCount, Object oldIndex, Object oldValue)
	{
		propertyChangeSupport.fireItemRemoved (oldCount, oldIndex, oldValue);
	}

	public void fireItemListCleared (int oldCount)
	{
		propertyChangeSupport.fireItemListCleared (oldCount);
	}

	public void fireItemCountModified (int oldCount, int newCount)
	{
		propertyChangeSupport.fireItemCountModified (oldCount, newCount);
	}

	//=====================================================================
	// Utilities
	//=====================================================================
	public static void registerCollectionClass (String signature, Class collectionClass)
	{
		// Tables are created lazily because the first call comes from the static initializer.
		// Registering the same signature or class again replaces the earlier entry in that table.
		if (collectionClasses == null)
		{
			collectionClasses = new Hashtable ();
		}
		collectionClasses.put (signature, collectionClass);

		if (collectionSignatures == null)
		{
			collectionSignatures = new Hashtable ();
		}
		collectionSignatures.put (collectionClass, signature);
	}

	/**
	 * Returns the text after the first "_to_" for a from-to signature, else the text after the
	 * first "_of_", else null. The from-to branch applies unless an "_of_" comes before "_from_":
	 * "array_of_association_from_a_to_b" gives "association_from_a_to_b", while
	 * "association_from_string_to_integer" gives "integer".
	 */
	public static String getContainedTypeNameFromCollectionClassSignature (String sig)
	{
		String contType = null;

		int fromIndex = sig.indexOf (FROM_SEPARATOR);
		int toIndex = sig.indexOf (TO_SEPARATOR);
		int ofIndex = sig.indexOf (OF_SEPARATOR);
		if (fromIndex >= 0 && toIndex >= 0 && (ofIndex < 0 || ofIndex >= fromIndex))
		{
			// From-To style signature
			contType = sig.substring (toIndex + TO_SEPARATOR.length ());
		}
		else if (ofIndex >= 0)
		{
			contType = sig.substring (ofIndex + OF_SEPARATOR.length ());
		}
		return contType;
	}

	/**
	 * Returns the text between "_from_" and the first "_to_", e.g. "string" for
	 * "association_from_string_to_integer", and null for of-style signatures; a "_from_" signature
	 * is expected to contain "_to_" as well.
	 */
	public static String getKeyTypeNameFromCollectionClassSignature (String sig)
	{
		String keyType = null;

		int fromIndex = sig.indexOf (FROM_SEPARATOR);
		int ofIndex = sig.indexOf (OF_SEPARATOR);
		if (fromIndex > -1 && (ofIndex < 0 || ofIndex >= fromIndex))
		{
			// From-To style signature
			keyType = sig.substring (fromIndex + FROM_SEPARATOR.length (), sig.indexOf (TO_SEPARATOR));
		}

		return keyType;
	}

	/**
	 * Replaces the concrete types with the pattern markers and looks the result up:
	 * "array_of_string" reduces to "array_of_$contained$" (NdModifiableIndexedCollection) and
	 * "association_from_string_to_integer" to "association_from_$key$_to_$contained$"
	 * (NdKeyedCollection). A signature with no separator or an unregistered prefix gives null.
	 */
	public static Class getCollectionClassForSignature (String sig)
	{
		String reducedSig = null;

		int fromIndex = sig.indexOf (FROM_SEPARATOR);
		int toIndex = sig.indexOf (TO_SEPARATOR);
		int ofIndex = sig.indexOf (OF_SEPARATOR);
		if (fromIndex >= 0 && toIndex >= 0 && (ofIndex < 0 || ofIndex >= fromIndex))
		{
			// From-To style signature
			reducedSig = sig.substring (0, fromIndex) + FROM_SEPARATOR +
				KEY_MARKER + TO_SEPARATOR + CONTAINED_MARKER;
		}
		else if (ofIndex > -1)
		{
			reducedSig = sig.substring (0, ofIndex) + OF_SEPARATOR +
				CONTAINED_MARKER;
		}

		Class klass = null;
		if (reducedSig != null)
		{
			klass = (Class)collectionClasses.get (reducedSig);
		}
		return klass;
	}

	/**
	 * Builds a from-to signature from the class's registered pattern, e.g. NdKeyedCollection with
	 * contType "integer" and keyType "string" gives "association_from_string_to_integer"; a
	 * pattern without both separators falls back to the of-style overload. The class must be
	 * registered, otherwise stubSig is null and indexOf throws NullPointerException.
	 */
	public static String getCollectionClassSignature (Class containerClass,
		String contType, String keyType)
	{
		String sig = null;
		String stubSig = (String)collectionSignatures.get (containerClass);
		if (stubSig.indexOf (FROM_SEPARATOR) > -1 &&
			stubSig.indexOf (TO_SEPARATOR) > -1)
		{
			sig = stubSig.substring (0, stubSig.indexOf (FROM_SEPARATOR)) +
				FROM_SEPARATOR + keyType + TO_SEPARATOR + contType;
		}

		if (sig == null)
		{
			return getCollectionClassSignature (containerClass, contType);
		}
		else
		{
			return sig;
		}
	}

	/**
	 * Keeps the pattern's prefix up to "_of_" and appends contType, so
	 * NdModifiableIndexedCollection with "string" gives "array_of_string"; a from-to pattern has
	 * no "_of_" and yields null.
	 */
	public static String getCollectionClassSignature (Class containerClass, String contType)
	{
		String sig = null;
		String stubSig = (String)collectionSignatures.get (containerClass);
		if (stubSig.indexOf (OF_SEPARATOR) > -1)
		{
			sig = stubSig.substring (0, stubSig.indexOf (OF_SEPARATOR)) +
				OF_SEPARATOR + contType;
		}

		return sig;
	}


	/**
	 * Only checks for the separators, so any name containing "_of_" or "_from_" counts, registered
	 * or not.
	 */
	public static boolean isCollectionName (String name)
	{
		return (name.indexOf (OF_SEPARATOR) != -1) ||
			(name.indexOf (FROM_SEPARATOR) != -1);
	}

	public static boolean isCollectionDisplayName (String name)
	{
		return (name.indexOf (OF_DISPLAY) != -1) ||
			(name.indexOf (FROM_DISPLAY) != -1);
	}

	/**
	 * Converts recursively: "association_from_string_to_integer" becomes "association from string
	 * to integer" and "fixed_array_of_2_string" becomes "fixed array of 2 string". An of-style
	 * prefix other than base_collection, fixed_array or array, or a name with no separator, is
	 * returned unchanged.
	 */
	public static String getCollectionDisplayName (String sig)
	{
		String dispName = null;
		int fromIndex = sig.indexOf (FROM_SEPARATOR);
		int toIndex = sig.indexOf (TO_SEPARATOR);
		int ofIndex = sig.indexOf (OF_SEPARATOR);
		if (fromIndex >= 0 && toIndex >= 0 && (ofIndex < 0 || ofIndex >= fromIndex))
		{
			// From-To style signature
			String collectionType = sig.substring (0, fromIndex);
			dispName = collectionType + FROM_DISPLAY +
				getCollectionDisplayName (sig.substring (
					fromIndex + FROM_SEPARATOR.length (), toIndex)) +
				TO_DISPLAY +
				getCollectionDisplayName (sig.substring (
					toIndex + TO_SEPARATOR.length ()));
		}
		else if (ofIndex >= 0)
		{
			String collectionType = sig.substring (0, ofIndex);
			String displayName = null;
			if (collectionType.equals (BASE_KW + "_" + COLLECTION_KW))
			{
				displayName = BASE_KW + " " + COLLECTION_KW;
			}
			else if (collectionType.equals (FIXED_KW + "_" + ARRAY_KW))
			{
				displayName = FIXED_KW + " " + ARRAY_KW;
			}
			else if (collectionType.equals (ARRAY_KW))
			{
				displayName = ARRAY_KW;
			}
			if (displayName != null)
			{
				displayName += OF_DISPLAY;
				String containedType = getCollectionDisplayName (sig.substring (ofIndex + OF_SEPARATOR.length ()));
				int spaceIndex;

				// A leading count such as "2_" is moved in front of the contained type, separated by a space.
				if (containedType.length() > 0 && Character.isDigit(containedType.charAt(0)) && (spaceIndex = containedType.indexOf('_')) >= 0)
				{
					displayName += containedType.substring(0, spaceIndex) + ' ';
					containedType = containedType.substring(spaceIndex + 1);
				}
				dispName = displayName + containedType;
			}
			else
			{
				dispName = sig;
			}
		}
		else
		{
			dispName = sig;
		}
		return dispName;
	}

	/**
	 * Reverses getCollectionDisplayName for one level only: "fixed array of 2 string" gives
	 * "fixed_array_of_2_string" and "association from string to integer" gives
	 * "association_from_string_to_integer". The key and contained parts of a from-to name, and a
	 * nested display name after " of ", are copied without conversion. A name without " of " or
	 * both " from " and " to " gives null.
	 */
	public static String getCollectionNameFromDisplayName (String dispName)
	{
		String cName = null;

		int fromIndex;
		int toIndex;
		if ((fromIndex = dispName.indexOf (FROM_DISPLAY)) > -1 &&
			(toIndex = dispName.indexOf (TO_DISPLAY)) > -1)
		{
			// From-To style signature
			String collectionType = dispName.substring (0, fromIndex);
			cName = collectionType + FROM_SEPARATOR +
				dispName.substring (
					fromIndex + FROM_SEPARATOR.length (), toIndex) +
				TO_SEPARATOR +
				dispName.substring (toIndex + TO_SEPARATOR.length ());
		}
		else
		{
			int ofIndex;
			if ((ofIndex = dispName.indexOf (OF_DISPLAY)) > -1)
			{
				String collectionType = dispName.substring (0, ofIndex);
				if (collectionType.equals (BASE_KW + " " + COLLECTION_KW))
				{
					collectionType = BASE_KW + "_" + COLLECTION_KW;
				}
				else if (collectionType.equals (FIXED_KW + " " + ARRAY_KW))
				{
					collectionType = FIXED_KW + "_" + ARRAY_KW;
				}
				collectionType += OF_SEPARATOR;
				String containedType = dispName.substring (ofIndex + OF_SEPARATOR.length());
				int spaceIndex;

				// A leading count such as "2 " is joined to the contained type with an underscore.
				if (containedType.length() > 0 && Character.isDigit(containedType.charAt(0)) && (spaceIndex = containedType.indexOf(' ')) >= 0)
				{
					collectionType += containedType.substring(0, spaceIndex) + '_';
					containedType = containedType.substring(spaceIndex + 1);
				}
				cName = collectionType + containedType;
			}
		}
		return cName;
	}

	/**
	 * True exactly when a non-null native collection was passed to the constructor.
	 */
	public boolean isNative ()
	{
		return nativeCollection != null;
	}

    //===============================================================================
    // Serialization
    //===============================================================================
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
    {
		NdDotNETLib.defaultReadObjectHelper(s,this);
        // The transient support is not restored by deserialization, so a new one is created;
        // without it the listener and fire methods would dereference a null field.
        propertyChangeSupport = new NdCollectionPropertyChangeSupport (this);
    }


    private void writeObject(ObjectOutputStream s) throws IOException
    {
		NdDotNETLib.defaultWriteObjectHelper(s,this);
    }


	//===============================================================================
	// Set operation accessors
	//===============================================================================
	public long getintegerSetOperation()
	{
		return 0;
	}

	public double getrealSetOperation()
	{
		return 0;
	}

	public String getstringSetOperation()
	{
		return null;
	}

	public NdMoneyAmount getmoneySetOperation()
	{
		return null;
	}

	public NdDate getdateSetOperation()
	{
		return null;
	}

	public NdTime gettimeSetOperation()
	{
		return null;
	}

	public NdTimestamp gettimestampSetOperation()
	{
		return null;
	}

	public NdDuration getdurationSetOperation()
	{
		return null;
	}

} // end of file
