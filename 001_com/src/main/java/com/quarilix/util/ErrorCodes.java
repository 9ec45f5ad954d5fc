/*
 * Negative integer error codes; ERROR_CODE_2 shares the value of ERROR_CODE_1 and ERROR_CODE_10
 * shares that of ERROR_CODE_9, so those pairs cannot be told apart.
 */
package com.quarilix.util;

/**
 * Error code definitions.
 *
 */

public interface ErrorCodes {

    public static final int ERROR_CODE_1 = -1;

    public static final int ERROR_CODE_2 = ERROR_CODE_1;

    public static final int ERROR_CODE_3 = -2;

    public static final int ERROR_CODE_4 = -3;

    public static final int ERROR_CODE_5 = -4;

    public static final int ERROR_CODE_6 = -5;

    public static final int ERROR_CODE_7 = -6;

    public static final int ERROR_CODE_8 = -7;

    public static final int ERROR_CODE_9 = -8;

    public static final int ERROR_CODE_10 = ERROR_CODE_9;
}
