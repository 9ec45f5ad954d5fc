/*
 * Turns weighted reason source items into a ranked list of NdReasonCode results. initReasonSource
 * or addReasonSourceItem supplies the items and setOptions the settings. calculateReasons then
 * builds candidates from the leading items that have a reason, drops later candidates with a
 * repeated rank, optionally merges their weights and removes non-positive ones, sorts the rest and
 * copies the first numberOfReasons into fresh NdReasonCode objects. cachedItemCount and
 * cachedReasons hold derived results and are reset whenever the options or items change.
 */
package com.quarilix.metaphor.scoremodel;

import com.quarilix.util.NdSupportJavaClass;
import com.quarilix.util.NdUnavailableValueException;
import com.quarilix.util.NdWrappedValueException;

public class NdReasonCalculator implements NdSupportJavaClass {
    /**
     * Starts as default options from the constructor; setOptions replaces it with the caller's
     * object, which is read again during each calculation.
     */
    private NdReasonCalculationOptions options;
    private NdReasonSourceItem sourceItems[];
    private NdReasonCode cachedReasons[];
    private int cachedItemCount = 0;
    private boolean dedupeEnabled;

    public NdReasonCalculator() {
        clearCache();
        options = new NdReasonCalculationOptions();
    }

    /**
     * Applying the options also clears any cached result before computing; returns null when no
     * usable reasons remain.
     */
    public NdReasonCode[] calculateReasons(NdReasonCalculationOptions options, NdReasonCode preallocatedTopReasons[] ) {
        setOptions(options);
        return computeTopReasons(preallocatedTopReasons);
    }

    public NdReasonCode[] calculateReasons(NdReasonCalculationOptions options) {
        return calculateReasons(options, null);
    }

    public NdReasonCalculationOptions getOptions() {
        return options;
    }

    public void setOptions(NdReasonCalculationOptions options) {
        this.options = options;
        // dedupeEnabled is derived only here, so changing the dedupe method on the same options
        // object later takes effect only once setOptions is called again.
        int dedupeMethod = options.getDedupeMethod();

        if (
                (dedupeMethod == NdReasonCalculationOptions.DEDUPE_BY_SUM) ||
                (dedupeMethod == NdReasonCalculationOptions.DEDUPE_BY_MAX)
        ) {
            setDedupeEnabled(true);
        }
        else {
            setDedupeEnabled(false);
        }

        clearCache();
    }

    public void initReasonSource(NdReasonSource apReasonSource) {
        clearCache();
        sourceItems = apReasonSource.getReasonSourceItems();
    }

    /**
     * initReasonSource must have run first, since this copies the current array into one a slot
     * longer.
     */
    public void addReasonSourceItem(NdReasonSourceItem apReasonItem) {
        NdReasonSourceItem pTempItems[] = new NdReasonSourceItem[sourceItems.length + 1];
        System.arraycopy(sourceItems, 0, pTempItems, 0, sourceItems.length);
        pTempItems[sourceItems.length] = apReasonItem;
        sourceItems = pTempItems;
        clearCache();
    }

    private boolean isDedupeEnabled() {
        return dedupeEnabled;
    }

    private void setDedupeEnabled(boolean dedupeEnabled) {
        this.dedupeEnabled = dedupeEnabled;
    }

    // Counts the leading source items that carry a reason.
    public int getReasonSourceItemCount() {
        if (sourceItems == null) {
            return 0;
        }

        // Zero doubles as "not yet counted", so a source whose first item has no reason is
        // rescanned on each call.
        if (cachedItemCount != 0) {
            return cachedItemCount;
        }
        else {
            int i;
            int ct = sourceItems.length;
            // Stops at the first item with a null reason: for items with reason, reason, null,
            // reason the count is 2.
            for (i = 0 ; i < ct ; i++) {
                if (sourceItems[i].getReason() == null) {
                    break;
                }
            }

            cachedItemCount = i;
            return cachedItemCount;
        }
    }

