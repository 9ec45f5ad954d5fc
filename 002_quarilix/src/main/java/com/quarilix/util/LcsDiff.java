package com.quarilix.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A Longest Common Subsequence algorithm.
 *
*/
public class LcsDiff {

    /**
     * Constant indicating an element is equal to a target element.
     */
    public static final Object EQUAL = new Integer(0);
    /**
     * Constant indicating an element is not in a target sequence.
     */
    public static final Object INSERT = new Integer(1);
    /**
     * Constant indicating an element is not in the current sequence.
     */
    public static final Object DELETE = new Integer(-1);

    /**
     * Both inputs are copied so later changes to the caller's arrays do not affect the table;
     * elements must be non-null because equals is called on left's elements.
     */
    public LcsDiff(Object[] left, Object[] right) {        
        this.left = new Object[left.length];
        System.arraycopy(left, 0, this.left, 0, left.length);
        this.right = new Object[right.length];
        System.arraycopy(right, 0, this.right, 0, right.length);
    }

    /**
     * @return The longest common subsequence of the two sequence that
     * was specfied for this <code>LcsDiff</code>
     */
    public Object[] getLongestCommonSubsequence() {
        // The table is built once and reused by every query on this instance.
        if (lengths == null) {
            computeTable();
        }
        // The backtrack appends into this field, so the prefix must go in before it and the suffix
        // after it.
        result = new Vector(Math.min(left.length, right.length));
        for (int loop = 0; loop < prefixLength; loop++) {
            result.addElement(left[loop]);
        }
        // because we may need to remove a matching suffix from the
        // passed in lists left and right they will not correspond 1 to 1
        // to lengths
        backtrackLcs(leftSuffixStart-prefixLength,
                        rightSuffixStart-prefixLength);
        // The common suffix is appended from left; it equals the matching right elements.
        for (int loop = leftSuffixStart; loop < left.length; loop++) {
            result.addElement(left[loop]);
        }
        // make sure an empty result is not null
        Object[] resultArray = new Object[result.size()];
        result.copyInto(resultArray);
        // Clearing the field lets the next query start fresh and drops the reference.
        result = null;
        return resultArray;
    }

    /*
     * Because of the removal of a matching suffix, the _lengths_ array 
     * indices do not match up with the contents of left and right.  The
     * right and left contents need to have the prefixLength elements skipped.
     */
    private void backtrackLcs(int i, int j) {
        // The arguments count trimmed elements; index i refers to left[prefixLength+i-1].
        if (i == 0 || j == 0) {
            return;
        } else if (left[prefixLength+i-1].equals(right[prefixLength+j-1])) {
            backtrackLcs(i-1, j-1);
            result.addElement(left[prefixLength+i-1]);
        } else if (lengths[i][j-1] > lengths[i-1][j]) {
            backtrackLcs(i, j-1);
        } else {
            backtrackLcs(i-1, j);
        }
    }

    /**
     * @return All longest common subsequence merges of the <code>left</code>
     * and <code>right</code> arrays as determined by this instance of
     * <code>LcsDiff</code>. Each merge is a complete merged/diffed array
     * and includes the comman elements in the LCS form <code>left</code>.
     */
    public Object[][] getAllLcsMerges() {
        if (lengths == null){
            computeTable();
        }
        // Each variant covers only the trimmed middle, so prefix and suffix are added around it
        // below.
        Object[][] lcsVariants = collectLcsVariants(
                            leftSuffixStart-prefixLength,
                            rightSuffixStart-prefixLength);
        Object[][] resultArray = new Object[lcsVariants.length][];
        for (int loop = 0; loop < lcsVariants.length; loop++) {
            Object[] one = lcsVariants[loop];
            // build the full merged array
            Object[] merge = new Object[left.length - leftSuffixStart
                                               + prefixLength
                                               + one.length];
            // prefixes are the same for left and right
            System.arraycopy(left, 0, merge, 0,
                                           prefixLength);
            System.arraycopy(one, 0, merge, prefixLength,
                                          one.length);
            System.arraycopy(left, leftSuffixStart, merge,
                             prefixLength + one.length,
                             left.length - leftSuffixStart);
            resultArray[loop] = merge;
        }
        return resultArray;
    }
            
    /**
     * Remember: because of the `trimming' of equal prefix and suffexes of
     * the arrays left and right, the indices of is not 1-1 isomorphic to
     * the indices of left and right.
     * This function will not 'undo' the trimming by removing the whole
     * prefix and suffix.
     */
    private Object[][] collectLcsVariants(int i, int j) {
        // for easier return of the various LCSs
        Object[][] resultArray = {new Object[]{}};
        // Base case
        if (i == 0 || j == 0) {
            return resultArray;
        } else if (left[prefixLength + i - 1].equals(right[prefixLength + j - 1])) {
            Object[][] all = collectLcsVariants(i - 1, j - 1);
            for (int loop = 0; loop < all.length; loop++) {
                Object[] narrow = new Object[all[loop].length + 1];
                System
                        .arraycopy(all[loop], 0, narrow, 0, all[loop].length);
                narrow[all[loop].length] = left[prefixLength+i-1];
                all[loop] = narrow;
            }
            return all;
        } else {
            // LCS from best sublcs
            Object[][] fromInsert = new Object[0][];
            // On a tie both branches are explored, which is how all variants are found; this can
            // grow exponentially with input size.
            if (lengths[i][j - 1] >= lengths[i - 1][j]) {
                fromInsert = collectLcsVariants(i, j - 1);
            }
            // LCS from best subsets
            Object[][] fromDelete = new Object[0][];
            if (lengths[i - 1][j] >= lengths[i][j - 1]) {
                fromDelete = collectLcsVariants(i - 1, j);
            }
            // track unique contents
            NdHashMap map = new NdHashMap();
            for (int loop = 0; loop < fromInsert.length; loop++) {
                map.put(new SequenceKey(fromInsert[loop]), Boolean.TRUE);
            }
            for (int loop = 0; loop < fromDelete.length; loop++) {
                map.put(new SequenceKey(fromDelete[loop]), Boolean.TRUE);
            }
            resultArray = new Object[map.size()][];
            int loop = 0;
            Enumeration enumeration = map.keys();
            while (enumeration.hasMoreElements()) {                
                resultArray[loop++] = ((SequenceKey) enumeration.nextElement())
                        .getElements();
            }
        }
        return resultArray;
    }

