/*
 * Holds the score-model options for reason calculation on top of the inherited ones: whether
 * expressions are allowed, which of three distance methods turns a characteristic into a weight,
 * and whether the score is precalculated. The constructor applies the defaults through
 * initReasonCalculationDefaultOptions, which sets the base defaults before its own. The distance
 * setter accepts only the three constants.
 */
package com.quarilix.metaphor.scoremodel;

import com.quarilix.objects.base.NdVisibleSupportJavaClass;

import java.io.Serializable;

/**************************************************************************
Extends the NdReasonCalculationOptions class.
 *************************************************************************/
public class NdScoreModelReasonCalculationOptions extends NdReasonCalculationOptions implements NdVisibleSupportJavaClass, Serializable {

	public static final String MAPPED_CLASS_NAME = "NdScoreModelReasonCalculationOptions";
	/**
	 * Codes for setDistanceComputationMethod. NdScoreModelReturnInfo.computeWeights maps each code
	 * to a weight: the reason's rank, baseline minus partial score, or maximum bin score minus
	 * partial score.
	 */
	public static final int DISTANCE_USE_RANK = 0, DISTANCE_FROM_BASELINE = 1, DISTANCE_MAXIMUM = 2;
	private boolean allowExpressions;
	private int distanceComputationMethod;
	private boolean precalculateScore;
	private static final long serialVersionUID = 8453638300943435023L;
	
	public NdScoreModelReasonCalculationOptions() {
		super();
		// Runs after super() so the base defaults exist first; the method is public and not final,
		// so a subclass override would run from here as well.
		initReasonCalculationDefaultOptions();
	}
	public boolean isAllowExpressions() {
		return allowExpressions;
	}
	public void setAllowExpressions(boolean value) {
		allowExpressions = value;
	}
	public int getDistanceComputationMethod() {
		return distanceComputationMethod;
	}
	public void setDistanceComputationMethod(int value) {
		switch (value) {
			case DISTANCE_USE_RANK:
			case DISTANCE_FROM_BASELINE:
			case DISTANCE_MAXIMUM:
				distanceComputationMethod = value;
				break;
			default:
				// A value such as 3 lands here and the field keeps its previous value; the message
				// text comes from the package's localized strings.
				String message = NdStrings.formatValue("ErrorUnsupportedDistanceComputationMethod", new Integer(value));
				throw new IllegalArgumentException(message);
		}
	}
	public boolean isPrecalculateScore() {
		return precalculateScore;
	}
	public void setPrecalculateScore(boolean value) {
		precalculateScore = value;
	}
	/**
	 * Calls the base defaults first, then resets expressions to off, the method to rank and
	 * precalculateScore to off.
	 */
	public void initReasonCalculationDefaultOptions() {
		super.initReasonCalculationDefaultOptions();
		setAllowExpressions(false);
		setDistanceComputationMethod(DISTANCE_USE_RANK);
		setPrecalculateScore(false);
	}
}
