/*
 * Holds an enumerated range as an entity whose children are the element constants, and getElements
 * reads the elements back from that child list. The first constructor takes a plain element list,
 * the second builds a default range with no children, and the third takes a negated element list.
 * Only the default constructor sets isDefault, and only the negated one can set isNegated. getType
 * returns the stored enumerated type instead of looking it up in a context.
 */
package com.ellelin.decmethod.range;

import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.DecMethodException;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.EnumeratedType;
import com.ellelin.decmethod.type.Type;
import com.ellelin.decmethod.type.TypeContext;

import java.util.List;

public class EnumeratedRangeImpl extends DecMethodEntityImpl implements EnumeratedRange {
    EnumeratedType enumeratedType;

    private final boolean defaultRange;
    private final boolean negated;

    EnumeratedRangeImpl( EnumeratedType enumeratedType, List elements, SourceLocation location) {
        super( DECMETHOD_ENUMERATED_RANGE, location );
        this.enumeratedType = enumeratedType;
        this.defaultRange = false;
        this.negated = false;
        // The elements become the entity's children, and getElements reads them from there.
        setChildren(elements);
    }

    // Default range constructor
    EnumeratedRangeImpl( EnumeratedType enumeratedType, TypeContext context, SourceLocation location) {
        super( DECMETHOD_ENUMERATED_RANGE, location );
        this.enumeratedType = enumeratedType;
        this.defaultRange = true;
        this.negated = false;

    }

    EnumeratedRangeImpl( List elements, EnumeratedType enumeratedType, TypeContext context,
                         boolean isNegated, SourceLocation location) {
        super( DECMETHOD_ENUMERATED_RANGE, location );
        this.enumeratedType = enumeratedType;
        defaultRange = false;
        // The isNegated argument becomes the negated flag as given.
        negated = isNegated;
        setChildren(elements);
    }


    public boolean isDefault() {
        return this.defaultRange;
    }

    public boolean isNegated() {
        return this.negated;
    }

    public Type getType() {
        return this.enumeratedType;
    }

    public Range intersect(Range range) throws DecMethodException {
        return null;
    }

    public Range union(Range range) throws DecMethodException {
        return null;
    }

    public List getElements() {
        return this.getChildren();
    }
}
