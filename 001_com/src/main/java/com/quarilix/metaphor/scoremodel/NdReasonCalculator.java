package com.quarilix.metaphor.scoremodel;

import com.quarilix.util.NdSupportJavaClass;
import com.quarilix.util.NdUnavailableValueException;
import com.quarilix.util.NdWrappedValueException;

/**
 * Determines reason codes from a <code>NdReasonSource</code>.
 * 
 */
public class NdReasonCalculator implements NdSupportJavaClass 
{
    /**
     * The reason source items.
     */
    private NdReasonSourceItem[] sourceItems;
    
    /**
     * The cached reasons.
     */
    private NdReasonCode[] cachedReasons;

    /**
     * The reason source item count.
     */
    private int itemCount = 0;
    
    /**
     * The options for calculating reasons.
     */
    private NdReasonCalculationOptions options;
    
    /**
     * Must reason codes be deduped?
     */
    private boolean dedupeEnabled;
    
    // ---------------------------------------------
    // Constructors
    // ---------------------------------------------

    /**
     * Creates an new <code>NdReasonCalculator</code>.
     */
    public NdReasonCalculator() 
    {
        // The cache is reset before the options exist. Dedupe stays off until setOptions runs.
        super();
        this.resetCache();
        this.options = new NdReasonCalculationOptions();
    }
    
    // ---------------------------------------------
    // Public Methods
    // ---------------------------------------------

    /**
     * Calculates a set of reason codes given a set of reason calculation options and pre-allocated set of reason codes. 
     * @param options
     *            The set of reason calculation options.
     * @param rsvReasonCodes
     *            The pre-allocated set of reason codes, or null if one must be allocated.
     * @return
     *            The set of reason codes.
     */
    public NdReasonCode[] calculateReasons(NdReasonCalculationOptions options, NdReasonCode[] rsvReasonCodes)
    {
        // Installing options also clears the cache, so every call recomputes instead of returning
        // stale reasons.
        this.setOptions(options);
        return selectReasons(rsvReasonCodes);
    }
    
    /**
     * Calculates a set of reason codes given a set of reason calculation options. 
     * @param options
     *            The set of reason calculation options.
     * @return
     *            The set of reason codes.
     */
    public NdReasonCode[] calculateReasons(NdReasonCalculationOptions options)
    {
        return this.calculateReasons(options, null);
    }    
    
    // ---------------------------------------------
    // Options Methods
    // ---------------------------------------------
    
    /**
     * Gets the options for calculating reasons.
     * @return the options for calculating reasons.
     */
    public NdReasonCalculationOptions getOptions()
    {
        return options;
    }

    /**
     * Sets the options for calculating reasons.
     * @param options the options for calculating reasons.
     */
    public void setOptions(NdReasonCalculationOptions options)
    {
        this.options = options;
        
        int dedupeMethod = options.getDedupeMethod();
        if ((dedupeMethod == NdReasonCalculationOptions.DEDUPE_BY_SUM) || (dedupeMethod == NdReasonCalculationOptions.DEDUPE_BY_MAX))
        {
            this.setDedupeEnabled(true);
        }
        else
        {
            this.setDedupeEnabled(false);
        }
        this.resetCache();
    }

    // ---------------------------------------------
    // Reason Source Methods
    // ---------------------------------------------

    /**
     * Initializes the reason calculator with a reason source.
     * @param reasonSource the reason source. 
     */
    public void initReasonSource(NdReasonSource reasonSource)
    {
        // The cache is cleared first so a new source never returns reasons computed from the old
        // one.
        this.resetCache();
        this.sourceItems = reasonSource.getReasonSourceItems();
    }

    /**
     * Add a reason source item.
     * @param sourceItem the reason source item.
     */
    public void addReasonSourceItem(NdReasonSourceItem sourceItem)
    {
        NdReasonSourceItem[] newItems = new NdReasonSourceItem[this.sourceItems.length + 1];
        System.arraycopy(this.sourceItems, 0, newItems, 0, this.sourceItems.length);
        newItems[this.sourceItems.length] = sourceItem;
        
        this.sourceItems = newItems;
        this.resetCache();
    }

