/*
 * Type info that passes a name, Java type code and database type code to TypeInfo unchanged.
 */
package com.quarilix.objects.jdbc;

public class QueryOptions extends TypeInfo
{
	public QueryOptions (String name, int javaTypeCode, int dbTypeCode)
	{
		super (name, javaTypeCode, dbTypeCode);
	}
}
