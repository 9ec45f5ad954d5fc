/*
 * Tags paired with each element in the rows that LcsDiff2.diffArrays returns.
 */
package com.quarilix.util;

public interface DiffOp {

    int SAME = 0;
    int INSERT = 1;
    int DELETE = -1;
}