    // ---------------------------------------------
    // Private Methods
    // ---------------------------------------------
    /**
     * <p>
     * Determines whether distances must be deduped. DEDUPED means that entries with the same rank
     * are consolidated into an internal reason code entry with a value that is some function of the
     * distances.
     * </p>
     * <p>
     * If {@link com.quarilix.metaphor.scoremodel.NdReasonCalculationOptions#getDedupeMethod()} is
     * <code>NdReasonCalculationOptions.DEDUPE_BY_NONE</code> then dedupe is not allowed.
     * </p>
     * <p>
     * If {@link com.quarilix.metaphor.scoremodel.NdReasonCalculationOptions#getDedupeMethod()} is
     * <code>NdReasonCalculationOptions.DEDUPE_BY_SUM</code> or
     * <code>NdReasonCalculationOptions.DEDUPE_BY_MAX</code> then dedupe is required
     * </p>
     * @return true if dedupe must be allowed.
     */
    private boolean isDedupeEnabled()
    {
        return dedupeEnabled;
    }

    /**
     * Sets the dedupe allowed flag.
     * @param dedupeEnabled the dedupe allowed flag.
     * @see #isDedupeEnabled()
     */
    private void setDedupeEnabled(boolean dedupeEnabled)
    {
        this.dedupeEnabled = dedupeEnabled;
    }

    /**
     * Gets the number of source reason items.
     * @return the number of source reason items.
     */
    public int getReasonSourceItemCount()
    {
        if (this.sourceItems == null)
        {
            return 0;
        }

        if (this.itemCount != 0)
        {
            return this.itemCount;
        }

        int i;
        for (i = 0; i < this.sourceItems.length; ++i)
        {
            if (this.sourceItems[i].getReason() == null)
            {
                break;
            }
        }
        this.itemCount = i;
        return this.itemCount;
    }

    /**
     * Selects the top reasons from the reason source items.
     * @param rsvReasonCodes the pre-allocated reason codes.
     * @return the top reasons.
     */
    private NdReasonCode[] selectReasons(NdReasonCode[] rsvReasonCodes)
    {
        if (this.cachedReasons == null)
        {
            if (this.getReasonSourceItemCount() == 0)
            {
                return null;
            }

            WeightedReason[] reasons = dedupeAndFilter();
            if ((reasons == null) || (reasons.length == 0))
            {
                return null;
            }

            int nRet;
            // Caps the result at the option count. For example, 4 requested with 3 survivors gives
            // 3.
            if (this.options.getNumberOfReasons() <= reasons.length)
            {
                nRet = this.options.getNumberOfReasons();
            }
            else
            {
                nRet = reasons.length;
            }

            NdReasonCode[] ndReasonCodes;
            if (rsvReasonCodes != null)
            {
                // A pre-allocated array that is too short is rejected. Extra slots beyond nRet are
                // nulled so stale entries never leak through.
                if (rsvReasonCodes.length < nRet)
                {
                    throw new IllegalArgumentException(NdStrings.getString("ErrorPreallocatedTopReasonsTooSmall"));
                }

                ndReasonCodes = rsvReasonCodes;
                for (int i = nRet; i < rsvReasonCodes.length; ++i)
                {
                    ndReasonCodes[i] = null;
                }
            }
            else
            {
                ndReasonCodes = new NdReasonCode[nRet];
            }

            // May throw when the sort order conflicts with the dedupe method. This runs after the
            // caller's array was partly cleared.
            this.sortEntries(reasons);
            for (int i = 0; i < nRet; ++i)
            {
                NdReasonCode ndReasonCode = new NdReasonCode();
                ndReasonCode.setCode(reasons[i].getCode());
                ndReasonCode.setRank(reasons[i].getRank());
                ndReasonCode.setMessage(reasons[i].getMessage());
                ndReasonCode.setName(reasons[i].getName());

                ndReasonCodes[i] = ndReasonCode;
            }
            this.cachedReasons = ndReasonCodes;
        }
        return this.cachedReasons;
    }

