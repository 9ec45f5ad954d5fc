/*
 * Catalogues error conditions as four parallel constants each: a code name ending in -Num, an int
 * code, a message name that is the code name without -Num, and a message text fetched from
 * NdStrings by key. Three codes start at 1000 and eight at 2000, matching the range comments. The
 * names and codes are compile-time constants, while the message fields get their values only when
 * the interface itself is initialized.
 */
package com.quarilix.util.cobol;

/**
 * Defined error codes, names and messages.
 */
public interface NdCobolErrors
{
	/** Errors >= 1000 < 2000   */
    /** Code and Name constants        */
    String COBOL_ERROR_DIVIDE_BY_ZERO_CODE_NAME = "Err-Zero-Divide-Num";
    String COBOL_ERROR_FLOAT_CANT_FIT_IN_INTEGER_CODE_NAME = "Err-FloatCantFitInInteger-Num";
	String COBOL_ERROR_PARAM_VALUE_CODE_NAME = "Err-Param-Value-Num";

	// Code constants
	int COBOL_ERROR_DIVIDE_BY_ZERO_CODE = 1000;
	int COBOL_ERROR_FLOAT_CANT_FIT_IN_INTEGER_CODE = 1001;
	int COBOL_ERROR_PARAM_VALUE_CODE = 1002;

	/** Message name constants             */
	String COBOL_ERROR_DIVIDE_BY_ZERO_MSG_NAME = "Err-Zero-Divide";
	String COBOL_ERROR_FLOAT_CANT_FIT_IN_INTEGER_MSG_NAME = "Err-FloatCantFitInInteger";
	String COBOL_ERROR_PARAM_VALUE_MSG_NAME = "Err-Param-Value";

	/** Messages */
    String COBOL_ERROR_DIVIDE_BY_ZERO_MSG = NdStrings.getString("ErrorDivideByZero");
    String COBOL_ERROR_FLOAT_CANT_FIT_IN_INTEGER_MSG = NdStrings.getString("ErrorFloatCantFitInInteger");
	String COBOL_ERROR_PARAM_VALUE_MSG = NdStrings.getString("ErrorParamValue");

    /** Errors >= 2000 < 3000   */
    /** Code and Name constants        */
    String COBOL_ERROR_RANK_DOES_NOT_USE_SORT_ORDER_CODE_NAME = "Err-RankDoesntUseSortOrder-Num";
    String COBOL_ERROR_WEIGHT_REQUIRES_SORT_ORDER_CODE_NAME = "Err-WtRequiresSortOrder-Num";
    String COBOL_ERROR_PREALLOCATED_TOP_REASONS_TOO_SMALL_CODE_NAME = "Err-TopReasonsTooSmall-Num";
    String COBOL_ERROR_CHARACTERISTIC_COUNT_LESS_THAN_ONE_CODE_NAME = "Err-CharCountLessThanOne-Num";
    String COBOL_ERROR_SCORE_INFO_NOT_AVAILABLE_CODE_NAME = "Err-ScoreInfoNotAvailable-Num";
    String COBOL_ERROR_MAX_NOT_ALLOWED_WITH_EXPRESSIONS_CODE_NAME = "Err-MaxNotAllowedWithExprs-Num";
    String COBOL_ERROR_UNSUPPORTED_DISTANCE_COMPUTATION_METHOD_CODE_NAME = "Err-UnsupportedDistComp-Num";
    String COBOL_ERROR_CHARACTERISTIC_COUNT_TOO_BIG_NAME = "Err-CharCountTooBig-Num";

	// Code constants
	int COBOL_ERROR_RANK_DOES_NOT_USE_SORT_ORDER_CODE = 2000;
	int COBOL_ERROR_WEIGHT_REQUIRES_SORT_ORDER_CODE = 2001;
	int COBOL_ERROR_PREALLOCATED_TOP_REASONS_TOO_SMALL_CODE = 2002;
	int COBOL_ERROR_CHARACTERISTIC_COUNT_LESS_THAN_ONE_CODE = 2003;
	int COBOL_ERROR_SCORE_INFO_NOT_AVAILABLE_CODE = 2004;
	int COBOL_ERROR_MAX_NOT_ALLOWED_WITH_EXPRESSIONS_CODE = 2005;
	int COBOL_ERROR_UNSUPPORTED_DISTANCE_COMPUTATION_METHOD_CODE = 2006;
	/**
	 * Code 2008 follows 2006 and 2007 is not assigned in this interface, so codes in this range
	 * are not consecutive and cannot be computed from a position.
	 */
	int COBOL_ERROR_CHARACTERISTIC_COUNT_TOO_BIG_CODE = 2008;

	/** Message name constants             */
    String COBOL_ERROR_RANK_DOES_NOT_USE_SORT_ORDER_MSG_NAME = "Err-RankDoesntUseSortOrder";
    String COBOL_ERROR_WEIGHT_REQUIRES_SORT_ORDER_MSG_NAME = "Err-WtRequiresSortOrder";
    String COBOL_ERROR_PREALLOCATED_TOP_REASONS_TOO_SMALL_MSG_NAME = "Err-TopReasonsTooSmall";
    String COBOL_ERROR_CHARACTERISTIC_COUNT_LESS_THAN_ONE_MSG_NAME = "Err-CharCountLessThanOne";
    String COBOL_ERROR_SCORE_INFO_NOT_AVAILABLE_MSG_NAME = "Err-ScoreInfoNotAvailable";
    String COBOL_ERROR_MAX_NOT_ALLOWED_WITH_EXPRESSIONS_MSG_NAME = "Err-MaxNotAllowedWithExprs";
    String COBOL_ERROR_UNSUPPORTED_DISTANCE_COMPUTATION_METHOD_MSG_NAME = "Err-UnsupportedDistComp";
    String COBOL_ERROR_CHARACTERISTIC_COUNT_TOO_BIG_MSG_NAME = "Err-CharCountTooBig";

	/** Messages */
	String COBOL_ERROR_RANK_DOES_NOT_USE_SORT_ORDER_MSG = NdStrings.getString("ErrorRankDoesNotUseSortOrder");
    /**
     * The NdStrings keys are spelled independently of the message names, for example
     * ErrorWeightRequiresSortOrder against Err-WtRequiresSortOrder, so a key cannot be derived
     * from its name.
     */
    String COBOL_ERROR_WEIGHT_REQUIRES_SORT_ORDER_MSG = NdStrings.getString("ErrorWeightRequiresSortOrder");
	String COBOL_ERROR_PREALLOCATED_TOP_REASONS_TOO_SMALL_MSG = NdStrings.getString("ErrorPreallocatedTopReasonsTooSmall");
	String COBOL_ERROR_CHARACTERISTIC_COUNT_LESS_THAN_ONE_MSG = NdStrings.getString("ErrorCharacteristicCountLessThanOne");
	String COBOL_ERROR_SCORE_INFO_NOT_AVAILABLE_MSG = NdStrings.getString("ErrorScoreInfoNotAvailable");
    String COBOL_ERROR_MAX_NOT_ALLOWED_WITH_EXPRESSIONS_MSG = NdStrings.getString("ErrorMaxNotAllowedWithExpressions");
    String COBOL_ERROR_UNSUPPORTED_DISTANCE_COMPUTATION_METHOD_MSG = NdStrings.getString("ErrorUnsupportedDistanceComputationMethod");
    String COBOL_ERROR_CHARACTERISTIC_COUNT_TOO_BIG_MSG = NdStrings.getString("ErrorCharacteristicCountTooBig");

}
