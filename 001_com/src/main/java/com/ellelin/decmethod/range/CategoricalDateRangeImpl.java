/*
 * Represents a set of dates, optionally negated. The supplied element list becomes the entity's
 * children, and getElements and toString read it back. The type is taken from the TypeContext's
 * date type, and the default flag is fixed to false.
 */
package com.ellelin.decmethod.range;

import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.DecMethodException;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.DateConstant;
import com.ellelin.decmethod.type.Type;
import com.ellelin.decmethod.type.TypeContext;

import java.util.List;

public class CategoricalDateRangeImpl extends DecMethodEntityImpl implements CategoricalRange {
    private final TypeContext context;
    private final boolean defaultRange;
    private final boolean negated;

    public CategoricalDateRangeImpl(TypeContext context, List elements, boolean negated, SourceLocation location) {
        super(DECMETHOD_CATEGORICAL_RANGE, location);
        this.context = context;
        this.defaultRange = false;
        this.negated = negated;

        // The list is handed to setChildren as is. toString later casts every child to
        // DateConstant, so only date constants may be passed.
        setChildren(elements);

    }

    public List getElements() {
        return getChildren();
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

    /**
     * Renders a leading ! when negated, then the dates' string values comma-separated in braces.
     * For example, two dates negated give !{d1, d2}, and no elements yield {}.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        List children = getChildren();

        if ( isNegated() )  buffer.append("!");

        buffer.append("{");

        for ( int c = 0; c < children.size(); ++c ) {
            if ( c > 0 ) {
                buffer.append(", ");
            }

            buffer.append(((DateConstant)children.get(c)).getStringValue());
        }

        buffer.append("}");

        return buffer.toString();
    }


    protected TypeContext getContext() {
        return context;
    }

    public boolean isDefault() {
        return defaultRange;
    }

    public boolean isNegated() {
        return negated;
    }

}
