/*
 * Models a boolean range in one of two forms: one boolean constant held as the entity's only
 * child, or an empty range with no children. getValue reads that child back, and the type always
 * comes from the shared TypeContext's boolean type.
 */
package com.ellelin.decmethod.range;

import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.DecMethodException;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.BooleanConstant;
import com.ellelin.decmethod.type.Type;
import com.ellelin.decmethod.type.TypeContext;

import java.util.List;

public class BooleanRangeImpl extends DecMethodEntityImpl implements BooleanRange {
    private final TypeContext context;
    private final boolean empty;
    private final boolean defaultRange;
    private final boolean negated;


    BooleanRangeImpl(TypeContext context, BooleanConstant constant, SourceLocation location) {
        super(DECMETHOD_BOOLEAN_RANGE, location);
        this.context = context;
        addChild(constant);
        empty = false;
        defaultRange = false;
        negated = false;
    }

    /**
     * Builds the empty range. No child is added, so getValue has no child 0 to read; check isEmpty
     * before calling it.
     */
    BooleanRangeImpl(TypeContext context, SourceLocation location) {
        super(DECMETHOD_BOOLEAN_RANGE, location);
        this.context = context;
        empty = true;
        this.defaultRange = false;
        negated = false;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isUniverse() {
        return false;
    }

    public Type getType() {
        return context.getBooleanType();
    }

    /**
     * Casts child 0 to BooleanConstant, so it is only meaningful for ranges built with a constant.
     */
    public boolean getValue() {
        return ((BooleanConstant)getChild(0)).getValue();
    }

    public Range intersect(Range range) throws DecMethodException {
        return null;
    }

    public Range union(Range range) throws DecMethodException {
        return null;
    }

    /**
     * Returns the child list, which holds the single constant, or nothing when the range is empty.
     */
    public List getElements() {
        return getChildren();
    }

    public boolean isDefault() {
        return defaultRange;
    }

    public boolean isNegated() {
        return negated;
    }
}
