/*
 * Finds the changes between two arrays by searching for their longest common subsequence from both
 * ends at once. diffRange grows furthest-reaching paths forward and backward one edit at a time
 * until they overlap, then recurses on the parts before and after the overlapping run of equal
 * elements. computeDiff returns the resulting DiffChunk list with indexes into the original
 * arrays, and diffArrays merges that list with the first array into rows tagged with DiffOp
 * values.
 */
package com.quarilix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Computes the differences between two arrays based on their longest common subsequence.
 */

public class LcsDiff2 {

    /**
     * Walks array1 with cursor a1 over the chunks in list order: elements before a chunk become
     * SAME rows, a removed chunk emits DELETE and advances a1, an added chunk emits the array2
     * element as INSERT without advancing, and a chunk whose start is behind a1 adds no row. For
     * example, array1 {x, y}, array2 {x, z} and chunks removed(1), added(2, 1) give {x, SAME}, {y,
     * DELETE}, {z, INSERT}.
     */
    public static Object[][] diffArrays(Object[] array1, Object[] array2) {

        List changes = computeDiff(array1, array2);
        List diffs = new ArrayList(changes.size());

        int a1 = 0;
        for (DiffChunk chunk : (List<DiffChunk>) changes) {
            while (chunk.getStart() > a1) {
                diffs.add(new Object[]{array1[a1], Integer.valueOf(DiffOp.SAME)});
                a1++;
            }
            if (chunk.getStart() == a1) {
                if (chunk.isRemoved()) {
                    diffs.add(new Object[]{array1[a1], Integer.valueOf(DiffOp.DELETE)});
                    a1++;
                } else {
                    diffs.add(new Object[]{array2[chunk.getOtherStart()], Integer.valueOf(DiffOp.INSERT)});
                }
            }
        }
        while (a1 < array1.length) {
            diffs.add(new Object[]{array1[a1], Integer.valueOf(DiffOp.SAME)});
            a1++;
        }

        Object[][] diff = new Object[0][];
        return (Object[][]) diffs.toArray(diff);
    }

    /**
     * Arrays.asList wraps the arrays without copying; elements are compared with equals called on
     * the first array's element.
     */
    public static <T> List<DiffChunk> computeDiff(T[] a1, T[] a2) {
        List<T> list1 = Arrays.asList(a1);
        List<T> list2 = Arrays.asList(a2);

        return diffRange(list1, list2, 0, 0);
    }

