/*
 * Records how a display field was described (digit counts, sign, and separate, leading and
 * trailing sign placement). Only the decimal count affects the XSD type. The remaining values are
 * read back for the pipe-separated definition built by NdCopybookItem.
 */
package com.quarilix.util.cobol.copybook;

public class DisplayDataType extends CopybookDataType
{
	
	private int		integerDigits;
	private int		decimalDigits;
	/**
	 * Whether the field carries a sign; createCobolDefXml writes it as isSigned.
	 */
	private boolean	sign;
	private boolean	separate;
	private boolean	leading;
	private boolean	trailing;
	
	public DisplayDataType()
	{
		integerDigits = 0;
		decimalDigits = 0;
		sign = false;
		separate = false;
		leading = false;
		trailing = false;
	}
	
	public void setIntegerDigits(int integerDigits)
	{
		this.integerDigits = integerDigits;
	}
	
	public void setDecimalDigits(int decimalDigits)
	{
		this.decimalDigits = decimalDigits;
	}
	
	public void setSign(boolean sign)
	{
		this.sign = sign;
	}
	
	public void setSeparate(boolean separate)
	{
		this.separate = separate;
	}
	
	public void setLeading(boolean leading)
	{
		this.leading = leading;
	}
	
	public void setTrailing(boolean trailing)
	{
		this.trailing = trailing;
	}
	
	public int getIntegerDigits()
	{
		return integerDigits;
	}
	
	public int getDecimalDigits()
	{
		return decimalDigits;
	}
	
	public boolean isSign()
	{
		return sign;
	}
	
	public boolean isSeparate()
	{
		return separate;
	}
	
	public boolean isLeading()
	{
		return leading;
	}
	
	public boolean isTrailing()
	{
		return trailing;
	}

	/**
	 * Here the test is greater than zero, so a negative decimal count gives xsd:integer, while
	 * BinaryDataType and PackedDataType give xsd:double for it. For example, 3 decimals gives
	 * xsd:double and 0 gives xsd:integer.
	 */
	public String getXsdType()
	{
		if (decimalDigits > 0) 
		{
			return "type=\"xsd:double\"";
		}
		else
		{
			return "type=\"xsd:integer\"";			
		}
	}

	public String getTypeName()
	{
		return "display";	
	}

}
