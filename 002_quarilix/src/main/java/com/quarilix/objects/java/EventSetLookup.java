package com.quarilix.objects.java;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * The <code>EventSetLookup</code> class looks up the property change and
 * vetoable change event sets of a bean. An event set is found by its own
 * name; failing that, a named set is built from the bean's
 * <code>addPropertyChangeListener(String, PropertyChangeListener)</code> and
 * <code>removePropertyChangeListener(String, PropertyChangeListener)</code>
 * methods; failing that, the standard "propertyChange" set is used. Vetoable
 * change event sets are looked up in the same way.
 */
class EventSetLookup
{
    //================================================================= Fields
    /**
     * The <code>PropertyChangeListener</code> class.
     */
    private static Class propertyChangeListenerClass;

    /**
     * The <code>VetoableChangeListener</code> class.
     */
    private static Class vetoableChangeListenerClass;

    /**
     * The <code>String</code> class.
     */
    private static Class stringClass;
    static {
        // Any failure here leaves the class unusable, since every lookup depends on these three
        // classes.
        try {
            propertyChangeListenerClass =
                Class.forName("java.beans.PropertyChangeListener");

            vetoableChangeListenerClass =
                Class.forName("java.beans.VetoableChangeListener");

            stringClass =
                Class.forName("java.lang.String");
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(
                NdStrings.get("ErrorLoadingClass") + e.getMessage());
        }
    }

    /**
     * The context beanInfo object used to lookup information.
     */
    private NdBeanInfo beanInfo;

    /**
     * A flag which, when set, indicates that the propertyChange set has not
     * been looked up yet.
     */
    private boolean propertyChangePending;

    /**
     * The entry for the standard "propertyChange" set, or null.
     */
    private EventSetEntry propertyChangeEntry;

    /**
     * A flag which, when set, indicates that the named property change set
     * has not been looked up yet.
     */
    private boolean namedPending;

    /**
     * The entry for the "namedPropertyChange" set, or null.
     */
    private EventSetEntry namedEntry;

    /**
     * Property change event set entries by event set name.
     */
    private Hashtable propertyChangeByName;
    
    /**
     * A flag which, when set, indicates that the vetoableChange set has not
     * been looked up yet.
     */
    private boolean vetoablePending;

    /**
     * The entry for the standard "vetoableChange" set, or null.
     */
    private EventSetEntry vetoableEntry;

    /**
     * A flag which, when set, indicates that the named vetoable change set
     * has not been looked up yet.
     */
    private boolean namedVetoablePending;

    /**
     * The entry for the "namedVetoableChange" set, or null.
     */
    private EventSetEntry namedVetoableEntry;

    /**
     * Vetoable change event set entries by event set name.
     */
    private Hashtable vetoableByName;

    // Possible method kinds.
    /**
     * A value indicating no method kind.
     */
    static final int NONE = 0;

    /**
     * A value indicating add property.
     */
    static final int ADD_PROPERTY = 1;

    /**
     * A value indicating remove property.
     */
    static final int REMOVE_PROPERTY = 2;

    /**
     * A value indicating add vetoable.
     */
    static final int ADD_VETOABLE = 3;

    /**
     * A value indicating remove vetoable.
     */
    static final int REMOVE_VETOABLE = 4;

    //================================================== Private Constructors
    /**
     * Create an event set lookup for a bean info object.
     */
    EventSetLookup(NdBeanInfo beanInfo) {
        this.beanInfo = beanInfo;
        // All four lookups start pending and are each done at most once, which caches both found
        // entries and null results.
        propertyChangePending = true;
        vetoablePending = true;
        namedPending = true;
        namedVetoablePending = true;
    }

