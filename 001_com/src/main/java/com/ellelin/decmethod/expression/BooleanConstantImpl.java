/*
 * Represents a true or false constant whose type is always the context's boolean type.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.TypeContext;

/**
 * A Boolean constant.
 *
 */
public class BooleanConstantImpl extends ConstantImpl implements BooleanConstant {
    private final boolean value;

    /**
     * Package-private, so instances are created inside this package, for example by
     * DefaultExpressionFactory.
     */
    BooleanConstantImpl(TypeContext _context, final boolean value, SourceLocation sl) {
        super(DECMETHOD_BOOLEAN_CONSTANT, _context, _context.getBooleanType(), sl);
        this.value = value;
    }

    @Override
    public boolean getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Produces the same text as String.valueOf(value).
        return value ? "true" : "false";
    }
}
