package com.quarilix.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A class that implements longest common subsequence diffs.
 * Instead of comparing lines of text, this class compares arrays of Java objects
 * using <code>equals</code>.
 */
public class LcsDiff {
    /** The first sequence. */
    private Object[] seqA;
    /** The second sequence. */
    private Object[] seqB;
    /**
     * The Longest Common Subsequence (LCS) table. A two-dimensional array,
     * where the [i][j] element of the array describes the LCS of subsequences
     * of length i and j in input sequences.
     */
    private int[][] lcsTable;
    /** The length of the common prefix. */
    private int prefixLength;
    /** The ending index of subsequence in sequence 1 that is different. */
    private int endA;
    /** The ending index of subsequence in sequence 2 that is different. */
    private int endB;
    /** Working result of the collection currently in progress. */
    private Vector result;

    /**
     * Constructs the class.
     * @param seqA The first sequence
     * @param seqB The second sequence
     */
    public LcsDiff(Object[] seqA, Object[] seqB) {
        // The input arrays are copied, so later changes by the caller to their elements' slots do
        // not affect the diff; the elements themselves are shared.
        this.seqA = new Object[seqA.length];
        System.arraycopy(seqA, 0, this.seqA, 0, seqA.length);
        this.seqB = new Object[seqB.length];
        System.arraycopy(seqB, 0, this.seqB, 0, seqB.length);
    }

    /**
     * Returns the longest common subsequence.
     * @return The longest common subsequence of two input sequences
     */
    public Object[] getCommon() {
        // The table is built once on first use and reused by every later query on this instance.
        if (lcsTable == null) {
            prepare();
        }
        // Capacity is only a hint: the common subsequence can never be longer than the shorter
        // input.
        result = new Vector(Math.min(seqA.length, seqB.length));
        for (int i = 0; i < prefixLength; i++) {
            result.addElement(seqA[i]);
        }
        // The table covers only the middle region between the common prefix and suffix, so indexes
        // are relative to prefixLength.
        collectCommon(endA - prefixLength, endB - prefixLength);
        // The common suffix is taken from sequence A; it is equal to the tail of sequence B by
        // construction in prepare.
        for (int i = endA; i < seqA.length; i++) {
            result.addElement(seqA[i]);
        }
        Object[] common = new Object[result.size()];
        result.copyInto(common);
        // Cleared so the working vector is not kept alive between calls.
        result = null;
        return common;
    }

    /**
     * Collects LCS table data into a vector.
     * @param i The sequence 1 position
     * @param j The sequence 2 position
     */
    private void collectCommon(int i, int j) {
        // Recursion depth can reach i + j, so very long differing middles may exhaust the stack.
        if (i == 0 || j == 0) {
            return;
        }
        if (seqA[prefixLength + i - 1].equals(seqB[prefixLength + j - 1])) {
            collectCommon(i - 1, j - 1);
            result.addElement(seqA[prefixLength + i - 1]);
        }
        else {
            // On a tie the walk moves up (drops an element of A), so exactly one subsequence is
            // returned.
            if (lcsTable[i][j - 1] > lcsTable[i - 1][j]) {
                collectCommon(i, j - 1);
            }
            else {
                collectCommon(i - 1, j);
            }
        }
    }

    /**
     * Collects the list of alternative longest common sequences.
     * @return The array of arrays of LCS alignments.
     */
    public Object[][] getAlignments() {
        if (lcsTable == null) {
            prepare();
        }
        Object[][] middles = collectAlignments(endA - prefixLength, endB - prefixLength);
        Object[][] alignments = new Object[middles.length][];
        for (int i = 0; i < middles.length; i++) {
            Object[] middle = middles[i];
            // Length is prefix + middle + suffix; for example with A of length 10, prefix 2, endA
            // 7 and a middle of 3, the size is 10 - 7 + 2 + 3 = 8.
            Object[] alignment = new Object[seqA.length - endA + prefixLength + middle.length];
            System.arraycopy(seqA, 0, alignment, 0, prefixLength);
            System.arraycopy(middle, 0, alignment, prefixLength, middle.length);
            System.arraycopy(seqA, endA, alignment, prefixLength + middle.length, seqA.length - endA);
            alignments[i] = alignment;
        }
        return alignments;
    }

    /**
     * Collects alignments based on LCS table data.
     * @param i The sequence 1 position
     * @param j The sequence 2 position
     * @return Alignments
     */
    private Object[][] collectAlignments(int i, int j) {
        // One empty alignment, not zero alignments, so callers that extend each entry still
        // produce a result.
        if (i == 0 || j == 0) {
            return new Object[][] {new Object[0]};
        }
        if (seqA[prefixLength + i - 1].equals(seqB[prefixLength + j - 1])) {
            Object[][] subs = collectAlignments(i - 1, j - 1);
            for (int k = 0; k < subs.length; k++) {
                Object[] extended = new Object[subs[k].length + 1];
                System.arraycopy(subs[k], 0, extended, 0, subs[k].length);
                extended[subs[k].length] = seqA[prefixLength + i - 1];
                subs[k] = extended;
            }
            return subs;
        }
        Object[][] left = new Object[0][];
        Object[][] up = new Object[0][];
        // Both branches are followed when the table values tie, which is what yields every
        // distinct alignment; the count can grow exponentially with the middle length.
        if (lcsTable[i][j - 1] >= lcsTable[i - 1][j]) {
            left = collectAlignments(i, j - 1);
        }
        if (lcsTable[i - 1][j] >= lcsTable[i][j - 1]) {
            up = collectAlignments(i - 1, j);
        }
        // Merge both branches, dropping duplicate alignments
        NdHashMap alignments = new NdHashMap();
        for (int k = 0; k < left.length; k++) {
            ArrayKey key = new ArrayKey(left[k]);
            alignments.put(key, Boolean.TRUE);
        }
        for (int k = 0; k < up.length; k++) {
            ArrayKey key = new ArrayKey(up[k]);
            alignments.put(key, Boolean.TRUE);
        }
        // Order of the result follows the map's key enumeration, not the order in which alignments
        // were found.
        Object[][] unique = new Object[alignments.size()][];
        Enumeration e = alignments.keys();
        int k = 0;
        while (e.hasMoreElements()) {
            unique[k++] = ((ArrayKey)e.nextElement()).getArray();
        }
        return unique;
    }

