/*
 * Interface for reading bound values by name or all at once, and for setting one by name.
 */
package com.quarilix.objects.jdbc;

public interface BoundParameters
{
	NdDbBoundValue getValue (String valueName);


	NdDbBoundValue[] getValues ();


	void setValue (String valueName, Object value);
}
