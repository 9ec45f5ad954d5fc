/*
 * Holds an immutable alphanumeric interval: two constant bounds with open or closed flags, plus
 * universe and empty markers. The constructors store these values once, and the getters read them
 * back. The short constructor delegates to the full one with universe and empty both false, then
 * registers both bounds as child entities. Only intervals built that way have their bounds in the
 * entity tree. Default and negated are always false here.
 */
package com.ellelin.decmethod.range;

import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.DecMethodException;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.AlphaNumericConstant;
import com.ellelin.decmethod.type.AlphaNumericType;
import com.ellelin.decmethod.type.Type;
import com.ellelin.decmethod.type.TypeContext;

public class AlphaNumericRangeImpl extends DecMethodEntityImpl implements AlphaNumericRange {
    private final AlphaNumericConstant leftBound;
    private final boolean leftBoundOpen;
    private final AlphaNumericConstant rightBound;
    private final boolean rightBoundOpen;

    private final boolean universe;
    private final boolean empty;
    private final AlphaNumericType type;
    private final boolean defaultRange;
    private final boolean negated;


    /**
     * Stores every argument as given, without checking the bounds or their order, and does not
     * keep the context. Bounds are not added as children on this path, so null bounds never reach
     * addChild from here.
     */
    AlphaNumericRangeImpl(TypeContext context, AlphaNumericType type, boolean leftBoundOpen, AlphaNumericConstant leftBound, AlphaNumericConstant rightBound, boolean rightBoundOpen, boolean universe, boolean empty, SourceLocation location) {
        super(DECMETHOD_ALPHANUMERIC_RANGE, location);

        this.leftBound = leftBound;
        this.leftBoundOpen = leftBoundOpen;
        this.rightBound = rightBound;
        this.rightBoundOpen = rightBoundOpen;
        this.universe = universe;
        this.empty = empty;
        this.type = type;
        this.defaultRange = false;
        this.negated = false;
    }

    /**
     * Builds an ordinary bounded interval. addChild runs after the delegated constructor has
     * stored the fields, so the entity tree receives the left bound first, then the right.
     */
    AlphaNumericRangeImpl(TypeContext context, AlphaNumericType type, boolean leftBoundOpen, AlphaNumericConstant leftBound, AlphaNumericConstant rightBound, boolean rightBoundOpen, SourceLocation location) {
        this(context, type, leftBoundOpen, leftBound, rightBound, rightBoundOpen, false, false, location);
        addChild(leftBound);
        addChild(rightBound);
    }

    public Type getType() {
        return type;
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

    public AlphaNumericConstant getLeftBound() {
        return leftBound;
    }

    public AlphaNumericConstant getRightBound() {
        return rightBound;
    }

    public boolean isDefault() {
        return defaultRange;
    }

    public boolean isNegated() {
        return negated;
    }
}