    /**
     * Deduplicates and filters the reasons from the reason source items using the options.
     * @return the deduplicated and filtered reasons.
     */
    private WeightedReason[] dedupeAndFilter()
    {
        WeightedReason[] entries = buildEntries();
        if (entries == null)
        {
            return null;
        }
        
        int expungeCount = 0;
        for (int i = 0; i < entries.length; ++i)
        {
            if (entries[i] == null)
            {
                // empty entries are not kept either
                ++expungeCount;
                continue;
            }
            // Already expunged as a duplicate, so it must not be compared again or counted twice.
            if (entries[i].rank <= 0)
                continue;

            for (int j = (i + 1); j < entries.length; ++j)
            {
                if ((entries[j] != null) && (entries[i].rank == entries[j].rank))
                {
                    entries[j].rank = 0;
                    ++expungeCount;

                    if (this.isDedupeEnabled())
                    {
                        if (this.options.getDedupeMethod() == NdReasonCalculationOptions.DEDUPE_BY_MAX)
                        {
                            if (entries[i].weight < entries[j].weight)
                            {
                                entries[i].weight = entries[j].weight;
                            }
                        }
                        else {
                            entries[i].weight += entries[j].weight;
                        }
                    }
                }
            }
        }

        // After merging, entries whose combined weight is not positive are dropped. The rank check
        // avoids counting an already expunged entry again.
        if (this.isDedupeEnabled() && this.options.isIncludeOnlyPositiveDistances())
        {
            for (int i = 0; i < entries.length; ++i)
            {
                if (entries[i] == null)
                    continue;

                if (entries[i].weight <= 0)
                {
                    if (entries[i].rank <= 0)
                        continue;
                    entries[i].rank = 0;
                    ++expungeCount;
                }
            }

        }
        // Sized from expungeCount. Every null or rank-0 entry must have been counted exactly once,
        // or the array is too short or leaves trailing nulls.
        WeightedReason[] acKeepers = new WeightedReason[entries.length - expungeCount];
        int k = 0;
        for (int i = 0; i < entries.length; ++i)
        {
            if (entries[i] == null)
                continue;
            if (entries[i].rank > 0)
            {
                acKeepers[k++] = entries[i];
            }
        }
        return acKeepers;
    }

    /**
     * Sorts the reasons by weight, then by rank.
     * @param entries the reasons entries.
     */
    private void sortEntries(WeightedReason[] entries)
    {
        if (this.options.getDedupeMethod() == NdReasonCalculationOptions.DEDUPE_BY_NONE)
        {
            if (this.options.getSortOrder() != NdReasonCalculationOptions.SORT_ORDER_NONE)
            {
                throw new NdWrappedValueException(new NdUnavailableValueException(NdStrings.getString("ErrorRankDoesNotUseSortOrder")));
            }
        }
        else if ((this.options.getSortOrder() == NdReasonCalculationOptions.SORT_ORDER_NONE))
        {
            throw new NdWrappedValueException(new NdUnavailableValueException(NdStrings.getString("ErrorWeightRequiresSortOrder")));
        }

        for (int i = 0; i < entries.length; ++i)
        {
            for (int j = i + 1; j < entries.length; ++j)
            {
                if (entries[i].compareByWeightThenRank(entries[j]) > 0)
                {
                    WeightedReason tmp = entries[i];
                    entries[i] = entries[j];
                    entries[j] = tmp;
                }
            }
        }
    }

    /**
     * Resets the cached reasons.
     */
    private void resetCache()
    {
        this.cachedReasons = null;
        this.itemCount = 0;
    }

