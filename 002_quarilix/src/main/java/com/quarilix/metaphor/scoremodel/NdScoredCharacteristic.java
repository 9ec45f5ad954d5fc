/*
 * Holds one characteristic's data for reason calculation: partial, baseline and maximum bin
 * scores, a bin label, an unexpected flag, a reason code and a weight. NdScoreModelReturnInfo sums
 * the partial scores into the total and counts the unexpected flags. While weightToBeCalculated is
 * true it overwrites weight from the reason's rank or from baseline or maximum bin score minus
 * partial score. Construction and resetToDefaults both set zeros, empty strings, a null reason and
 * weightToBeCalculated true.
 */
package com.quarilix.metaphor.scoremodel;

import com.quarilix.objects.base.NdVisibleSupportJavaClass;

import java.io.Serializable;

/**************************************************************************
Implements the <code>NdScoredCharacteristic</code> class and provides scored
characteristic info for reason code processing. 
 *************************************************************************/
public class NdScoredCharacteristic implements NdReasonSourceItem, NdVisibleSupportJavaClass, Serializable {
	public static final String MAPPED_CLASS_NAME = "NdScoredCharacteristic";
	private String characteristicName;
	private double baselineScore;
	private double partialScore;
	private double maxBinScore;
	private String binLabel;
	private boolean unexpected;
	private boolean weightToBeCalculated;
	private double weight;
	private NdReasonCode reasonCode;
	static final long serialVersionUID = -3327989816575647261L;
	public double getWeight() {
		// Answers the value of property weight.
		return weight;
	}
	/**
	 * Sets the value of property weight.
	 * @param weight  new value for weight
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}
	/**
	 * getReason and getReasonCode read the same field; this is the view the reason calculator uses
	 * through NdReasonSourceItem.
	 */
	public NdReason getReason() {
		return reasonCode;
	}
	/**
	 * Sets the value of property reason.
	 * @param reason  new value for reason
	 */
	public void setReason(NdReason reason) {
		// The cast means any NdReason that is not an NdReasonCode throws ClassCastException here.
		this.reasonCode = (NdReasonCode)reason;
	}
	public NdReasonCode getReasonCode() {
		return reasonCode;
	}
	/**
	 * Sets the value of property reasonCode.
	 * @param reasonCode  new value for reasonCode
	 */
	public void setReasonCode(NdReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public NdScoredCharacteristic() {
		resetToDefaults();
	}
	/**
	 * Package-private; NdScoreModelReturnInfo calls it on the first entry that falls out when the
	 * characteristic count shrinks.
	 */
	void resetToDefaults() {
		setCharacteristicName("");
		double zero = 0;
		setBaselineScore(zero);
		setPartialScore(zero);
		setMaxBinScore(zero);
		setBinLabel("");
		setUnexpected(false);
		// True by default so a fresh characteristic gets its weight derived; addReason turns it
		// off to keep a supplied weight.
		setWeightToBeCalculated(true);
		setWeight(zero);
		reasonCode = null;
	}
	public String getCharacteristicName() {
		return characteristicName;
	}
	public void setCharacteristicName(String characteristicName) {
		this.characteristicName = characteristicName;
	}
	public boolean isUnexpected() {
		return unexpected;
	}
	public void setUnexpected(boolean unexpected) {
		this.unexpected = unexpected;
	}
	public boolean isWeightToBeCalculated() {
		return weightToBeCalculated;
	}
	public void setWeightToBeCalculated(boolean weightToBeCalculated) {
		this.weightToBeCalculated = weightToBeCalculated;
	}
	public double getPartialScore() {
		return partialScore;
	}
	public void setPartialScore(double partialScore) {
		this.partialScore = partialScore;
	}
	public double getBaselineScore() {
		return baselineScore;
	}
	public void setBaselineScore(double baselineScore) {
		this.baselineScore = baselineScore;
	}
	public double getMaxBinScore() {
		return maxBinScore;
	}
	public void setMaxBinScore(double maxBinScore) {
		this.maxBinScore = maxBinScore;
	}
	public String getBinLabel() {
		return binLabel;
	}
	public void setBinLabel(String binLabel) {
		this.binLabel = binLabel;
	}
	/**
	 * Reads the same field as getWeight.
	 */
	public double getWeightReadOnly() {
		return weight;
	}
}
