package com.quarilix.objects.java;

import com.quarilix.objects.base.NdContextConstant;
import com.quarilix.objects.base.NdContextConstantManager;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdComparable;
import com.quarilix.util.NdObjectReader;
import com.quarilix.util.NdObjectWriter;
import com.quarilix.util.NdSerializable;
import com.quarilix.util.NdSerializationException;
import com.quarilix.util.NdSupportJavaClass;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Represents an amount of money in a particular currency with a given precision.  Money values are represented with
 * {@link java.math.BigDecimal BigDecimal} values.  This class permits addition, subtraction, multiplication, etc. of
 * money amounts.  Add and subtract operations between two money amounts of different currencies are performed using the
 * cross currency exchange rates.<p>
 *
 * An {@link NdMoneyAmount} may be serialized before it is initialized.  It is the responsibility of the
 * {@link com.quarilix.objects.base.NdContextConstantManager NdContextConstantManager} to initialize all the
 * {@link com.quarilix.objects.base.NdContextConstant NdContextConstants} after deserialization.<p>
 *
 * @see java.math.BigDecimal java.math.BigDecimal
 */
public final class NdMoneyAmount implements NdComparable, NdSupportJavaClass, NdSerializable, NdContextConstant, Cloneable, NdJavaValueObject, Comparable
{
	private BigDecimal m_value;
	private NdCurrency m_currency;

	private int m_decimalPrecision;

	static final long serialVersionUID = -7491805521011600934L;

	private static final int DEFAULT_DIVIDE_SCALE = 8;
	private static final int ROUNDING_HALF_UP = BigDecimal.ROUND_HALF_UP;

	public NdMoneyAmount(NdObjectReader reader)
	{
	}

	/**
	 * Deserialize an NdMoneyAmount.
	 */
	public void readObject(NdObjectReader reader)
		throws IOException, NdSerializationException
	{
		// The read order must match the write order in writeObject: currency, then value, then end
		// marker.
		m_currency = (NdCurrency)reader.getSerializable();
		m_value = (BigDecimal)reader.getJavaObject();
		m_decimalPrecision = m_value.scale();
		reader.getEnd();
	}

	/**
	 * Serialize an NdMoneyAmount.  The currency object and the value are serialized.
	 */
	public void writeObject(NdObjectWriter writer)
		throws IOException, NdSerializationException
	{
		writer.putSerializable(m_currency);
		writer.putJavaObject(m_value);
		writer.putEnd();
	}

	private static BigDecimal toBigDecimal(Number number)
	{
		BigDecimal value;

		if (number instanceof BigDecimal)
			value = (BigDecimal)number;
		else if (number instanceof BigInteger)
			value = new BigDecimal((BigInteger)number);
		else if (number instanceof Double)
			value = new BigDecimal(number.doubleValue());
		else if (number instanceof Float)
			value = new BigDecimal(number.doubleValue());
		else
			value = BigDecimal.valueOf(number.longValue());

		return value;
	}

	/**
	 * package protected constructor
	 */
	NdMoneyAmount(NdCurrency currency, Number number, int decimalPrecision)
	{
		// Double and Float go through the exact binary expansion, so 0.1 becomes a long fraction
		// before the rescale rounds it.
		this(currency, toBigDecimal(number), decimalPrecision);
	}

	/**
	 * package protected constructor; a negative precision means the currency's decimal precision
	 */
	NdMoneyAmount(NdCurrency currency, BigDecimal value, int decimalPrecision)
	{
		m_currency = currency;
		m_value = value;
		// A negative precision falls back to the currency's precision, so passing -1 means "use
		// the currency default".
		m_decimalPrecision = (decimalPrecision < 0) ? m_currency.getDecimalPrecision() : decimalPrecision;
		// Rescaling can round away digits; 12.345 at precision 2 with half-up rounding becomes
		// 12.35.
		m_value = m_value.setScale(m_decimalPrecision, currencyManager().getRoundingMode());
	}

	/**
	 * package protected constructor
	 */
	NdMoneyAmount(NdCurrency currency, long value, int decimalPrecision)
	{
		this(currency, BigDecimal.valueOf(value), decimalPrecision);
	}

