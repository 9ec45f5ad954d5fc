/*
 * Represents a constant holding one enumerated item, typed by that item's enumerated type and
 * ordered by item index.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.EnumeratedItemType;
import com.ellelin.decmethod.type.TypeContext;
import com.ellelin.decmethod.util.Assert;

class EnumeratedConstantImpl extends ConstantImpl implements EnumeratedConstant {
    /**
     * Package-private and final, so other classes in this package can read the item directly but
     * cannot reassign it.
     */
    final EnumeratedItemType value;

    EnumeratedConstantImpl(TypeContext _context, EnumeratedItemType val, SourceLocation sl) {
        super(DECMETHOD_ENUMERATED_CONSTANT, _context, val.getEnumeratedType(), sl);
        this.value = val;
    }

    /**
     * Asserts that the argument is an enumerated constant, then compares item indexes with
     * explicit tests, so indexes 3 and 1 give 1. Items of different enumerated types are not told
     * apart.
     */
    @Override
    public int compareTo(Object obj) {
        Assert.assertTrue(obj instanceof EnumeratedConstant);
        final long self = value.getIndex();
        final long that = ((EnumeratedConstant) obj).getValue().getIndex();
        return self < that ? -1 : self == that ? 0 : 1;
    }

    @Override
    public EnumeratedItemType getValue() {
        return value;
    }
}
