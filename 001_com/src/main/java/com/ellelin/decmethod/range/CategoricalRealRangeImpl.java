/*
 * Represents a set of real values, optionally negated. The supplied element list becomes the
 * entity's children, and getElements and toString read it back. The type is taken from the
 * TypeContext's real type, and the default flag is fixed to false.
 */
package com.ellelin.decmethod.range;

import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.DecMethodException;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.Type;
import com.ellelin.decmethod.type.TypeContext;

import java.util.List;

public class CategoricalRealRangeImpl extends DecMethodEntityImpl implements CategoricalRange {
    private final TypeContext context;
    private final boolean defaultRange;
    private final boolean negated;

    public CategoricalRealRangeImpl(TypeContext context, List elements, boolean negated, SourceLocation location) {
        super(DECMETHOD_CATEGORICAL_RANGE, location);
        this.context = context;
        this.defaultRange = false;
        this.negated = negated;

        // Elements become the entity's children unchanged. No type check happens here, and
        // toString relies on each element's own toString.
        setChildren(elements);

    }

    public List getElements() {
        return getChildren();
    }

    public Type getType() {
        return context.getRealType();
    }

    public Range intersect(Range range) throws DecMethodException {
        return null;
    }

    public Range union(Range range) throws DecMethodException {
        return null;
    }

    /**
     * Writes a ! only when negated, then the elements in braces with ", " between neighbours. For
     * example, two elements negated give !{x, y}, and an empty list gives {}.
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

            buffer.append(children.get(c));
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
