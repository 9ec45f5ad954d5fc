/*
 * Represents an integer interval with optional open ends, negation, and explicit empty or universe
 * markers, as an entity whose children are its bound constants. The nine-argument constructor
 * stores everything, the seven-argument one sets universe and empty to false, and a separate
 * constructor builds the default range with no bounds. getType looks the integer type up in the
 * stored context on each call. toString renders the interval in bracket notation.
 */
package com.ellelin.decmethod.range;

import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.DecMethodException;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.IntegerConstant;
import com.ellelin.decmethod.type.Type;
import com.ellelin.decmethod.type.TypeContext;

public class IntegerRangeImpl extends DecMethodEntityImpl implements IntegerRange {

	private final TypeContext context;
    private final IntegerConstant rightBound;
    private final boolean rightBoundOpen;
    private final IntegerConstant leftBound;
    private final boolean leftBoundOpen;
    private final boolean universe;
    private final boolean empty;

    private final boolean defaultRange;
	private final boolean negated;
    
    IntegerRangeImpl(TypeContext context, boolean leftBoundOpen, IntegerConstant leftBound, 
    				IntegerConstant rightBound, boolean rightBoundOpen, boolean universe, 
    				boolean empty, boolean negated, SourceLocation location) {
		super( DECMETHOD_INTEGER_RANGE, location );
		this.leftBound = leftBound;
		this.leftBoundOpen = leftBoundOpen;
		this.rightBound = rightBound;
		this.rightBoundOpen = rightBoundOpen;
		this.universe = universe;
		this.empty = empty;
		this.context = context;
		// Bounds are added as children, left before right, and null bounds are skipped. An empty
		// or universe range built with null bounds therefore has no children, and a range with one
		// bound has one child.
		if( leftBound != null ) this.addChild( leftBound );
		if( rightBound != null ) this.addChild( rightBound );
		this.defaultRange = false;
		this.negated = negated;
	}

    IntegerRangeImpl(TypeContext context, boolean leftBoundOpen, IntegerConstant leftBound, 
    				IntegerConstant rightBound, boolean rightBoundOpen, boolean negated, 
    				SourceLocation location) {
		this(context, leftBoundOpen, leftBound, rightBound, rightBoundOpen, false, false, negated, location);
    }
    
    // Default range constructor
    IntegerRangeImpl(TypeContext context, SourceLocation location) {
		// Default range: all bounds and flags are cleared and no children are added. This is the
		// only constructor that sets defaultRange to true.
		super( DECMETHOD_INTEGER_RANGE, location );
		this.leftBound =  null;
		this.leftBoundOpen = false;
		this.rightBound =  null;
		this.rightBoundOpen = false;
		this.universe = false;
		this.empty = false;
		this.context = context;
		this.defaultRange = true;
		this.negated = false;
	}

    public boolean isDefault() {
      return this.defaultRange;
    }

    public boolean isNegated() {
      return this.negated;
    }

    public Type getType() {
      return context.getIntegerType();
    }

    public Range intersect(Range range) throws DecMethodException {
        return null;
    }

    public Range union(Range range) throws DecMethodException {
        return null;
    }

    public boolean isEmpty() { return this.empty; }

    public boolean isUniverse() { return this.universe; }

    public boolean isLeftBoundOpen() {
        return this.leftBoundOpen;
    }

    public boolean isRightBoundOpen() {
        return this.rightBoundOpen;
    }
    
    public IntegerConstant getLeftBound() {
        return this.leftBound;
    }

    public IntegerConstant getRightBound() {
        return this.rightBound;
    }  
    
    public String toString() {
    	StringBuffer sb = new StringBuffer();

    	// A default range prints as { ... } whatever its other fields hold. Otherwise a negated
    	// range with open left bound 1 and closed right bound 5 prints as !(1, 5], each constant
    	// in its own string form, and a null bound prints as null.
    	if( this.defaultRange == true ) {
    	 sb.append("{ ... }");
    	}
    	else {
    		sb.append(this.negated?"!":"");
    		sb.append(this.leftBoundOpen?'(':'[');
    		sb.append(leftBound);
    		sb.append(", ");
    		sb.append(rightBound);
    		sb.append(this.rightBoundOpen?')':']');
    	}
    	return sb.toString();
    }
    
    /**
     * Being protected, it is visible to subclasses and to this package, where
     * DefaultRangeFactory.modifyIntegerRange uses it to rebuild a range in the same context.
     */
    protected TypeContext getContext() {
    	return this.context;
    }
}
