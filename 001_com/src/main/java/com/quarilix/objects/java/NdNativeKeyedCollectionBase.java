/*
 * Keyed collection backed by a Hashtable. Keys and values pass through convertIn, which swaps null
 * for the NULL_OBJECT sentinel because Hashtable rejects null keys and values. get maps that
 * sentinel back to null through convertOut. getJavaHashtable hands out the backing table itself
 * unless a key or value type needs a converted copy.
 */
package com.quarilix.objects.java;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class NdNativeKeyedCollectionBase extends NdNativeCollectionBase implements NdNativeKeyedCollection, NdJavaKeyedCollection, NdNativeCloneable, Serializable, Cloneable {

	static final long serialVersionUID = 8852444626192691836L;
	
	/**
	 * Holds entries in stored form, with nulls already replaced by NULL_OBJECT.
	 */
	private Hashtable table;

	protected Object convertIn(Object value) {
		if (value == null) {
			return NULL_OBJECT;
		} else {
			return value;
		}
	}

	protected Object convertOut(Object value) {
		if (value == NULL_OBJECT) {
			return null;
		} else {
			return value;
		}
	}
	
	NdNativeKeyedCollectionBase() {
		this(new Hashtable());
	}
	
	public NdNativeKeyedCollectionBase(Hashtable table) {
		this.table = table;
	}

	public Object clone() throws CloneNotSupportedException {
		// The clone gets a new, empty Hashtable sized to this one; entries are not copied into it.
		NdNativeKeyedCollectionBase cloned = (NdNativeKeyedCollectionBase)super.clone();
		if (this.size() > 0) {
			cloned.table = new Hashtable(this.size());
		} else {
			cloned.table = new Hashtable();
		}
		return cloned;
	}
	
	public boolean isNullObject(Object value) {
		return (value == NULL_OBJECT);
	}

	public int size() {
		return this.table.size();
	}

	protected Enumeration getElementsEnumeration() {
		return this.table.elements();
	}
	
	public Enumeration getKeysEnumeration() {
		return this.table.keys();
	}
	
	public Enumeration keys() {
		return new NdNativeEnumeration(this, this.getKeysEnumeration());
	}
	
	public boolean contains(Object value) {
		// Hashtable.contains searches values, not keys.
		return this.table.contains(this.convertIn(value));
	}

	public void clear() {
		this.table.clear();
	}

	public void put(Object key, Object value) {
		this.table.put(this.convertIn(key), this.convertIn(value));
	}

	public Object get(Object key) {		
		return this.convertOut(this.table.get(this.convertIn(key)));
	}

	public void remove(Object key) {
		this.table.remove(this.convertIn(key));
	}
	
	public Hashtable getJavaHashtable() {
		return getJavaHashtable(null,  null);
	}
	
	public Hashtable getJavaHashtable(Class keyType, Class valueType) {
		Hashtable hashtable;
		// The backing table is returned as is when no types are given or it is empty, so changes
		// to the result reach this collection.
		if ((keyType == null && valueType == null) || this.table.size() <= 0) {
			hashtable = this.table;
		} else {
			NdValueConverter keyConverter;
			if (keyType != null) {
				keyConverter = getJavaToJavaBoxedValueConverter(NdJavaTypes.getBoxedType(keyType));
			} else {
				keyConverter = null;
			}
			NdValueConverter valueConverter;
			if (valueType != null) {
				valueConverter = getJavaToJavaBoxedValueConverter(NdJavaTypes.getBoxedType(valueType));
			} else {
				valueConverter = null;
			}
			// A copy is built only when at least one converter was obtained; keys and values
			// without a converter are copied unchanged.
			if (keyConverter == null && valueConverter == null) {
				hashtable = this.table;
			} else {
				hashtable = new Hashtable(this.table.size());
				Enumeration keys = this.table.keys();
				while (keys.hasMoreElements()) {
					Object key = keys.nextElement();
					Object convertedKey;
					if (keyConverter != null) {
						convertedKey = keyConverter.convert(key);
					} else {
						convertedKey = key;
					}
					Object value = this.table.get(key);
					if (valueConverter != null) {
						value = valueConverter.convert(value);
					}
					hashtable.put(convertedKey, value);
				}
			}
		}
		return hashtable;
	}
	
	public String toString() {
		return super.toString() + " " + NdStrings.formatOne("NativeKeyedCollectionFor", this.table);
	}
}
