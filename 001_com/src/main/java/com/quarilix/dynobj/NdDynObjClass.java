package com.quarilix.dynobj;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Dynamic Object Class Model.
 */
public class NdDynObjClass {

    /**
     * Class constructor used to create a new dynamic object class.
     */
    public NdDynObjClass(NdDynObjModel dynObjModel, NdDynObjClass parentDynObjClass, String name,
	    NdDynObjProperty[] properties, NdDynObjValueProperty valueProperty, NdDynObjMethod[] methods) {
	this.dynObjModel = dynObjModel;
	this.name = name;

	this.parentClass = parentDynObjClass;
	propertyListeners = new Vector();
	// Properties and methods are copied, so later changes to the caller's arrays do not reach this
	// class.
	this.properties = new NdDynObjProperty[properties.length];
	for (int i = 0; i < properties.length; i++)
	    this.properties[i] = NdDynObjProperty.copyProperty(properties[i]);
	this.valueProperty = valueProperty;
	this.methods = new NdDynObjMethod[methods.length];
	for (int i = 0; i < methods.length; i++)
	    this.methods[i] = NdDynObjMethod.copyMethod(methods[i]);

	// handle properties
	if (parentDynObjClass != null) {
	    // ensure no duplicate properties
	    NdDynObjProperty[] parentProperties = parentDynObjClass.getAllProperties();
	    Hashtable propertiesThatExist = new Hashtable();
	    for (int i = 0; i < parentProperties.length; i++) {
		String propertyName = parentProperties[i].getName();
		propertiesThatExist.put(propertyName, propertyName);
	    }
	    String duplicates = null;
	    // All duplicated names are gathered before throwing, one per line, so a single error lists
	    // them all. A name repeated within this class's own list is reported too.
	    for (int i = 0; i < properties.length; i++) {
		String propertyName = properties[i].getName();
		if (propertiesThatExist.get(propertyName) != null) {
		    if (duplicates == null)
			duplicates = "\n" + propertyName;
		    else
			duplicates = duplicates + "\n" + propertyName;
		}
		else
		    propertiesThatExist.put(propertyName, propertyName);
	    }
	    if (duplicates != null)
		throw new NdDynObjRuntimeException(NdStrings.formatWithTwo(
			"DuplicatedProperties", this.name, duplicates));
	    // Parent properties come first, so inherited properties keep their positions in
	    // subclasses; for example, 3 parent and 2 own properties fill indexes 0-2 and 3-4.
	    allProperties = new NdDynObjProperty[parentProperties.length + properties.length];
	    for (int i = 0; i < parentProperties.length; i++)
		allProperties[i] = NdDynObjProperty.copyProperty(parentProperties[i]);
	    for (int i = 0; i < properties.length; i++)
		allProperties[parentProperties.length + i] = NdDynObjProperty.copyProperty(properties[i]);
	}
	else
	    allProperties = this.properties;

	// ensure class has a value property if needed
	if (this.valueProperty != null) {
	    // ensure only one value property per hierarchy
	    NdDynObjClass dynObjClass = this.parentClass;
	    // Walks every ancestor, not only the direct parent, because a hierarchy may hold only one
	    // value property.
	    while (dynObjClass != null) {
		if (dynObjClass.getValueProperty() != null)
		    throw new NdDynObjRuntimeException(NdStrings.formatWithTwo(
			    "CannotDefineNewValueProperty", this.name, dynObjClass.getName()));
		dynObjClass = dynObjClass.getParentDynObjClass();
	    }
	}

	// copy parent's methods and methods defined within this object
	if (parentDynObjClass != null) {
	    NdDynObjMethod[] parentMethods = parentDynObjClass.getAllMethods();
	    // Unlike properties, method names are not checked for duplicates.
	    allMethods = new NdDynObjMethod[parentMethods.length + this.methods.length];
	    for (int i = 0; i < parentMethods.length; i++)
		allMethods[i] = NdDynObjMethod.copyMethod(parentMethods[i]);
	    for (int i = 0; i < this.methods.length; i++)
		allMethods[parentMethods.length + i] = NdDynObjMethod.copyMethod(this.methods[i]);
	}
	else
	    allMethods = this.methods;

	// Lookup table for properties.
	propertyByName = new Hashtable();
	// Names are unique after the duplicate check, so no entry replaces another.
	for (int i = 0; i < allProperties.length; i++) {
	    propertyByName.put(allProperties[i].getName(), allProperties[i]);
	}
	// Registered only once every check above has passed, so a rejected class never reaches the model.
	this.dynObjModel.registerClass(this);
    }

