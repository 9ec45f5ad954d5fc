/*
 * Represents a text constant whose alphanumeric type is supplied by the caller, ordered by plain
 * string comparison.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.AlphaNumericType;
import com.ellelin.decmethod.type.TypeContext;
import com.ellelin.decmethod.util.Assert;

/**
 * An alphanumeric constant.
 *
 */
public class AlphaNumericConstantImpl extends ConstantImpl implements AlphaNumericConstant {
    private final String value;

    public AlphaNumericConstantImpl(TypeContext _context, AlphaNumericType type, String val, SourceLocation sl) {
        super(DECMETHOD_ALPHANUMERIC_CONSTANT, _context, type, sl);
        this.value = val;
    }

    /**
     * Asserts that the argument is an alphanumeric constant, then compares the values
     * lexicographically by character code, so "B" sorts before "a" because 66 < 97.
     */
    @Override
    public int compareTo(Object o) {
        Assert.assertTrue(o instanceof AlphaNumericConstant);
        return value.compareTo(((AlphaNumericConstant) o).getValue());
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
