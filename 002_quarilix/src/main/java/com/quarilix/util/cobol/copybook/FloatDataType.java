/*
 * Describes a floating-point field. A single flag selects single or double precision for both the
 * XSD type and the type name, so the two always agree.
 */
package com.quarilix.util.cobol.copybook;

public class FloatDataType extends CopybookDataType
{
	private boolean doublePrecision = false;
	
	public boolean isDoublePrecision() 
	{
		return doublePrecision;
	}
	
	public void setDoublePrecision(boolean dp) 
	{
		doublePrecision = dp;
	}

	public String getXsdType()
	{
		return doublePrecision ? "type=\"xsd:double\"" : "type=\"xsd:float\"";
	}

	public String getTypeName()
	{
		return doublePrecision ? "double" : "float";
	}
}
