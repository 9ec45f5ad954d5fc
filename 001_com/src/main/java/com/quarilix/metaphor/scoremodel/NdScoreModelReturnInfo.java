package com.quarilix.metaphor.scoremodel;

import com.quarilix.objects.base.NdVisibleSupportJavaClass;
import com.quarilix.util.NdUnavailableValueException;
import com.quarilix.util.NdWrappedValueException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Class that contains the score model information returned from the execution of a score model scoring predictor.
 *
 */

public class NdScoreModelReturnInfo implements NdReasonSource, NdVisibleSupportJavaClass, Serializable, PropertyChangeListener {
    public static final String MAPPED_CLASS_NAME = "NdScoreModelReturnInfo";

    private NdScoredCharacteristic[] scoredCharacteristics;
    private String scoreModelName;
    private double initialScore;
    private double score;
    private int unexpectedCount;
    private int characteristicCount;
    private boolean characteristicCountSet = false;
    private NdReasonCalculator       reasonCalculator;          // Cached result
    private NdScoreModelReasonCalculationOptions options;                    // Options for reason calculation

    private NdReasonCode[] topReasons;
    private NdReasonCode[] topReasonCodes;

    static final long serialVersionUID = -481091668016731316L;

   /**
    * Support for the bound properties of this object
    */
    private transient PropertyChangeSupport propertyChangeSupport;


    /**
     * Default constructor creates itself with the following default values:
     * <ul>
     * <li>options = a default <code>NdScoreModelReasonCalculationOptions</code>
     * <li>Score model name = ""
     * <li>scoredCharacteristics = null
     * <li>score = 0.0
     * <li>unexpected count = 0
     * <li>characteristicCount = 0
     * </ul>
     */

    public NdScoreModelReturnInfo() {
	 // The constructor builds an empty result: no characteristics, a score of zero and no cached
	 // reasons.
	 scoreModelName = "";
	 initialScore = 0;
	 score = initialScore;
	 scoredCharacteristics = null;
	 unexpectedCount = 0;

	 topReasons     = null;
         topReasonCodes = null;

	 characteristicCount = 0;
         // Options are never null after construction, so updateScore can read the initial score
         // from them without a check.
         options = new NdScoreModelReasonCalculationOptions();
         initPropertyChangeSupport();
         // The object listens to its own events, so every bound setter also clears or refreshes
         // the derived values through propertyChange.
         this.addPropertyChangeListener (this);
         reasonCalculator = null;
    }

    /**
      * Unregisters this object as its own listener and releases the property change support.
      *
      * @exception java.lang.Throwable
      */

    @Override
    protected void finalize() throws Throwable {
        // Removing the self listener breaks the link from the support object back to this
        // instance.
        this.removePropertyChangeListener (this);
        this.propertyChangeSupport = null;
	super.finalize();
    }
    