    //======================================================= Package Private
    /**
     * Get the kind of method this is: add/remove and event property/vetoable.
     *
     * @return 
     *   The value <code>NONE</code> if the method is not an add or remove
     *   property, or a value of ADD_PROPERTY, REMOVE_PROPERTY, ADD_VETOABLE,
     *   or REMOVE_VETOABLE.
     */
    static int methodKind(Method method) {
        // Default to no kind.
        //
        int kind = EventSetLookup.NONE;

        // Check if there is a "addPropertyChangeListener" method.
        //
        String methodName = method.getName();
        if (methodName.equals("addPropertyChangeListener")) {
            Class[] parameterTypes = method.getParameterTypes();
            // The signature must match exactly, (String, PropertyChangeListener). A subtype
            // parameter or an overload with another signature is treated as NONE.
            if (parameterTypes.length == 2 &&
                stringClass.equals(parameterTypes[0]) &&
                propertyChangeListenerClass.equals(parameterTypes[1])) {

                kind = EventSetLookup.ADD_PROPERTY;
            }

            // Check if there is a "removePropertyChangeListener"
            // method.
            //
        } else if (methodName.equals("removePropertyChangeListener")) {
            Class[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length == 2 &&
                stringClass.equals(parameterTypes[0]) &&
                propertyChangeListenerClass.equals(parameterTypes[1])) {

                kind = EventSetLookup.REMOVE_PROPERTY;
            }

            // Check if there is a "addVetoableChangeListener"
            // method.
            //
        } else if (methodName.equals("addVetoableChangeListener")) {
            Class[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length == 2 &&
                stringClass.equals(parameterTypes[0]) &&
                vetoableChangeListenerClass.equals(parameterTypes[1])) {

                kind = EventSetLookup.ADD_VETOABLE;
            }

            // Check if there is a "removeVetoableChangeListener"
            // method.
            //
        } else if (methodName.equals("removeVetoableChangeListener")) {
            Class[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length == 2 &&
                stringClass.equals(parameterTypes[0]) &&
                vetoableChangeListenerClass.equals(parameterTypes[1])) {

                kind = EventSetLookup.REMOVE_VETOABLE;
            }
        }

        // Return the method kind.
        //
        return kind;
    }

    /**
     * Find the property change <code>EventSetDescriptor</code> with a
     * particular name for this bean. If there is no such set, the named
     * property change set is returned, or else the standard propertyChange
     * set.
     *
     * @param eventSetName
     *   The name of the event set.
     * @exception IntrospectionException
     *   If an error occurs during introspection.
     * @return 
     *   The event set descriptor entry, or null.
     */
    public synchronized EventSetEntry findEventSet(
        String eventSetName) throws IntrospectionException {

        // Fill the table by name on first use.
        //
        if (propertyChangeByName == null) {
            // The table is assigned before it is filled, so an exception from the bean info leaves
            // a partly built table that is never rebuilt. The synchronized methods keep other
            // threads from seeing it mid-fill.
            propertyChangeByName = new Hashtable();

            // Look for all event descriptors whose add listener method has
            // one parameter of type PropertyChangeListener.
            //
            EventSetDescriptor[] events = beanInfo.getEventSetDescriptors();
            for (int i = 0; i < events.length; ++ i) {
                EventSetDescriptor event = events[i];
                String name = event.getName();
                Method add = event.getAddListenerMethod();
                // A null add listener method would throw NullPointerException here.
                Class[] parameterTypes = add.getParameterTypes();
                if (parameterTypes.length == 1 &&
                    propertyChangeListenerClass.equals(parameterTypes[0])) {

                    // Keep only the first one found for a name.
                    //
                    if (!propertyChangeByName.containsKey(name)) {
                        // Put the new event into the table.
                        //
                        EventSetEntry entry =
                            new EventSetEntry(
                                EventSetEntry.KIND_KEYED,
                                event);

                        propertyChangeByName.put(name, entry);
                    }
                }
            }
        }

        // Look up the event with the given name.
        //
        EventSetEntry entry =
            (EventSetEntry)propertyChangeByName.get(eventSetName);

        // The name does not match. Try the named property change set first,
        // then try the propertyChange set.
        //
        if (entry == null) {
            // The named set is preferred over the standard propertyChange set whenever the bean
            // has a matching add method.
            entry = getNamedPropertyChangeSet();
            if (entry == null) {
                entry = getPropertyChangeSet();
            }
        }

        // Return either null or the entry that matches.
        //
        return entry;
    }

