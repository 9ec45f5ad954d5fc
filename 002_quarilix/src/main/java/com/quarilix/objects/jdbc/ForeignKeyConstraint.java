package com.quarilix.objects.jdbc;

/**
 * Describes a foreign key relationship: a primary table and its columns, matched column for column
 * with a foreign table and its columns, together with a rule.
 */
public class ForeignKeyConstraint {

    public static final int RULE_CASCADE = 1;
    public static final int RULE_RESTRICT = 2;
    public static final int RULE_SET_NULL = 3;

    /**
     * Evaluated once when the class loads, and used as the first part of every constructor error.
     */
    private static final String errorPrefix = NdStrings.lookup("IncorrectlyFormedRelationship");

    private String primaryTableName;
    private NdDbTableColInfo[] primaryColumns;
    private String foreignTableName;
    private NdDbTableColInfo[] foreignColumns;
    private int rule;

    public ForeignKeyConstraint(String primaryTable, NdDbTableColInfo[] pCols, String foreignTable,
                NdDbTableColInfo[] fCols, int delCascade) {
        super();

        // Requires at least one column pair. A null column array throws NullPointerException
        // before either check.
        if (pCols.length == 0)
            throw new DbRuntimeException(errorPrefix
                        + NdStrings.lookup("NoReferringColumn"));

        // The columns are matched by position, so both arrays must have the same length.
        if (pCols.length != fCols.length)
            throw new DbRuntimeException(errorPrefix
                        + NdStrings.lookup("NumberOfReferringColumnsDoesNot"));

        this.primaryTableName = primaryTable;
        // The array is copied, so later changes to the caller's array do not affect this
        // constraint. The column objects themselves are still shared.
        this.primaryColumns = new NdDbTableColInfo[pCols.length];
        for (int each = 0; each < pCols.length; each++) {
            this.primaryColumns[each] = pCols[each];
        }

        this.foreignTableName = foreignTable;
        this.foreignColumns = new NdDbTableColInfo[fCols.length];
        for (int each = 0; each < fCols.length; each++) {
            this.foreignColumns[each] = fCols[each];
        }
        // Expected to be one of the RULE_ constants, but any int is accepted and stored unchecked.
        this.rule = delCascade;
    }

    public String getPrimaryTableName() {
        return primaryTableName;
    }

    /**
     * For each primary column:
     * o The order of columns matters
     */
    public NdDbTableColInfo[] getPrimaryColumns() {
        // Returns the internal array, so a caller's changes affect this constraint.
        return primaryColumns;
    }

    public String getForeignTableName() {
        return foreignTableName;
    }

    public void setForeignTableName(String newName) {
        foreignTableName = newName;
    }

    /**
     * For each foreign column:
     * o The order of columns matters.
     * o The i'th foreign column corresponds to the i'th primary column.
     * o The number of foreign columns equals the number of primary columns.
     */
    public NdDbTableColInfo[] getForeignColumns() {
        return foreignColumns;
    }

    public int getRule() {
        return rule;
    }
} /* end ForeignKeyConstraint */
