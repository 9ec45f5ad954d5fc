/*
 * Represents a string range as an entity whose children are the element list, with flags for
 * default and negated ranges. getElements returns those children, and getType asks the TypeContext
 * for the string type.
 */
package com.ellelin.decmethod.range;

import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.DecMethodException;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.Type;
import com.ellelin.decmethod.type.TypeContext;

import java.util.List;

public class StringRangeImpl extends DecMethodEntityImpl implements StringRange {

    private final TypeContext typeContext;
    private final boolean defaultRange;
    private final boolean negated;

    /**
     * Non-negated, non-default range: the given list becomes the child list through setChildren.
     */
    StringRangeImpl(final TypeContext typeContext,
                    final List elements, final SourceLocation sourceLocation) {
        // 22: entity type code of string ranges
        super(DECMETHOD_STRING_RANGE, sourceLocation);
        this.typeContext = typeContext;
        this.setChildren(elements);
        this.defaultRange = false;
        this.negated = false;
    }

    /**
     * Default range: setChildren is never called here, so getElements returns whatever child list
     * the base entity starts with.
     */
    StringRangeImpl(final TypeContext typeContext, final SourceLocation sourceLocation) {
        super(DECMETHOD_STRING_RANGE, sourceLocation);
        this.typeContext = typeContext;
        this.defaultRange = true;
        this.negated = false;
    }

    /**
     * Unlike the first constructor, the list comes first and negated is taken from the caller, so
     * it may still be false. defaultRange is always false.
     */
    StringRangeImpl(final List elements, final TypeContext typeContext, final boolean negated, final SourceLocation sourceLocation) {
        super(DECMETHOD_STRING_RANGE, sourceLocation);
        this.typeContext = typeContext;
        this.defaultRange = false;
        this.negated = negated;
        this.setChildren(elements);
    }

    @Override
    public boolean isDefault() {
        return this.defaultRange;
    }

    @Override
    public boolean isNegated() {
        return this.negated;
    }

    @Override
    public Type getType() {
        return this.typeContext.getStringType();
    }

    @Override
    public Range intersect(final Range range) throws DecMethodException {
        return null;
    }

    @Override
    public Range union(final Range range) throws DecMethodException {
        return null;
    }

    @Override
    public List getElements() {
        return this.getChildren();
    }

}