    /**
     * Get a change set with the standard name "propertyChange".
     *
     * @return 
     *   The entry representing the property change set, or null.
     */
    public synchronized EventSetEntry getPropertyChangeSet() {

        // Search descriptors for an event descriptor with the standard
        // propertyChange event.
        //
        if (propertyChangePending) {

            // Find the propertyChange event descriptor. Look for it with the
            // name and parameter types.
            //
            EventSetDescriptor[] events = beanInfo.getEventSetDescriptors();
            for (int i = 0; i < events.length; ++ i) {
                EventSetDescriptor event = events[i];
                String name = event.getName();
                Method add = event.getAddListenerMethod();
                Class[] parameterTypes = add.getParameterTypes();
                // Both the name and the single PropertyChangeListener parameter must match; a set
                // named "propertyChange" with another listener type is skipped.
                if (name.equals("propertyChange") &&
                    parameterTypes.length == 1 &&
                    propertyChangeListenerClass.equals(parameterTypes[0])) {

                    // Only the first matching descriptor is kept.
                    propertyChangeEntry =
                        new EventSetEntry(EventSetEntry.KIND_PROPERTY_CHANGE, event);

                    break;
                }
            }

            // Search only once.
            //
            propertyChangePending = false;
        }

        return propertyChangeEntry;
    }

    /**
     * Get a change set with the name "namedPropertyChange".
     *
     * @return 
     *   The entry representing the named property change set, or null.
     * @exception IntrospectionException 
     *   If an error occurs during introspection.
     */
    public synchronized EventSetEntry
        getNamedPropertyChangeSet() throws IntrospectionException {

        // Build the namedPropertyChange set from the bean's methods.
        //
        if (namedPending) {

            Method add = null;
            Method remove = null;

            // Look for the add and remove methods.
            //
            MethodDescriptor[] methods = beanInfo.getMethodDescriptors();
            for (int i = 0; i < methods.length; ++ i) {
                Method method = methods[i].getMethod();
                int kind = methodKind(method);
                if (kind == ADD_PROPERTY) {
                    add = method;
                } else if (kind == REMOVE_PROPERTY) {
                    remove = method;
                }

                // Determine whether this search is finished.
                //
                if (add != null && remove != null) {
                    // The loop stops as soon as both methods are known; if remove is never found,
                    // all descriptors are scanned.
                    break;
                }
            }

            // A named property change set exists only if the add method was
            // found.
            //
            if (add != null) {
                // Create a named event descriptor.
                //
                EventSetDescriptor event =
                    new EventSetDescriptor(
                        "namedPropertyChange",
                        propertyChangeListenerClass,
                        propertyChangeListenerClass.getMethods(),
                        add,
                        remove);

                // Create the descriptor.
                //
                namedEntry = new EventSetEntry(EventSetEntry.KIND_NAMED, event);
            }

            // Search only once.
            //
            namedPending = false;
        }

        return namedEntry;
    }

    /**
     * Find the vetoable change <code>EventSetDescriptor</code> with a
     * particular name for this bean. If there is no such set, the named
     * vetoable change set is returned, or else the standard vetoableChange
     * set.
     *
     * @param eventSetName
     *   The name of the event set.
     * @exception IntrospectionException 
     *   If an error occurs during introspection.
     * @return 
     *   The event set descriptor entry, or null.
     */
    public synchronized EventSetEntry findVetoableEventSet(
        String eventSetName) throws IntrospectionException {

        // Fill the table by name on first use.
        //
        if (vetoableByName == null) {
            // This is the same scheme as findEventSet but for VetoableChangeListener. The table is
            // assigned before it is filled, so a failure partway through leaves it partly built.
            vetoableByName = new Hashtable();

            // Look for all event descriptors whose add listener method has
            // one parameter of type VetoableChangeListener.
            //
            EventSetDescriptor[] events = beanInfo.getEventSetDescriptors();
            for (int i = 0; i < events.length; ++ i) {
                EventSetDescriptor event = events[i];
                String name = event.getName();
                Method add = event.getAddListenerMethod();
                Class[] parameterTypes = add.getParameterTypes();
                if (parameterTypes.length == 1 &&
                    vetoableChangeListenerClass.equals(parameterTypes[0])) {

                    // Keep only the first one found for a name.
                    //
                    if (!vetoableByName.containsKey(name)) {
                        // Put the new event into the table.
                        //
                        EventSetEntry entry =
                            new EventSetEntry(
                                EventSetEntry.KIND_KEYED,
                                event);

                        vetoableByName.put(name, entry);
                    }
                }
            }
        }

        // Look up the event with the given name.
        //
        EventSetEntry entry =
            (EventSetEntry)vetoableByName.get(eventSetName);

        // The name does not match. Try the named vetoable change set first,
        // then try the vetoable set.
        //
        if (entry == null) {
            // The named set is preferred over the standard vetoableChange set whenever the bean
            // has a matching add method.
            entry = getNamedVetoableChangeSet();
            if (entry == null) {
                entry = getVetoableChangeSet();
            }
        }

        // Return either null or the entry that matches.
        //
        return entry;
    }

