/*
 * Finds the java.beans event sets that one NdBeanInfo exposes for property change and vetoable
 * change listeners. For each of the two kinds, the first get call builds a table keyed by event
 * set name. It holds the descriptors whose add method takes a single listener. A name missing from
 * that table falls back first to a named set, built from two-argument add and remove listener
 * methods, and then to the general set named propertyChange or vetoableChange. Results are cached
 * in instance fields, and the public lookups are synchronized on the instance, so each scan runs
 * once and every caller sees its result.
 */
package com.quarilix.objects.java;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Finds the property change and vetoable change event sets of the bean
 * described by an NdBeanInfo, including named change listener methods.
 */
class PropertyEventSetFinder {
    /**
     * These classes are loaded once in the static block below. Reflected parameter types are
     * compared against them with equals.
     */
    private static Class propertyChangeListenerClass;
    private static Class vetoableChangeListenerClass;
    private static Class stringClass;

    /**
     * Source of the event set and method descriptors; each lookup reads it only on its first run.
     */
    private NdBeanInfo beanInfo;
    /**
     * Each Resolved flag stays true until its find method has scanned once. The method then sets
     * it false and keeps returning the cached set, which stays null if nothing matched.
     */
    private boolean propertyChangeResolved;
    private EventSetInfo propertyChangeSet;
    private boolean namedPropertyChangeResolved;
    private EventSetInfo namedPropertyChangeSet;
    /**
     * Maps an event set name to its EventSetInfo; it is null until the first
     * getPropertyChangeEventSet call fills it.
     */
    private Hashtable propertyChangeSets;
    private boolean vetoableChangeResolved;
    private EventSetInfo vetoableChangeSet;
    private boolean namedVetoableChangeResolved;
    private EventSetInfo namedVetoableChangeSet;
    private Hashtable vetoableChangeSets;

    static {
        // get the classes used to check against
        try {
            // If a listener class cannot be loaded, class initialization fails with
            // NoClassDefFoundError, so no instance exists without all three classes.
            propertyChangeListenerClass = Class.forName("java.beans.PropertyChangeListener");
            vetoableChangeListenerClass = Class.forName("java.beans.VetoableChangeListener");
            stringClass = Class.forName("java.lang.String"); // will never fail
        } catch (ClassNotFoundException e) {
            // we should never get this!
            throw new java.lang.NoClassDefFoundError(NdStrings.getString("ErrorLoadingClass") + e.getMessage());
        }
    }

    PropertyEventSetFinder(NdBeanInfo info) {
        beanInfo = info;
        // All four flags start true, so the first call to each find method performs its scan.
        propertyChangeResolved = true;
        vetoableChangeResolved = true;
        namedPropertyChangeResolved = true;
        namedVetoableChangeResolved = true;
    }

    /**
     * Kind codes that classifyListenerMethod returns and that EventSetInfo stores; NONE_KIND also
     * tags the general set that the find methods return.
     */
    static final int NONE_KIND = 0;
    static final int PROPERTY_CHANGE_KIND = 1;
    static final int NAMED_LISTENER_KIND = 2;
    static final int VETOABLE_CHANGE_KIND = 3;
    static final int NAMED_VETOABLE_KIND = 3;

    /**
     * Take a Method object, and determine whether it's
     * a legal PropertyMethodEvent listener method, and
     * whether it's a named event or not.
     *
     * @param md The method describtor.
     * @return An integer that represents the Pseudo Property Event Set Kind.
     */
    static int classifyListenerMethod(Method md) {
        // Only the four listener method names are examined, and each must take exactly (String,
        // listener). For example, addPropertyChangeListener(String, PropertyChangeListener) gives
        // PROPERTY_CHANGE_KIND, while the one-argument
        // addPropertyChangeListener(PropertyChangeListener) gives NONE_KIND because its parameter
        // array has length 1.
        String name = md.getName();
        int kind = NONE_KIND;

        if (name.equals("addPropertyChangeListener")) {
            Class classArray[] = md.getParameterTypes();
            if (classArray.length == 2 &&
                    (stringClass.equals(classArray[0])) &&
                    propertyChangeListenerClass.equals(classArray[1])) {
                kind = PROPERTY_CHANGE_KIND;
            }

        } else if (name.equals("removePropertyChangeListener")) {
            Class classArray[] = md.getParameterTypes();
            if (classArray.length == 2 &&
                    (stringClass.equals(classArray[0])) &&
                    propertyChangeListenerClass.equals(classArray[1])) {
                // The remove half of a named property change pair is reported as
                // NAMED_LISTENER_KIND, and findNamedPropertyChangeEventSet reads it that way.
                kind = NAMED_LISTENER_KIND;
            }

        } else if (name.equals("addVetoableChangeListener")) {
            Class classArray[] = md.getParameterTypes();
            if (classArray.length == 2 &&
                    (stringClass.equals(classArray[0])) &&
                    vetoableChangeListenerClass.equals(classArray[1])) {
                kind = VETOABLE_CHANGE_KIND;
            }

        } else if (name.equals("removeVetoableChangeListener")) {
            Class classArray[] = md.getParameterTypes();
            if (classArray.length == 2 &&
                    (stringClass.equals(classArray[0])) &&
                    vetoableChangeListenerClass.equals(classArray[1])) {
                kind = NAMED_VETOABLE_KIND;
            }

        }

        // Any other name, or a parameter list of another length or other types, leaves NONE_KIND.
        return kind;
    }

