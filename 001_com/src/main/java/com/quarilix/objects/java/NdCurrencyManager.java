package com.quarilix.objects.java;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdObjectReader;
import com.quarilix.util.NdObjectWriter;
import com.quarilix.util.NdSerializable;
import com.quarilix.util.NdSerializationException;
import com.quarilix.util.NdSupportJavaClass;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Manages information about currencies, including exchange rates.<sp/>
 *
 */
public final class NdCurrencyManager
    implements NdSupportJavaClass, NdSerializable, Cloneable {

    private Locale locale;
    
    private Hashtable currencies;

    private NdCurrency dollar;

    private NdCurrency euro;

    private NdCurrency yen;

    private NdCurrency pound;

    private NdCurrency missingCurrency;

    private NdCurrency defaultMappingCurrency;

    private int  roundingMode;

    private transient int formatMode;

    private transient DecimalFormatSymbols decimalFormatSymbols;

    private transient int groupingSize;

    static final long serialVersionUID = 8192564059860599711L;

    private static final String euroCode = "EUR";

    private static final String yenCode = "JPY";
    
    private static final String wonCode = "KRW";

    private static final String realCode = "BRL";
    
    private static final String yuanCode = "CNY";

    private static final String taiwanDollarCode = "TWD";
    
    private static final String dollarCode = "USD";
    
    
    /**
     * US Dollar.<sp/>
     */
    public static final char SYMBOL_DOLLAR = '$';
    
    /**
     * The pound sign.<sp/>
     */
    public static final char SYMBOL_POUND    = (char)163;

    /**
     * generic currency symbol.<sp/>
     */
    public static final char SYMBOL_GENERIC  = (char)164;

    /**
     * Japanese Yen/China Yuen.<sp/>
     */
    public static final char SYMBOL_YEN      = (char)165;
    
    /**
     * Standard Euro Symbol.<sp/>
     */
    public static final char SYMBOL_EURO     = (char)8364;


    /**
     * Use rounding direction toward +infinity.<sp/>
     * e.g.  1.016, rounding to 2 decimal places will always result in 1.02 
     */
    public static final int ROUND_CEILING = 2;

    /** 
     * Round with absolute value always decrease due to rounding of digits.<sp/>
     * e.g.  1.056, rounding to 2 decimal places results in 1.05 
     */
    public static final int ROUND_DOWN = 1;

    /**
     * Use rounding direction toward -infinity.<sp/>
     * e.g.  1.056, rounding to 2 decimal places result in 1.05
     */
    public static final int ROUND_FLOOR = 3;

    /**
     * Round to nearest neighbour, with ties rounded toward zero.<sp/>
     * e.g.  -1.035, rounding to 2 decimal places results in -1.03 
     */
    public static final int ROUND_HALF_DOWN = 5;

    /** 
     * Round to nearest neighbour, with ties rounded toward the even neighbour.<sp/>
     * e.g.  1.385, rounding to 2 decimal places results in 1.38 
     * e.g. -1.385, rounding to 2 decimal places results in -1.38 
     * e.g.  1.386, rounding to 2 decimal places results in 1.39 
     * e.g. -1.386, rounding to 2 decimal places results in -1.39 
     */  
    public static final int ROUND_HALF_EVEN = 6;
    
    /**
     * Round to nearest larger value if fractional part is greater than fractional part or equal.<sp/>
     * e.g.  1.015, rounding to 2 decimal places results in 1.02 
     */
    public static final int ROUND_HALF_UP = 4;

    /**
     * Use rounding direction away from 0.<sp/>
     * e.g.  -1.016, rounding to 2 decimal places result in -1.02, due to -ve rounding direction
     * e.g.   1.016, rounding to 2 decimal places result in  1.02, due to +ve rounding direction
     */
    public static final int ROUND_UP = 0;

    /**
     * Represents left justification for formatting purposes
     */
    public static final int FORMAT_LEFT = 0;

    /**
     * Represents right justification for formatting purposes
     */
    public static final int FORMAT_RIGHT = 0x1;

    /**
     * Bit mask representing full NdCurrencyManager.FORMAT_LEFT/RIGHT flag
     */
    public static final int FORMAT_POS_MASK = 0x1;

    
    
    /**
     * Represents ISO code format for formatting purposes
     */
    public static final int FORMAT_ISO = 0;

    /**
     * Represents Symbol format for formatting purposes
     */
    public static final int FORMAT_SYMBOL = 0x2;

    /**
     * Bit mask representing full NdCurrencyManager.FORMAT_ISO/SYMBOL flag
     */
    public static final int FORMAT_TYPE_MASK = 0x2;


    /**
     * Represents MINUS format for formatting purposes
     */
    public static final int FORMAT_MINUS = 0;

    /**
     * Represents PARENTHESES format for formatting purposes
     */
    public static final int FORMAT_PARENTHESES = 0x4;

    /**
     * Bit mask representing full NdCurrencyManager.FORMAT_MINUS/PARENTHESES flag
     */
    public static final int FORMAT_NEGATE_MASK = 0x4;


    // Combined position and type formats

    /**
     * Represents ISO Code Left for formatting purposes
     */
    public static final int FORMAT_ISO_LEFT = (FORMAT_LEFT  | FORMAT_ISO);

    /**
     * Represents ISO Code Right for formatting purposes
     */
    public static final int FORMAT_ISO_RIGHT = (FORMAT_RIGHT | FORMAT_ISO);

    /**
     * Represents Symbol Left for formatting purposes
     */
    public static final int FORMAT_SYMBOL_LEFT = (FORMAT_LEFT  | FORMAT_SYMBOL);

    /**
     * Represents Symbol Right for formatting purposes
     */
    public static final int FORMAT_SYMBOL_RIGHT = (FORMAT_RIGHT | FORMAT_SYMBOL);


    /**
     * Java serialization hook. The helper restores the declared fields; the transient formatting
     * state is not part of the stream.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        NdDotNETLib.defaultWriteObjectHelper(stream, this);
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Formatting state is transient, so refreshFormat rebuilds it from the restored locale.
        // Any format mode set before serialization is replaced by the locale's default.
        NdDotNETLib.defaultReadObjectHelper(stream, this);
        refreshFormat();
    }

    /**
     * Constructs object from reader. <br/>
     * Provided for NdSerializable compatibility
     * @param reader The serialization reader
     */
    public NdCurrencyManager(NdObjectReader reader) {
    }


    /**
     * Internal function.
     */
    @Override
    public void readObject(NdObjectReader reader) throws IOException, NdSerializationException {
        // Fields must be read in exactly the order writeObject(NdObjectWriter) puts them.
        // Reordering either method alone breaks existing streams.
        roundingMode = reader.getIntVal();
        defaultMappingCurrency = (NdCurrency)reader.getSerializable();
        missingCurrency = (NdCurrency)reader.getSerializable();
        pound = (NdCurrency)reader.getSerializable();
        yen = (NdCurrency)reader.getSerializable();
        euro = (NdCurrency)reader.getSerializable();
        dollar = (NdCurrency)reader.getSerializable();
        currencies = reader.getHashtable();
        locale = (Locale)reader.getJavaObject();
        reader.getEnd();
        // Rebuild the transient symbols, grouping size and format mode from the locale just read.
        refreshFormat();
    }


    /**
     * Internal function.
     */
    @Override
    public void writeObject(NdObjectWriter writer) throws IOException, NdSerializationException {
        // Write order is the read order of readObject(NdObjectReader). Keep the two lists in step.
        writer.putIntVal(roundingMode);
        writer.putSerializable(defaultMappingCurrency);
        writer.putSerializable(missingCurrency);
        writer.putSerializable(pound);
        writer.putSerializable(yen);
        writer.putSerializable(euro);
        writer.putSerializable(dollar);
        writer.putHashtable(currencies);
        writer.putJavaObject(locale);
        writer.putEnd();
    }


    /**
     * Create currency manager using given Java Locale to provide currency formatting conventions.<br/>
     * Use null for no locale-specific formatting
     * @param locale The Java Locale
     */
    public NdCurrencyManager( Locale locale ) {
        this.locale = locale;
        // Runs before the currency table exists. refreshFormat only needs the locale, so the order
        // is harmless.
        refreshFormat();

        roundingMode = ROUND_HALF_EVEN;

        currencies = new Hashtable();

        // The "???" entry is the generic fallback. parse accepts a leading '?' so this code can be
        // read back.
        missingCurrency = createCurrency("???", 2, null);

        dollar = createCurrency(NdCurrencyManager.dollarCode, 2, null);

        // The euro's rate is 1.0, and the legacy rates below are units per euro. For example, 1
        // EUR = 1.95583 DEM.
        euro = createCurrency(euroCode, 2, "1.0");

        yen = createCurrency(yenCode, 0, null);

        pound = createCurrency("GBP", 2, null);

        // Legacy euro-zone currencies with their fixed euro conversion rates
        createCurrency("ATS", 2, "13.7603");
        createCurrency("BEF", 2, "40.3399");
        createCurrency("FIM", 2, "5.94573");
        createCurrency("FRF", 2, "6.55957");
        createCurrency("DEM", 2, "1.95583");
        createCurrency("IEP", 2, "0.787564");
        // ITL and PTE are registered with 0 decimal places, unlike the other legacy currencies.
        createCurrency("ITL", 0, "1936.27");
        createCurrency("LUF", 2, "40.3399");
        createCurrency("NLG", 2, "2.20371");
        createCurrency("PTE", 0, "200.482");
        createCurrency("ESP", 2, "166.386");

        // Symbols are set after all currencies are registered. findBySymbol returns whichever
        // entry the table yields first, so two currencies should not share a symbol.
        dollar.setSymbol(SYMBOL_DOLLAR);
        euro.setSymbol(SYMBOL_EURO);
        yen.setSymbol(SYMBOL_YEN);
        pound.setSymbol(SYMBOL_POUND);
        missingCurrency.setSymbol(SYMBOL_GENERIC);

        // Dollar is the initial default mapping currency.
        defaultMappingCurrency = dollar;
    }

    /**
     * Deep object copy, where currency objects are also cloned
     * @return identical deep copy of object
     */
    @Override
    public Object clone() {
        NdCurrencyManager result;
        try {
            result = (NdCurrencyManager)super.clone();
            // A null locale stays null in the copy, meaning no locale-specific formatting.
            if (locale!=null) {
                result.locale = (Locale)locale.clone();
            }
            // Each currency is cloned and re-pointed at the copy, so changes in one manager never
            // reach the other.
            result.currencies = new Hashtable();
            for(Enumeration enumeration=currencies.keys(); enumeration.hasMoreElements();) {
                String name = (String)enumeration.nextElement();
                NdCurrency currency = (NdCurrency)currencies.get(name);
                copyCurrency(name, currency, result);
            }
            // Named fields are re-resolved from the copied table so they point at the clones, not
            // the originals. This assumes these codes are still registered.
            result.dollar = (NdCurrency)result.currencies.get("USD");
            result.euro = (NdCurrency)result.currencies.get("EUR");
            result.yen = (NdCurrency)result.currencies.get("JPY");
            result.pound = (NdCurrency)result.currencies.get("GBP");
            result.missingCurrency = (NdCurrency)result.currencies.get("???");
            // The default mapping currency is found again by name. It must be registered in this
            // manager, or the copy gets null.
            result.defaultMappingCurrency = (NdCurrency)result.currencies.get(defaultMappingCurrency.getName());
        }
        catch (CloneNotSupportedException e) {
            result=null;
        }
        return result;
    }

    /**
     * Find currency given string currency code.<br/>  
     * Invalid currency code will result in null.<sp/>
     * ISO currency code may be abbreviated as "XXX"
     * @param name Name of currency object sought
     * @MetaBean arbitrary string
     * @return The resulting currency
     */
    public NdCurrency lookup(String name) {
        return lookupCurrency(name);
    }
    
    /**
     * Find currency given string currency code.<br/>  
     * Missing/Invalid currency code will result in exception.<sp/>
     * ISO currency code may be abbreviated as "XXX"
     * @param name Name of currency object sought
     * @MetaBean arbitrary string
     * @return The resulting currency
     */
    public NdCurrency find(String name) {
        return requireCurrency(name);
    }
    
    /**
     * Retrieve euro as NdCurrency.<sp/>
     * Euro exchange rate is considered to be "1.0".
     * @return The euro NdCurrency object
     */
    public NdCurrency getEuro() {
        return euro;
    }

    /**
     * Retrieve dollar as NdCurrency.<sp/>
     * Denoted with international currency code "USD".<sp/>
     * On all systems dollar denotes US Dollars.
     * @return The dollar NdCurrency object
     */
    public NdCurrency getDollar() {
        return dollar;
    }

    /**
     * Retrieve yen as NdCurrency.
     * Denoted with international currency code "JPY".<sp/>
     * @return The yen NdCurrency object
     */
    public NdCurrency getYen() {
        return yen;
    }

    /**
     * Get the NdCurrency used when no other currency can be used.<sp/>
     * @return The NdCurrency
     */
    public NdCurrency getMissingCurrency() {
        return missingCurrency;
    }

    /**
     * Create and register currency in given currency manager by name and ISO currency minor decimal places.<sp/>
     * An existing currency of the same name is replaced.
     * @param name The currency name. Names are case specific and must be unique.
     * @MetaBean arbitrary string
     * @param precision The decimal precision. <b>NB :</b> JPY must use "0". Use decimal 0, 2, and 3 for decimal figures.
     * @MetaBean currency or 3
     * @return The resulting currency
     */
    public NdCurrency register(String name, int precision) {
        return createCurrency(name, precision, null);
    }


    /**
     * Retrieves rounding mode between NdCurrencyManager.ROUND_CEILING, ROUND_DOWN, .. for behaviour
     * of NdCurrency object operations as well as serialization to external sources.
     * @see #setRoundingMode
     * @return The rounding mode
     */
    public int getRoundingMode() {
	return roundingMode;
    }

    /**
     * Use to set the rounding behaviour of NdCurrency object operations as well as serialization to external sources.<br/>
     * Use NdCurrencyManager.ROUND_CEILING, ROUND_DOWN, etc to configure currency manager's rounding behavior.<sp/>
     * Default value is NdCurrencyManager.ROUND_HALF_EVEN
     * @see #getRoundingMode
     * @param roundingMode to be used.
     * @IDEParam {DropDownChoice,No,MetaWrapper\\MetaInt\\NdCurrencyManager\\staticmethod\\getRoundingMode,\
     *            MetaBean\\MetaInt\\NdCurrencyManager.ROUND\\}
     */
    public void setRoundingMode( int roundingMode ) {
        this.roundingMode = roundingMode;
    }

    /**
     * Retrieves format mode used to format in string form any MoneyAmount contained within a given currency.<br/>
     * Formatting end provided by the format several functions included in NdCurrency and NdMoneyAmount.
     * @return The resulting format mode (value between 0 and 7)
     */
    public int getFormatMode() {
        return formatMode;
    }

    /**
     * Use to set format mode used to format in string form any MoneyAmount contained within a given currency.<br/>
     * Formatting end provided by the format several functions included in NdCurrency and NdMoneyAmount.
     * @param formatMode The format mode.
     * @IDEParam {DropDownChoice,No,MetaWrapper\\MetaInt\\NdCurrencyManager\\staticmethod\\getFormatMode,\
     *            MetaBean\\MetaInt\\NdCurrencyManager.FORMAT_\\}
     */
    public void setFormatMode(int formatMode ) {
        this.formatMode = formatMode;
    }

    /**
     * Returns default currency used to map from any NdCurrencyCode.<br/>
     * This is provided for future/external currency compatibility.
     * @see #setDefaultMappingCurrency
     * @return The default currency. Initially set to the dollar.
     */
    public NdCurrency getDefaultMappingCurrency() {
        return defaultMappingCurrency;
    }

    /**
     * Sets default currency used to map from any NdCurrencyCode.<br/>
     * This is provided for future/external currency compatibility.
     * @see #getDefaultMappingCurrency
     * @param defaultMappingCurrency The default currency to be used. Can be any predefined currency or user-defined custom currency. 
     * @IDEParam {DropDownChoice,No,lookup\Java XML DotNET(Alpha),}
     */
    public void setDefaultMappingCurrency(NdCurrency defaultMappingCurrency) {
        this.defaultMappingCurrency = defaultMappingCurrency;
    }


    /* Static funcs */

    /**
     * Retrieve array of all known currency units managed within NdCurrencyManager internal identifier format.<br/>
     * Standard international currency unit names are supplied as representative three letter codes.<br/>
     * Retrieved array can be used by getUnitName and findCurrency() as arguments.
     * @return Array of currency units. array length is unit count
     * @see #getUnitName(int)
     * @see #lookup(String)
     **/
    public static int[] getUnits() {
        // This returns the shared static array itself, so callers must not modify it.
        return knownCodes;
    }

    /**
     * Retrieve string representation of currency unit name.<br/>
     * @param unit (int) - currency unit identifier
     * @return Currency unit's name
     * @see #getUnits()
     **/
    public static String getUnitName(int unit) {
        // Inverse of encodeCode for plain ASCII codes, e.g. 5591876 -> "USD".
        return decodeCode(unit);
    }

    /**
     * Find the given currency unit from code.<br/>
     * Currency unit code can be found by searching getUnits, or by manually creating a code matching one of the
     * predefined currencies.<sp/>
     * @param unit The unit
     * @IDEParam {DropDownChoice,No,MetaWrapper\\MetaInt\\NdCurrencyManager\\staticmethod\\getUnits,MetaBean\\MetaInt\\lookup\\,MetaWrapper\\}
     * @return The currency
     * @throws NdCurrencyRuntimeException if unit code is unknown
     */
    public NdCurrency findCurrency(int unit) {
        // Unknown units throw an NdCurrencyRuntimeException. A listed ISO code that is not yet
        // registered is created on demand with 2 decimal places.
        return requireCurrency(decodeCode(unit));
    }

    private static int encodeCode(String name) {
        // Packs three chars into one int, e.g. "USD" = (85<<16)+(83<<8)+68 = 5591876. The name
        // must have at least 3 characters, or charAt throws.
        return (((int)name.charAt(0))<<16)+((int)name.charAt(1)<<8)+(int)name.charAt(2);
    }

    private static String decodeCode(int value) {
        return ""+(char)(value>>16)+(char)((value>>8)&127)+(char)(value&127);
    }

    /**
     * Patches number into readable format.<br/>
     * @param number (String) - number to format
     * @param formatSymbols (DecimalFormatSymbols) - Defines the user format symbols.<br/>
     * @param groupingSize (int) - Defines grouping size.<br/>eg: 3 for standard US
     * @return (String) - Formatted number
     **/
    public static String patchDecimalString(String number, DecimalFormatSymbols formatSymbols, int groupingSize) {
        // With no locale symbols, the number is returned unchanged (no separator swap and no
        // grouping).
        if (formatSymbols==null) {
            return number;
        }
        int digits;
        // The integer digits end at the '.' or at the 'E', or run to the end of the string.
        // Grouping is counted back from that point.
        int point = number.indexOf('.');
        if (point>=0) {
            number = number.replace('.', formatSymbols.getDecimalSeparator());
            digits = point;
        }
        else {
            point = number.indexOf('E');
            digits = (point>=0) ? point : number.length();
        }
        // A grouping size of 0 or less means the decimal separator is swapped but no grouping
        // separators are added.
        if (groupingSize<=0) {
            return number;
        }
        char groupingSeparator = formatSymbols.getGroupingSeparator();
        // Example: "1234567.89" with size 3 gives "1,234,567.89". Insertion stops at a non-digit,
        // so "-123456.7" gives "-123,456.7" with no separator after the sign.
        for(int position=digits-groupingSize; position>0; position-=groupingSize) {
            if ( !Character.isDigit(number.charAt(position-1)) ) {
                break;
            }
            number = number.substring(0, position) + groupingSeparator + number.substring(position);
        }
        return number;
    }

    /**
     * Formats big decimal value into a readable format by using fields defined by setLocale.
     * @param value decimal object to format
     */
    public String format(BigDecimal value) {
        // Uses the symbols and grouping size captured by the last refreshFormat. Both are unset
        // when the locale is null.
        return patchDecimalString(value.toString(), decimalFormatSymbols, groupingSize);
    }

    /**
     * Use to set Java locale.<br/>
     * Specifying a Locale defines the formatSymbols used to interpret all
     * supplied NdMoneyAmount and NdCurrency methods and properties using
     * string format information.<sp/>
     * @param locale The Java Locale to be used for formatting functions. Use null for no locale-specific formatting
     */
    public void setLocale(Locale locale) {
        // This is an identity test, not equals. Passing the same Locale object again skips the
        // refresh and keeps any custom format mode.
        if (this.locale==locale) {
            return;
        }
        this.locale = locale;
        refreshFormat();
    }

    /**
     * Returns the ISO currency code commonly used for the given language and country, or null if unknown.
     */
    public static String getLocaleCurrency(String language, String country, String variant) {
        // Language-only rules are checked first, so es and pt map to EUR and BRL whatever the
        // country is. Chinese needs a country, and a null country yields null.
        if (language==null) {
            return null;
        }
        if (language.equals(Locale.US.getLanguage())) {
            return dollarCode;
        }
        if (language.equals(Locale.GERMAN.getLanguage())) {
            return euroCode;
        }
        if (language.equals("es")) {
            return euroCode;
        }
        if (language.equals(Locale.FRENCH.getLanguage())) {
            return euroCode;
        }
        if (language.equals(Locale.ITALIAN.getLanguage())) {
            return euroCode;
        }
        if (language.equals(Locale.JAPANESE.getLanguage())) {
            return yenCode;
        }
        if (language.equals(Locale.KOREAN.getLanguage())) {
            return wonCode;
        }
        if (language.equals("pt")) {
            return realCode;
        }
        if (country==null) {
            return null;
        }
        if (language.equals(Locale.CHINESE.getLanguage()) && country.equals(Locale.CHINA.getCountry())) {
            return yuanCode;
        }
        if (language.equals(Locale.CHINESE.getLanguage()) && country.equals(Locale.TAIWAN.getCountry())) {
            return taiwanDollarCode;
        }
        return null;
    }


    /* Internal Functions */
    private void refreshFormat() {
        // FORMAT_RIGHT is kept when there is no locale, or when the locale's currency format is
        // not a DecimalFormat. In those cases the symbols and grouping size are left as they were.
        formatMode = FORMAT_RIGHT;
        if (locale==null) {
            return;
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        if ((format instanceof DecimalFormat)==false) {
            return;
        }
        DecimalFormat decimalFormat = (DecimalFormat)format;
        decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
        groupingSize = decimalFormat.getGroupingSize();
        formatMode = FORMAT_LEFT;
        String positivePrefix = decimalFormat.getPositivePrefix();
        String negativePrefix = decimalFormat.getNegativePrefix();
        // A non-empty positive prefix means the symbol goes before the amount (left). Otherwise it
        // goes on the right.
        formatMode |= (positivePrefix.length()!=0) ? FORMAT_LEFT : FORMAT_RIGHT;
        // A negative pattern beginning with '(' selects parentheses, e.g. "($1.00)". Otherwise a
        // minus sign is used.
        formatMode |= negativePrefix.startsWith("(") ? FORMAT_PARENTHESES : FORMAT_MINUS;
    }


    private ParseException cannotParseException(String literal) {
        return new ParseException(NdStrings.formatOne("CannotParseMoney", literal), 0);
    }


    private ParseException missingCurrencyException(String literal) {
        return new ParseException(NdStrings.formatOne("MissingCurrency", literal), 0);
    }


    /**
     * Create NdMoneyAmount from string.<br/>
     * String format must resolve using java getCurrencyInstance(currencyManager.locale)
     * @param amount The literal to be used to create the NdMoneyAmount Object
     */
    public NdMoneyAmount parse(String amount) throws ParseException {
        // Accepted shapes include "-USD 1,234.56", "($12.00)", "12.50 EUR" and "USD -3". The
        // currency may come before or after the number, but only once.
        String literal = amount.trim();
        if (literal.length()==0) {
            throw cannotParseException(literal);
        }
        boolean isNegative = false;
        // Parentheses count only when both ends are present. A lone '(' falls through to the digit
        // check and fails.
        if (literal.charAt(0)=='(' && literal.endsWith(")")) {
            isNegative = true;
            literal = literal.substring(1, literal.length()-1).trim();
        }
        else if (literal.charAt(0)=='-') {
            isNegative = true;
            literal = literal.substring(1).trim();
        }
        NdCurrency currency = null;
        // A leading letter or '?' is read as a 3-letter code. Unknown codes fail, except listed
        // ISO codes, which are registered on demand.
        if (Character.isLetter(literal.charAt(0)) || (literal.charAt(0)=='?')) {
            //  Looks like ISO currency
            if (literal.length()<3 || ((currency=lookupCurrency(literal.substring(0, 3)))==null)) {
                throw cannotParseException(amount);
            }
            literal = literal.substring(3).trim();
        }
        else {
            // Any other leading char is tried as a symbol. If it matches nothing, it is left in
            // place for the digit check.
            currency = findBySymbol(literal.charAt(0));
            if (currency!=null) {
                literal = literal.substring(1).trim();
            }
        }
        if (literal.length()==0) {
            throw cannotParseException(amount);
        }
        if (literal.charAt(0)=='-') {
            // Can have math symbol after symbol
            isNegative = (isNegative==false);
            literal = literal.substring(1);
        }
        // At least one digit must start the number. ".5" and ",5" are rejected.
        if (!Character.isDigit(literal.charAt(0))) {
            throw cannotParseException(amount);
        }
        // With no locale symbols, the grouping separator is char 0 and the decimal separator is
        // '.'.
        char groupingSeparator = (decimalFormatSymbols==null) ? (char)0 : decimalFormatSymbols.getGroupingSeparator();
        // Accept a plain space where the grouping separator is a no-break space (0xA0)
        char groupingSeparator2  = (groupingSeparator==0xA0) ? ' ' : groupingSeparator;
        char decimalSeparator = (decimalFormatSymbols==null) ? '.' : decimalFormatSymbols.getDecimalSeparator();
        // For yen amounts (JPY code or yen symbol anywhere), the decimal separator is not
        // accepted. "JPY 1.5" stops at '.' and then fails on the leftover text.
        boolean hasNoDecimalPlaces = ((amount.indexOf(yenCode)>=0) || (amount.indexOf(165)>=0));
        StringBuffer buf = new StringBuffer();
        int pos = 0;
        for(; pos<literal.length(); pos++) {
            char ch = literal.charAt(pos);
            if (Character.isDigit(ch)) {
                buf.append(ch);
            }
            else if ( (ch==groupingSeparator) || (ch==groupingSeparator2) ) {
                // Just skip it
            }
            else if (ch==decimalSeparator && !hasNoDecimalPlaces) {
                // Normalize the decimal separator to '.' for BigDecimal
                buf.append('.');
            }
            else {
                // The first char that is not part of a number ends it. What remains must be empty
                // or a trailing currency.
                break;
            }
        }
        literal = literal.substring(pos).trim();
        // Grouping characters are dropped wherever they appear. "1,2,3" parses as 123 without
        // checking group sizes.
        BigDecimal value = parseDecimalString(buf.toString());
        if (isNegative) {
            value = value.negate();
        }
        // A currency is needed from one side or the other. A bare number throws MissingCurrency.
        if (currency==null) {
            if (literal.length()==0) {
                throw missingCurrencyException(amount);
            }
            else if (Character.isLetter(literal.charAt(0)) || (literal.charAt(0)=='?')) {
                //  Looks like ISO currency
                if (literal.length()<3 || ((currency=lookupCurrency(literal.substring(0, 3)))==null)) {
                    throw cannotParseException(amount);
                }
                literal = literal.substring(3).trim();
            }
            else {
                currency = findBySymbol(literal.charAt(0));
                if (currency!=null) {
                    literal = literal.substring(1).trim();
                }
            }
        }
        if (currency==null) {
            throw cannotParseException(amount);
        }
        // Anything after the currency, or a second currency, makes the literal invalid.
        if (literal.length()>0) {
            throw cannotParseException(amount);
        }
        return currency.newAmount(value);
    }


    private NdCurrency findBySymbol(char symbol) {
        // Returns the first match in Hashtable order, which is not defined when symbols are
        // duplicated.
        for(Enumeration enumeration=currencies.elements(); enumeration.hasMoreElements();) {
            NdCurrency currency = (NdCurrency)enumeration.nextElement();
            if (currency.getSymbol()==symbol) {
                return currency;
            }
        }
        return null;
    }

    // Expands an exponent notation number into plain decimal notation
    static BigDecimal parseDecimalString(String buf) {
        // exponentPos <= 0 means there is no 'E' (or 'E' is the first char), so the string goes to
        // BigDecimal unchanged.
        int exponentPos = buf.indexOf('E');
        if (exponentPos<=0) {
            return new BigDecimal(buf);
        }
        int exponent = Integer.parseInt(buf.substring(exponentPos+1));
        int decimalPos = buf.indexOf('.');
        // The mantissa must have exactly one digit before '.', optionally after a '-'.
        NdBaseObject.advAssert(decimalPos==1 || (decimalPos==2 && buf.charAt(0)=='-'));
        if (exponent>0) {
            // Example: "1.5E3" has the point moving past all digits. Digits "15" are padded with
            // zeros while the point is still beyond the end, giving "1500".
            if (decimalPos+1+exponent>=exponentPos) {
                String newBuf = buf.substring(0, decimalPos) + buf.substring(decimalPos+1, exponentPos);
                for(; decimalPos+1+exponent>exponentPos; exponent--) {
                    newBuf = newBuf+"0";
                }
                buf = newBuf;
            }
            else {
                // 0.12345 E 2 -> 12.345
                buf = buf.substring(0, decimalPos) + buf.substring(decimalPos+1, decimalPos+1+exponent) + "." + buf.substring(decimalPos+1+exponent, exponentPos);
            }
        }
        else {
            // 0.12345 E -2 0.0012345 -> 0.001...
            String newBuf = buf.substring(0, decimalPos-1) + "0.";
            // Example: "1.5E-2". Each step below -1 adds a zero, so "0." becomes "0.0" and then
            // the result is "0.015".
            for(exponent++; exponent<0; exponent++) {
                newBuf = newBuf+"0";
            }
            buf = newBuf + buf.substring(decimalPos-1, decimalPos) + buf.substring(decimalPos+1, exponentPos);
        }
        return new BigDecimal(buf);
    }


    private NdCurrency createCurrency(String name, int precision, String floatRate) {
        // A null rate stays null. Otherwise the rate text is parsed, so rates may use E notation.
        NdCurrency currency = new NdCurrency(this, name, precision, floatRate==null ? null : parseDecimalString(floatRate));
        // Same-name entries are replaced, so other references to an older currency object are no
        // longer in the table.
        currencies.put(name, currency);
        return currency;
    }

    private NdCurrency copyCurrency(String name, NdCurrency original, NdCurrencyManager newManager) {
        NdCurrency currency;
        try {
            currency = (NdCurrency)original.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new NdWrappedRuntimeException(e);
        }
        // The clone is re-parented so its operations use the new manager's rounding and formats.
        currency.setCurrencyManager(newManager);
        newManager.currencies.put(name, currency);
        return currency;
    }


    private NdCurrency lookupCurrency(String name) {
        // Names are case sensitive. Only exact table keys or listed upper-case ISO codes resolve.
        NdCurrency currency = (NdCurrency)currencies.get(name);
        if (currency==null) {
            // A name shorter than 3 chars that is not registered makes encodeCode throw.
            int encodedCode = encodeCode(name);
            int knownCodesLen = knownCodes.length;
            for ( int codeIdx = 0; codeIdx<knownCodesLen; codeIdx++ ) {
                if (encodedCode==knownCodes[codeIdx]) {
                    // Listed codes that are not registered are created with 2 decimal places and
                    // added to the table. A later lookup then returns the same object.
                    currency = createCurrency(name, 2, null);
                }
            }
        }
        return currency;
    }


    private NdCurrency requireCurrency(String name) {
        NdCurrency currency = lookupCurrency(name);
        if (currency==null) {
            // Same lookup rules as lookupCurrency, but null becomes an NdCurrencyRuntimeException.
            throw new NdCurrencyRuntimeException(NdStrings.formatOne("InvalidCurrencyName",name));
        }
        return currency;
    }


    /**
     * ISO 4217 currency codes
     */
    private static final int[] knownCodes={
        encodeCode("ADP"), encodeCode("AED"), encodeCode("AFA"), encodeCode("ALL"), encodeCode("AMD"), encodeCode("ANG"), encodeCode("AON"), encodeCode("ARS"),
        encodeCode("ATS"), encodeCode("AUD"), encodeCode("AWG"), encodeCode("AZM"), encodeCode("BBD"), encodeCode("BDT"), encodeCode("BEF"), encodeCode("BGL"),
        encodeCode("BHD"), encodeCode("BIF"), encodeCode("BMD"), encodeCode("BND"), encodeCode("BOB"), encodeCode("BRL"), encodeCode("BSD"), encodeCode("BTN"),
        encodeCode("BWP"), encodeCode("BYB"), encodeCode("BZD"), encodeCode("CAD"), encodeCode("CHF"), encodeCode("CLF"), encodeCode("CLP"), encodeCode("CNY"),
        encodeCode("COP"), encodeCode("CRC"), encodeCode("CUP"), encodeCode("CVE"), encodeCode("CYP"), encodeCode("CZK"), encodeCode("DEM"), encodeCode("DJF"),
        encodeCode("DKK"), encodeCode("DOP"), encodeCode("DZD"), encodeCode("ECS"), encodeCode("EEK"), encodeCode("EGP"), encodeCode("ESP"), encodeCode("ETB"),
        encodeCode("EUR"), encodeCode("FIM"), encodeCode("FJD"), encodeCode("FKP"), encodeCode("FRF"), encodeCode("GBP"), encodeCode("GEK"), encodeCode("GHC"),
        encodeCode("GIP"), encodeCode("GMD"), encodeCode("GNF"), encodeCode("GRD"), encodeCode("GTQ"), encodeCode("GWP"), encodeCode("GYD"), encodeCode("HKD"),
        encodeCode("HNL"), encodeCode("HRK"), encodeCode("HTG"), encodeCode("HUF"), encodeCode("IDR"), encodeCode("IEP"), encodeCode("ILS"), encodeCode("INR"),
        encodeCode("IQD"), encodeCode("IRR"), encodeCode("ISK"), encodeCode("ITL"), encodeCode("JMD"), encodeCode("JOD"), encodeCode("JPY"), encodeCode("KES"),
        encodeCode("KGS"), encodeCode("KHR"), encodeCode("KMF"), encodeCode("KPW"), encodeCode("KRW"), encodeCode("KWD"), encodeCode("KYD"), encodeCode("KZT"),
        encodeCode("LAK"), encodeCode("LBP"), encodeCode("LKR"), encodeCode("LRD"), encodeCode("LSL"), encodeCode("LTL"), encodeCode("LUF"), encodeCode("LVL"),
        encodeCode("LVR"), encodeCode("LYD"), encodeCode("MAD"), encodeCode("MDL"), encodeCode("MGF"), encodeCode("MKD"), encodeCode("MMK"), encodeCode("MNT"),
        encodeCode("MOP"), encodeCode("MRO"), encodeCode("MTL"), encodeCode("MUR"), encodeCode("MVR"), encodeCode("MWK"), encodeCode("MXN"), encodeCode("MYR"),
        encodeCode("MZM"), encodeCode("NAD"), encodeCode("NGN"), encodeCode("NIO"), encodeCode("NLG"), encodeCode("NOK"), encodeCode("NPR"), encodeCode("NZD"),
        encodeCode("OMR"), encodeCode("PAB"), encodeCode("PEN"), encodeCode("PGK"), encodeCode("PHP"), encodeCode("PKR"), encodeCode("PLZ"), encodeCode("PTE"),
        encodeCode("PYG"), encodeCode("QAR"), encodeCode("ROL"), encodeCode("RUR"), encodeCode("RWF"), encodeCode("SAR"), encodeCode("SBD"), encodeCode("SCR"),
        encodeCode("SDD"), encodeCode("SDP"), encodeCode("SEK"), encodeCode("SGD"), encodeCode("SHP"), encodeCode("SIT"), encodeCode("SKK"), encodeCode("SLL"),
        encodeCode("SOS"), encodeCode("SRG"), encodeCode("STD"), encodeCode("SVC"), encodeCode("SYP"), encodeCode("SZL"), encodeCode("THB"), encodeCode("TMM"),
        encodeCode("TND"), encodeCode("TOP"), encodeCode("TPE"), encodeCode("TRL"), encodeCode("TRY"), encodeCode("TTD"), encodeCode("TWD"), encodeCode("TZS"),
        encodeCode("UAK"), encodeCode("UGX"), encodeCode("USD"), encodeCode("UYU"), encodeCode("UZS"), encodeCode("VEB"), encodeCode("VND"), encodeCode("VUV"),
        encodeCode("WST"), encodeCode("XAF"), encodeCode("XCD"), encodeCode("XEU"), encodeCode("XOF"), encodeCode("XPF"), encodeCode("YER"), encodeCode("YUN"),
        encodeCode("ZAL"), encodeCode("ZAR"), encodeCode("ZMK"), encodeCode("ZRN"), encodeCode("ZWD")
    };
}