    /**
     * Get a vetoable set with the standard name "vetoableChange".
     *
     * @return 
     *   The entry representing the vetoable change set, or null.
     */
    public synchronized EventSetEntry getVetoableChangeSet() {

        // Search descriptors for an event descriptor with the standard
        // vetoableChange event.
        //
        if (vetoablePending) {

            // Find the vetoableChange event descriptor. Look for it with the
            // name and parameter types.
            //
            EventSetDescriptor[] events = beanInfo.getEventSetDescriptors();
            for (int i = 0; i < events.length; ++ i) {
                EventSetDescriptor event = events[i];
                String name = event.getName();
                Method add = event.getAddListenerMethod();
                Class[] parameterTypes = add.getParameterTypes();
                if (name.equals("vetoableChange") &&
                    parameterTypes.length == 1 &&
                    vetoableChangeListenerClass.equals(parameterTypes[0])) {

                    // The standard vetoable set is also tagged KIND_PROPERTY_CHANGE, so kind alone
                    // cannot tell it apart from the property change set.
                    vetoableEntry =
                        new EventSetEntry(EventSetEntry.KIND_PROPERTY_CHANGE, event);

                    break;
                }
            }

            // Search only once.
            //
            vetoablePending = false;
        }

        return vetoableEntry;
    }

    /**
     * Get a vetoable set with the name "namedVetoableChange".
     *
     * @return 
     *   The entry representing the named vetoable change set, or null.
     * @exception IntrospectionException  
     *   If an error occurs during introspection.
     */
    public synchronized EventSetEntry
        getNamedVetoableChangeSet() throws IntrospectionException {

        // Build the namedVetoableChange set from the bean's methods.
        //
        if (namedVetoablePending) {

            Method add = null;
            Method remove = null;

            // Look for the add and remove methods.
            //
            MethodDescriptor[] methods = beanInfo.getMethodDescriptors();
            for (int i = 0; i < methods.length; ++ i) {
                Method method = methods[i].getMethod();
                int kind = methodKind(method);
                if (kind == ADD_VETOABLE) {
                    add = method;
                } else if (kind == REMOVE_VETOABLE) {
                    remove = method;
                }

                // Determine whether this search is finished.
                //
                if (add != null && remove != null) {
                    // The loop stops as soon as both methods are known; otherwise later matches
                    // replace earlier ones.
                    break;
                }
            }

            // A named vetoable change set exists only if the add method was
            // found.
            //
            if (add != null) {
                // Create a named event descriptor.
                //
                EventSetDescriptor event =
                    new EventSetDescriptor(
                        "namedVetoableChange",
                        vetoableChangeListenerClass,
                        vetoableChangeListenerClass.getMethods(),
                        add,
                        remove);

                // Create the descriptor.
                //
                namedVetoableEntry = new EventSetEntry(EventSetEntry.KIND_NAMED, event);
            }

            // Search only once.
            //
            namedVetoablePending = false;
        }

        return namedVetoableEntry;
    }
}
