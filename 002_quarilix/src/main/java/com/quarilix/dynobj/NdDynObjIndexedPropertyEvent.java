package com.quarilix.dynobj;

/**
 * A NdDynObjIndexedPropertyEvent is a <code>NdDynObjPropertyEvent</code> that
 * also has an associated index.
 * @see NdDynObjProperty
 * @see NdDynObjPropertyEvent
 */
public class NdDynObjIndexedPropertyEvent extends NdDynObjPropertyEvent
{

	/**
	 * Position within the indexed property that changed.
	 */
	private int index;


    /**
     * Constructs a NdDynObjIndexedPropertyEvent object.
     * @param source The object where the event originated.
     * @param propName The name of the property that has changed.
     * @param index The index of the property that has changed.
     */
    public NdDynObjIndexedPropertyEvent(Object source, String propName, int index)
	{
		super(source, propName);
		this.index = index;
	}


    /**
     * Returns the index of the property that changed.
     *
     * @return the property index.
     */
    public int getIndex()
	{
		return index;
	}

}
