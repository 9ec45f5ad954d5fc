/*
 * A single-value range whose one admitted value is a boolean.
 */
package com.ellelin.decmethod.range;

public interface BooleanRange extends SingleRange {
    public boolean getValue();
}
