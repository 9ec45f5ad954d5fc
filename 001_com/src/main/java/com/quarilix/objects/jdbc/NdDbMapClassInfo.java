/*
 * Holds the metadata for one map class: its connection settings, the tables and columns it maps,
 * the columns it only needs to know about, optional SQL clause text and foreign-key relation info.
 * Array arguments are copied into new arrays when stored, but the elements themselves are shared,
 * and the getters hand out the stored arrays, so changing an element of a returned array changes
 * this object. Apart from the connection info and the relation infos, everything is fixed at
 * construction.
 */
package com.quarilix.objects.jdbc;

import java.io.Serializable;

/**
 * Stores MapClass information.
 *
 */
public class NdDbMapClassInfo implements Serializable {

    /**
     * mapTableInfos and mapColInfos must not be null, since their lengths are read directly; a
     * null unMapColInfos becomes an empty array, so getUnMapColInfos never returns null.
     */
    public NdDbMapClassInfo(String mapName,
                            NdDbConnectionInfo connInf,
                            NdDbTableInfo[] mapTableInfos,
                            NdDbMapColInfo[] mapColInfos,
                            NdDbTableColInfo[] unMapColInfos,
                            String whereClause,
                            String groupByClause,
                            String havingClause,
                            String orderByClause,
                            String selectOption,
                            boolean originalValues) {
		this.mapName = mapName;
		this.connectionInfo = connInf;
		// let's copy table/column info
		this.mapTableInfos = new NdDbTableInfo[mapTableInfos.length];
		System.arraycopy(mapTableInfos, 0, this.mapTableInfos, 0, mapTableInfos.length);
		this.mapColInfos = new NdDbMapColInfo[mapColInfos.length];
		System.arraycopy(mapColInfos, 0, this.mapColInfos, 0, mapColInfos.length);
		if (unMapColInfos != null) {
			this.unMapColInfos = new NdDbTableColInfo[unMapColInfos.length];
			System.arraycopy(unMapColInfos, 0, this.unMapColInfos, 0, unMapColInfos.length);
		}
		else {
			this.unMapColInfos = new NdDbTableColInfo[0];
		}
		
		// let's initialize relation info
		this.mapClassRelationInfos = new ForeignKeyInfo[0];
		
		// The clause strings are stored as given, with null allowed; the shorter constructor
		// passes null for all of them.
		this.whereClause = whereClause;
		this.groupByClause = groupByClause;
		this.havingClause = havingClause;
		this.orderByClause = orderByClause;
		this.selectOption = selectOption;
		this.originalValues = originalValues;
	}


    public NdDbMapClassInfo(String mapName,
                            NdDbConnectionInfo connInf,
                            NdDbTableInfo[] mapTableInfos,
                            NdDbMapColInfo[] mapColInfos,
                            NdDbTableColInfo[] unMapColInfos) {
		// Same as the full constructor with every clause and the select option null and
		// originalValues false.
		this(mapName, connInf, mapTableInfos, mapColInfos, unMapColInfos, null, null, null, null, null, false);
	}


	public String getMapName() {
		return mapName;
	}


	public NdDbConnectionInfo getConnectionInfo() {
		return this.connectionInfo;
	}

	/**
	 * Stores the reference itself, so later edits to the passed NdDbConnectionInfo are visible
	 * through getConnectionInfo.
	 */
	public void setConnectionInfo(NdDbConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
	}


	public NdDbTableInfo[] getMapTableInfos()	{
		return mapTableInfos;
	}


	public NdDbMapColInfo[] getMapColInfos() {
		return mapColInfos;
	}


	public NdDbTableColInfo[] getUnMapColInfos() {
		return unMapColInfos;
	}


	public ForeignKeyInfo[] getMapClassRelationInfos() {
		return mapClassRelationInfos;
	}


	public void setMapClassRelationInfos(ForeignKeyInfo[] mapClassRelationInfos) {
		// A null argument resets the field to an empty array, so getMapClassRelationInfos never
		// returns null; otherwise the elements are copied one by one into a fresh array.
		if (mapClassRelationInfos != null) {
			this.mapClassRelationInfos = new ForeignKeyInfo[mapClassRelationInfos.length];
			for (int i = 0; i < mapClassRelationInfos.length; i++) {
				this.mapClassRelationInfos[i] = mapClassRelationInfos[i];
			}
		}
		else {
			this.mapClassRelationInfos = new ForeignKeyInfo[0];
		}
	}


	public String getWhereClause() {
		return whereClause;
	}


	public String getGroupByClause() {
		return groupByClause;
	}


	public String getHavingClause() {
		return havingClause;
	}


	public String getOrderByClause() {
		return orderByClause;
	}


	public String getSelectOption() {
		return selectOption;
	}
  
  
	/**
	 * Returns the flag given at construction, which is false when the object was built with the
	 * shorter constructor.
	 */
	public boolean useOriginalValues() {
		return originalValues;
	}


    static final long serialVersionUID = -7934524166919468244L;

    private String mapName;

    private NdDbConnectionInfo connectionInfo;

    // info about all tables used to form the map class.
    private NdDbTableInfo[] mapTableInfos;

    // info about columns that this Class has access to including those not mapped to the base class
    private NdDbMapColInfo[] mapColInfos;

    // table columns info for columns we did not fully map in base class but we needs to know about them.
    private NdDbTableColInfo[] unMapColInfos;

    /**
     * Starts as an empty array and is only replaced through setMapClassRelationInfos.
     */
    private ForeignKeyInfo mapClassRelationInfos[];

    private String whereClause;
    private String groupByClause;
    private String havingClause;
    private String orderByClause;
    private String selectOption;

    private boolean originalValues;

}
