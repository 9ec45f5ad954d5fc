/*
 * Stores the character count of a text field, which always maps to xsd:string with the type name
 * "string".
 */
package com.quarilix.util.cobol.copybook;

public class StringDataType extends CopybookDataType
{
	
	private int	numChars;

	public StringDataType()
	{
		numChars = 0;
	}
	
	public int getNumChars()
	{
		return numChars;
	}
	
	public void setNumChars(int num)
	{
		numChars = num;
	}

	public String getXsdType()
	{
		return "type=\"xsd:string\"";      
	}

	public String getTypeName()
	{
		return "string";	
	}
}
