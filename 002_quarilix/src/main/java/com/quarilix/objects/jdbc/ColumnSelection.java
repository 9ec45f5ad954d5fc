package com.quarilix.objects.jdbc;

/** Holds a column selection name, an optional alias and the column informations. */
class ColumnSelection
{
	/** Constructs a ColumnSelection instance. */
	ColumnSelection (String name, NdDbMapColInfo[] columnInfos)
	{
		this (name, null, columnInfos);
	}


	/** Constructs a ColumnSelection instance. */
	ColumnSelection (String name, String alias, NdDbMapColInfo[] columnInfos)
	{
		this.name = name;
		this.alias = alias;
		this.columnInfos = columnInfos;
	}


	/** Gives the display name for this ColumnSelection based on its name and alias. */
	String getDisplayName ()
	{
		String displayName = name;

		// An empty alias is treated the same as a missing one, so the display name is just the
		// name.
		if (alias != null && alias.length () != 0)
		{
			displayName += (" " + alias);
		}

		return displayName;
	}


	/** Gives the name for this ColumnSelection. */
	String getName ()
	{
		return name;
	}


	/** Gives the alias for this ColumnSelection. */
	String getAlias ()
	{
		return alias;
	}


	/** Gives the array of column informations for this ColumnSelection. */
	NdDbMapColInfo[] getColumnInfos ()
	{
		return columnInfos;
	}

	private String name;
	private String alias;
	private NdDbMapColInfo[] columnInfos;
}
