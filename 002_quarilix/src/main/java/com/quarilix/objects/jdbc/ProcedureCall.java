package com.quarilix.objects.jdbc;

/**
 * A statement for procedure calls. Preparation, execution and the execution status are all
 * delegated to the statement's server.
 */
public class ProcedureCall extends DbStatement {

    /**
     * Package-private constructor, so instances are created inside this package with a server and
     * a query object.
     */
    ProcedureCall(NdDbServer server, Object query) {
        super(server, query);
    }

    public void prepare2() {
        getServer().prepare(this);
    }

    public void execute2() {
        getServer().execute(this);
    }

    /**
     * The values are handed to the server with this statement, and the server does the binding.
     */
    public void executeWithValues2(NdDbBoundValue[] values) {
        getServer().execute(this, values);
    }

    public int getExecutionStatus2() {
        return getServer().getExecutionStatus(this);
    }

} /* end ProcedureCall */
