/*
 * Serializable settings for reason calculation: how many reasons to return, how duplicate ranks
 * are merged, whether non-positive weights are dropped and how results are sorted. Each setter
 * rejects values outside its constants with an IllegalArgumentException carrying a localized
 * message. The constructor applies the defaults through those setters. The calculator also
 * requires a matching pair: DEDUPE_BY_NONE only with SORT_ORDER_NONE, and SUM or MAX only with an
 * ascending or descending order.
 */
package com.quarilix.metaphor.scoremodel;

import com.quarilix.objects.base.NdVisibleSupportJavaClass;

import java.io.Serializable;

public class NdReasonCalculationOptions implements NdVisibleSupportJavaClass, Serializable {


    public static final String MAPPED_CLASS_NAME = "NdReasonCalculationOptions";

    /**
     * DEDUPE_BY_SUM adds the weights of candidates sharing a rank and DEDUPE_BY_MAX keeps the
     * largest; DEDUPE_BY_NONE just drops the later duplicates.
     */
    public static final int DEDUPE_BY_NONE = 0;
    public static final int DEDUPE_BY_SUM = 1;
    public static final int DEDUPE_BY_MAX = 2;

    public static final int SORT_ORDER_NONE = 0;
    /**
     * Descending puts the largest weight first; equal weights then fall back to ascending rank.
     */
    public static final int SORT_ORDER_DESCENDING = 1;
    public static final int SORT_ORDER_ASCENDING = 2;

    private int numberOfReasons;
    private int dedupeMethod;
    private boolean includeOnlyPositiveDistances;
    private int sortOrder;

    private static final long serialVersionUID = 2305777378946111880L;

    public NdReasonCalculationOptions() {
        initReasonCalculationDefaultOptions();
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        switch (sortOrder) {
            case SORT_ORDER_NONE:
            case SORT_ORDER_DESCENDING:
            case SORT_ORDER_ASCENDING:
                // ok
                break;
            default:
                String s = NdStrings.formatOne(
                    "ErrorUnsupportedSortOrder",
                     new Integer(sortOrder));
                throw new IllegalArgumentException(s);
        }

        if (this.sortOrder != sortOrder) {
            this.sortOrder = sortOrder;
        }
    }

    public boolean isIncludeOnlyPositiveDistances() {
        return includeOnlyPositiveDistances;
    }

    /**
     * Only consulted when a dedupe method is set; with DEDUPE_BY_NONE, zero and negative weights
     * are kept.
     */
    public void setIncludeOnlyPositiveDistances(boolean includeOnlyPositiveDistances) {
        this.includeOnlyPositiveDistances = includeOnlyPositiveDistances;
    }

    public int getDedupeMethod() {
        return dedupeMethod;
    }

    public void setDedupeMethod(int dedupeMethod) {
        switch (dedupeMethod) {
            case DEDUPE_BY_NONE:
            case DEDUPE_BY_SUM:
            case DEDUPE_BY_MAX:
                // ok
                break;
            default: {
                    String s = NdStrings.formatOne("ErrorUnsupportedReasonDedupeMethod",
                                new Integer(dedupeMethod));
                    throw new IllegalArgumentException(s);
             }
        }

        if (this.dedupeMethod != dedupeMethod) {
            this.dedupeMethod = dedupeMethod;
        }
    }

    public int getNumberOfReasons() {
        return numberOfReasons;
    }

    /**
     * Zero or negative counts throw; values larger than the number of available reasons are later
     * capped to that number.
     */
    public void setNumberOfReasons(int numberOfReasons) {
        if (numberOfReasons <= 0) {
            throw new IllegalArgumentException(
                NdStrings.getString("ErrorNumberOfReasonsIllegalValue"));
        }
        this.numberOfReasons = numberOfReasons;
    }

    public void initReasonCalculationDefaultOptions() {
        // Defaults are four reasons, no dedupe, only positive weights and no sorting, a pair the
        // calculator accepts.
        setNumberOfReasons(4);
        setDedupeMethod(DEDUPE_BY_NONE);
        setIncludeOnlyPositiveDistances(true);
        setSortOrder(SORT_ORDER_NONE);
    }
}