	/**
	 * package protected constructor
	 */
	NdMoneyAmount(NdCurrency currency, double value, int decimalPrecision)
	{
		this(currency, new BigDecimal(value), decimalPrecision);
	}

	/**
	 * Leaves the value at whatever scale it arrives with; add, subtract, multiply and divide rely
	 * on this to keep the scale they computed.
	 */
	NdMoneyAmount(NdCurrency currency, BigDecimal value)
	{
		m_currency = currency;
		m_value = value;
		m_decimalPrecision = m_currency.getDecimalPrecision();
	}

	public Object clone()
		throws CloneNotSupportedException
	{
		// The copy keeps this amount's scale, which can differ from m_decimalPrecision once
		// arithmetic has widened it.
		NdMoneyAmount copy = (NdMoneyAmount)cloneForScriptContext();
		copy.m_value = copy.m_value.setScale(m_value.scale(), currencyManager().getRoundingMode());
		return copy;
	}

	private static BigDecimal copyDecimal(BigDecimal value)
	{
		BigDecimal copy;
		int scale = value.scale();

		// Rebuilds the value from its unscaled digits and scale, giving a distinct BigDecimal with
		// the same value and scale.
		if (scale != 0)
			copy = new BigDecimal(value.movePointRight(scale).toBigInteger(), scale);
		else
			copy = new BigDecimal(value.toBigInteger());

		return copy;
	}

	public Object cloneForScriptContext()
		throws CloneNotSupportedException
	{
		NdMoneyAmount copy = (NdMoneyAmount)super.clone();
		copy.m_decimalPrecision = m_decimalPrecision;
		copy.m_value = copyDecimal(m_value);
		return copy;
	}

	/**
	 * Initialize a previously serialized NdMoneyAmount.  Looks up the current currency object by name and rescales the value.
	 */
	public void initialize(NdContextConstantManager manager)
	{
		// Swaps the currency for the manager's current object of the same name; it must run before
		// the next line, which reads the rounding mode through the currency.
		m_currency = manager.getCurrency(m_currency.getName());
		m_value = m_value.setScale(m_decimalPrecision, currencyManager().getRoundingMode());
	}

	public String toString(NdCurrencyManager currencyManager)
	{
		int formatMode = currencyManager.getFormatMode();
		String left, right;

		// Bit 2 picks the currency symbol over its name; a currency whose symbol is '\0' always
		// falls back to the name.
		if (((formatMode & 2) == 2) && (m_currency.getSymbol() != '\0'))
		{
			left = "" + m_currency.getSymbol();
			right = "";
		}
		else
		{
			left = m_currency.getName();
			right = " ";
		}

		String prefix = "";
		String suffix = "";
		String value = currencyManager.format(m_value);

		// Bit 4 puts negatives in parentheses; the first character of the formatted value is
		// dropped as the minus sign.
		if (((formatMode & 4) == 4) && ((m_value.signum() < 0)))
		{
			value = value.substring(1);
			prefix = "(";
			suffix = ")";
		}

		// Bit 1 clear puts the currency before the value, for example "USD 10.00"; bit 1 set puts
		// it after, "10.00 USD".
		if ((formatMode & 1) == 0)
			return prefix + left + right + value + suffix;
		else
			return prefix + value + right + left + suffix;
	}

	public String toString()
	{
		return toString(currencyManager());
	}

	public boolean equals(Object obj)
	{
		if ((obj instanceof NdMoneyAmount) == false)
			return false;

		NdMoneyAmount moneyAmount = (NdMoneyAmount)obj;

		// BigDecimal.equals also compares scale, so 1.0 and 1.00 in the same currency are not
		// equal.
		return (moneyAmount.m_currency.sameAs(m_currency) && moneyAmount.m_value.equals(m_value));
	}

	public int hashCode()
	{
		return m_value.hashCode() + m_currency.hashCode();
	}

	/**
	 * Compare this money amount with the specified object for ordering.  The compareTo method returns an integer less than
	 * zero, zero, or greater than zero when this object is less than, equal to, or greater than the specified object
	 * respectively.
	 */
	public int compareTo(NdComparable obj)
	{
		NdMoneyAmount moneyAmount = (NdMoneyAmount)obj;
		// Both sides are scaled into a common unit by cross-multiplying with each other's
		// currency, so amounts in different currencies compare without rounding.
		return valueIn(moneyAmount.m_currency).compareTo(moneyAmount.valueIn(m_currency));
	}

