package com.quarilix.metaphor.scoremodel;

import com.quarilix.objects.base.NdVisibleSupportJavaClass;

import java.io.Serializable;

 /**
 * This class contains the information needed to have a scored characteristic participating in reason codes calculation.
 *
 */
   
public class NdScoredCharacteristic implements NdReasonSourceItem, NdVisibleSupportJavaClass, Serializable {

   public static final String MAPPED_CLASS_NAME = "NdScoredCharacteristic";


    private String characteristicName;
    private double baselineScore;
    private double partialScore;
    private double maxBinScore;
    private double wminBinScore;
    private String binLabel;
    private boolean unexpected;
    private boolean weightToBeCalculated;
    private double weight;
    private NdReasonCode reasonCode;

    static final long serialVersionUID = -3327989816575647261L;

    /** Returns the weight to be used when computing reasons. Same as getWeightReadOnly. 
      *
      * @see #getWeightReadOnly
      * @see #setWeight
      */

    @Override
    public double getWeight() {
       return weight;
    }

    /** Sets the weight to be used when computing reasons. 
      *
      * @see #getWeight
      */

    @Override
    public void setWeight(double weight) {
		this.weight = weight;
    }

   /**
    *  Return the NdReason object (a NdReasonCode)
    */
    @Override
    public NdReason getReason() {
        return reasonCode;
    }

   /**
    *  Set the NdReason object (a NdReasonCode)
    */
    @Override
    public void setReason (NdReason reason) {
        // The cast fails with ClassCastException for any NdReason that is not an NdReasonCode.
        this.reasonCode = (NdReasonCode)reason;
    }


    public NdReasonCode getReasonCode() {
        return reasonCode;
    }

     public void setReasonCode (NdReasonCode reasonCode) {
        this.reasonCode = reasonCode;
    }

    

    public NdScoredCharacteristic() {
	resetToDefaults();
    }

    /**
     * Package-private so the return info can clear a characteristic that falls outside a reduced
     * count.
     */
    void resetToDefaults() {

       // reset the values for this characteristic
       setCharacteristicName    (""      );
       setBaselineScore         (0.0     );
       setPartialScore          (0.0     );
       setMaxBinScore           (0.0     );
       setWminBinScore          (0.0     );
       setBinLabel              (""      );
       setUnexpected            (false   );
       // New or reset characteristics have their weights calculated by default; addReason turns
       // this off for fixed weights.
       setWeightToBeCalculated  (true    );
       setWeight                (0.0     );
       // The reason is cleared directly, so a reset characteristic has no reason; rank-based
       // weighting would fail on it with a null reference.
       reasonCode = null;
    }

    /** Returns the characteristic name. */

    public String getCharacteristicName() {
        return characteristicName;
    }

    /** Sets the characteristic name. */

    public void setCharacteristicName(String characteristicName) {
        this.characteristicName = characteristicName;
    }

    /** Returns true if this characteristic is unexpected. */

    public boolean isUnexpected() {
        return unexpected;
    }

    /** Sets the indicator of whether this characteristic is unexpected. */

    public void setUnexpected(boolean unexpected) {
        this.unexpected = unexpected;
    }

    /** Returns true if the weight is to be computed during reason calculation, false if it was set explicitly. */

    public boolean isWeightToBeCalculated() {
        return weightToBeCalculated;
    }

    /** Defines whether the weight is to be computed during reason calculation or was set explicitly. */

    public void setWeightToBeCalculated(boolean weightToBeCalculated) {
        this.weightToBeCalculated = weightToBeCalculated;
    }

    /** Returns the partial score for this bin.  */

    public double getPartialScore() {
        return partialScore;
    }

    /** Sets the partial score for this characteristic. */

    public void setPartialScore(double partialScore) {
        this.partialScore = partialScore;
    }

    /** Returns the baselineScore score for this characteristic. */

    public double getBaselineScore() {
        return baselineScore;
    }

    /** Sets the baseline score for this characteristic. */

    public void setBaselineScore(double baselineScore) {
	    this.baselineScore = baselineScore;
    }

    /** Returns the maxBinScore for this characteristic.  */

    public double getMaxBinScore() {
        return maxBinScore;
    }

    /** Sets the maxBinScore for this characteristic.  */

    public void setMaxBinScore(double maxBinScore) {
        this.maxBinScore = maxBinScore;
    }

    /** Returns the wminBinScore for this characteristic. */

    public double getWminBinScore() {
        return wminBinScore;
    }

    /** Sets the wminBinScore for this characteristic. */

    public void setWminBinScore(double wminBinScore) {
        this.wminBinScore = wminBinScore;
    }

    /** Returns the binning label.  */

    public String getBinLabel() {
        return binLabel;
    }

    /** Sets the binning label. */

    public void setBinLabel(String binLabel) {
        this.binLabel = binLabel;
    }

     // Read-only view of the weight
     public double getWeightReadOnly() {
          return weight;
    }
}
