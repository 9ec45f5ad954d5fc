package com.quarilix.objects.java;

import com.quarilix.objects.base.NdContextConstant;
import com.quarilix.objects.base.NdContextConstantManager;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdObjectReader;
import com.quarilix.util.NdObjectWriter;
import com.quarilix.util.NdSerializable;
import com.quarilix.util.NdSerializationException;
import com.quarilix.util.NdSupportJavaClass;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;

/**
 * A currency with a name, a symbol, a decimal precision, an optional euro
 * rate and an optional exchange rate, managed by an
 * <code>NdCurrencyManager</code>.
 *
 * @see NdCurrencyManager
 */
public final class NdCurrency 
		implements NdSupportJavaClass, NdSerializable, NdContextConstant, Cloneable
	{
	/* TOOLS */
	private void writeObject(ObjectOutputStream stream) throws IOException
		{
		// Java serialization is routed through a shared helper; propertyChangeSupport is transient
		// and is rebuilt afterwards.
		NdDotNETLib.defaultWriteObjectHelper(stream, this);
		}

	private void readObject(ObjectInputStream stream) 
			throws IOException, ClassNotFoundException
		{
		NdDotNETLib.defaultReadObjectHelper(stream, this);
		// Required after any deserialization: the transient support field would otherwise be null
		// and listener calls would fail.
		initPropertyChangeSupport();		
		}
	
	/**
	 * ND serialization.
	 */
	static final long serialVersionUID = -7171378091157820567L;

	/**
	 * ND object serialization constructor.
	 */
	public NdCurrency(NdObjectReader reader) {}

	/**
	 * ND object serialization.
	 * <br>
	 * <table border=1>
	 *  <tr>
	 *   <td>Field</td>
	 *   <td>Data type</td>
	 *   <td>NdObjectReader method</td>
	 *   <td>NdObjectWriter method</td>
	 *   <td>Field content</td>
	 *  </tr>
	 *  <tr>
	 *   <td>symbol</td>
	 *   <td>char</td>
	 *   <td>getCharVal</td>
	 *   <td>putCharVal</td>
	 *   <td></td>
	 *  </tr>
	 *  <tr>
	 *   <td>exchangeRate</td>
	 *   <td>BigDecimal</td>
	 *   <td>getJavaObject</td>
	 *   <td>putJavaObject</td>
	 *   <td></td>
	 *  </tr>
	 *  <tr>
	 *   <td>euroRate</td>
	 *   <td>BigDecimal</td>
	 *   <td>getJavaObject</td>
	 *   <td>putJavaObject</td>
	 *   <td></td>
	 *  </tr>
	 *  <tr>
	 *   <td>decimalPrecision</td>
	 *   <td>int</td>
	 *   <td>getIntVal</td>
	 *   <td>putIntVal</td>
	 *   <td></td>
	 *  </tr>
	 *  <tr>
	 *   <td>name</td>
	 *   <td>String</td>
	 *   <td>getString</td>
	 *   <td>putString</td>
	 *   <td></td>
	 *  </tr>
	 *  <tr>
	 *   <td>currencyManager</td>
	 *   <td>NdCurrencyManager</td>
	 *   <td>getSerializable</td>
	 *   <td>putSerializable</td>
	 *   <td></td>
	 *  </tr>
	 * </table>
	 *
	 * @see NdObjectReader
	 * @see NdObjectWriter
	 */
	@Override
	public void readObject(NdObjectReader reader)
			throws java.io.IOException, NdSerializationException
		{
		// Fields are read in exactly the order writeObject writes them; changing one order without
		// the other corrupts the stream.
		symbol = reader.getCharVal();
		exchangeRate = (BigDecimal)reader.getJavaObject();
		euroRate = (BigDecimal)reader.getJavaObject();
		decimalPrecision = reader.getIntVal();
		name = reader.getString();
		currencyManager = (NdCurrencyManager)reader.getSerializable();
		// Consumes the end marker written by putEnd.
		reader.getEnd();
		// Listeners are not part of the stream, so a read object starts with none.
		initPropertyChangeSupport();
		}

	/**
	 * ND object serialization.
	 *
	 * @see #readObject(NdObjectReader reader)
	 */
	@Override
	public void writeObject(NdObjectWriter writer) throws java.io.IOException, NdSerializationException
		{
		writer.putCharVal(symbol);
		writer.putJavaObject(exchangeRate);
		writer.putJavaObject(euroRate);
		writer.putIntVal(decimalPrecision);
		writer.putString(name);
		writer.putSerializable(currencyManager);
		// The end marker lets the reader check that the whole record was consumed.
		writer.putEnd();
		}
	
	
	/* DATA */
	
	/**
	 * Currency manager responsible for this object.
	 */
	private NdCurrencyManager currencyManager;

	/**
	 * Name of this currency.
	 */
	private String name;

	/**
	 * Number of decimal places used in conjunction with this currency.
	 */
	private int decimalPrecision;

	/**
	 * Euro rate of this currency; null if none.
	 */
	private BigDecimal euroRate;

	/**
	 * Exchange rate of this currency; null if none.
	 */
	private BigDecimal exchangeRate;

	/**
	 * Currency symbol. 0 indicates that it isn't set.
	 */
	private char symbol;
	
	/**
	 * Property change support. This field is not serialized.
	 */
	private transient PropertyChangeSupport propertyChangeSupport;

	/**
	 * Initializes the <code>propertyChangeSupport</code> field.
	 */
	private void initPropertyChangeSupport()
		{
		// Always made with this object as source, so events report this currency.
		propertyChangeSupport = new PropertyChangeSupport(this);
		}

	/**
	 * Initialize with given name, manager, precision and euro rate.
	 * 
	 * @param currencyManager the manager to be responsible for this currency.
	 * @param name the name of this currency.
	 * @param decimalPrecision the number of decimal places of this currency.
	 * @param euroRate the euro rate.
	 */
	NdCurrency(NdCurrencyManager currencyManager, String name, int decimalPrecision, BigDecimal euroRate)
		{
		this.currencyManager = currencyManager;
		this.name = name;
		this.decimalPrecision = decimalPrecision;
		this.euroRate = euroRate;
		// A new currency has no exchange rate and no symbol; a symbol of 0 means unset.
		this.exchangeRate = null;
		this.symbol = 0;
		initPropertyChangeSupport();
		}

	/**
	 * Initialize with given name, manager, precision and null euro rate.
	 * 
	 * @see #NdCurrency(NdCurrencyManager currencyManager, String name, int decimalPrecision, BigDecimal euroRate)
	 */
	NdCurrency(NdCurrencyManager currencyManager, String name, int decimalPrecision)
		{ this(currencyManager, name, decimalPrecision, null); }

	/**
	 * Clones this currency, keeping its currency manager.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
		{
		// Reuses the deep copy of the rates, then puts back the manager that cloneForScriptContext
		// cleared.
		NdCurrency obj = (NdCurrency)cloneForScriptContext();
		obj.currencyManager = currencyManager;
		return obj;
		}
	
	/**
	 * Clones this currency with its own rates and listeners and without a currency manager.
	 */
	@Override
	public Object cloneForScriptContext() throws CloneNotSupportedException 
		{
		NdCurrency obj = (NdCurrency)super.clone();
		// Without this the clone would share the original's listeners, because super.clone copies
		// the field reference.
		obj.propertyChangeSupport = new PropertyChangeSupport(obj);
		if (euroRate != null)
			{
			// Copies through the string form and restores the original scale, so the clone
			// compares the same as the source, e.g. 1.50 stays at scale 2.
			obj.euroRate = new BigDecimal(euroRate.toString());
			obj.euroRate = obj.euroRate.setScale(euroRate.scale());
			}
		if (exchangeRate != null)
			{
			obj.exchangeRate = new BigDecimal(exchangeRate.toString());
			obj.exchangeRate = obj.exchangeRate.setScale(exchangeRate.scale());
			}
		// A clone for a script context belongs to no manager until initialize supplies one.
		obj.currencyManager = null;
		return obj;
		}
	
	@Override
	public void initialize(NdContextConstantManager manager)
		{
		// The context constant manager provides the manager that owns this currency in its
		// context.
		currencyManager = manager.getCurrencyManager();
		}
	
	/**
	 * Returns the name of this currency.
	 */
	@Override
	public String toString()
		{ return name; }

	/**
	 * Compares this currency with an object.
	 *
	 * @return true if the object is a currency with the same name, symbol,
	 * decimal precision, euro rate and exchange rate.
	 */
	public boolean sameAs(Object other)
		{
		// Non-currency values, including null, never match.
		if (other instanceof NdCurrency)
			{
			NdCurrency o = (NdCurrency)other;
			// Name, symbol and precision are compared directly; the rates go through areIdentical,
			// which handles null rates.
			return
				(name.equals(o.name)
				&& symbol == o.symbol
				&& decimalPrecision == o.decimalPrecision)
				&& NdBaseObject.areIdentical(euroRate, o.euroRate)
				&& NdBaseObject.areIdentical(exchangeRate, o.exchangeRate);
				}
		else
			return false;
		}

	public String getName() { return name; }
	public char getSymbol() { return symbol; }
  public NdCurrencyManager getCurrencyManager() { return currencyManager; }
  
    protected void setCurrencyManager(NdCurrencyManager currencyManager) { 
    	this.currencyManager = currencyManager;
    }
    public int getDecimalPrecision() { return decimalPrecision; }

	/**
	 * Changes the precision without firing any event.
	 */
	public void fixDecimalPrecision(int newp)
		{
		this.decimalPrecision = newp;
		}
	
	/**
	 * Returns the euro rate.
	 */
	BigDecimal getEuroRate()
		{
		return euroRate;
		}
		
	
	/**
	 * Returns the euro rate. If none, returns 0.0. 
	 */
	public double getEuroFactor()
		{
		// 0 stands for "no euro rate"; callers cannot tell it from a zero rate.
		return euroRate == null ? 0 : euroRate.doubleValue();
		}

	/**
	 * Sets the exchange rate value directly.
	 */
	void setExchangeRateValue(final BigDecimal rate)
		{
		this.exchangeRate = rate;
		}
		
	/**
	 * Returns the exchange rate value; null if none.
	 */
	BigDecimal getExchangeRateValue()
		{
		return exchangeRate;
		}
	
	/**
	 * Sets the exchange rate. A value not greater than zero clears it.
	 * Fires an "exchangeRate" property change when the rate changes.
	 *
	 * @throws NdCurrencyRuntimeException if this currency has a euro rate and
	 * is not the euro itself.
	 */
	public void setExchangeRate(final double rate)
		{
	 	// Only the euro itself may take an exchange rate while holding a euro rate; other
	 	// euro-linked currencies are refused before anything changes.
	 	if (euroRate != null && this != currencyManager.getEuro())
			throw new NdCurrencyRuntimeException(
				NdStrings.formatOne("CannotSetExchangeRate", this));
		
		// Read before assignment so the event carries the previous rate, with 0.0 meaning none.
		double old = getExchangeRate();
		// Built from the double's decimal string, e.g. 1.25 becomes "1.25". Zero or less clears
		// the rate to null.
		exchangeRate = rate > 0 ? NdCurrencyManager.parseDecimalString(""+rate) : null;
		// The event reports the requested rate, not the stored one; setting 0 when none is set
		// fires nothing.
		if (old != rate)
			propertyChangeSupport.firePropertyChange("exchangeRate", new Double(old), new Double(rate));
		}

	/**
	 * Returns the exchange rate. If none, returns 0.0.
	 */
	public double getExchangeRate()
		{
		return exchangeRate == null ? 0.0 : exchangeRate.doubleValue();
		}

	/**
	 * Returns an amount specified in this currency with the given decimal precision.
	 *
	 * @param numericValue the magnitude of the amount.
	 */
	public NdMoneyAmount newAmount(final Number numericValue,
		final int decimalPrecisionToUse)
		{
		return new NdMoneyAmount(this, numericValue, decimalPrecisionToUse);
		}

	public NdMoneyAmount newAmount(final BigDecimal value)
		{
		return new NdMoneyAmount(this, value);
		}
							
	/**
	 * Returns a given amount specified in this currency.
	 */
	public NdMoneyAmount amount(final double value,
			final int decimalPrecisionToUse)
		{
		return new NdMoneyAmount(this, value, decimalPrecisionToUse);
		}

	/**
	 * Returns a given amount specified in this currency. The decimal precision is
	 * used as a basis.
	 */
	public NdMoneyAmount amount(final double value) 
		{
		return new NdMoneyAmount(this, value, decimalPrecision);
		}
	
	/**
	 * Returns a given amount specified in this currency.
	 */
	public NdMoneyAmount amount(final long value,
			final int decimalPrecisionToUse)
		{
		return new NdMoneyAmount(this, value, decimalPrecisionToUse);
		}

	/**
	 * Returns a given amount specified in this currency. The decimal precision is
	 * used as a basis.
	 */
	public NdMoneyAmount amount(final long value) 
		{
		return new NdMoneyAmount(this, value, decimalPrecision);
		}

	/**
	 * Sets the euro rate and clears the exchange rate.
	 * 
	 * @param rate rate to be set.
	 */
	public void addToEuro(final double rate)
		{
		// Clearing the exchange rate ties this currency to the euro rate alone, and no event is
		// fired.
		euroRate = NdCurrencyManager.parseDecimalString(""+rate);
		exchangeRate = null;
		}

	/**
	 * Returns the exchange rate.
	 *
	 * @throws NdCurrencyRuntimeException if no exchange rate is set.
	 */
	BigDecimal getRequiredExchangeRate()
		{
		// Conversions need a rate; a currency without one fails here instead of producing 0.
		if (exchangeRate == null)
			throw new NdCurrencyRuntimeException(NdStrings.formatOne("CannotConvertCurrency", this));
		return exchangeRate; 
		}

	/* INTERNAL OPERATIONS, FILE MANIPULATION */

	/**
	 * To set the symbol for this currency. Has no restrictions.
	 *
	 * @param symbol the symbol to assign to this currency.
	 */
	void setSymbol(char symbol)
		{
		// Fires no event and does not check the value; passing 0 marks the symbol as unset.
		this.symbol = symbol;
		}

	/**
	 * Add a property change listener. The listener receives
	 * "exchangeRate" property change events.
	 *
	 * @param propertyChangeListenerToAdd the listener to add.
	 */
	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListenerToAdd)
		{
		// Only setExchangeRate fires events to these listeners.
		propertyChangeSupport.addPropertyChangeListener(propertyChangeListenerToAdd);
		}
	
	/**
	 * Remove a property change listener.
	 * @param propertyChangeListenerToRemove the listener to remove.
	 */
	public void removePropertyChangeListener(PropertyChangeListener propertyChangeListenerToRemove)
		{
		propertyChangeSupport.removePropertyChangeListener(propertyChangeListenerToRemove);
		}
	
	}
