/*
 * Gathers the result of one score calculation: the scored characteristics, an initial score, the
 * summed score, a count of unexpected characteristics and the top reason codes. Bound setters fire
 * events through a PropertyChangeSupport, and the object registers itself as a listener, so
 * changing the characteristics, options, count or initial score clears the cached reasons and
 * recomputes in propertyChange. computeReasons builds an NdReasonCalculator on demand with this
 * object as its reason source, fills in the weights by the chosen distance method, and asks the
 * calculator for the top reasons. Score and unexpected count are recomputed on every read.
 */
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

/*************************************************************************
The <code>NdScoreModelReturnInfo</code> class is the class which provides return code
information for a score calculation.
 ************************************************************************/
public class NdScoreModelReturnInfo implements NdReasonSource, NdVisibleSupportJavaClass, Serializable, PropertyChangeListener {
	public static final String MAPPED_CLASS_NAME = "NdScoreModelReturnInfo";
	private String scoreModelName;
	private double initialScore;
	private double score;
	private NdScoredCharacteristic[] scoredCharacteristics;
	private int unexpectedCount;
	/**
	 * Cached result of the last reason computation; null means getTopReasons must compute it
	 * again.
	 */
	private NdReasonCode[] topReasons;
	/**
	 * Codes stored by setTopReasons and handed to the calculator on every computation; they are
	 * kept apart from the cached result above.
	 */
	private NdReasonCode[] topReasonCodes;
	/**
	 * Number of leading characteristics that count toward the score; characteristicCountSet
	 * records that the setter has run, even when the value was 0.
	 */
	private int characteristicCount;
	private boolean characteristicCountSet = false;
	/**
	 * Built on demand in computeReasons and dropped by clearCachedReasons, so after any change it
	 * is rebuilt and reads the items again.
	 */
	private NdReasonCalculator reasonCalculator;
	private NdScoreModelReasonCalculationOptions options;
	/**
	 * Transient, so readObject has to rebuild it; otherwise every setter would find it null after
	 * deserialization.
	 */
	private transient PropertyChangeSupport propertyChangeSupport;
	static final long serialVersionUID = -481091668016731316L;

