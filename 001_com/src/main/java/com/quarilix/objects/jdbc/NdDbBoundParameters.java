/*
 * Holds a named set of statement parameter values, with type, scale and purpose info for each
 * name, and reports value changes to property-change listeners. setValueInfo declares a name and
 * fixes its position; setValue stores the value for a name; getValue and getValues combine the two
 * into NdDbBoundValue snapshots. The getters and setters touch the maps and the list only while
 * holding the object's monitor, and change events are fired after that lock is released. Both
 * clone and deserialization build a new listener support, so listeners never carry over to a copy.
 */
package com.quarilix.objects.jdbc;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdDbBoundParameters implements Serializable, Cloneable {

	/**
	 * @serial
	 */
	static final long serialVersionUID = -4829978767584989942L;

	// stored in place of null values, since Hashtable cannot hold null
	private static Object nullMarker = new Object();

	/**
	 * Created by the first setValue; until then getValue and getValues return null even for
	 * declared names.
	 */
	private Hashtable valuesByName;

	/**
	 * Created by the first setValueInfo. A name must have an entry here before getValue or
	 * getValues can read it, or they throw DbException.
	 */
	private Hashtable infosByName;

	/**
	 * Keeps the order of setValueInfo calls, which is the order of the getValues result; a second
	 * call for the same name replaces its info but appends the name again.
	 */
	private Vector names;

	/**
	 * Transient, so readObject and clone each build a new one instead of keeping the old
	 * listeners.
	 */
	private transient PropertyChangeSupport changeSupport;



	public NdDbBoundParameters() {
		initChangeSupport();
	}

	

	private void initChangeSupport() {
		changeSupport = new PropertyChangeSupport(this);
	}



	/**
	 * Stored values are shared with the copy, each info is cloned, and the names list is rebuilt,
	 * so later changes to one object's maps, infos or order do not show in the other.
	 */
	public Object clone() throws CloneNotSupportedException {
		NdDbBoundParameters c = (NdDbBoundParameters) super.clone();
		c.initChangeSupport();
		if (this.valuesByName != null) {
			c.valuesByName = new Hashtable(this.valuesByName.size());
			Enumeration e = this.valuesByName.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				c.valuesByName.put(key, this.valuesByName.get(key));
			}
		}
		if (this.infosByName != null) {
			c.infosByName = new Hashtable(this.infosByName.size());
			Enumeration e = this.infosByName.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				NdDbBoundValueInfo bvi = (NdDbBoundValueInfo) this.infosByName
						.get(key);
				c.infosByName.put(key, (NdDbBoundValueInfo) bvi.clone());
			}
		}
		if (this.names != null) {
			c.names = new Vector(this.names.size());
			for (int i = 0; i < this.names.size(); i++) {
				c.names.addElement(this.names.elementAt(i));
			}
		}
		return c;
	}



	/**
	 * Type, scale and purpose are read from the info at call time, so later setters on the info do
	 * not change a value already returned. A declared name that has no stored value gives a value
	 * of null.
	 */
	public synchronized NdDbBoundValue getValue(String name) {
		NdDbBoundValue value = null;
		if (this.valuesByName != null) {
			Object v = this.valuesByName.get(name);
			if (v == nullMarker) {
				v = null;
			}
			NdDbBoundValueInfo info = (NdDbBoundValueInfo) this.infosByName
					.get(name);
			if (info == null) {
				throw new DbException(NdStrings.format("IncorrectParamName",
						name));
			}
			value = new NdDbBoundValue(name, info, v, info.getType(), info
					.getScale(), info.getPurpose());
		}
		return value;
	}



	/**
	 * Returns null, not an empty array, when no name is declared or no value has been set yet.
	 * With names a, b declared and only a set, the result has two entries and b's value is null.
	 */
	public synchronized NdDbBoundValue[] getValues() {
		NdDbBoundValue[] values = null;
		// ?? should it be an error if names is not null and valuesByName is
		// null?
		if ((this.names != null) && (this.valuesByName != null)) {
			Vector v = new Vector();
			for (int i = 0; i < this.names.size(); i++) {
				String name = (String) this.names.elementAt(i);
				Object value = this.valuesByName.get(name);
				if (value == nullMarker) {
					value = null;
				}
				NdDbBoundValueInfo info = (NdDbBoundValueInfo) this.infosByName
						.get(name);
				if (info == null) {
					throw new DbException(NdStrings.format("IncorrectParamName",
							name));
				}
				NdDbBoundValue bv = new NdDbBoundValue(name, info,
						value, info.getType(),
						info.getScale(), info.getPurpose());
				v.addElement(bv);
			}
			if (v.size() > 0) {
				values = new NdDbBoundValue[v.size()];
				v.copyInto(values);
			}
		}
		return values;
	}

		

	/**
	 * Does not touch valuesByName, so a name can be declared before or after its value is set.
	 */
	public synchronized void setValueInfo(String name,
			NdDbBoundValueInfo info) {
		if (this.infosByName == null) {
			this.infosByName = new Hashtable();
		}
		this.infosByName.put(name, info);
		if (this.names == null) {
			this.names = new Vector();
		}
		this.names.addElement(name);
	}

	

	/**
	 * The old value is passed as null, so PropertyChangeSupport fires on every call, even when the
	 * same value is set again.
	 */
	public void setValue(String name, Object value) {
		synchronized (this) {
			if (this.valuesByName == null) {
				this.valuesByName = new Hashtable();
			}
			if (value == null) {
				value = nullMarker;
			}
			this.valuesByName.put(name, value);
		}
		this.changeSupport.firePropertyChange(name, null, value);
	}
	

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.changeSupport.addPropertyChangeListener(listener);
	}


	
	public synchronized void removePropertyChangeListener(
			PropertyChangeListener listener) {
		this.changeSupport.removePropertyChangeListener(listener);
	}



	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		NdDotNETLib.defaultReadObjectHelper(stream, this);
		// The listener support is transient and must be rebuilt here, or the first setValue after
		// deserialization would have nothing to fire on.
		initChangeSupport();
	}



	private void writeObject(ObjectOutputStream stream) throws IOException {
		NdDotNETLib.defaultWriteObjectHelper(stream, this);
	}


} // class NdDbBoundParameters
