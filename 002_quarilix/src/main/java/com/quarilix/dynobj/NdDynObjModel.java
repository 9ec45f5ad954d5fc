/*
 * Records the dynamic classes, in a list and by name, along with the objects and a stack of active
 * config loaders. Classes are registered and removed only through package-private methods. Loaders
 * are pushed and popped in nested order.
 */
package com.quarilix.dynobj;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class NdDynObjModel
{

	private Vector classes = new Vector();

	/**
	 * Registering a second class with the same name replaces the entry here while both stay in the
	 * list.
	 */
	private Hashtable classesByName = new Hashtable();

	private Vector objects = new Vector();

	private final Stack loaderStack = new Stack();


	synchronized void registerClass(NdDynObjClass dClass)
	{
		classes.addElement(dClass);
		classesByName.put(dClass.getName(), dClass);
	}


	synchronized void unregisterClass(NdDynObjClass dClass)
	{
		classes.removeElement(dClass);
		classesByName.remove(dClass.getName());
	}


	public synchronized void addDynObjObject(NdDynObjObject base)
	{
		objects.addElement(base);
	}


	public synchronized void removeDynObjObject(NdDynObjObject base)
	{
		objects.removeElement(base);
	}


	public synchronized NdDynObjClass[] getDynObjClasses()
	{
		NdDynObjClass[] retVal = new NdDynObjClass[classes.size()];
		classes.copyInto(retVal);
		return retVal;
	}


	/**
	 * Not synchronized on the model, but the Hashtable lookup is itself synchronized.
	 */
	public NdDynObjClass getDynObjClassByName(String name)
	{
		return (NdDynObjClass)classesByName.get(name);
	}


	public synchronized NdDynObjObject[] getDynObjObjects()
	{
		NdDynObjObject[] retVal = new NdDynObjObject[objects.size()];
		objects.copyInto(retVal);
		return retVal;
	}


	void pushLoader(NdDynObjConfigLoader loader)
	{
		loaderStack.push(loader);
	}


	NdDynObjConfigLoader popLoader()
	{
		// Throws EmptyStackException when no loader was pushed; peekLoader returns null instead.
		return (NdDynObjConfigLoader)loaderStack.pop();
	}


	NdDynObjConfigLoader peekLoader()
	{
		NdDynObjConfigLoader loader;
		if (!loaderStack.empty())
		{
			loader = (NdDynObjConfigLoader)loaderStack.peek();
		}
		else
		{
			loader = null;
		}
		return loader;
	}

}