	/**
	 * Constructs an empty NdScoreModelReturnInfo.
	 */
	public NdScoreModelReturnInfo() {
		scoreModelName = "";
		initialScore = 0.0;
		score = initialScore;
		scoredCharacteristics = null;
		unexpectedCount = 0;
		topReasons = null;
		topReasonCodes = null;
		characteristicCount = 0;
		options = new NdScoreModelReasonCalculationOptions();
		// The support object must exist before the self-listener is added, and that
		// self-registration is what drives all recomputation.
		initPropertyChangeSupport();
		addPropertyChangeListener(this);
		reasonCalculator = null;
	}
	protected void finalize() throws Throwable {
		removePropertyChangeListener(this);
		propertyChangeSupport = null;
		super.finalize();
	}
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}
	/**
	 * Score and unexpectedCount events, fired by recomputeScores, match no branch here and so do
	 * not loop back; an NdUnavailableValueException is swallowed and leaves the caches as they
	 * are.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		try {
			if (propertyName.equals("scoredCharacteristics") || 
				propertyName.equals("options") || 
				propertyName.equals("characteristicCount")) {
				// The set of scored characteristics changed.
				clearCachedReasons();
				// Clearing first makes getTopReasons compute afresh instead of returning the stale
				// cache.
				getScore();
				getUnexpectedCount();
				getTopReasons();
			} else if (propertyName.equals("initialScore")) {
				// The initial score changed.
				getScore();
				getUnexpectedCount();
			} else if (propertyName.equals("topReasons")) {
				// The top reasons changed.
				getTopReasons();
			}
		} catch (NdUnavailableValueException e) {
		}
	}
	/**
	 * The characteristics double as the reason source items read by the calculator; the result is
	 * null until characteristics are set.
	 */
	public NdReasonSourceItem[] getReasonSourceItems() {
		return getScoredCharacteristics();
	}
	public NdScoreModelReasonCalculationOptions getOptions() {
		return options;
	}
	public synchronized void setOptions(NdScoreModelReasonCalculationOptions newOptions) {
		NdScoreModelReasonCalculationOptions oldOptions = options;
		options = newOptions;
		// Compares identity only, so passing the same options instance again fires nothing even if
		// its contents changed.
		if (oldOptions != newOptions) {
			propertyChangeSupport.firePropertyChange("options", oldOptions, newOptions);
		}
	}
	public NdScoredCharacteristic[] getScoredCharacteristics() {
		return scoredCharacteristics;
	}
	public synchronized void setScoredCharacteristics(NdScoredCharacteristic[] newScoredCharacteristics) {
		NdScoredCharacteristic[] oldScoredCharacteristics = this.scoredCharacteristics;
		this.scoredCharacteristics = newScoredCharacteristics;
		if (oldScoredCharacteristics != newScoredCharacteristics) {
			propertyChangeSupport.firePropertyChange("scoredCharacteristics", oldScoredCharacteristics, newScoredCharacteristics);
		}
	}
	public int getCharacteristicCount() {
		// Precondition that the count may not exceed the array, for example a count of 5 with 3
		// characteristics throws.
		if (scoredCharacteristics != null && scoredCharacteristics.length < characteristicCount) {
			String message = NdStrings.formatTwoValues("ErrorCharacteristicCountTooBig", new Integer(characteristicCount), new Integer(scoredCharacteristics.length));
			throw new IllegalArgumentException(message);
		}
		// With a count of 0 that was never set, or with an empty or null model name, the array
		// length is adopted. For example, with 4 characteristics and no count set,
		// setCharacteristicCount(4) runs, marks the count as set and fires an event. An explicit 0
		// with a non-empty model name stays 0.
		if (characteristicCount == 0 && (!characteristicCountSet 
						|| getScoreModelName() == null 
						|| getScoreModelName().length() == 0)) {
			int newCharacteristicCount = (scoredCharacteristics == null ? 0 : scoredCharacteristics.length);
			setCharacteristicCount(newCharacteristicCount);
			return newCharacteristicCount;
		}
		
		return characteristicCount;
	}
	public void setCharacteristicCount(int newCharacteristicCount) {
		// The flag is set before validation, so a rejected negative value still marks the count as
		// set.
		characteristicCountSet = true;
		if (newCharacteristicCount < 0) {
			throw new IllegalArgumentException(NdStrings.getString("ErrorCharacteristicCountLessThanOne"));
		}
		int oldCharacteristicCount = characteristicCount;
		characteristicCount = newCharacteristicCount;

		// Only when shrinking is the first entry that falls out reset. For example, going from 5
		// to 3 with 5 entries resets index 3 but leaves index 4 as it was.
		if (scoredCharacteristics != null && scoredCharacteristics.length > newCharacteristicCount 
						&& newCharacteristicCount < oldCharacteristicCount) {
			scoredCharacteristics[newCharacteristicCount].resetToDefaults();
		}
		// Cached reasons are dropped even when the count is unchanged and no event fires.
		clearCachedReasons();

		if (oldCharacteristicCount != characteristicCount) {
			propertyChangeSupport.firePropertyChange("characteristicCount", new Integer(oldCharacteristicCount), new Integer(newCharacteristicCount));
		}
	}
	public int getUnexpectedCount() throws NdUnavailableValueException {
		// With null or empty characteristics nothing is recomputed and the last stored values are
		// returned, initially 0.
		recomputeScores(scoredCharacteristics);
		return unexpectedCount;
	}
	public double getScore() throws NdUnavailableValueException {
		recomputeScores(scoredCharacteristics);
		return score;
	}
	public NdReasonCode[] getTopReasons() throws NdUnavailableValueException {
		if (topReasons == null) {
			// Lazily computed with the current options and the stored codes; the result can be
			// null when there are no characteristics or no options.
			topReasons = computeReasons(scoredCharacteristics, options, topReasonCodes);
		}
		return topReasons;
	}
	/**
	 * Stores the codes, not the result; clearing the cache and firing topReasons makes the
	 * listener recompute through getTopReasons.
	 */
	public synchronized void setTopReasons(NdReasonCode[] newTopReasonCodes) {
		NdReasonCode[] oldTopReasonCodes = topReasonCodes;
		topReasonCodes = newTopReasonCodes;
		if (oldTopReasonCodes != newTopReasonCodes) {
			clearCachedReasons();
			propertyChangeSupport.firePropertyChange("topReasons", oldTopReasonCodes, newTopReasonCodes);
		}
	}
	public String getScoreModelName() {
		return scoreModelName;
	}
	/**
	 * Not bound, so no event fires, yet the name decides the automatic count rule in
	 * getCharacteristicCount.
	 */
	public void setScoreModelName(String scoreModelName) {
		this.scoreModelName = scoreModelName;
	}
	public double getInitialScore() {
		return initialScore;
	}
	public synchronized void setInitialScore(double newInitialScore) {
		double oldInitialScore = initialScore;
		initialScore = newInitialScore;
		if (oldInitialScore != newInitialScore) {
			propertyChangeSupport.firePropertyChange("initialScore", new Double(oldInitialScore), new Double(newInitialScore));
		}
	}
	/*
	 * This function is used to calculate reasons using the characteristics and options
	 * known to the return info object
	 */
	public NdReasonCode[] calculateReasons() 
										throws NdUnavailableValueException {
		return calculateReasons(getScoredCharacteristics(), getOptions());
	}
	public NdReasonCode[] calculateReasons(NdScoreModelReasonCalculationOptions options) 
										throws NdUnavailableValueException {
		// setOptions may fire an options event whose listener recomputes once before the explicit
		// calculation below.
		setOptions(options);
		return calculateReasons(getScoredCharacteristics(), options);
	}
	/*
	 * Stores the given characteristics as the scored characteristics and computes
	 * reasons for them with the given options.
	*/
	public synchronized NdReasonCode[] calculateReasons(NdScoredCharacteristic[] characteristics, NdScoreModelReasonCalculationOptions options) throws NdUnavailableValueException {
		NdReasonCode[] oldTopReasons = topReasons;
		// This may fire an event that recomputes with the stored options; the explicit computation
		// below then uses the options that were passed in, which can differ.
		setScoredCharacteristics(characteristics);

		// Calculate reasons.
		topReasons = computeReasons(characteristics, options, topReasonCodes);

		if (oldTopReasons != topReasons) {
			propertyChangeSupport.firePropertyChange("topReasons", oldTopReasons, topReasons);
		}

		// Recompute the score and unexpected count for these characteristics.
		recomputeScores(characteristics);

		return topReasons;
	}
	private NdReasonCode[] computeReasons(NdScoredCharacteristic[] characteristics, NdScoreModelReasonCalculationOptions options, NdReasonCode[] topReasonCodes) {
		if (characteristics == null || options == null || characteristics.length == 0) {
			return null;
		}
		// The calculator must be initialized before computeWeights, because that loop takes its
		// bound from the calculator's item count.
		if (reasonCalculator == null) {
			reasonCalculator = new NdReasonCalculator();
			reasonCalculator.initReasonSource(this);
		}
		computeWeights(characteristics, options);

		return reasonCalculator.calculateReasons(options, topReasonCodes);
	}
	/************************************************************************
	Adds a reason to the list of scored characteristics.
	************************************************************************/
	public void addReason(NdReasonCode reason, double reasonWeight) {
		// Needs non-null characteristics. It grows the array by one, fires no event and keeps the
		// cached reasons. Setting weightToBeCalculated to false keeps computeWeights from
		// overwriting the given weight, and the calculator is re-initialized so it sees the new
		// item.
		NdScoredCharacteristic[] newScoredCharacteristics = new NdScoredCharacteristic[scoredCharacteristics.length + 1];
		System.arraycopy(scoredCharacteristics, 0, newScoredCharacteristics, 0, scoredCharacteristics.length);
		NdScoredCharacteristic scoredCharacteristic = new NdScoredCharacteristic();
		scoredCharacteristic.setReasonCode(reason);
		scoredCharacteristic.setWeight(reasonWeight);
		scoredCharacteristic.setWeightToBeCalculated(false);
		newScoredCharacteristics[scoredCharacteristics.length] = scoredCharacteristic;
		scoredCharacteristics = newScoredCharacteristics;
		if (reasonCalculator != null) {
			reasonCalculator.initReasonSource(this);
		}
	}
	private void recomputeScores(NdScoredCharacteristic[] characteristics) {
		if (characteristics == null || characteristics.length == 0) {
			return;
		}
		double oldScore = score;
		int oldUnexpectedCount = unexpectedCount;

		// For example, an initial score of 100, partial scores 10 and -5 and a count of 2 give
		// 105; only entries flagged unexpected add to the count.
		score = initialScore;
		unexpectedCount = 0;
		// The count is re-read on each pass and can throw IllegalArgumentException when it exceeds
		// the array length.
		for (int i = 0; i < getCharacteristicCount(); i++) {
			score += characteristics[i].getPartialScore();
			if (characteristics[i].isUnexpected()) {
				++unexpectedCount;
			}
		}
		if (oldScore != score) {
			propertyChangeSupport.firePropertyChange("score", new Double(oldScore), new Double(score));
		}
		if (oldUnexpectedCount != unexpectedCount) {
			propertyChangeSupport.firePropertyChange("unexpectedCount", new Integer(oldUnexpectedCount), new Integer(unexpectedCount));
		}
	}
	private void computeWeights(NdScoredCharacteristic[] characteristics, NdScoreModelReasonCalculationOptions options) {
		int distanceComputationMethod = options.getDistanceComputationMethod();
		
		if (options.isAllowExpressions() && distanceComputationMethod == NdScoreModelReasonCalculationOptions.DISTANCE_MAXIMUM) {
			// The maximum distance method is not allowed together with expressions.
			String message = NdStrings.formatValue("ErrorMaxNotAllowedWithExpressions", new Integer(NdScoreModelReasonCalculationOptions.DISTANCE_MAXIMUM));
			// The rejection is wrapped in NdWrappedValueException, so callers receive it
			// unchecked.
			throw new NdWrappedValueException(new NdUnavailableValueException(message));
		}
		
		// With no calculator the bound is 0 and no weight is touched.
		for (int i = 0; i < reasonItemCount(); i++) {
			switch (distanceComputationMethod) {
				case NdScoreModelReasonCalculationOptions.DISTANCE_USE_RANK:
					// Only flagged entries are changed. For example, baseline 20 and partial 12
					// give weight 8, and maximum 30 with partial 12 gives 18.
					if (characteristics[i].isWeightToBeCalculated()) {
						characteristics[i].setWeight(characteristics[i].getReason().getRank());
					}
					break;
				case NdScoreModelReasonCalculationOptions.DISTANCE_FROM_BASELINE:
					if (characteristics[i].isWeightToBeCalculated()) {
						characteristics[i].setWeight(characteristics[i].getBaselineScore()
										- characteristics[i].getPartialScore());
					}
					break;
				case NdScoreModelReasonCalculationOptions.DISTANCE_MAXIMUM:
					if (characteristics[i].isWeightToBeCalculated()) {
						characteristics[i].setWeight(characteristics[i].getMaxBinScore()
										- characteristics[i].getPartialScore());
					}
					break;
				default:
					String message = NdStrings.formatValue("ErrorUnsupportedDistanceComputationMethod", new Integer(distanceComputationMethod));
					throw new IllegalArgumentException(message);
				}
		}
	}
	private void clearCachedReasons() {
		reasonCalculator = null;
		topReasons = null;
	}

	private int reasonItemCount() {
		if (reasonCalculator == null) {
			return 0;
		}
		return reasonCalculator.getReasonSourceItemCount();
	}
	private void initPropertyChangeSupport() {
		propertyChangeSupport = new PropertyChangeSupport(this);
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Restores what writeObject and the transient field leave out, namely the support object
		// and the self-listener.
		initPropertyChangeSupport();
		addPropertyChangeListener(this);
	}
	/**
	 * The object is removed as its own listener before writing and is re-added afterwards, so
	 * it keeps reacting to its own changes after being serialised.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		removePropertyChangeListener(this);
		try {
			out.defaultWriteObject();
		} finally {
			addPropertyChangeListener(this);
		}
	}
}