    /**
     * Returns the edits for two sequences that represent the difference of the two.
     * @return Each element of the array is a two-element array: the first element
     * is the sequence element, the second describes the type of the element
     * (0 means the element is unchanged, -1 means the element is in the first sequence
     * but not in the second, 1 means the element is in the second sequence but not in
     * the first).
     * In plain terms, the edits define steps on how to infer the <b>sequence b</b>
     * from <b>sequence a</b>.
     */
    public Object[][] getEdits() {
        if (lcsTable == null) {
            prepare();
        }
        // Capacity is only a hint; an edit list can be as long as both inputs together.
        result = new Vector(Math.max(seqA.length, seqB.length));
        for (int i = 0; i < prefixLength; i++) {
            // The second element is an autoboxed Integer: 0 unchanged, -1 only in A, 1 only in B.
            result.addElement(new Object[] {seqA[i], 0});
        }
        collectEdits(endA - prefixLength, endB - prefixLength);
        for (int i = endA; i < seqA.length; i++) {
            result.addElement(new Object[] {seqA[i], 0});
        }
        Object[][] edits = new Object[result.size()][];
        result.copyInto(edits);
        result = null;
        return edits;
    }

    /**
     * Collects edits from LCS table data into a vector.
     * @param i The sequence 1 position
     * @param j The sequence 2 position
     */
    private void collectEdits(int i, int j) {
        // Each edit is appended after its recursive call returns, so edits come out in sequence
        // order.
        if (i > 0 && j > 0 && seqA[prefixLength + i - 1].equals(seqB[prefixLength + j - 1])) {
            collectEdits(i - 1, j - 1);
            result.addElement(new Object[] {seqA[prefixLength + i - 1], 0});
        }
        else if (j > 0 && (i == 0 || lcsTable[i][j - 1] >= lcsTable[i - 1][j])) {
            collectEdits(i, j - 1);
            result.addElement(new Object[] {seqB[prefixLength + j - 1], 1});
        }
        else if (i > 0 && (j == 0 || lcsTable[i][j - 1] < lcsTable[i - 1][j])) {
            collectEdits(i - 1, j);
            result.addElement(new Object[] {seqA[prefixLength + i - 1], -1});
        }
    }

    /**
     * Builds data tables.
     */
    private void prepare() {
        int min = Math.min(seqA.length, seqB.length);
        prefixLength = 0;
        // Elements of A must be non-null here, since equals is called on them.
        while (prefixLength < min && seqA[prefixLength].equals(seqB[prefixLength])) {
            prefixLength++;
        }
        endA = seqA.length;
        endB = seqB.length;
        // The suffix scan stops at prefixLength so prefix and suffix never overlap, e.g. A = [x]
        // and B = [x, x] give prefix 1 and no suffix.
        while (endA > prefixLength && endB > prefixLength && seqA[endA - 1].equals(seqB[endB - 1])) {
            endA--;
            endB--;
        }
        // Row and column 0 stay zero and act as the empty-subsequence base case.
        lcsTable  = new int[endA - prefixLength + 1][];
        for (int i = 0; i < lcsTable.length; i++) {
            lcsTable[i] = new int[endB - prefixLength + 1];
        }
        for (int i = 0; i < endA - prefixLength; i++) {
            for (int j = 0; j < endB - prefixLength; j++) {
                if (seqA[i + prefixLength].equals(seqB[j + prefixLength])) {
                    // Standard LCS recurrence: a match extends the diagonal, otherwise take the
                    // larger neighbour.
                    lcsTable[i + 1][j + 1] = lcsTable[i][j] + 1;
                }
                else {
                    lcsTable[i + 1][j + 1] =  Math.max(lcsTable[i + 1][j], lcsTable[i][j + 1]);
                }
            }
        }
    }

    /**
     * Wraps an array so alignments can be compared by content in a hash map.
     */
    private static class ArrayKey {
        private Object[] array;

        ArrayKey(Object[] array) {
            this.array = array;
        }

        Object[] getArray() { return array; }

        @Override
        public int hashCode() {
            if (array.length == 0) {
                return 0;
            }
            if (array.length == 1) {
                return array[0].hashCode();
            }
            // Hashing only the first and last elements is cheap and stays consistent with
            // element-wise equality; null elements would throw here.
            return array[0].hashCode() ^ array[array.length - 1].hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            ArrayKey other = (ArrayKey)o;
            return NdBaseObject.areEqual(this.array, other.array);
        }
    }
}
