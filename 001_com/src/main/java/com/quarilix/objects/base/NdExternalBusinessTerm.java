package com.quarilix.objects.base;

/**
 * A property that also has an event rule and a constraint.
 */
public interface NdExternalBusinessTerm extends NdExternalProperty
{
    /**
     * Gets the event rule for this business term.
     *
     * @return the event rule
     */
    public NdExternalEventRule getIsNeededEventRule();

    /**
     *
     * Get the current contraint.
     * @return the constraint
     */
    public NdExternalPropertyConstraint getConstraint();

}