    /**
     * @return An edit script containing all the elements of both input
     * arrays with each element labled up by whether it is the same
     * or unique to one of the input arrays.
     */
    public Object[][] getEditScript() {
        if (lengths == null){
            computeTable();
        }
        // Entries are pairs of element and EQUAL, INSERT or DELETE.
        result = new Vector(Math.max(left.length, right.length));
        for (int loop = 0; loop < prefixLength; loop++) {
            result.addElement(new Object[]{ left[loop], EQUAL });
        }
        backtrackEditScript(leftSuffixStart-prefixLength,
                            rightSuffixStart-prefixLength);
        for (int loop = leftSuffixStart; loop < left.length; loop++) {
            result.addElement(new Object[]{ left[loop], EQUAL });
        }
        // make sure an empty result is not null
        Object[][] resultArray = new Object[result.size()][];
        result.copyInto(resultArray);
        result = null;
        return resultArray;
    }
    
    /*
     * Because of the removal of a matching suffix, the _lengths_ array
     * indices do not match up with the contents of left and right.  The
     * right and left contents need to have the prefixLength elements skipped.
     */
    private void backtrackEditScript(int i, int j) {
        // With i and j at zero no branch matches and recursion stops.
        if (i > 0 && j > 0 && left[prefixLength+i-1].equals(right[prefixLength+j-1])) {
            backtrackEditScript(i-1, j-1);
            result.addElement(new Object[]{left[prefixLength+i-1], EQUAL });
        } else if (j > 0 && (i == 0 || lengths[i][j-1] >= lengths[i-1][j])) {
            backtrackEditScript(i, j-1);
            result.addElement(new Object[]{ right[prefixLength+j-1], INSERT });
        } else if (i > 0 && (j == 0 || lengths[i][j-1] < lengths[i-1][j])) {
            backtrackEditScript(i-1, j);
            result.addElement(new Object[]{ left[prefixLength+i-1], DELETE });
        }
    }

    /* compute the lengths table for LCS construction */
    private void computeTable() {
        // minimum of indices
        int limit = Math.min(left.length, right.length);
        // initially, this is the whole array
        prefixLength = 0;
        // Trimming the shared prefix and suffix shrinks the table; e.g. abcxd vs abyd gives prefix
        // 2, suffix start 4 and 3, and a 3 by 2 table.
        while (prefixLength < limit && left[prefixLength].equals(right[prefixLength])) {
            prefixLength++;
        }
        leftSuffixStart = left.length;
        rightSuffixStart = right.length;
        while (leftSuffixStart > prefixLength
                        && rightSuffixStart > prefixLength
                        && left[leftSuffixStart - 1].equals(
                           right[rightSuffixStart - 1])) {
            leftSuffixStart--;
            rightSuffixStart--;
        }
        // Row and column zero stay 0 as the empty-sequence base case.
        lengths = new int[leftSuffixStart-prefixLength+1][];
        for (int loop = 0; loop < lengths.length; loop++) {
            lengths[loop] = new int[rightSuffixStart-prefixLength+1];
        }
        for(int i=0; i<leftSuffixStart-prefixLength; i++){
            for(int j=0; j<rightSuffixStart-prefixLength; j++){
                if(left[i+prefixLength].equals(right[j+prefixLength])) {
                    // lengths[i+1][j+1] holds the LCS length of the first i+1 trimmed left and j+1
                    // trimmed right elements.
                    lengths[i+1][j+1] = lengths[i][j]+1;
                } else {
                    lengths[i+1][j+1] = Math.max(lengths[i+1][j], lengths[i][j+1]);
                }
            }
        }
    }

    // --------------------------------------------------- Private Data -----
    
    private Object[] left;
    private Object[] right;
    private int[][] lengths;
    private int prefixLength;
    private int leftSuffixStart;
    private int rightSuffixStart;

    // instance variables for recursive backtracking algorithms ...
    // these are held here to avoid too many parameters
    private Vector result;
    
    /*
     * Mapping object for detecting duplicate LCS variants.
     * This object handles Object[] storage and comaparison correctly.
     */
    private static class SequenceKey {
        private Object[] elements;
        
        SequenceKey(Object[] elements) {
            this.elements = elements;
        }
        
        Object[] getElements() {
            return elements;
        }
        
        /**
         * Only the first and last elements are hashed, so it stays consistent with element-wise
         * equality.
         */
        public int hashCode() {
            if (elements.length==0) {
                return 0;
            } else if (elements.length==1) {
                return elements[0].hashCode();
            } else {
                return elements[0].hashCode() ^ elements[elements.length-1].hashCode();
            }
        }
        
        public boolean equals(Object thatObject) {
            if (this==thatObject) return true;
            // Only other SequenceKey instances are compared; any other type throws
            // ClassCastException.
            SequenceKey that = (SequenceKey) thatObject;
            return NdBaseObject.areEqual(elements, that.elements);
        }        
    }


}
