package com.quarilix.metaphor.scoremodel;

import com.quarilix.objects.base.NdVisibleSupportJavaClass;

import java.io.Serializable;

/** Options for the calculation of reasons.
  *
  */
 
public class NdScoreModelReasonCalculationOptions extends NdReasonCalculationOptions implements NdVisibleSupportJavaClass, Serializable
{
    public static final String MAPPED_CLASS_NAME = "NdScoreModelReasonCalculationOptions";

    /** Distance computing method indicating that the rank of the reason attached to the characteristic
      * should be used.
      */
    
    public static final int DISTANCE_USE_RANK = 0;
    
    /** Distance computing method indicating that the difference between the baseline score and the partial score
      * for the characteristic should be used.
      */
    
    public static final int DISTANCE_FROM_BASELINE = 1;
    
    /** Distance computing method indicating that the difference between the maximum bin score 
      * and the partial score for the characteristic should be used.
      */
    
    public static final int DISTANCE_MAXIMUM = 2;
    
    /** Distance computing method indicating that the difference between the partial score for the characteristic
      * and the smallest bin score should be used.
      */
    
    public static final int DISTANCE_MINIMUM = 3;
    

    private boolean allowExpressions;
    private int distanceComputationMethod;
    private boolean precalculateScore;
    private boolean swapValues;
    private double initialScore;

    private static final long serialVersionUID = 8453638300943435023L;
    
    /** Constructs a NdScoreModelReasonCalculationOptions object that has been initialized with the default options */
    public NdScoreModelReasonCalculationOptions()
    {
        super();
        // Calling the overridable reset from the constructor runs it before subclass fields are
        // initialised, so an override must not depend on its own state.
        initReasonCalculationDefaultOptions();
    }

    /** Returns true if expressions are allowed when computing reasons, or false if not. */

    public boolean isAllowExpressions() {
        return allowExpressions;
    }
    
    /** Sets the value indicating whether expressions are allowed when computing reasons or not.
      */

    public void setAllowExpressions(boolean allowExpressions) {
        this.allowExpressions = allowExpressions;
    }

    /** Returns the distance computing method. Possible values are the following:
      * <ul>
      * <li>{@link #DISTANCE_USE_RANK}
      * <li>{@link #DISTANCE_FROM_BASELINE}
      * <li>{@link #DISTANCE_MAXIMUM}
      * <li>{@link #DISTANCE_MINIMUM}
      * </ul>
      */

    public int getDistanceComputationMethod() {
        return distanceComputationMethod;
    }

    /** Sets the distance computing method. Possible values are the following:
      * <ul>
      * <li>{@link #DISTANCE_USE_RANK}
      * <li>{@link #DISTANCE_FROM_BASELINE}
      * <li>{@link #DISTANCE_MAXIMUM}
      * <li>{@link #DISTANCE_MINIMUM}
      * </ul>
      */

    public void setDistanceComputationMethod(int distanceComputationMethod) {
 
        // Only the four DISTANCE_* constants are accepted, so the field always holds one of them
        // and the switch in the weight calculation never reaches its default branch through this
        // setter.
        switch (distanceComputationMethod) {
            case DISTANCE_USE_RANK:
            case DISTANCE_FROM_BASELINE:
            case DISTANCE_MAXIMUM:
            case DISTANCE_MINIMUM:
                this.distanceComputationMethod = distanceComputationMethod;
                break;
            default:
                // The rejected value goes into the message so the caller can see which number was
                // refused.
                String message = NdStrings.formatOne("ErrorUnsupportedDistanceComputationMethod", new Integer(distanceComputationMethod));
                throw new IllegalArgumentException(message);
        }
    }

    /** Returns true if the score should be precalculated, or false if not. 
      */

    public boolean isPrecalculateScore() {
        return precalculateScore;
    }
    
    /** Sets the value indicating whether the score should be precalculated or not.
      */

    public void setPrecalculateScore(boolean precalculateScore) {
        this.precalculateScore = precalculateScore;
    }

    /** Resets all options to default values.
      * @see #setAllowExpressions
      * @see #setDistanceComputationMethod
      */
  
    @Override
    public void initReasonCalculationDefaultOptions() 
    {
        // The superclass options are reset first; this class then overrides only its own fields.
        super.initReasonCalculationDefaultOptions();
        setAllowExpressions(false);
        setDistanceComputationMethod(DISTANCE_USE_RANK);
        setPrecalculateScore(false);
        // initialScore is left as it is: it is the score model's starting score, which
        // NdScoreModelReturnInfo keeps in step with its own copy through setInitialScore.
        setSwapValues(false);
    }
    
    /** Returns true if the partial score and the baseline score are swapped when computing the distance
      * from the baseline.
      */

    public boolean isSwapValues() {
        return swapValues;
    }
    
    /** Sets the value indicating whether the partial score and the baseline score are swapped when computing
      * the distance from the baseline.
      */

    public void setSwapValues(boolean swapValues) {
        this.swapValues = swapValues;
    }

    /**
     * The initial score is kept in the options so that a score computed from these options starts
     * from this value.
     */
    public void setInitialScore(double initialScore) {
        this.initialScore = initialScore;
    }

    public double getInitialScore() {
        return initialScore;
    }

}