    /**
     * Returns null when no item has a reason or every candidate is filtered out. Once a result is
     * cached, later calls return that same array and leave preallocatedTopReasons untouched.
     */
    private NdReasonCode[] computeTopReasons(NdReasonCode[] preallocatedTopReasons) {
        int reasonCt;
        Candidate[] reasons;
        NdReasonCode[] topReasons;

        // cached result
        if (cachedReasons != null) {
            return cachedReasons;
        }

        if (getReasonSourceItemCount() == 0) {
            return null;
        }

        reasons = dedupeAndFilter();
        if (reasons == null || reasons.length == 0) {
            return null;
        }

        reasonCt = options.getNumberOfReasons();

        // Caps the count at the candidates left: with numberOfReasons 4 and 2 candidates, 2
        // results are produced.
        if (reasonCt > reasons.length) {
            reasonCt = reasons.length;
        }

        if (preallocatedTopReasons != null) {
            // A preallocated array must hold at least reasonCt slots; it may be longer, and then
            // its tail is nulled so no stale entries remain past the results.
            if (preallocatedTopReasons.length < reasonCt) {
                throw new IllegalArgumentException(NdStrings.getString("ErrorPreallocatedTopReasonsTooSmall"));
            }

            topReasons = preallocatedTopReasons;

            // clear the slots that will not be filled
            for (int i = reasonCt; i < preallocatedTopReasons.length; i++) {
                topReasons[i] = null;
            }
        }
        else {
            topReasons = new NdReasonCode[reasonCt];
        }

        // Sorting first checks that the sort order matches the dedupe method, and throws
        // NdWrappedValueException if it does not.
        sortCandidates(reasons);

        for(int i = 0 ; i < reasonCt ; i++) {
            // Each result is a new NdReasonCode; the candidate's weight is not carried over.
            NdReasonCode reasonCode = new NdReasonCode();
            reasonCode.setCode( reasons[i].getCode());
            reasonCode.setRank( reasons[i].getRank());
            reasonCode.setMessage( reasons[i].getMessage());
            reasonCode.setName( reasons[i].getName());
            topReasons[i] = reasonCode;
        }

        cachedReasons = topReasons;
        return cachedReasons;
    }

    /**
     * Returns the kept candidates in source order, or null when no item yields a candidate.
     * Example with DEDUPE_BY_SUM and only positive weights: ranks 3, 1, 3, 2 with weights 0.5,
     * 0.2, 0.4, -0.1. The second rank-3 candidate is dropped and its weight added, giving 0.9. The
     * rank-2 candidate is then dropped for its negative weight, leaving rank 3 (0.9) and rank 1
     * (0.2).
     */
    private Candidate[] dedupeAndFilter() {

        int count = 0;
        Candidate[] candidates = buildCandidates();

        if (candidates == null) {
            return null;
        }
        else {
            // drop later candidates of the same rank, merging their weight when dedupe is enabled
            for (int i = 0; i < candidates.length; i++) {

                // Candidates already dropped have rank 0 and are skipped; every kept rank is at
                // least 1, so a dropped candidate never matches again and count grows by exactly
                // one per drop.
                if (candidates[i] != null && candidates[i].rank > 0) {

                    for (int j = i + 1; j < candidates.length; j++) {

                        // Later slots may be null for reasons without a name; those are skipped.
                        if (candidates[j] != null && candidates[i].rank == candidates[j].rank) {

                            candidates[j].rank = 0;
                            count++;

                            if (isDedupeEnabled()) {
                                if (options.getDedupeMethod() == NdReasonCalculationOptions.DEDUPE_BY_MAX) {
                                    if (candidates[i].weight < candidates[j].weight) {
                                        candidates[i].weight = candidates[j].weight;
                                    }
                                } else {
                                    candidates[i].weight += candidates[j].weight;
                                }
                            }
                        }
                    }
                }
            }

            // drop candidates without a positive weight
            if (isDedupeEnabled() && options.isIncludeOnlyPositiveDistances()) {
                for (int i = 0; i < candidates.length; i++) {

                    Candidate candidate = candidates[i];
                    if (candidate != null) {

                        int reasonValue = candidate.rank;

                        // The rank check keeps a candidate already dropped as a duplicate from
                        // being counted twice.
                        if (candidate.weight <= 0.0 && reasonValue > 0) {
                            candidate.rank = 0;
                            count++;
                        }
                    }
                }
            }

            // Null slots are counted as well, so this array holds exactly the candidates kept.
            for (int i = 0; i < candidates.length; i++) {
                if (candidates[i] == null) {
                    count++;
                }
            }
            Candidate[] finalReasons = new Candidate[candidates.length - count];

            int t = 0;
            for (int i = 0; i < candidates.length; i++) {
                if (candidates[i] != null && candidates[i].rank > 0) {
                    finalReasons[t] = candidates[i];
                    t++;
                }
            }

            return finalReasons;
        }
    }

