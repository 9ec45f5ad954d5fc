/*
 * Immutable wrapper holding a single text value that is set at construction.
 */
package com.quarilix.objects.jdbc;

public class NamedString
{
	public NamedString (String name)
	{
		this.text = name;
	}


	public String getText ()
	{
		return text;
	}

	private String text;
}
