/*
 * Each field type supplies an XSD type attribute and a type name.
 */
package com.quarilix.util.cobol.copybook;

public abstract class CopybookDataType
{
	public abstract String getXsdType();
	public abstract String getTypeName();
}
