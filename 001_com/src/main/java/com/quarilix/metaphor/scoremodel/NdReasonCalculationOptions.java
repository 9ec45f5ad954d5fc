package com.quarilix.metaphor.scoremodel;

import com.quarilix.objects.base.NdVisibleSupportJavaClass;

import java.io.Serializable;

 /**
  * Controls options for the calculation of scorecard reasons.
  */
public class NdReasonCalculationOptions
    implements NdVisibleSupportJavaClass, Serializable
{
    /** Constant for looking up the visible support object. */
    public static final String MAPPED_CLASS_NAME = "NdReasonCalculationOptions";

    // ---------------------------------------------
    // Static Constants
    // ---------------------------------------------

    /** Deduplication method for reason calculations: Do not apply dedupe. */
    public static final int DEDUPE_BY_NONE = 0;

    /** Deduplication method for reason calculations: Sum weight. */
    public static final int DEDUPE_BY_SUM = 1;

    /** Deduplication method for reason calculations: Max weight. */
    public static final int DEDUPE_BY_MAX = 2;

    /** No sort order by weight, sort by rank only. */
    public static final int SORT_ORDER_NONE = 0;

    /** Sort order by weight: Descending. */
    public static final int SORT_ORDER_DESCENDING = 1;

    /** Sort order by weight: Ascending. */
    public static final int SORT_ORDER_ASCENDING = 2;

    // ---------------------------------------------
    // Variables
    // ---------------------------------------------

    private int numberOfReasons;
    private int dedupeMethod;
    private boolean includeOnlyPositiveDistances;
    private int sortOrder;

    /**
     * Changing the fields without keeping this value compatible breaks deserialization of stored
     * instances.
     */
    private static final long serialVersionUID = 2305777378946111880L;

    // ---------------------------------------------
    // Constructors
    // ---------------------------------------------
    public NdReasonCalculationOptions() 
    {
        initReasonCalculationDefaultOptions();
    }

    // ---------------------------------------------
    // Accessor Methods
    // ---------------------------------------------
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Accepts only the three SORT_ORDER constants. Any other value throws IllegalArgumentException
     * with a localized message.
     */
    public void setSortOrder(int sortOrder) {
        switch (sortOrder) {
            case SORT_ORDER_NONE:          // fall through
            case SORT_ORDER_DESCENDING:    // fall through
            case SORT_ORDER_ASCENDING:
                if (this.sortOrder != sortOrder) {
                    this.sortOrder = sortOrder;
                }
                break;
            default:
                String message = NdStrings.formatOne("ErrorUnsupportedSortOrder", new Integer(sortOrder));
                throw new IllegalArgumentException(message);
        }
    }

    public boolean isIncludeOnlyPositiveDistances() {
        return includeOnlyPositiveDistances;
    }

    public void setIncludeOnlyPositiveDistances(boolean includeOnlyPositiveDistances) {
        this.includeOnlyPositiveDistances = includeOnlyPositiveDistances;
    }

    public int getDedupeMethod() {
        return dedupeMethod;
    }

    /**
     * Accepts only the three DEDUPE_BY constants. Any other value throws IllegalArgumentException.
     */
    public void setDedupeMethod(int dedupeMethod) {
        switch (dedupeMethod)
        {
            case DEDUPE_BY_NONE:        // fall through
            case DEDUPE_BY_SUM:         // fall through
            case DEDUPE_BY_MAX:
                if (this.dedupeMethod != dedupeMethod)
                {
                    this.dedupeMethod = dedupeMethod;
                }
                break;
            default:
                String message = NdStrings.formatOne("ErrorUnsupportedReasonDedupeMethod", new Integer(dedupeMethod));
                throw new IllegalArgumentException(message);
        }
    }

    public int getNumberOfReasons() {
        return numberOfReasons;
    }

    /**
     * Zero or negative counts are rejected, so at least one reason is always requested.
     */
    public void setNumberOfReasons(int numberOfReasons) {
        if (numberOfReasons <= 0)
        {
            throw new IllegalArgumentException(NdStrings.getString("ErrorNumberOfReasonsIllegalValue"));
        }
        this.numberOfReasons = numberOfReasons;
    }

    /**
     * Resets the options to their default values.
     */
    public void initReasonCalculationDefaultOptions()
    {
        this.setNumberOfReasons(4);
        this.setDedupeMethod(DEDUPE_BY_NONE);
        this.setIncludeOnlyPositiveDistances(true);
        this.setSortOrder(SORT_ORDER_NONE);
    }
}
