package com.ellelin.decmethod.range;

/**
 * Interface of one-component (non complex, such as boolean range, integer range etc - one from each sub-type) ranges
 *
 */
public interface SingleRange extends Range {

    /**
     * Convenience constant: <code>true</code>, indicating when a bound is open
     */
    public final static boolean OPEN = true;

    /**
     * Convenience constant: <code>false</code>, indicating when a bound is closed
     */
    public final static boolean CLOSED = false;
    
    /**
     * <p>If this method returns <code>true</code>, then this singleRange is empty.</p>
     * @return <code>true</code> if singleRange is empty, <code>false</code> otherwise
     */
    public boolean isEmpty();
    
    /**
     * <p>If this method returns <code>true</code>, then this singleRange is an universe (which means that
     * every element of indicated domain (such as integer set, boolean set etc) 
     * corresponds to the range under consideration).</p>
     * @return <code>true</code> if singleRange is an universe, <code>false</code> otherwise
     */
    public boolean isUniverse();

}