    /**
     * Builds weighted reason entries from the reason source items.
     * @return the weighted reason entries.
     */
    private WeightedReason[] buildEntries()
    {
        WeightedReason[] acReasons = new WeightedReason[this.getReasonSourceItemCount()];
        int nNonNull = 0;
        for (int i = 0; i < acReasons.length; ++i)
        {
            acReasons[i] = createEntry(sourceItems[i]);
            if (acReasons[i] != null)
            {
                ++nNonNull;
            }
        }
        if (nNonNull == 0)
        {
            return null;
        }
        return acReasons;
    }

    /**
     * Creates a weighted reason entry for a reason source item.
     * @param sourceItem the source item for the reason entry.
     * @return the weighted reason entry for the reason source item.
     */
    private WeightedReason createEntry(NdReasonSourceItem sourceItem)
    {
        WeightedReason weightedReason = new WeightedReason();
        weightedReason.dedupeEnabled = this.isDedupeEnabled();
        weightedReason.sortOrder = this.getOptions().getSortOrder();
        weightedReason.weight = sourceItem.getWeight();

        if ((sourceItem.getReason() == null) || (sourceItem.getReason().getName() == null) || (sourceItem.getReason().getName().length() == 0))
        {
            return null;
        }
        else
        {
            weightedReason.setName(sourceItem.getReason().getName());
            weightedReason.setRank(sourceItem.getReason().getRank());
            weightedReason.setCode(sourceItem.getReason().getCode());
            weightedReason.setMessage(sourceItem.getReason().getMessage());
        }
        return weightedReason;
    }

    /**
     * A weighted reason entry.
     *
     */
    static class WeightedReason implements NdReason
    {
        private boolean dedupeEnabled = false;
        private int sortOrder = NdReasonCalculationOptions.SORT_ORDER_NONE;
        private double weight = 0.0;

        private int rank = 0;
        private String code = "";
        private String message = "";
        private String name = "";

        // ---------------------------------------------
        // Accessor Methods
        // ---------------------------------------------

        @Override
        public String getCode() {
            return code;
        }

        @Override
        public void setCode(String code) {
            this.code = code;
        }

        @Override
        public int getRank() {
            return rank;
        }

        @Override
        public void setRank(int rank) {
            if (rank < 1)
            {
                throw new IllegalArgumentException(NdStrings.getString("ErrorRankIllegalValue"));
            }

            this.rank = rank;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        // ---------------------------------------------
        // Comparison Methods
        // ---------------------------------------------

        /**
         * Compares this weighted reason to another weighted reason by weight, then by rank.
         * @param rhsWeightedReason the other weighted reason entry.
         * @return -1 if this reason is before the other reason, 1 if after, and 0 if equal.  
         */
        public int compareByWeightThenRank(Object rhsWeightedReason)
        {
            // Throws ClassCastException for anything other than a WeightedReason.
            WeightedReason rhsEntry = (WeightedReason) rhsWeightedReason;

            // Weight only matters when dedupe is on. Ascending order puts the smaller weight
            // first; any other order puts the larger first. Ties, and the non-dedupe case, fall
            // back to ascending rank.
            if (this.dedupeEnabled)
            {
                int cmpVal = 0;
                
                if (this.sortOrder == NdReasonCalculationOptions.SORT_ORDER_ASCENDING)
                {
                    cmpVal = (this.weight < rhsEntry.weight) ? -1 : (this.weight == rhsEntry.weight) ? 0 : 1;
                }
                else
                {
                    cmpVal = (rhsEntry.weight < this.weight) ? -1 : (rhsEntry.weight == this.weight) ? 0 : 1;
                }

                if (cmpVal != 0)
                {
                    return cmpVal;
                }
            }
            return (this.rank < rhsEntry.rank) ? -1 : (this.rank == rhsEntry.rank) ? 0 : 1;
        }
    }
}
