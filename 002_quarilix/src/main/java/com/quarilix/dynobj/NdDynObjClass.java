/*
 * Describes one dynamic-object class in a model, with its own and inherited properties and
 * methods. The constructor merges the parent's members, rejects repeated property names and a
 * second value property on the chain, indexes properties by name, and registers the class with its
 * model. The class also keeps listeners that the notify methods call when a property of an
 * instance changes.
 */
package com.quarilix.dynobj;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdDynObjClass {

    public NdDynObjClass(NdDynObjModel ndDynObjModel, NdDynObjClass superClass, String className, NdDynObjProperty dynObjProps[], NdDynObjValueProperty valueProperty, NdDynObjMethod methods[]) {
        model = ndDynObjModel;
        name = className;
        parentClass = superClass;
        propertyListeners = new Vector();
        // Each entry goes through NdDynObjProperty.copyProperty rather than sharing the caller's
        // array.
        properties = new NdDynObjProperty[dynObjProps.length];
        for(int i = 0; i < dynObjProps.length; i++)
            properties[i] = NdDynObjProperty.copyProperty(dynObjProps[i]);

        this.valueProperty = valueProperty;
        this.methods = new NdDynObjMethod[methods.length];
        for(int i = 0; i < methods.length; i++)
            this.methods[i] = NdDynObjMethod.copyMethod(methods[i]);

        if(superClass != null) {
            NdDynObjProperty superProps[] = superClass.getAllProperties();
            // Used as a name set. Own names are added too, so repeats within dynObjProps are
            // caught as well as clashes with the parent. For example, a parent with a,b and own
            // b,c,c gives dupProps "\nb\nc".
            Hashtable superPropsDict = new Hashtable();
            for(int i = 0; i < superProps.length; i++) {
                String propName = superProps[i].getName();
                superPropsDict.put(propName, propName);
            }

            String dupProps = null;
            for(int i = 0; i < dynObjProps.length; i++) {
                String propName = dynObjProps[i].getName();
                if(superPropsDict.get(propName) != null) {
                    if(dupProps == null)
                        dupProps = "\n" + propName;
                    else
                        dupProps = dupProps + "\n" + propName;
                } else {
                    superPropsDict.put(propName, propName);
                }
            }

            if(dupProps != null)
                throw new NdDynObjRuntimeException(NdStrings.getFormattedString2("DuplicatedProperties", className, dupProps));
            // Inherited properties come first and own properties follow, so an inherited property
            // has the same index here as in the parent's array.
            allProperties = new NdDynObjProperty[superProps.length + dynObjProps.length];
            for(int i = 0; i < superProps.length; i++)
                allProperties[i] = NdDynObjProperty.copyProperty(superProps[i]);

            for(int i = 0; i < dynObjProps.length; i++)
                allProperties[superProps.length + i] = NdDynObjProperty.copyProperty(dynObjProps[i]);

        } else {
            // With no parent, allProperties and properties are the same array.
            allProperties = properties;
        }
        if(valueProperty != null) {
            // Walks every ancestor; any one that declares a value property makes this class's own
            // value property an error.
            NdDynObjClass currentClass = parentClass;
            do {
                if(currentClass == null)
                    break;
                if(currentClass.getValueProperty() != null)
                    throw new NdDynObjRuntimeException(NdStrings.getFormattedString2("CannotDefineNewValueProperty", name, currentClass.getName()));
                currentClass = currentClass.getParentDynObjClass();
            } while(true);
        }
        if(superClass != null) {
            NdDynObjMethod superMethods[] = superClass.getAllMethods();
            // Merged in the same order as properties: inherited methods first, then own methods.
            // Method names are not checked for repeats.
            allMethods = new NdDynObjMethod[superMethods.length + this.methods.length];
            for(int i = 0; i < superMethods.length; i++)
                allMethods[i] = NdDynObjMethod.copyMethod(superMethods[i]);

            for(int i = 0; i < this.methods.length; i++)
                allMethods[superMethods.length + i] = NdDynObjMethod.copyMethod(this.methods[i]);

        } else {
            allMethods = this.methods;
        }
        // Built over allProperties, so lookups also find inherited properties. Repeated names were
        // rejected above, so each name maps to one entry.
        propertyIndex = new Hashtable();
        for(int i = 0; i < allProperties.length; i++)
            propertyIndex.put(allProperties[i].getName(), allProperties[i]);

        // Registers only once every check above has passed, so a rejected class never reaches the model.
        model.registerClass(this);
    }

    public NdDynObjModel getDynObjModel() {
        return model;
    }

    public NdDynObjClass getParentDynObjClass() {
        return parentClass;
    }

    public String getName() {
        return name;
    }

    public NdDynObjProperty[] getProperties() {
        return properties;
    }

    public NdDynObjValueProperty getValueProperty() {
        return valueProperty;
    }

    /**
     * Returns the nearest value property up the parent chain, or null if no class on the chain has
     * one.
     */
    public NdDynObjValueProperty getInheritedValueProperty() {
        if(valueProperty != null)
            return valueProperty;
        NdDynObjClass parent = getParentDynObjClass();
        if(parent != null)
            return parent.getInheritedValueProperty();
        else
            return null;
    }

    public NdDynObjProperty[] getAllProperties() {
        return allProperties;
    }

    /**
     * Listeners run synchronously in the order they were added, on the caller's thread.
     */
    private void firePropertyEvent(NdDynObjPropertyEvent dynObjPropertyEvent) {
        if(!propertyListeners.isEmpty()) {
            Enumeration listenerE = propertyListeners.elements();
            while(listenerE.hasMoreElements())  {
                NdDynObjPropertyListener classListener = (NdDynObjPropertyListener)listenerE.nextElement();
                classListener.onPropertyEvent(dynObjPropertyEvent);
            }
        }
    }

    public void notifyPropertyChange(NdDynObjObject source, String propertyName, Object oldValue, Object newValue) {
        // The old and new values are not passed into the event, and the event is built only when
        // at least one listener is registered.
        if(!propertyListeners.isEmpty())
            firePropertyEvent(new NdDynObjPropertyEvent(source, propertyName));
    }

    public void notifyPropertyChange(NdDynObjObject target, String propertyName, int index, Object oldValue, Object newValue) {
        if(!propertyListeners.isEmpty())
            firePropertyEvent(new NdDynObjIndexedPropertyEvent(target, propertyName, index));
    }

    public void addPropertyChangeListener(NdDynObjPropertyListener listener) {
        propertyListeners.addElement(listener);
    }

    public void removePropertyChangeListener(NdDynObjPropertyListener listener) {
        propertyListeners.removeElement(listener);
    }

    public NdDynObjMethod[] getMethods() {
        return methods;
    }

    public NdDynObjMethod[] getAllMethods() {
        return allMethods;
    }

    public NdDynObjProperty lookupProperty(String propName) {
        // Returns null for a name that neither this class nor an ancestor defines.
        return (NdDynObjProperty)propertyIndex.get(propName);
    }

    public String getFullClassName() {
        return fullClassName;
    }

    public void setFullClassName(String fullClassName) {
        // Not set by the constructor, so it stays null until this is called; it is separate from
        // name.
        this.fullClassName = fullClassName;
    }

    private NdDynObjClass parentClass;
    private String name;
    private String fullClassName;
    private NdDynObjProperty properties[];
    private NdDynObjValueProperty valueProperty;
    private NdDynObjProperty allProperties[];
    private NdDynObjMethod methods[];
    private NdDynObjMethod allMethods[];
    private Vector propertyListeners;
    private NdDynObjModel model;
    private Hashtable propertyIndex;
}