    public synchronized EventSetInfo getPropertyChangeEventSet(String eventSetName)
            throws IntrospectionException {
        // The table is built only while null, so the descriptor scan runs once per finder and
        // later calls only look names up.
        if (propertyChangeSets == null) {             // cache each property name lookup
            propertyChangeSets = new Hashtable();

            EventSetDescriptor esdArray[] = beanInfo.getEventSetDescriptors();
            for (int i = 0; i < esdArray.length; i++) {
                String name = esdArray[i].getName();
                Class[] classArray = esdArray[i].getAddListenerMethod().getParameterTypes();

                // Only sets whose add method takes exactly one PropertyChangeListener are entered,
                // and each entry is tagged NAMED_LISTENER_KIND.
                if (classArray.length == 1 &&
                        propertyChangeListenerClass.equals(classArray[0])) {
                    String key = name;
                    if (!propertyChangeSets.containsKey(key)) {    // keep the first set for each name
                        EventSetInfo eventSetInfo = new EventSetInfo(NAMED_LISTENER_KIND, esdArray[i]);
                        propertyChangeSets.put(key, eventSetInfo);
                    }
                }
            }
        }

        // Hashtable.get throws NullPointerException for a null eventSetName.
        EventSetInfo eventSetInfo = (EventSetInfo) propertyChangeSets.get(eventSetName);
        if (eventSetInfo == null) {
            // could still be a named property change
            eventSetInfo = findNamedPropertyChangeEventSet();
            // Both fallbacks ignore eventSetName. Any name missing from the table gets the same
            // shared named set, or else the general set, or null when neither exists.
            if (eventSetInfo == null) {
                eventSetInfo = findPropertyChangeEventSet();
            }
        }

        return eventSetInfo;
    }

    public synchronized EventSetInfo findPropertyChangeEventSet() {
        // On the first call, the first descriptor named propertyChange whose add method takes
        // exactly one PropertyChangeListener is chosen and tagged NONE_KIND.
        if (propertyChangeResolved) {
            EventSetDescriptor esdArray[] = beanInfo.getEventSetDescriptors();

            // look for the general "propertyChange" event set
            for (int i = 0; i < esdArray.length; i++) {
                String name = esdArray[i].getName();
                Class[] classArray = esdArray[i].getAddListenerMethod().getParameterTypes();

                if (name.equals("propertyChange") && classArray.length == 1 &&
                        propertyChangeListenerClass.equals(classArray[0])) {
                    propertyChangeSet = new EventSetInfo(NONE_KIND, esdArray[i]);
                    break;
                }
            }
            // The flag is cleared even when nothing matched, so a null result is cached as well
            // and the descriptors are not scanned again.
            propertyChangeResolved = false;
        }
        return propertyChangeSet;
    }

    public synchronized EventSetInfo findNamedPropertyChangeEventSet()
            throws IntrospectionException {
        if (namedPropertyChangeResolved) {
            // Named listener methods are found among the method descriptors by signature, through
            // classifyListenerMethod, and not among the event sets.
            MethodDescriptor mdArray[] = beanInfo.getMethodDescriptors();
            Method addMethod = null;
            Method removeMethod = null;

            for (int i = 0; i < mdArray.length; i++) {
                Method md = mdArray[i].getMethod();

                int kind = classifyListenerMethod(md);
                if (kind == PROPERTY_CHANGE_KIND) {
                    addMethod = md;
                } else if (kind == NAMED_LISTENER_KIND) {
                    removeMethod = md;
                }

                // The loop stops as soon as both halves are known. Otherwise it runs to the end,
                // and the last match of each kind wins.
                if (addMethod != null && removeMethod != null) {
                    break;
                }
            }

            // Without an add method nothing is built, and the cached result stays null.
            if (addMethod != null) {
                // The listener methods given are all public methods of PropertyChangeListener, and
                // this constructor can throw IntrospectionException.
                EventSetDescriptor esd =
                        new EventSetDescriptor("namedPropertyChange",
                                propertyChangeListenerClass,
                                propertyChangeListenerClass.getMethods(),
                                addMethod,
                                removeMethod);
                // Tagged PROPERTY_CHANGE_KIND, which sets it apart from the NONE_KIND general set
                // and the NAMED_LISTENER_KIND table entries.
                namedPropertyChangeSet = new EventSetInfo(PROPERTY_CHANGE_KIND, esd);
            }

            // Reached only if the descriptor was built without an exception. An
            // IntrospectionException leaves the flag true, so the next call scans again.
            namedPropertyChangeResolved = false;
        }
        return namedPropertyChangeSet;
    }

