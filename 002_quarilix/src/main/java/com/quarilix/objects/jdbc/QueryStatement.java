package com.quarilix.objects.jdbc;

/**
 * A query statement. Preparation, execution, result meta information and results are all
 * delegated to the statement's server.
 */
public class QueryStatement extends DbStatement {

    /**
     * The query object is passed to DbStatement unchanged.
     */
    QueryStatement(NdDbServer server, Object query) {
        super(server, query);
    }

    public void prepare3() {
        getServer().prepare(this);
    }

    public void execute3() {
        getServer().execute(this);
    }

    /**
     * Hands the values to the server for binding and execution.
     */
    public void executeWithValues(NdDbBoundValue[] values) {
        getServer().execute(this, values);
    }

    /**
     * Get information about the columns in a result set without having a result set.
     * 
     * @return The column meta information.
     */
    public ResultMetaInfo getResultMetaInfo2() {
        // Lets callers describe the result columns before any rows are fetched.
        return getServer().getResultMetaInfo(this);
    }

    /**
     * numRows limits how many rows the server returns in this batch.
     */
    public NdDbQueryResults getNextResults2(int numRows) {
        return getServer().getNextResults(this, numRows);
    }

    public NdDbResultSet getResultSet2() {
        return getServer().getResultSet(this);
    }

} /* end QueryStatement */