    private static <T> List<DiffChunk> diffRange(List<T> a1, List<T> a2, int s1off, int s2off) {

        final int a1Length = a1.size();
        final int a2Length = a2.size();
        final int sum = a1Length + a2Length;

        // One slot per reachable diagonal, reused circularly through mod so that negative diagonal
        // numbers map into range.
        int maxD = (2 * Math.min(a1Length, a2Length) + 2);
        // With only a1 left, each element becomes a removed chunk at s1off + i; with only a2 left,
        // each becomes an added chunk at s1off pointing to s2off + i; both empty gives an empty
        // list.
        if (a1Length <= 0 || a2Length <= 0) {
            if (a1Length > 0) {
                List<DiffChunk> changeList = new ArrayList<DiffChunk>(a1Length);
                for (int i = 0; i < a1Length; i++) {
                    changeList.add(new DiffChunk(s1off + i));
                }
                return changeList;

            } else {
                List<DiffChunk> changeList = new ArrayList<DiffChunk>(a2Length);
                for (int i = 0; i < a2Length; i++) {
                    changeList.add(new DiffChunk(s1off, s2off + i));
                }
                return changeList;
            }
        }
        int deltaLimit = a1Length - a2Length;
        int[] insertVector = new int[maxD];
        Arrays.fill(insertVector, 0);

        int[] deleteVector = new int[maxD];
        Arrays.fill(deleteVector, 0);

        // Half the total length rounded up bounds the edit rounds, e.g. sum 5 gives 3.
        int eLimit = (sum / 2);
        if (mod(sum, 2) != 0) {
            // Round up if sum is odd
            eLimit++;
        }
        for (int e = 0; e <= eLimit; e++) {
            for (int r = 0; r <= 1; r++) {
                int[] p;
                int[] oP;
                int c;
                int dir;
                // Pass 0 extends forward paths in insertVector; pass 1 extends backward paths in
                // deleteVector, whose rows count from the ends.
                if (r == 0) {
                    p = insertVector;
                    oP = deleteVector;
                    c = 1;
                    dir = 1;
                } else {
                    p = deleteVector;
                    oP = insertVector;
                    c = 0;
                    dir = -1;
                }
                int minK = -(e - 2 * Math.max(0, e - a2Length));
                int maxK = e - 2 * Math.max(0, e - a1Length);
                for (int k = minK; k <= maxK; k += 2) {
                    int iRow;
                    int iCol; // Keep track of current position
                    if ((k == -e) || ((k != e) && p[mod(k - 1, maxD)] < p[mod(k + 1, maxD)])) {
                        iRow = p[mod(k + 1, maxD)];
                    } else {
                        iRow = p[mod(k - 1, maxD)] + 1;
                    }
                    iCol = iRow - k;
                    int tempRow = iRow;
                    int tempCol = iCol;
                    // The index is iRow going forward and a1Length - 1 - iRow going backward, e.g.
                    // length 4 and iRow 0 read index 3.
                    while (iRow < a1Length && iCol < a2Length && a1.get((1 - c) * a1Length + dir * iRow + c - 1).
                            equals(a2.get(((1 - c) * a2Length + dir * iCol + c - 1)))) {
                        iRow++;
                        iCol++;
                    }
                    p[mod(k, maxD)] = iRow;
                    int deltaK = deltaLimit - k;
                    int kTarget = mod(k, maxD);
                    int otherKTarget = mod(deltaK, maxD);
                    // Overlap is tested only in the pass matching the parity of sum, on a diagonal
                    // the other direction has reached, once the forward and backward rows together
                    // cover a1Length.
                    if (mod(sum, 2) == c && deltaK >= c - e && deltaK <= e - c && (p[kTarget] + oP[otherKTarget] >= a1Length)) {
                        int A;
                        int B;
                        int aChunkDiff;
                        int bChunkDiff;
                        int c2;

                        if (c == 1) {
                            c2 = 2 * e - 1;
                            B = tempRow;
                            A = tempCol;
                            bChunkDiff = iRow;
                            aChunkDiff = iCol;

                        } else {
                            c2 = 2 * e;

                            B = a1Length - iRow;
                            A = a2Length - iCol;
                            bChunkDiff = a1Length - tempRow;
                            aChunkDiff = a2Length - tempCol;
                        }
                        if (c2 <= 1 && (B == bChunkDiff || A == aChunkDiff)) {
                            if (a2Length > a1Length) {
                                return diffRange(EMPTY_ITEMS, a2.subList(a1Length, a2Length), s1off + a1Length, s2off + a1Length);

                            } else if (a2Length < a1Length) {
                                return diffRange(a1.subList(a2Length, a1Length), EMPTY_ITEMS, s1off + a2Length, s2off + a2Length);
                            } else {
                                return EMPTY_CHANGES;
                            }
                        } else {

                            // The prefix and suffix around the shared run recurse with shifted
                            // offsets, so chunk indexes stay absolute.
                            List<DiffChunk> changeList = diffRange(a1.subList(0, B), a2.subList(0, A), s1off, s2off);
                            changeList.addAll(diffRange(a1.subList(bChunkDiff, a1Length), a2.subList(aChunkDiff, a2Length), s1off + bChunkDiff, s2off + aChunkDiff));
                            return changeList;
                        }
                    }
                }
            }
        }
        return EMPTY_CHANGES;
    }

    /**
     * Implements modulus operation to return only non-negative integers.
     *
     * @param k - numerator
     * @param m - denominator
     * @return non-negative remainder of k/m
     */
    private static int mod(int k, int m) {
        // Java's % keeps the sign of k, so mod(-1, 4) gives -1 + 4 = 3.
        int result = k % m;
        if (k < 0 && result != 0) {
            result += m;
        }
        return result;
    }

    private static List EMPTY_ITEMS = new ArrayList(0);
    private static List<DiffChunk> EMPTY_CHANGES = new ArrayList<DiffChunk>(0);

}
