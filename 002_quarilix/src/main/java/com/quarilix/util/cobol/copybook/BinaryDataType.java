/*
 * Records the digit counts and sign of a binary field; its decimal count alone decides the XSD
 * type attribute written for the field, and "binary" is the type name.
 */
package com.quarilix.util.cobol.copybook;

public class BinaryDataType extends CopybookDataType
{
	
	private int		integerDigits;
	private int		decimalDigits;
	private boolean	signed;
	
	public BinaryDataType()
	{
		integerDigits = 0;
		decimalDigits = 0;
		signed = false;
	}
	
	public void setIntegerDigits(int integerDigits)
	{
		this.integerDigits = integerDigits;
	}
	
	public void setDecimalDigits(int decimalDigits)
	{
		this.decimalDigits = decimalDigits;
	}
	
	public void setSigned(boolean signed)
	{
		this.signed = signed;
	}
	
	public int getIntegerDigits()
	{
		return integerDigits;
	}
	
	public int getDecimalDigits()
	{
		return decimalDigits;
	}
	
	public boolean isSigned()
	{
		return signed;
	}
	
	/**
	 * Only zero decimals gives xsd:integer. For example, 5 integer and 2 decimal digits gives
	 * xsd:double, and so does any negative decimal count.
	 */
	public String getXsdType()
	{
		if (decimalDigits == 0) 
		{
			return "type=\"xsd:integer\"";
		}
		else
		{
			return "type=\"xsd:double\"";			
		}
	}

	public String getTypeName()
	{
		return "binary";	
	}
}
