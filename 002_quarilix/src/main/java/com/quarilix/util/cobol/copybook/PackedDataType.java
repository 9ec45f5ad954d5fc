/*
 * Records the digit counts and sign of a packed field. As with binary fields, the decimal count
 * alone picks the XSD type, and "packed" is the type name.
 */
package com.quarilix.util.cobol.copybook;

public class PackedDataType extends CopybookDataType
{
	
	private int		integerDigits;
	private int		decimalDigits;
	private boolean	signed;
	
	public PackedDataType()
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
	 * Any nonzero decimal count maps to xsd:double. For example, 7 integer and 2 decimal digits
	 * gives xsd:double, while 0 decimals gives xsd:integer.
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
		return "packed";
	}
}