    public NdDynObjModel getDynObjModel() {
	return dynObjModel;
    }

    /**
     * Returns the parent dynamic object class.
     */
    public NdDynObjClass getParentDynObjClass() {
	return parentClass;
    }

    public String getName() {
	return name;
    }

    /**
     * Returns an array containing the definitions of all properties directly defined by this dynamic object class (the
     * returned array does not include inherited properties). The properties are returned in the order they were
     * defined.
     */
    public NdDynObjProperty[] getProperties() {
	return properties;
    }

    /**
     * Returns the value property defined by this dynamic object class (the result does not include inherited value
     * properties). This will return null if this dynamic object class does not define a new value property.
     */
    public NdDynObjValueProperty getValueProperty() {
	return valueProperty;
    }

    /**
     * Returns the value property defined by this dynamic object class or a parent class. Only one value property can
     * be defined in the class and its parents. This will return null if neither this dynamic object class nor any of
     * its parents define a value property.
     */
    public NdDynObjValueProperty getInheritedValueProperty() {
	if (valueProperty != null)
	    return valueProperty;

	NdDynObjClass parentCls = getParentDynObjClass();
	if (parentCls != null)
	    return parentCls.getInheritedValueProperty();

	return null;
    }

    /**
     * Returns an array containing the definitions of all properties defined directly or indirectly (includes all
     * inherited properties). The properties are returned in the order they were defined.
     */
    public NdDynObjProperty[] getAllProperties() {
	return allProperties;
    }

    private void fireEvent(NdDynObjPropertyEvent event) {
	// Skips building an event when nobody listens; the new and old values are not passed on to
	// listeners.
	if (!propertyListeners.isEmpty()) {
	    for (Enumeration enumeration = propertyListeners.elements(); enumeration.hasMoreElements();) {
		((NdDynObjPropertyListener) enumeration.nextElement()).onPropertyEvent(event);
	    }
	}
    }

    public void notifyPropertyChange(NdDynObjObject source, String property, Object newValue, Object oldValue) {
	if (!propertyListeners.isEmpty())
	    this.fireEvent(new NdDynObjPropertyEvent(source, property));
    }

    public void notifyPropertyChange(NdDynObjObject source, String property, int index, Object newValue,
	    Object oldValue) {
	if (!propertyListeners.isEmpty())
	    this.fireEvent(new NdDynObjIndexedPropertyEvent(source, property, index));
    }

    public void addPropertyChangeListener(NdDynObjPropertyListener propertyListener) {
	propertyListeners.addElement(propertyListener);
    }

    public void removePropertyChangeListener(NdDynObjPropertyListener propertyListener) {
	propertyListeners.removeElement(propertyListener);
    }

    public NdDynObjMethod[] getMethods() {
	return methods;
    }

    public NdDynObjMethod[] getAllMethods() {
	return allMethods;
    }

    public NdDynObjProperty lookupProperty(String name) {
	return (NdDynObjProperty) propertyByName.get(name);
    }

    public String getFullClassName() {
	return fullClassName;
    }

    public void setFullClassName(String fullName) {
	this.fullClassName = fullName;
    }

    private NdDynObjClass parentClass;
    private String name;
    private String fullClassName;
    private NdDynObjProperty[] properties;
    private NdDynObjValueProperty valueProperty;
    private NdDynObjProperty[] allProperties;
    private NdDynObjMethod[] methods;
    private NdDynObjMethod[] allMethods;
    private Vector propertyListeners;
    private NdDynObjModel dynObjModel;
    private Hashtable propertyByName;
}
