/*
 * Models a date interval, possibly negated, with optional DateConstant bounds and open or closed
 * flags, or a default range that carries no bounds. The full constructor stores the values and
 * adds each non-null bound to the entity tree, left before right. The shorter bounded constructor
 * fixes universe and empty to false, and the location-only one builds the default range. toString
 * prints the default range as a placeholder and any other range in bracket notation.
 */
package com.ellelin.decmethod.range;

import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.DecMethodException;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.DateConstant;
import com.ellelin.decmethod.type.Type;
import com.ellelin.decmethod.type.TypeContext;

public class DateRangeImpl extends DecMethodEntityImpl implements DateRange {

    private final TypeContext context;
    private final DateConstant leftBound;
    private final DateConstant rightBound;
    private final boolean universe;
    private final boolean empty;
    private final boolean defaultRange;
    private final boolean negated;
    private final boolean leftBoundOpen;
    private final boolean rightBoundOpen;

    /**
     * Null bounds are accepted and skipped when adding children. The child list may therefore hold
     * zero, one or two bounds, and its indices do not always match left and right.
     */
    DateRangeImpl(TypeContext context, boolean leftBoundOpen, DateConstant leftBound, DateConstant rightBound, boolean rightBoundOpen, boolean universe, boolean empty, boolean negated, SourceLocation location) {
        super(DECMETHOD_DATE_RANGE, location);

        this.leftBound = leftBound;
        this.leftBoundOpen = leftBoundOpen;
        this.rightBound = rightBound;
        this.rightBoundOpen = rightBoundOpen;
        this.universe = universe;
        this.empty = empty;
        this.context = context;

        if ( this.leftBound != null ) {
            addChild(this.leftBound);
        }
        if ( this.rightBound != null ) {
            addChild(this.rightBound);
        }

        this.defaultRange = false;
        this.negated = negated;
    }

    DateRangeImpl(TypeContext context, boolean leftBoundOpen, DateConstant leftBound, DateConstant rightBound, boolean rightBoundOpen, boolean negated, SourceLocation location) {
        this(context, leftBoundOpen, leftBound, rightBound, rightBoundOpen, false, false, negated, location);
    }

    /**
     * Builds the default range: both bounds are null and every flag is false except defaultRange.
     * toString therefore takes its placeholder branch and never touches the null bounds.
     */
    DateRangeImpl(TypeContext context, SourceLocation location) {
        super(DECMETHOD_DATE_RANGE, location);
        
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

       public boolean isDefault() {
        return defaultRange;
    }

    public boolean isNegated() {
        return negated;
    }

    public Type getType() {
        return context.getDateType();
    }

    public Range intersect(Range range) throws DecMethodException {
        return null;
    }

    public Range union(Range range) throws DecMethodException {
        return null;
    }

    public boolean isEmpty() {
        return empty;
    }


    public boolean isUniverse() {
        return universe;
    }


    public boolean isLeftBoundOpen() {
        return leftBoundOpen;
    }


    public boolean isRightBoundOpen() {
        return rightBoundOpen;
    }


    public DateConstant getLeftBound() {
        return leftBound;
    }


    public DateConstant getRightBound() {
        return rightBound;
    }


    public String toString() {
        StringBuffer buffer = new StringBuffer();

        if (defaultRange) {
          buffer.append("{ ... }");
        }
        else {
          buffer.append(negated?"!":"");

          // ( marks an open left bound and [ a closed one. For example, a negated interval open on
          // the left and closed on the right prints as !(a, b].
          buffer.append(leftBoundOpen?'(':'[');

          buffer.append(leftBound.getStringValue());

          buffer.append(", ");

           buffer.append(rightBound.getStringValue());

           buffer.append(rightBoundOpen?')':']');
        }

        return buffer.toString();
    }
}