    /**
     * Mirrors getPropertyChangeEventSet for VetoableChangeListener. One-argument add methods fill
     * a per-name table, and a name not in it falls back to the named vetoable set and then the
     * general one.
     */
    public synchronized EventSetInfo getVetoableChangeEventSet(String eventSetName)
            throws IntrospectionException {
        if (vetoableChangeSets == null) {             // cache each property name lookup
            vetoableChangeSets = new Hashtable();

            EventSetDescriptor esdArray[] = beanInfo.getEventSetDescriptors();
            for (int i = 0; i < esdArray.length; i++) {
                String name = esdArray[i].getName();
                Class[] classArray = esdArray[i].getAddListenerMethod().getParameterTypes();

                if (classArray.length == 1 &&
                        vetoableChangeListenerClass.equals(classArray[0])) {
                    String key = name;
                    if (!vetoableChangeSets.containsKey(key)) {    // keep the first set for each name
                        // Vetoable table entries carry NAMED_LISTENER_KIND too, the same tag the
                        // property change table uses.
                        EventSetInfo eventSetInfo = new EventSetInfo(NAMED_LISTENER_KIND, esdArray[i]);
                        vetoableChangeSets.put(key, eventSetInfo);
                    }
                }
            }

        }
        EventSetInfo eventSetInfo = (EventSetInfo) vetoableChangeSets.get(eventSetName);

        // As with property changes, the fallbacks do not depend on eventSetName.
        if (eventSetInfo == null) {
            // could still be a named vetoable change
            eventSetInfo = findNamedVetoableChangeEventSet();
            if (eventSetInfo == null) {
                eventSetInfo = findVetoableChangeEventSet();
            }
        }

        return eventSetInfo;
    }

    public synchronized EventSetInfo findVetoableChangeEventSet() {
        // Same one-time scan as findPropertyChangeEventSet, this time matching the name
        // vetoableChange and a single VetoableChangeListener parameter; a miss is cached as null.
        if (vetoableChangeResolved) {
            EventSetDescriptor esdArray[] = beanInfo.getEventSetDescriptors();

            // look for the general "vetoableChange" event set
            for (int i = 0; i < esdArray.length; i++) {
                String name = esdArray[i].getName();
                Class[] classArray = esdArray[i].getAddListenerMethod().getParameterTypes();

                if (name.equals("vetoableChange") && classArray.length == 1 &&
                        vetoableChangeListenerClass.equals(classArray[0])) {
                    vetoableChangeSet = new EventSetInfo(NONE_KIND, esdArray[i]);
                    break;
                }
            }
            vetoableChangeResolved = false;
        }
        return vetoableChangeSet;
    }

    public synchronized EventSetInfo findNamedVetoableChangeEventSet()
            throws IntrospectionException {
        if (namedVetoableChangeResolved) {
            // Same signature search as the named property change lookup, applied to the vetoable
            // listener methods.
            MethodDescriptor mdArray[] = beanInfo.getMethodDescriptors();
            Method addMethod = null;
            Method removeMethod = null;

            for (int i = 0; i < mdArray.length; i++) {
                Method md = mdArray[i].getMethod();

                int kind = classifyListenerMethod(md);
                // Both kinds share one value, so the method name tells the add method from the
                // remove method.
                if (kind == VETOABLE_CHANGE_KIND && md.getName().equals("addVetoableChangeListener")) {
                    addMethod = md;
                } else if (kind == NAMED_VETOABLE_KIND) {
                    removeMethod = md;
                }

                if (addMethod != null && removeMethod != null) {
                    break;
                }
            }

            // The early break above needs both methods; otherwise the loop scans every descriptor
            // and the last method of each kind seen is used.
            if (addMethod != null) {
                EventSetDescriptor esd =
                        new EventSetDescriptor("namedVetoableChange",
                                vetoableChangeListenerClass,
                                vetoableChangeListenerClass.getMethods(),
                                addMethod,
                                removeMethod);
                // Tagged PROPERTY_CHANGE_KIND like the named property change set, not with a
                // vetoable kind.
                namedVetoableChangeSet = new EventSetInfo(PROPERTY_CHANGE_KIND, esd);
            }

            // As in the property change search, an IntrospectionException from the constructor
            // skips this line and the next call scans again.
            namedVetoableChangeResolved = false;
        }
        return namedVetoableChangeSet;
    }

}
