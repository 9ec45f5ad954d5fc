package com.quarilix.objects.jdbc;

/**
 * Abstract interface for a synchronous or asynchronous bound value set.
 * An application gets a list of bound value receivers either directly from the
 * generator when doing a prepare operation, or asynchronously after a prepare.
 * Although this will not usually be called by an application, the following
 * methods are available:
 *
 * @see PreparedDbStatement
 */
public interface BoundValueSet {
    /**
     * Returns the list of current bindable parameters (bound value receivers.)
     *
     * @return an array of at least zero {@link NdDbBoundValue} instances
     *         defined for this query.
     */
    NdDbBoundValue[] getBoundValues();

    /**
     * Fetches a bind value receiver by name from the statement. This function
     * could be used to visit a fixed number of bind values by walking the
     * return results from <code>getBoundValues</code>, then call this function
     * to get at individual bind values.
     *
     * @param bindName the bind value name.
     * @return the binding, or <code>null</code>.
     */
    NdDbBoundValue getBoundValue(String bindName);

    /**
     * Binds a value by name to a query.
     *
     * @param bindName the bind value name.
     * @param bindValue the value to bind
     */
    void setBoundValue(String bindName, Object bindValue);
}