	public int compareTo(Object obj)
	{
		return(compareTo((NdComparable)obj));
	}

	/**
	 * Returns the currency object attached to this money amount.
	 */
	public NdCurrency getCurrency()
	{
		return m_currency;
	}

	public NdCurrencyManager getCurrencyManager()
	{
		return m_currency.getCurrencyManager();
	}

	public BigDecimal getDecimalValue()
	{
		return m_value;
	}

	public double getValue()
	{
		return m_value.doubleValue();
	}

	/**
	 * Reports the value's current scale, which arithmetic can make larger than the precision given
	 * at construction.
	 */
	public int getDecimalPrecision()
	{
		return m_value.scale();
	}

	/**
	 * Add an NdMoneyAmount to this NdMoneyAmount.  An amount in another currency is converted first.
	 */
	public NdMoneyAmount add(NdMoneyAmount moneyAmount)
	{
		BigDecimal value = alignedValue(moneyAmount);
		BigDecimal result = m_value.add(value);
		return new NdMoneyAmount(m_currency, result);
	}

	/**
	 * subtract an NdMoneyAmount from this NdMoneyAmount.  An amount in another currency is converted first.
	 */
	public NdMoneyAmount subtract(NdMoneyAmount moneyAmount)
	{
		BigDecimal value = alignedValue(moneyAmount);
		BigDecimal result = m_value.subtract(value);
		return new NdMoneyAmount(m_currency, result);
	}

	public NdMoneyAmount multiply(Number number)
	{
		return multiply(toBigDecimal(number));
	}

	public NdMoneyAmount multiply(BigDecimal factor)
	{
		BigDecimal result = m_value.multiply(factor);

		// Only widens the scale when the product exceeds it; it is then rounded to the larger of
		// the value scale and the currency precision.
		if (result.scale() > m_value.scale())
			result = result.setScale(maxScale(), currencyManager().getRoundingMode());

		return new NdMoneyAmount(m_currency, result);
	}

	public NdMoneyAmount multiply(BigInteger factor)
	{
		return multiply(new BigDecimal(factor));
	}

	public NdMoneyAmount multiply(double factor)
	{
		return multiply(new BigDecimal(factor));
	}

	public NdMoneyAmount multiply(long factor)
	{
		return multiply(BigDecimal.valueOf(factor));
	}

	public NdMoneyAmount divide(Number number)
	{
		return divide(toBigDecimal(number));
	}

	public NdMoneyAmount divide(BigDecimal divisor)
	{
		// Dividing by zero throws ArithmeticException from BigDecimal.divide.
		BigDecimal result = m_value.divide(divisor, maxScale(), currencyManager().getRoundingMode());
		return new NdMoneyAmount(m_currency, result);
	}

	public NdMoneyAmount divide(BigInteger divisor)
	{
		return divide(new BigDecimal(divisor));
	}

	public NdMoneyAmount divide(double divisor)
	{
		return divide(new BigDecimal(divisor));
	}

	public NdMoneyAmount divide(long divisor)
	{
		return divide(BigDecimal.valueOf(divisor));
	}

	public double divide(NdMoneyAmount divisor)
	{
		BigDecimal dividendValue = valueIn(divisor.m_currency);
		BigDecimal divisorValue = divisor.valueIn(m_currency);
		// Returns a plain ratio in double precision; a zero divisor gives infinity or NaN rather
		// than an exception.
		return dividendValue.doubleValue() / divisorValue.doubleValue();
	}

	public NdMoneyAmount invert()
	{
		return new NdMoneyAmount(m_currency, m_value.negate());
	}

	/**
	 * Convert this money amount to the given currency at the given decimal precision.
	 */
	public NdMoneyAmount convertedTo(NdCurrency currency, int decimalPrecision)
	{
		return (currency.sameAs(m_currency)) ? preciseAt(decimalPrecision) : new NdMoneyAmount(currency, convertValue(currency, decimalPrecision));
	}

	/**
	 * Convert this money amount to the given currency at its default decimal precision.
	 */
	public NdMoneyAmount convertedTo(NdCurrency currency)
	{
		return convertedTo(currency, currency.getDecimalPrecision());
	}

