/*
 * Describes one foreign-key relationship: the referring table and columns, the referenced table
 * and columns, and a delete rule. The constructor throws DbException when there are no referring
 * columns or the two column lists differ in length, and it copies both arrays into new ones; the
 * getters return those internal arrays.
 */
package com.quarilix.objects.jdbc;

public class ForeignKeyInfo
{

	/**
	 * Column i of the referring list pairs with column i of the referenced list; for example, two
	 * referring columns and one referenced column throw.
	 */
	public ForeignKeyInfo(String referringTable, NdDbTableColInfo referringColumnInfos[], String referencedTable, NdDbTableColInfo referencedColumnInfos[], int deleteRule)
	{
		if(referringColumnInfos.length == 0)
			throw new DbException(INCORRECT_RELATIONSHIP_MESSAGE + NdStrings.lookup("NoReferringColumn"));
		if(referringColumnInfos.length != referencedColumnInfos.length)
			throw new DbException(INCORRECT_RELATIONSHIP_MESSAGE + NdStrings.lookup("NumberOfReferringColumnsDoesNot"));
		this.referringTable = referringTable;
		referringColumns = new NdDbTableColInfo[referringColumnInfos.length];
		for(int index = 0; index < referringColumnInfos.length; index++)
			referringColumns[index] = referringColumnInfos[index];

		this.referencedTable = referencedTable;
		this.referencedColumns = new NdDbTableColInfo[referencedColumnInfos.length];
		for(int index = 0; index < referencedColumnInfos.length; index++)
			this.referencedColumns[index] = referencedColumnInfos[index];

		// Stored as given; the ACTION constants name 1 to 3, but other values are accepted.
		this.deleteRule = deleteRule;
	}

	public String getReferringTable()
	{
		return referringTable;
	}

	public NdDbTableColInfo[] getReferringColumns()
	{
		return referringColumns;
	}

	public String getReferencedTable()
	{
		return referencedTable;
	}

	public void setReferencedTable(String referencedTable)
	{
		this.referencedTable = referencedTable;
	}

	public NdDbTableColInfo[] getReferencedColumns()
	{
		return referencedColumns;
	}

	public int getDeleteRule()
	{
		return deleteRule;
	}

	public static final int ACTION_CASCADE = 1;
	public static final int ACTION_RESTRICT = 2;
	public static final int ACTION_SET_NULL = 3;
	/**
	 * The message prefix is looked up once, when the class is loaded.
	 */
	private static final String INCORRECT_RELATIONSHIP_MESSAGE = NdStrings.lookup("IncorrectlyFormedRelationship");
	private String referringTable;
	private NdDbTableColInfo referringColumns[];
	private String referencedTable;
	private NdDbTableColInfo referencedColumns[];
	private int deleteRule;

}
