package com.quarilix.util;

/**
 * Holds the result of a split operation: name and value arrays together with
 * the number of parts they hold.
 */
public final class SplitResult {

    /** Contains names of the parts. */
    private final String[] names;
    /** Contains values of the parts. */
    private final String[] values;
    /** Contains the number of parts. */
    private final int count;

    /**
     * Constructs the result.
     * @param names The names of the parts
     * @param values The values of the parts
     * @param count The number of parts
     */
    SplitResult(final String[] names, final String[] values, final int count) {
        // The arrays are stored as given, not copied, and may be longer than count.
        this.names  = names;
        this.values = values;
        this.count  = count;
    }

    /**
     * Returns the names of the parts.
     * @return The names of the parts
     */
    public String[] getNames() {
        return names;
    }

    /**
     * Returns the values of the parts.
     * @return The values of the parts
     */
    public String[] getValues() {
        return values;
    }

    /**
     * Returns the number of parts.
     * @return The number of parts
     */
    public int getCount() {
        // Only the first count entries of the names and values arrays are meaningful.
        return count;
    }
}