	/**
	 * Return a new money amount with the same currency and value as this one except with the specified precision.
	 */
	public NdMoneyAmount preciseAt(int precision)
	{
		// Returns this same instance when the scale already matches.
		return (precision == m_value.scale()) ? this : new NdMoneyAmount(m_currency, m_value.setScale(precision, currencyManager().getRoundingMode()));
	}

	private BigDecimal alignedValue(NdMoneyAmount moneyAmount)
	{
		// Amounts in another currency are converted at this amount's widest scale, so the sum
		// keeps its precision.
		return (moneyAmount.m_currency.sameAs(m_currency)) ? moneyAmount.m_value : moneyAmount.convertValue(m_currency, maxScale());
	}

	private BigDecimal convertValue(NdCurrency aCurrency, int precision)
	{
		BigDecimal value = m_value;
		NdCurrency fromCurrency = m_currency;
		NdBaseObject.advAssert(!aCurrency.sameAs(fromCurrency));

		NdCurrency missingCurrency = currencyManager().getMissingCurrency();

		//
		// quick path when either currency is the missing currency and it has no exchange rate
		//
		if (((fromCurrency.sameAs(missingCurrency) == true) || (aCurrency.sameAs(missingCurrency) == true)) && (missingCurrency.getExchangeRateValue() == null))
			return value.setScale(precision, ROUNDING_HALF_UP);

		NdCurrency eurCurrency = currencyManager().getEuro();

		//
		// check for euro complication
		//
		if (fromCurrency.getEuroRate() != null && !fromCurrency.sameAs(eurCurrency))
		{
			if (aCurrency.sameAs(eurCurrency))
				value = value.divide(fromCurrency.getEuroRate(), precision, ROUNDING_HALF_UP);
			else
				value = value.divide(fromCurrency.getEuroRate(), DEFAULT_DIVIDE_SCALE, ROUNDING_HALF_UP);

			fromCurrency = eurCurrency;
		}

		if (aCurrency.getEuroRate() != null)
		{
			//
			// check for euro complication
			//
			if (!fromCurrency.sameAs(eurCurrency))
			{
				// Converts through the exchange rates into euros before the euro rate is applied.
				value = value.multiply(fromCurrency.getRequiredExchangeRate());

				if (aCurrency.sameAs(eurCurrency))
					value = value.divide(eurCurrency.getRequiredExchangeRate(), precision, ROUNDING_HALF_UP);
				else
					value = value.divide(eurCurrency.getRequiredExchangeRate(), DEFAULT_DIVIDE_SCALE, ROUNDING_HALF_UP);
			}

			//
			// check for euro complication
			//
			if (!aCurrency.sameAs(eurCurrency))
			{
				value = value.multiply(aCurrency.getEuroRate());
				value = value.setScale(precision, ROUNDING_HALF_UP);
			}
		}
		else
		{
			value = value.multiply(fromCurrency.getRequiredExchangeRate());
			value = value.divide(aCurrency.getRequiredExchangeRate(), precision, ROUNDING_HALF_UP);
		}

		// Every path must end at exactly the requested scale.
		NdBaseObject.advAssert(value.scale() == precision);

		return value;
	}

	private BigDecimal valueIn(NdCurrency aCurrency)
	{
		if (m_currency.sameAs(aCurrency))
			return m_value;
		else
		{
			BigDecimal convertedValue = m_value;

			if (m_currency.getEuroRate() != null)
			{
				if (aCurrency.getEuroRate() != null)
					return convertedValue.multiply(aCurrency.getEuroRate());
				else
					convertedValue = convertedValue.multiply(currencyManager().getEuro().getRequiredExchangeRate());
			}
			else
				convertedValue = convertedValue.multiply(m_currency.getRequiredExchangeRate());

			//
			// check for euro complication
			//
			if (aCurrency.getEuroRate() != null)
				convertedValue = convertedValue.multiply(aCurrency.getEuroRate());

			return convertedValue;
		}
	}

	private int maxScale()
	{
		// For example, a value of scale 4 in a 2-decimal currency gives 4.
		return Math.max(m_value.scale(), m_currency.getDecimalPrecision());
	}

	private NdCurrencyManager currencyManager()
	{
		return m_currency.getCurrencyManager();
	}
}
