package com.quarilix.objects.java;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.lang.reflect.Method;
import java.util.Hashtable;

class EventSetLookup
//-------------------------------------------------------------------------------------------
	{
	static private Class propertyChangeListenerClass;
	static private Class vetoableChangeListenerClass;
	static private Class stringClass;
	
	/**
	 * Listener types are resolved once per class load; failure is rethrown as an Error, since
	 * nothing can work without them.
	 */
	static
		{
		try
			{
			propertyChangeListenerClass = Class.forName("java.beans.PropertyChangeListener");
			vetoableChangeListenerClass = Class.forName("java.beans.VetoableChangeListener");
			stringClass                 = Class.forName("java.lang.String");
			}
		  catch (ClassNotFoundException e)
			{throw new NoClassDefFoundError(NdStrings.getString("ErrorLoadingClass") + e.getMessage());}
		}
	
	private NdBeanInfo		beanInfo;
	/**
	 * Each Unscanned flag makes a lookup run once, so a null result is cached as "none" rather
	 * than rescanned.
	 */
	private boolean			propertyChangeUnscanned;
	private EventSetEntry	propertyChangeEvent;
	private boolean			namedPropertyUnscanned;
	private EventSetEntry	namedPropertyChangeEvent;
	private Hashtable		multicastPropertyEvents;
	private boolean			vetoableChangeUnscanned;
	private EventSetEntry	vetoableChangeEvent;
	private boolean			namedVetoableChangeUnscanned;
	private EventSetEntry	namedVetoableChangeEvent;
	private Hashtable		multicastVetoableEvents;
	
	static final int KIND_SINGLE = 0;
	static final int KIND_NAMED_PROPERTY = 1;
	static final int KIND_MULTICAST = 2;
	static final int KIND_VETOABLE_ADD = 3;
	static final int KIND_VETOABLE_REMOVE = 4;
	
	EventSetLookup(NdBeanInfo beanInfo)
		{
		this.beanInfo = beanInfo;
		
		propertyChangeUnscanned           = true;
		vetoableChangeUnscanned           = true;
		namedPropertyUnscanned            = true;
		namedVetoableChangeUnscanned      = true;
		}
	
	/**
	 * Only the (String, listener) overloads are classified; any other method, including
	 * one-argument overloads, stays KIND_SINGLE.
	 */
	static int classifyListenerMethod(Method method)
		{
		int  kind = KIND_SINGLE;
		//	All recognised listener methods start with "add" or "remove", take exactly two arguments,
		//	the first a String, and the second a listener type.
		String name = method.getName();
		if (name.equals("addPropertyChangeListener"))
			{
			Class p[] = method.getParameterTypes();
			if ( (p.length == 2) && stringClass.equals(p[0]) && propertyChangeListenerClass.equals(p[1]) )
				kind = KIND_NAMED_PROPERTY;
			}
		  else if (name.equals("removePropertyChangeListener"))
			{
			Class p[] = method.getParameterTypes();
			// The named remove method is tagged KIND_MULTICAST here; getNamedPropertyChangeEvent
			// relies on that tag to find its remove half.
			if ( (p.length == 2) && stringClass.equals(p[0]) && propertyChangeListenerClass.equals(p[1]) )
				kind = KIND_MULTICAST;
			}
		else if (name.equals("addVetoableChangeListener"))
			{
			Class p[] = method.getParameterTypes();
			if ( (p.length == 2) && stringClass.equals(p[0]) && vetoableChangeListenerClass.equals(p[1]) )
				kind = KIND_VETOABLE_ADD;
			}
		else if (name.equals("removeVetoableChangeListener"))
			{
			Class p[] = method.getParameterTypes();
			if ( (p.length == 2) && stringClass.equals(p[0]) && vetoableChangeListenerClass.equals(p[1]) )
				kind = KIND_VETOABLE_REMOVE;
			}
		
		return kind;
		}
	
	synchronized public EventSetEntry findMulticastEvent(String type)
		throws IntrospectionException
//    Return the multicast property event with the given name, falling back to the
//    named and then the unnamed propertyChange event.
		{
		//  Scan the event methods, if we haven't done them already.
		if (multicastPropertyEvents == null)
			{
			multicastPropertyEvents = new Hashtable();
			
			EventSetDescriptor[] events = beanInfo.getEventSetDescriptors();
			for (EventSetDescriptor element : events)
				{
				String name = element.getName();
				Class[] methods = (element.getAddListenerMethod()).getParameterTypes();
				// Only events whose add method takes exactly one PropertyChangeListener qualify.
				if ((methods.length == 1) && propertyChangeListenerClass.equals(methods[0]))
					{
					// On duplicate names the first descriptor wins.
					if (!multicastPropertyEvents.containsKey(name))
						{
						//  Create a multicast entry and add to the event table.
						EventSetEntry entry = new EventSetEntry(KIND_MULTICAST, element);
						multicastPropertyEvents.put(name, entry);
						}
					}
				}
			
			}
		
		//  Now check to see if we have such an event.
		EventSetEntry event = (EventSetEntry) multicastPropertyEvents.get(type);
		// Fallback order is exact name, then the named event, then the unnamed propertyChange
		// event; null if none exist.
		if (event == null)
			{
			event = getNamedPropertyChangeEvent();
			if (event == null)
				event = getPropertyChangeEvent();
			}
		
		return event;
		}
	
	synchronized public EventSetEntry getPropertyChangeEvent()
//    Return a bean's unnamed propertyChange event.
//    null if there is none.
		{
		//  Scan the event methods, if we haven't done them already.
		if (propertyChangeUnscanned)
			{
			EventSetDescriptor[] events = beanInfo.getEventSetDescriptors();
			for (EventSetDescriptor element : events)
				{
				String name      = element.getName();
				Class[] methods = (element.getAddListenerMethod()).getParameterTypes();
				
				// Both the name and the single-listener signature must match; the first match ends
				// the scan.
				if (name.equals("propertyChange") && (methods.length == 1) && propertyChangeListenerClass.equals(methods[0]))
					{
					//  Create a single entry and stash it away.
					propertyChangeEvent = new EventSetEntry(KIND_SINGLE, element);
					break;
					}
				}
			
			propertyChangeUnscanned = false;
			}
		
		return propertyChangeEvent;
		}
	
	synchronized public EventSetEntry getNamedPropertyChangeEvent()
		throws IntrospectionException
//    Return a bean's named propertyChange event.
//    null if there is none.
		{
		//  Scan the event methods, if we haven't done them already.
		if (namedPropertyUnscanned)
			{
			MethodDescriptor[] methods = beanInfo.getMethodDescriptors();
			Method add = null;
			Method remove = null;
			
			for (MethodDescriptor element : methods)
				{
				Method m = element.getMethod();
				int kind = classifyListenerMethod(m);
				if (kind == KIND_NAMED_PROPERTY)
					add = m;
				  else if (kind == KIND_MULTICAST)
					remove = m;
				
				// Stops once both halves are found; if several overloads match, the last one seen
				// before that point is kept.
				if ( (add != null) && (remove != null) )
					break;
				}
			
			// A remove method alone is not enough; remove may still be null when add exists.
			if (add != null)
				{
				EventSetDescriptor element =
					new EventSetDescriptor("namedPropertyChange", propertyChangeListenerClass,
										   propertyChangeListenerClass.getMethods(), add, remove);
				//  Create a named entry and stash it away.
				namedPropertyChangeEvent = new EventSetEntry(KIND_NAMED_PROPERTY, element);
				}
			
			namedPropertyUnscanned = false;
			}
		
		return namedPropertyChangeEvent;
		}
	
	synchronized public EventSetEntry findMulticastVetoableEvent(String type)
		throws IntrospectionException
//    Return the multicast vetoable event with the given name, falling back to the
//    named and then the unnamed vetoableChange event.
		{
		//  Scan the event methods, if we haven't done them already.
		if (multicastVetoableEvents == null)
			{
			multicastVetoableEvents = new Hashtable();
			EventSetDescriptor[] events = beanInfo.getEventSetDescriptors();
			for (EventSetDescriptor element :events)
				{
				String name = element.getName();
				Class[] methods = (element.getAddListenerMethod()).getParameterTypes();
				if ((methods.length == 1) &&
									vetoableChangeListenerClass.equals(methods[0]))
					{
					if (!multicastVetoableEvents.containsKey(name))
						{
						//  Create a multicast entry and add to the event table.
						EventSetEntry entry = new EventSetEntry(KIND_MULTICAST, element);
						multicastVetoableEvents.put(name, entry);
						}
					}
				}
			
			}
		
		//  Now check to see if we have such an event.
		EventSetEntry event = (EventSetEntry) multicastVetoableEvents.get(type);
		
		if (event == null)
			{
			event = getNamedVetoableChangeEvent();
			if (event == null)
				event = getVetoableChangeEvent();
			}
		
		return event;
		}
	
	synchronized public EventSetEntry getVetoableChangeEvent()
//    Return a bean's unnamed vetoableChange event.
//    null if there is none.
		{
		//  Scan the event methods, if we haven't done them already.
		if (vetoableChangeUnscanned)
			{
			EventSetDescriptor[] events = beanInfo.getEventSetDescriptors();
			for (EventSetDescriptor element :events)
				{
				String name = element.getName();
				Class[] methods = (element.getAddListenerMethod()).getParameterTypes();
				if (name.equals("vetoableChange") &&
					(methods.length == 1) && vetoableChangeListenerClass.equals(methods[0]))
					{
					//  Create a single entry and stash it away.
					vetoableChangeEvent = new EventSetEntry(KIND_SINGLE, element);
					break;
					}
				}
			
			vetoableChangeUnscanned = false;
			}
		
		return vetoableChangeEvent;
		}
	
	synchronized public EventSetEntry getNamedVetoableChangeEvent()
		throws IntrospectionException
//    Return a bean's named vetoableChange event.
//    null if there is none.
		{
		//  Scan the event methods, if we haven't done them already.
		if (namedVetoableChangeUnscanned)
			{
			MethodDescriptor[] methods = beanInfo.getMethodDescriptors();
			Method add = null;
			Method remove = null;
			
			for (MethodDescriptor i : methods)
				{
				Method m = i.getMethod();
				String name = m.getName();
				int kind = classifyListenerMethod(m);
				// Vetoable add and remove have their own kinds, unlike the property case, which
				// reuses KIND_MULTICAST for remove.
				if (kind == KIND_VETOABLE_ADD)
					{
					add = m;
					}
				  else if (kind == KIND_VETOABLE_REMOVE)
					{
					remove = m;
					}
				
				if ((add != null) && (remove != null))
					break;
				}
			
			if (add != null)
				{
				EventSetDescriptor element =
					new EventSetDescriptor("namedVetoableChange", vetoableChangeListenerClass,
										   vetoableChangeListenerClass.getMethods(), add, remove);
				//  Create a named entry and stash it away.
				namedVetoableChangeEvent = new EventSetEntry(KIND_NAMED_PROPERTY, element);
				}
			
			namedVetoableChangeUnscanned = false;
			}
		
		return namedVetoableChangeEvent;
		}
	
}