    /**
     * Throws NdWrappedValueException, wrapping NdUnavailableValueException, when DEDUPE_BY_NONE
     * comes with a sort order or SUM/MAX comes without one; otherwise orders the array in place by
     * compareRank.
     */
    private void sortCandidates (Candidate[] candidates) {

        if (options.getDedupeMethod() == NdReasonCalculationOptions.DEDUPE_BY_NONE) {
            if (options.getSortOrder() != NdReasonCalculationOptions.SORT_ORDER_NONE) {
                throw new NdWrappedValueException (
                    new NdUnavailableValueException (
                        NdStrings.getString("ErrorRankDoesNotUseSortOrder")));
            }
        }
        else {
            if (options.getSortOrder() == NdReasonCalculationOptions.SORT_ORDER_NONE) {
                throw new NdWrappedValueException (
                    new NdUnavailableValueException (
                        NdStrings.getString("ErrorWeightRequiresSortOrder")));
            }
        }

        // exchange sort by compareRank
        for (int i = 0; i < candidates.length; i++) {

            // Swaps whenever a later candidate compares lower, so after pass i, slot i holds the
            // lowest of the remaining candidates.
            for (int j = i + 1; j < candidates.length; j++) {

                if (candidates[i].compareRank(candidates[j]) > 0) {

                    Candidate t = candidates[i];
                    candidates[i] = candidates[j];
                    candidates[j] = t;
                }
            }
        }
    }

    /**
     * Called whenever the options or source items change, so neither the item count nor the top
     * reasons outlive the inputs they were derived from.
     */
    private void clearCache() {
        cachedReasons = null;
        cachedItemCount = 0;
    }

    /**
     * Takes the dedupe flag and sort order as they stand now, so the candidate compares by the
     * options current when it was built. Returns null for a missing or empty name; a reason rank
     * below 1 makes setRank throw IllegalArgumentException.
     */
    private Candidate toCandidate(NdReasonSourceItem asSource) {

        Candidate candidate = new Candidate();

        candidate.weighted = isDedupeEnabled();

        candidate.sortOrder = getOptions().getSortOrder();

        candidate.weight = asSource.getWeight();

        if (asSource.getReason() == null || asSource.getReason().getName() == null
                || asSource.getReason().getName().length() == 0) {
            return null;
        }
        else {
            candidate.setName(asSource.getReason().getName());

            candidate.setRank(asSource.getReason().getRank());

            candidate.setCode(asSource.getReason().getCode());

            candidate.setMessage(asSource.getReason().getMessage());

            return candidate;
        }

    }

    /**
     * The array length equals the count of leading items with reasons, with null slots kept for
     * unnamed ones; returns null only when every slot is null.
     */
    private Candidate[] buildCandidates() {
        NdReasonSourceItem[] pSourceItems = sourceItems;
        Candidate dust[] = new Candidate[getReasonSourceItemCount()];
        int count = 0;

        for(int i = 0; i < dust.length; i++) {
            dust[i] = toCandidate(pSourceItems[i]);
            if (dust[i] != null) {
                count++;
            }
        }

        if (count == 0) {
            return null;
        }
        else {
            return dust;
        }
    }

    /**
     * Working copy of a reason plus its weight. Rank 0 marks a candidate dropped during filtering,
     * and dedupeAndFilter writes the field directly because setRank rejects values below 1.
     */
    static class Candidate implements NdReason {
        private boolean weighted = false;
        private int sortOrder = NdReasonCalculationOptions.SORT_ORDER_NONE;
        private double weight = 0.0;

        private int rank = 0;
        private String code = "";
        private String message = "";
        private String name = "";

        public Candidate() {}

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            if (rank < 1) {
                throw new IllegalArgumentException(
                    NdStrings.getString("ErrorRankIllegalValue"));
            }
            this.rank = rank;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        // Orders by weight first when weighted, then by rank.
        public int compareRank(Object other) {

            Candidate q = (Candidate)other;
            // With SORT_ORDER_ASCENDING the lower weight sorts first; any other order puts the
            // higher weight first, e.g. 0.9 before 0.2. Equal weights fall back to ascending rank,
            // so rank 1 comes before rank 3.
            if (weighted) {
                int i;
                if (sortOrder == NdReasonCalculationOptions.SORT_ORDER_ASCENDING) {
                    i = (weight < q.weight ? -1 : (weight == q.weight ? 0 : 1));
                } else {
                    i = (q.weight < weight ? -1 : (q.weight == weight? 0 : 1));
                }
                if (i != 0) {
                    return i;
                }
            }

            return (rank < q.rank ? -1 : (rank == q.rank? 0 : 1));
        }
    }
}
