/*
 * Holds a real-valued interval as an immutable entity: two optional RealConstant bounds with
 * open/closed flags, plus flags for universe, empty, negated and default. The full constructor
 * registers each non-null bound as a child entity. The shorter constructor delegates to it with
 * universe and empty both false, and the context-only constructor builds a default range with no
 * bounds. getType looks the real type up in the shared TypeContext, and toString prints either a
 * placeholder or bracket notation.
 */
package com.ellelin.decmethod.range;

import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.DecMethodException;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.RealConstant;
import com.ellelin.decmethod.type.Type;
import com.ellelin.decmethod.type.TypeContext;

public class RealRangeImpl extends DecMethodEntityImpl implements RealRange {

    /**
     * Queried on every getType call instead of storing the type itself; also exposed to subclasses
     * through getContext.
     */
    private final TypeContext context;
    private final RealConstant rightBound;
    private final boolean rightBoundOpen;
    private final RealConstant leftBound;
    private final boolean leftBoundOpen;
    private final boolean universe;
    private final boolean empty;
    private final boolean defaultRange;
    private final boolean negated;

    /**
     * Either bound may be null, and only non-null bounds are added as children, so the child list
     * holds zero, one or two constants. This constructor always leaves defaultRange false.
     */
    RealRangeImpl(final TypeContext context, final boolean leftBoundOpen,
                  final RealConstant leftBound, final RealConstant rightBound,
                  final boolean rightBoundOpen, final boolean universe,
                  final boolean empty, final boolean negated,
                  final SourceLocation sourceLocation) {
        // 21: entity type code of real ranges
        super(DECMETHOD_REAL_RANGE, sourceLocation);
        this.leftBound = leftBound;
        this.leftBoundOpen = leftBoundOpen;
        this.rightBound = rightBound;
        this.rightBoundOpen = rightBoundOpen;
        this.universe = universe;
        this.empty = empty;
        this.context = context;
        if (this.leftBound != null) {
            this.addChild(this.leftBound);
        }
        if (this.rightBound != null) {
            this.addChild(this.rightBound);
        }
        this.defaultRange = false;
        this.negated = negated;
    }

    RealRangeImpl(final TypeContext context, final boolean leftBoundOpen,
                  final RealConstant leftBound, final RealConstant rightBound,
                  final boolean rightBoundOpen, final boolean negated,
                  final SourceLocation sourceLocation) {
        this(context, leftBoundOpen, leftBound, rightBound, rightBoundOpen, false, false, negated, sourceLocation);
    }

    /**
     * Default range: both bounds null and closed, and every flag false except defaultRange, so
     * toString prints the placeholder instead of brackets.
     */
    RealRangeImpl(final TypeContext context, final SourceLocation sourceLocation) {
        super(DECMETHOD_REAL_RANGE, sourceLocation);
        this.leftBound = null;
        this.leftBoundOpen = false;
        this.rightBound = null;
        this.rightBoundOpen = false;
        this.universe = false;
        this.empty = false;
        this.context = context;
        this.defaultRange = true;
        this.negated = false;
    }

    @Override
    public boolean isDefault() {
        return defaultRange;
    }

    @Override
    public boolean isNegated() {
        return negated;
    }

    @Override
    public Type getType() {
        return this.context.getRealType();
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
    public boolean isEmpty() {
        return this.empty;
    }

    @Override
    public boolean isUniverse() {
        return this.universe;
    }

    @Override
    public boolean isLeftBoundOpen() {
        return this.leftBoundOpen;
    }

    @Override
    public boolean isRightBoundOpen() {
        return this.rightBoundOpen;
    }

    @Override
    public RealConstant getLeftBound() {
        return this.leftBound;
    }

    @Override
    public RealConstant getRightBound() {
        return this.rightBound;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // A default range has no bounds, so the placeholder avoids printing them. Otherwise, with
        // leftBoundOpen true, bounds printing as 1.5 and 3.0, rightBoundOpen false and negated
        // true, the result is "!(1.5, 3.0]". A null bound in a non-default range prints as "null".
        // The empty and universe flags never change the output.
        if (this.defaultRange) {
            buffer.append("{ ... }");
        } else {
            buffer.append(this.negated ? "!" : "");
            buffer.append(this.leftBoundOpen ? '(' : '[');
            buffer.append(this.leftBound);
            buffer.append(", ");
            buffer.append(this.rightBound);
            buffer.append(this.rightBoundOpen ? ')' : ']');
        }
        return buffer.toString();
    }

    /**
     * Gives subclasses the same TypeContext that getType uses.
     */
    protected TypeContext getContext() {
        return this.context;
    }

}