    /**
     * Registers a property change listener.
     */
    
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
	propertyChangeSupport.addPropertyChangeListener(listener);
    }
   
    /**
     * Removes a property change listener.
     */
   
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
	propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /** Called when a property of this object has changed; clears cached values and recomputes them as needed.
      * @param evt property change event
      */
     
    
      @Override
      public void propertyChange(PropertyChangeEvent evt)  {
        
        String propertyName = evt.getPropertyName();

       try 
       {
            // Any of these three properties changes which characteristics feed the score, so the
            // cached reasons are dropped and the score, count and reasons are computed again
            // straight away.
            if (propertyName.equals("scoredCharacteristics")  || 
                propertyName.equals("options")                ||
	        propertyName.equals("characteristicCount"))
            {
	        // invalidate reasons cache
                clearReasonCache();
                // force compute of all 
                getScore();
	        getUnexpectedCount();
                getTopReasons();
	   }
           else if (propertyName.equals("initialScore")) { 
                // A new initial score changes the sum but not the weights, so the cached reasons
                // are kept.
                getScore();
	        getUnexpectedCount();
           }
           else if (propertyName.equals("topReasons")) {
                // setTopReasons drops the cached reasons first, so new input reason codes are
                // applied here.
                getTopReasons();
           }
      } catch (NdUnavailableValueException e) {
	// Ignored: the values are recomputed on demand
      }
  } 
           

    /** 
     * @see NdReasonSource#getReasonSourceItems() 
     * @return NdScoredCharacteristic objects (same as getScoredCharacteristics)
     */

    @Override
    public NdReasonSourceItem[] getReasonSourceItems() {
         return getScoredCharacteristics();
    }
   
    
   /**
    * Returns the reason calculation options being used when computing the reasons.
    *
    * @return the calculation options object (same as <code>options</code>)
    */

    public NdScoreModelReasonCalculationOptions getOptions() {
        return options;
    }


    /**
     * Sets the reason calculation options. When the options change, a property change event is fired,
     * which clears the cached reasons and recomputes them.
     *
     * @param options the rules to use when calculating reasons
     */
    public synchronized void setOptions(NdScoreModelReasonCalculationOptions options) {
	// Changes are detected by reference, so changing fields inside the same options object fires
	// no event and does not clear the cache.
	NdScoreModelReasonCalculationOptions oldOptions = this.options;
        this.options = options;

	if (oldOptions != options) {
	    this.propertyChangeSupport.firePropertyChange("options", oldOptions, options);
	}
    }


          

   /**
    * Returns the scored characteristics. 
    */

    public NdScoredCharacteristic[] getScoredCharacteristics() {
        return scoredCharacteristics;
    }


     /**
     * Sets the scored characteristics. When they change, a property change event is fired,
     * which clears the cached reasons and recomputes the score and the reasons.
     *
     * @param  scoredCharacteristics the array of <code>NdScoredCharacteristic</code> objects to use when calculating reasons
     * @see    NdScoredCharacteristic
     */
    public synchronized void setScoredCharacteristics(NdScoredCharacteristic[] scoredCharacteristics) {
	// An array whose elements were changed in place is the same reference, so no event fires and
	// the cached reasons stay stale.
	NdScoredCharacteristic[] oldScoredCharacteristics = this.scoredCharacteristics;
        this.scoredCharacteristics = scoredCharacteristics;

	if (oldScoredCharacteristics != scoredCharacteristics) {
	    this.propertyChangeSupport.firePropertyChange("scoredCharacteristics", oldScoredCharacteristics, scoredCharacteristics);
	}
    }


    /**
     * Returns the characteristics count (defaults to 0).
     * It must not be greater than the number of NdScoredCharacteristics present
     * in the collection set by {@link #setScoredCharacteristics(NdScoredCharacteristic[])}
     *
     * @return the characteristic count (<code>characteristicCount</code>)
     */

    public int getCharacteristicCount() {
       // A count larger than the array would make updateScore index past the end, so it is
       // rejected when read.
       if (scoredCharacteristics != null && scoredCharacteristics.length < characteristicCount)
         throw new IllegalArgumentException(NdStrings.formatTwo("ErrorCharacteristicCountTooBig", 
                                                              new Integer(characteristicCount), new Integer(scoredCharacteristics.length)));
      // A zero count is replaced by the array length unless it was set explicitly and a model name
      // is present. With 5 characteristics and no explicit count, the result is 5.
      if (characteristicCount == 0 && (!characteristicCountSet || this.getScoreModelName() == null || this.getScoreModelName().length() == 0)) {
         // no count set explicitly: use the number of scored characteristics
         int charCount = (scoredCharacteristics == null) ? 0 : scoredCharacteristics.length;
         return charCount;
       }
       else return characteristicCount;
        
    }


   /**
    * Sets the characteristic count.
    * This number should be the number of characteristics on the score card.
    *
    * @param characteristicCount the number of characteristic defined in the score model
    */

    public void setCharacteristicCount(int characteristicCount) {
	 // The old count is read before the flag is set, so a count taken from the array length is
	 // the old count and reducing from it resets like reducing from a count that was set.
	 int oldCharacteristicCount = (this.characteristicCount == 0) ? getCharacteristicCount() : this.characteristicCount;
	 // The flag is set before validation, so a rejected negative value still counts as explicitly
	 // set.
	 characteristicCountSet = true;
        if (characteristicCount < 0) throw new IllegalArgumentException(NdStrings.getString("ErrorCharacteristicCountLessThanOne"));
        // A count below the array length limits the score to the first entries. With 5
        // characteristics and a count of 3, only indexes 0 to 2 are added.
        this.characteristicCount = characteristicCount;
        // Reset the first out of range scored characteristic when the count was reduced
        if (scoredCharacteristics != null && scoredCharacteristics.length > characteristicCount && characteristicCount < oldCharacteristicCount)
          scoredCharacteristics[characteristicCount].resetToDefaults();
        // Invalidate 
        clearReasonCache();
        // The cache is cleared even when the count is unchanged; an event fires only on a real
        // change.
        if (oldCharacteristicCount != this.characteristicCount) 
            this.propertyChangeSupport.firePropertyChange ("characteristicCount", new Integer (oldCharacteristicCount), new Integer (this.characteristicCount));
    }

	
	/**
	  * Returns the unexpected count.
	  *
      * @exception NdUnavailableValueException Thrown when the score cannot be computed.  
	  * @return    The number of unexpected characteristics. This value is recomputed on each call. 
      */
    public int getUnexpectedCount() throws NdUnavailableValueException {
           // The score and unexpected count are computed together, so reading either one refreshes
           // both.
           this.updateScore(scoredCharacteristics);
	       return unexpectedCount;
    }

    /**
	 * Does nothing. This property is read only (computed value). 
	 *
     * @param unexpectedCount Not Used (has no effect)
     */

    public void setUnexpectedCount(int unexpectedCount) {
    }


	
	/**
     * Returns the current score.
	 *
     * @exception NdUnavailableValueException Thrown when the score cannot be computed.  
	 * @return    The current score. This value is recomputed on each call. 
     */

    public double getScore() throws NdUnavailableValueException {
        updateScore(scoredCharacteristics);
        return score;
    }
    
    /**
	 * Does nothing. This property is read only (computed value). 
	 *
     * @param score Not Used. The current score. (has no effect)
     */

    public void setScore(double score) {
    }


	
   /**
    * Returns the top reason codes computed from the list of scored characteristics, computing them if they are not cached.
    *
    * @exception com.quarilix.util.NdUnavailableValueException if the reasons cannot be computed
    * @return    an array of <code>NdReasonCode</code> objects, 
    *            or null if no characteristic list has been specified
    */

    public NdReasonCode[] getTopReasons() throws NdUnavailableValueException {
      // Null doubles as the not-computed marker, so a computation that returns null is tried again
      // on every call.
      if (topReasons == null)
          topReasons = computeReasons (scoredCharacteristics, options, topReasonCodes);
       
      return topReasons;
    }

    /**
     *  Sets the reason codes passed to the reason calculator when the top reasons are computed.
     *  A property change event is fired when they change, which recomputes the top reasons if needed. 
     *
     * @param topReasons An array of reason codes
     */
    public synchronized void setTopReasons(NdReasonCode[] topReasons) {
	// This stores the input codes for the calculator, not the computed result in topReasons.
	NdReasonCode[] oldTopReasons = this.topReasonCodes;
        this.topReasonCodes = topReasons;

	if (oldTopReasons != topReasons) {
	    clearReasonCache();
	    this.propertyChangeSupport.firePropertyChange("topReasons", oldTopReasons, topReasons);
	}
    }


	
    /**
	 * Returns the current score model name.
	 *
	 * @return scoreModelName
     */
    public String getScoreModelName() {
        return scoreModelName;
    }

    /**
	 * Sets the current score model name.
	 *
     * @param scoreModelName Name of the score model (scorecard) we are currently scoring. 
     */

    public void setScoreModelName(String scoreModelName) {
        this.scoreModelName = scoreModelName;
    }


	
    /**
	 * Returns the initial score (defaults to 0).
	 *
	 * @return initialScore
     */
    public double getInitialScore() {
	//The initial score is in the options, so get it from there
	return getOptions().getInitialScore();
    }

    /**
	 * Sets the initial score (defaults to 0). 
	 *
     * @param  initialScore the initial score when starting the scoring. 
     */

    public synchronized void setInitialScore(double initialScore) {
	//The initial score is in the options, so write it into there
	getOptions().setInitialScore(initialScore);

	// The local copy is only used for change detection; getInitialScore reads the value from the
	// options.
	double oldInitialScore = this.initialScore;
	this.initialScore = initialScore;

	if (oldInitialScore != initialScore) {
	    this.propertyChangeSupport.firePropertyChange("initialScore", new Double(oldInitialScore), new Double(initialScore));
	}
    }



    /**
     * Calculates the current reasons using the current reason calculation options, and returns them.
     *
     * @return array of reason codes
     * @see NdReasonCalculationOptions#initReasonCalculationDefaultOptions()
     * @see NdScoreModelReasonCalculationOptions#initReasonCalculationDefaultOptions()
     */

    public NdReasonCode[] calculateReasons() throws NdUnavailableValueException {
	// Use the current options
        return calculateReasons(getScoredCharacteristics(), getOptions());
    }


    /**
     * Calculates and returns the top reason codes using the reason calculation options indicated with the parameter.
     * @param options reason calculation options
     * @return array of reason codes
     * @see NdReasonCalculationOptions
     * @see NdReasonCalculationOptions#initReasonCalculationDefaultOptions()
     * @see #setOptions(NdScoreModelReasonCalculationOptions)
     */

    public NdReasonCode[] calculateReasons(NdScoreModelReasonCalculationOptions options) throws NdUnavailableValueException {
  	// Replacing the options fires an event that clears the cache and recomputes with the new
  	// options before the explicit calculation below.
  	setOptions(options);
        return calculateReasons(getScoredCharacteristics(), options);
    }


    /**
     * Calculates the current reason codes using the indicated reason characteristics collection and options, and returns them.
     * Returns null if <code>characteristics</code> or <code>options</code> is null or of size 0.
     * <p>
     * This method both calculates reasons and updates the score.
     *
     * @param characteristics array characteristics
     * @param options reason calculation options
     * @return array of reason codes
     */

    public synchronized NdReasonCode[] calculateReasons(NdScoredCharacteristic[] characteristics,
						NdScoreModelReasonCalculationOptions options) throws NdUnavailableValueException { 
       
        // The previous result is captured first because setting the characteristics may clear or
        // recompute topReasons through the listener.
        NdReasonCode[] oldTopReasons = topReasons;
        setScoredCharacteristics(characteristics);
        topReasons = computeReasons(characteristics, options, topReasonCodes);

	if (oldTopReasons != topReasons) {
	    this.propertyChangeSupport.firePropertyChange("topReasons", oldTopReasons, topReasons);
	}

        // The score is updated after the reasons so score events fire with the final
        // characteristics in place.
        updateScore (characteristics);

        return topReasons;
    }

   /**
    * Computes the reason codes from the collection of characteristics and options given.
    * Returns an array of reason codes, or null if <code>characteristics</code> or <code>options</code> are null
    * or if <code>characteristics</code> is empty.
    *
    * @param characteristics the characteristics collection to use
    * @param options calculation options
    * @return the reason codes
    */

    private NdReasonCode[] computeReasons(NdScoredCharacteristic[] characteristics,
                                          NdScoreModelReasonCalculationOptions options,
                                          NdReasonCode[] input_topReasonCodes) {

	// Check characteristics and options

        if (characteristics == null || options == null || characteristics.length == 0)
            return null;

        // create the reason calculator if needed
        if (reasonCalculator == null) {
            // The calculator reads the characteristics through this object as its reason source,
            // so it must be rebuilt when they change; clearReasonCache drops it.
            reasonCalculator = new NdReasonCalculator();
            reasonCalculator.initReasonSource (this);
	}

        // Weights must be written before the calculator runs, because it ranks on them.
        computeWeights(characteristics, options);

        return reasonCalculator.calculateReasons (options, input_topReasonCodes); 
    }

     /**
      * Adds a scored characteristic carrying the given reason and a fixed weight to the scored characteristics.
      * The current calculated reasons are not cleared.
      *
      * @param reason reason to add
      * @param weight weight of the reason
      */

      public void addReason (NdReasonCode reason, double weight)
      {
         // scoredCharacteristics must be non-null here.
         NdScoredCharacteristic[] tmpScoredCharacteristics = new NdScoredCharacteristic[scoredCharacteristics.length + 1];

         System.arraycopy(scoredCharacteristics, 0, tmpScoredCharacteristics, 0, scoredCharacteristics.length);
         NdScoredCharacteristic sc = new NdScoredCharacteristic();

         sc.setReasonCode (reason);
         sc.setWeight (weight);
         sc.setWeightToBeCalculated (false);
         tmpScoredCharacteristics[scoredCharacteristics.length] = sc;
         // The field is assigned directly, so no event fires and the cached reasons stay as they
         // were.
         this.scoredCharacteristics = tmpScoredCharacteristics;

         // Re-initialising the source lets an existing calculator see the added item.
         if (reasonCalculator != null)
             reasonCalculator.initReasonSource (this);
      }
         
   /**
    * Update the Score from the partials scores associated to each characteristic. 
	*
    * @param characteristics colection of characteristics that are used to compute the score. 
    */
    private void updateScore (NdScoredCharacteristic[] characteristics) {

	// With no characteristics the previous score and count stay in place instead of being reset.
	if (characteristics == null || characteristics.length == 0) return;

	double    oldScore         = score;
	int oldUnexpectedCount     = unexpectedCount;

	// The score starts from the options value, not the local initialScore field; both are kept
	// equal only through setInitialScore.
	score              = options.getInitialScore();
	unexpectedCount    = 0;

	// The loop stops at the characteristic count, not at the array length, so entries beyond the
	// count are ignored.
	for (int i = 0; i < getCharacteristicCount(); i++) {
	    score += characteristics[i].getPartialScore();

	    if (characteristics[i].isUnexpected()) {
		unexpectedCount++;
	    }
	}

	if (oldScore != score) {
	    this.propertyChangeSupport.firePropertyChange("score", new Double(oldScore), new Double(score));
	}

	if (oldUnexpectedCount != unexpectedCount) {
	    this.propertyChangeSupport.firePropertyChange("unexpectedCount", new Integer(oldUnexpectedCount), new Integer(unexpectedCount));
	}
    }


   /**
    * Computes the weights of the characteristic scores, using the characteristic collection and the options.
    * The option to be applied is getDistanceComputationMethod, which identifies how the weight is computed
    * for each characteristic where <code>{@link NdScoredCharacteristic#isWeightToBeCalculated()}</code> is true.
    * <ul>
    * <li><code>DISTANCE_USE_RANK</code>: the rank of the reason, <code>getReason().getRank()</code>.
    * <li><code>DISTANCE_FROM_BASELINE</code>: <code>'BaselineScore' - 'partialScore'</code>,
    * or <code>'partialScore' - 'BaselineScore'</code> when <code>isSwapValues()</code> is true.
    * <li><code>DISTANCE_MAXIMUM</code>: <code>'MaxBinScore' - 'partialScore'</code>
    * <li><code>DISTANCE_MINIMUM</code>: <code>'partialScore' - 'WminBinScore'</code>
    * </ul>
    * <code>DISTANCE_MAXIMUM</code> and <code>DISTANCE_MINIMUM</code> are not allowed together with expressions.
    */

    private void computeWeights(NdScoredCharacteristic[] characteristics, NdScoreModelReasonCalculationOptions options) {

	int distanceComputationMethod = options.getDistanceComputationMethod();

        // Maximum distance needs a fixed maximum bin score, which this combination with
        // expressions rejects. The error is wrapped in an unchecked exception because this method
        // declares none.
        if (options.isAllowExpressions() && distanceComputationMethod == NdScoreModelReasonCalculationOptions.DISTANCE_MAXIMUM) {
	   String message = NdStrings.formatOne("ErrorMaxNotAllowedWithExpressions", new Integer(NdScoreModelReasonCalculationOptions.DISTANCE_MAXIMUM));
	   throw new NdWrappedValueException(new NdUnavailableValueException(message));
	}

        if (options.isAllowExpressions() && distanceComputationMethod == NdScoreModelReasonCalculationOptions.DISTANCE_MINIMUM) {
	   // The minimum method reuses the maximum message key, with its own constant as the argument.
	   String message = NdStrings.formatOne("ErrorMaxNotAllowedWithExpressions", new Integer(NdScoreModelReasonCalculationOptions.DISTANCE_MINIMUM));
	   throw new NdWrappedValueException(new NdUnavailableValueException(message));
	}


	// The loop count comes from the calculator, which must already be initialised; with no
	// calculator no weights are set.
	for (int i = 0; i < getReasonSourceItemCount(); i++) {

	    switch (distanceComputationMethod) {
		case NdScoreModelReasonCalculationOptions.DISTANCE_USE_RANK:
		    // Only weights marked for calculation are overwritten; weights set explicitly, such as
		    // those added by addReason, are kept.
		    if (characteristics[i].isWeightToBeCalculated())
			    characteristics[i].setWeight(characteristics[i].getReason().getRank());

		    break;

		case NdScoreModelReasonCalculationOptions.DISTANCE_FROM_BASELINE:
		    if (characteristics[i].isWeightToBeCalculated()) {
	                if (!options.isSwapValues())
		            characteristics[i].setWeight(characteristics[i].getBaselineScore() - characteristics[i].getPartialScore());
			else
		            characteristics[i].setWeight(characteristics[i].getPartialScore() - characteristics[i].getBaselineScore());
		   }
		    break;

		case NdScoreModelReasonCalculationOptions.DISTANCE_MAXIMUM:
		    if (characteristics[i].isWeightToBeCalculated()) {
			    characteristics[i].setWeight(characteristics[i].getMaxBinScore() - characteristics[i].getPartialScore());
		    }
		    break;

                case NdScoreModelReasonCalculationOptions.DISTANCE_MINIMUM:
		    if (characteristics[i].isWeightToBeCalculated()) {
			    characteristics[i].setWeight(characteristics[i].getPartialScore() - characteristics[i].getWminBinScore());
		    }
		    break;

		default:
		    String message = NdStrings.formatOne("ErrorUnsupportedDistanceComputationMethod", new Integer(distanceComputationMethod));
		    throw new IllegalArgumentException(message);
	    }
	}
    }
        
    /**
     * Clears the cached reason calculator and top reasons.
     */

    private void clearReasonCache() {
	// Dropping the calculator forces a rebuild that picks up the current reason source.
	reasonCalculator = null;
        topReasons  = null;
    }

 
   /**
    * Returns the count of reason source items used in the calculation of reasons.
    *
    * @return number of objects implementing the NdReasonSourceItem interface used to calculate reasons
    */

    private int getReasonSourceItemCount() {
        if (reasonCalculator == null) 
            return 0;
        else
            return reasonCalculator.getReasonSourceItemCount();
    }




    private void initPropertyChangeSupport() {
        this.propertyChangeSupport = new PropertyChangeSupport(this);
    }        

    /**
     * The support object is transient, so it is recreated and the self listener registered again
     * after reading.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        // Perform the default deserialization first
        ois.defaultReadObject();
        initPropertyChangeSupport();
        // Register this object as its own property change listener
        this.addPropertyChangeListener (this);
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        // The self listener is removed during writing and added back afterwards, so the object
        // keeps listening to its own changes.
        this.removePropertyChangeListener (this);
        oos.defaultWriteObject();
        // Keep listening to own changes after serialization
        this.addPropertyChangeListener (this);
    
    }

}
