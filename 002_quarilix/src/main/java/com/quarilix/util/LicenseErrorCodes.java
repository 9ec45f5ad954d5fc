/*
 * Holds integer constants that are all negative; some names share a value, as both product
 * constants equal -1 and the last two both equal -6.
 */
package com.quarilix.util;

public interface LicenseErrorCodes {

	  /**
	   * Both product constants are -1, so a comparison against either one matches the same value
	   * and cannot tell them apart.
	   */
	  public static final int NO_PRODUCT             = -1;
	  public static final int ANY_PRODUCT            = -1;

	  public static final int ERROR_CODE_MINUS_TWO   = -2;

	  public static final int ERROR_CODE_MINUS_THREE = -3;

	  public static final int ERROR_CODE_MINUS_FOUR  = -4;

	  public static final int ERROR_CODE_MINUS_FIVE  = -5;

	  public static final int ERROR_CODE_MINUS_SIX   = -6;

	  /**
	   * Equal to the constant above, so a switch over these codes cannot use both as case labels.
	   */
	  public static final int ERROR_CODE_MINUS_SIX_ALIAS   = -6;
}
