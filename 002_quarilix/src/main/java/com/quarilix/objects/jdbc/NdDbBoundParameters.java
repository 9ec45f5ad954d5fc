/*
 * Keeps named statement parameters in three structures: valueInfos maps each name to its type,
 * scale and purpose, paramNames records names in the order setValueInfo declared them, and values
 * maps names to their current values. Callers declare parameters with setValueInfo and then assign
 * them with setValue, which notifies property change listeners under the parameter's name.
 * getValue and getValues join a name's value with its info into new NdDbBoundValue snapshots.
 * Every access to the maps is synchronized on this object, but adding listeners and firing events
 * run outside the lock.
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

/**
 * <pre>
 *	Holds values for a bound value class.
 * </pre>
 */
public class NdDbBoundParameters
  implements Serializable, Cloneable
{
  static final long serialVersionUID = -4829978767584989942L;

  /**
   * Transient and recreated empty by the constructor, clone and readObject, so registered
   * listeners never carry over to copies.
   */
  private transient PropertyChangeSupport changeSupport;
  private Hashtable values;
  private Hashtable valueInfos;
  /**
   * Declaration order of parameters, which fixes the order of the array from getValues; a name
   * declared twice appears twice.
   */
  private Vector paramNames;
  // Stored in place of null values, since a Hashtable cannot hold null.
  private static Object nullMarker = new Object();

  public NdDbBoundParameters() {
    initChangeSupport();
  }

  private void initChangeSupport() {
    this.changeSupport = new PropertyChangeSupport(this);
  }

  /**
   * Gives the copy its own maps and vector, so later puts on either object stay separate.
   * Parameter infos are cloned too, while stored values and names are shared references. Fields
   * that are null stay null, as super.clone copied them.
   */
  public Object clone() throws CloneNotSupportedException {
    NdDbBoundParameters copy = (NdDbBoundParameters)super.clone();
    // Without this the copy would share the original's listener list, and its events would carry
    // the original as source.
    copy.initChangeSupport();
    NdDbBoundValueInfo valueInfo;
    String name;
    if (this.values != null) {
      copy.values = new Hashtable(this.values.size());
      Enumeration keys = this.values.keys();
      while (keys.hasMoreElements()) {
        name = (String)keys.nextElement();
        copy.values.put(name, this.values.get(name));
      }
    }
    if (this.valueInfos != null) {
      copy.valueInfos = new Hashtable(this.valueInfos.size());
      Enumeration keys = this.valueInfos.keys();
      while (keys.hasMoreElements()) {
        name = (String)keys.nextElement();
        valueInfo = (NdDbBoundValueInfo)this.valueInfos.get(name);
        copy.valueInfos.put(name, (NdDbBoundValueInfo)valueInfo.clone());
      }
    }

    if (this.paramNames != null) {
      copy.paramNames = new Vector(this.paramNames.size());
      for (int i = 0; i < this.paramNames.size(); i++) {
        copy.paramNames.addElement(this.paramNames.elementAt(i));
      }
    }

    return copy;
  }

  /**
   * Returns null while no value has been set on any parameter. A declared name whose value was
   * never set, or was set to null, yields a bound value holding null; an undeclared name throws
   * DbRuntimeException.
   */
  public synchronized NdDbBoundValue getValue(String paramName) {
    NdDbBoundValue boundValue = null;
    if (this.values != null) {
      Object value = this.values.get(paramName);
      if (value == nullMarker) {
        value = null;
      }
      NdDbBoundValueInfo valueInfo = (NdDbBoundValueInfo)this.valueInfos.get(paramName);
      if (valueInfo == null) {
        throw new DbRuntimeException(NdStrings.formatOne("IncorrectParamName", paramName));
      }

      boundValue = new NdDbBoundValue(paramName, valueInfo, value, valueInfo
        .getType(), valueInfo.getScale(), valueInfo.getPurpose());
    }
    return boundValue;
  }

  /**
   * Walks paramNames, so the array follows declaration order, and yields null rather than an empty
   * array when nothing is declared or no value is set. Example: after declaring "a" then "b" and
   * calling setValue("b", x), it returns [a=null, b=x].
   */
  public synchronized NdDbBoundValue[] getValues() {
    NdDbBoundValue[] boundValues = null;
    if ((this.paramNames != null) && (this.values != null)) {
      Vector boundValuesVec = new Vector();
      for (int i = 0; i < this.paramNames.size(); i++) {
        String paramName = (String)this.paramNames.elementAt(i);
        Object value = this.values.get(paramName);
        if (value == nullMarker) {
          value = null;
        }
        NdDbBoundValueInfo valueInfo = (NdDbBoundValueInfo)this.valueInfos
          .get(paramName);

        if (valueInfo == null) {
          throw new DbRuntimeException(NdStrings.formatOne("IncorrectParamName", paramName));
        }

        boundValuesVec.addElement(new NdDbBoundValue(paramName, valueInfo, value, 
          valueInfo.getType(), valueInfo.getScale(), valueInfo.getPurpose()));
      }

      if (boundValuesVec.size() > 0) {
        boundValues = new NdDbBoundValue[boundValuesVec.size()];
        boundValuesVec.copyInto(boundValues);
      }
    }
    return boundValues;
  }

  /**
   * Declaring an existing name again replaces its info but appends the name to paramNames a second
   * time.
   */
  public synchronized void setValueInfo(String paramName, NdDbBoundValueInfo valueInfo)
  {
    if (this.valueInfos == null) {
      this.valueInfos = new Hashtable();
    }

    this.valueInfos.put(paramName, valueInfo);
    if (this.paramNames == null) {
      this.paramNames = new Vector();
    }
    this.paramNames.addElement(paramName);
  }

  public void setValue(String paramName, Object value) {
    synchronized (this) {
      if (this.values == null) {
        this.values = new Hashtable();
      }

      // The read methods turn the marker back into null.
      if (value == null) {
        value = nullMarker;
      }

      this.values.put(paramName, value);
    }

    // Fired after the lock is released. With a null old value the event always goes out, and when
    // null was set listeners receive the marker object, not null.
    this.changeSupport.firePropertyChange(paramName, null, value);
  }

  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    this.changeSupport.addPropertyChangeListener(l);
  }

  public synchronized void removePropertyChangeListener(PropertyChangeListener l)
  {
    this.changeSupport.removePropertyChangeListener(l);
  }

  private void readObject(ObjectInputStream s)
    throws IOException, ClassNotFoundException {
    NdDotNETLib.defaultReadObjectHelper(s, this);
    // changeSupport is transient, so a deserialized object needs a fresh one before setValue can
    // fire events.
    initChangeSupport();
  }

  private void writeObject(ObjectOutputStream s) throws IOException {
    NdDotNETLib.defaultWriteObjectHelper(s, this);
  }
}
