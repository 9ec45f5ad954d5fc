/*
 * Checks product license keys and records, per numeric product id, whether that product is enabled
 * or has expired. A key is seven "-"-separated tokens: product id, feature bits, two base-36
 * allowance fields, a 13-character check code, a decimal value and an MMddyyyy expiry date.
 * validateKey recomputes the check code from the other tokens, and on a match it sets the
 * product's enabled flag and the flags of products bundled with it. The expiry path (checkExpiry,
 * then checkExpirationDate) compares the expiry date with today, issues at most one warning per
 * day of the week, and marks the product expired once the date has passed. All state is static and
 * shared by every caller, and error texts are kept encoded until decodeString turns them into
 * text.
 */
package com.quarilix.util;

import com.quarilix.security.AccessPermission;
import com.quarilix.util.logging.NdDefaultLogRecord;
import com.quarilix.util.logging.NdLogHandler;
import com.quarilix.util.logging.NdLogLevel;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class LicenseValidator {
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int MODULE_1 = 1;
    public static final int MODULE_2 = 2;
    public static final int MODULE_3 = 3;
    public static final int MODULE_4 = 4;
    public static final int MODULE_5 = 5;
    public static final int MODULE_6 = 6;
    public static final int MODULE_8 = 8;
    /**
     * Upper bound on ids that productName looks up in productNames; ids outside 0..16 get the
     * unknown-product name instead.
     */
    private static int productCount = 17;
    /**
     * One flag per product id 0..16. It is set to true when validateKey or checkExpirationDate
     * finds the key's date in the past, and isExpired reads it.
     */
    private static boolean[] expired =
            {
                    false, false, false, false, false, false, false, false, false,
                    false, false, false, false, false, false, false, false
            };
    /**
     * One flag per product id 0..16. It is set by a matching check code in validateKey, by the
     * bundle rules there and in requireLicensed, and by enableLevel2. An expired key in
     * validateKey clears it again, and requireProduct skips all validation once it is true.
     */
    private static boolean[] enabled =
            {
                    false, false, false, false, false, false, false, false, false,
                    false, false, false, false, false, false, false, false
            };
    // The id of these products is their position in the array.
    private static char[][] productNames = {};

    // Possible error messages to be thrown stored here.
    private static char[] malformedKeyMessage = {};
    /**
     * Like the other message arrays, this is stored encoded and only becomes text through
     * decodeString when an error is raised.
     */
    private static char[] malformedKeyDetail = {};
    private static char[] invalidDateMessage = {};
    private static char[] checksumMessageHead = {};
    private static char[] checksumMessageTail = {};
    private static char[] expiredMessage = {};
    private static char[] notLicensedMessage = {};
    private static char[] invalidKeyMessage = {};
    // The following is the prefix of all of the license error messages.
    private static char[] errorPrefix = {};
    private static char[] unknownProductName = {};
    private static final byte[] emptyBytes = {};

    /**
     * Becomes true on the first setWarningSink call; checkExpirationDate then sends expiry
     * warnings to warningSink instead of System.out.
     */
    public static boolean warningSinkSet = false;
    private static MessageSink warningSink;
    /**
     * Once true, requireProduct, isProductValid and isExpired stop calling checkExpiry. Only
     * resetWarning and resetWarningIfDayChanged clear it.
     */
    private static boolean warningIssued = false;
    /**
     * Day of the week on which the last warning was issued; -1 means no warning yet, so
     * resetWarningIfDayChanged leaves warningIssued alone.
     */
    private static int warningDayOfWeek = -1;
    /**
     * Read once when the class initialises; it is the number of days before expiry at which
     * warnings start.
     */
    private static final int warningDuration =
            NdSystemProperties.licenseCheckWarningDuration();

    private static NdLogHandler logHandler;
    /**
     * Incremented for every record passed to logHandler, giving each record its own sequence
     * number.
     */
    private static int logSequence = 0;

    /**
     * Exactly 32 symbols, so a 5-bit value picks one; validateKey builds check codes from this
     * table.
     */
    private static char[] codeAlphabet =
            {
                    '0', '1', '2', '3', '4', '5', '6',
                    '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G',
                    'H', 'I', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R',
                    'S', 'T', 'U', 'X', 'Z'
            };
    private static char[] hexDigits =
            {
                    '0', '1', '2', '3', '4', '5', '6',
                    '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G'
            };
    /**
     * When true, isCheckingEnabled returns false. Expiry tests are then skipped, but check-code
     * matching in validateKey still runs.
     */
    private static boolean checksDisabled = false;

    public static String productName(int product) {
        String name;
        if (product >= 0 && product < productCount) {
            name = decodeString(productNames[product]);
        } else {
            name = decodeString(unknownProductName);
        }
        return name;
    }

    // Parses a date in MMddyyyy form.
    private static Date parseExpiryDate(String expiry) {
        // Requires at least eight digits; a shorter string throws StringIndexOutOfBoundsException
        // and non-digits throw NumberFormatException. The deprecated Date constructor takes years
        // since 1900 and a zero-based month, hence the two subtractions.
        String month = expiry.substring(0, 2);
        String day = expiry.substring(2, 4);
        String year = expiry.substring(4, 8);
        return new Date(Integer.valueOf(year).intValue() - 1900, Integer.valueOf(month).intValue() - 1,
                Integer.valueOf(day).intValue());
    }

    private static String getProductKey(int product) {
        return ProductNames.getProductLicense(productName(product));
    }

    /**
     * Reads the fourth key token as base 36 and returns one 16-bit field of it: chunk 1 gives bits
     * 0-15, 2 gives bits 16-31, 3 gives bits 32-47 and anything else gives 0. For example, token
     * "ZZ" is 35*36+35 = 1295, so chunk 1 returns 1295 and chunk 2 returns 0. The key is not
     * validated here.
     */
    private static int decodeChunk(String key, int chunk) {

        StringTokenizer st = new StringTokenizer(key, "-");
        st.nextElement();
        st.nextElement();
        st.nextElement();
        BigInteger cpuAllowance = new BigInteger
                ((String) st.nextElement(), 36);
        BigInteger mask = new BigInteger("FFFF", 16);
        switch (chunk) {
            case 1:
                cpuAllowance = cpuAllowance.and(mask);
                return cpuAllowance.intValue();
            case 2:
                cpuAllowance = cpuAllowance.shiftRight(16);
                cpuAllowance = cpuAllowance.and(mask);
                return cpuAllowance.intValue();
            case 3:
                cpuAllowance = cpuAllowance.shiftRight(32);
                cpuAllowance = cpuAllowance.and(mask);
                return cpuAllowance.intValue();
            default:
                return 0;
        }
    }

    /**
     * Returns a value from the third key token (the first allowance field), gated by bits of the
     * second token. Features 1-4 return 16-bit fields of that token if their bit is set, features
     * 5-8 return 1 if their bit is set, and every other case returns 0.
     */
    private static int decodeFeatureValue(String key, int feature) {
        StringTokenizer st = new StringTokenizer(key, "-");
        st.nextElement();
        String featuresNum = null;
        featuresNum = (String) st.nextElement();
        // Converting to binary text and back yields the same number; only its bits are used
        // afterwards.
        BigInteger featuresBigInt = new BigInteger(new BigInteger(featuresNum, 10).toString(2), 2);
        BigInteger cpuAllowance = new BigInteger((String) st.nextElement(), 36);
        BigInteger mask = new BigInteger("FFFF", 16);
        // For example, a feature token of "6" is binary 110 with bitLength 3. Feature 3 or above
        // then returns 0 at once, while feature 1 passes testBit(1) and returns the low 16 bits of
        // the allowance.
        if (feature >= featuresBigInt.bitLength()) {
            return 0;
        }
        switch (feature) {
            case 1:
                if (featuresBigInt.testBit(1)) {
                    cpuAllowance = cpuAllowance.and(mask);
                    return cpuAllowance.intValue();
                }
                break;
            case 2:
                if (featuresBigInt.testBit(2)) {
                    cpuAllowance = cpuAllowance.shiftRight(16);
                    cpuAllowance = cpuAllowance.and(mask);
                    return cpuAllowance.intValue();
                }
                break;
            case 3:
                if (featuresBigInt.testBit(3)) {
                    cpuAllowance = cpuAllowance.shiftRight(32);
                    cpuAllowance = cpuAllowance.and(mask);
                    return cpuAllowance.intValue();
                }
                break;
            case 4:
                if (featuresBigInt.testBit(4)) {
                    cpuAllowance = cpuAllowance.shiftRight(48);
                    cpuAllowance = cpuAllowance.and(mask);
                    return cpuAllowance.intValue();
                }
                break;
            case 5:
                if (featuresBigInt.testBit(5)) {
                    return 1;
                }
                break;
            case 6:
                if (featuresBigInt.testBit(6)) {
                    return 1;
                }
                break;
            case 7:
                if (featuresBigInt.testBit(7)) {
                    return 1;
                }
                break;
            case 8:
                if (featuresBigInt.testBit(8)) {
                    return 1;
                }
                break;
            default:
                // nothing
        }
        return 0;
    }

    /**
     * Checks one key token by token and updates enabled and expired. A product of -1 means the id
     * is taken from the key itself. Every failure goes through throwLicenseError, which always
     * throws, and a non-numeric token surfaces as NumberFormatException for the caller to convert.
     */
    private static void validateKey(String key, int product)
            throws NumberFormatException {
        Date expirationDate = null;
        StringTokenizer st = new StringTokenizer(key, "-");
        String magicProduct;
        String additionalFeatures;
        String cpuAllowance1;
        String cpuAllowance2;
        String md5;
        String crc;
        String expirationDateString;
        int checksum;
        // throwLicenseError never returns, so a key without exactly seven tokens stops here,
        // before any token is read.
        if (st.countTokens() != 7) {
            throwLicenseError(product,
                    decodeString(malformedKeyMessage) + "\n" +
                            decodeString(malformedKeyDetail) + key);
        }
        magicProduct = (String) st.nextElement();
        additionalFeatures = (String) st.nextElement();
        cpuAllowance1 = (String) st.nextElement();
        cpuAllowance2 = (String) st.nextElement();
        md5 = (String) st.nextElement();
        crc = (String) st.nextElement();
        expirationDateString = (String) st.nextElement();
        // This makes the mismatch test below pass trivially, so callers with -1 accept a key for
        // any product.
        if (product == -1) {
            product = (Integer.valueOf(magicProduct)).intValue();
        }
        if (!expirationDateString.equalsIgnoreCase("")) {
            if (expirationDateString.length() != 8) {
                throwLicenseError(product,
                        decodeString(invalidDateMessage) + key);
            } else {
                expirationDate = parseExpiryDate(expirationDateString);
            }
        }
        // With an explicit product, a key issued for another id is rejected before the checksum is
        // computed.
        if (product != (Integer.valueOf(magicProduct)).intValue()) {
            throwLicenseError(product, decodeString(invalidKeyMessage));
        }
        BigInteger additionalFeaturesBigInt =
                new BigInteger(new BigInteger(additionalFeatures).toString(2), 2);
        BigInteger cpuAllowance1BigInt = new BigInteger(cpuAllowance1, 36);
        BigInteger cpuAllowance2BigInt = new BigInteger(cpuAllowance2, 36);
        // The sum is int arithmetic and wraps silently on overflow; the comparison only needs the
        // wrapped value to be reproducible. The expiry term below is added only when an expiry
        // token is present.
        checksum = Integer.valueOf(magicProduct).intValue() * 100000001 + additionalFeaturesBigInt.intValue() *
                864201 + cpuAllowance1BigInt.intValue() * 111 +
                cpuAllowance2BigInt.intValue() * 1973631 + (Integer.valueOf(crc)).intValue() * 13579;
        if (!expirationDateString.equalsIgnoreCase("")) {
            checksum += (Integer.valueOf(expirationDateString)).intValue() * 479;
        }
        // Swap nibbles 0 and 7, and nibbles 2 and 5.
        int scrambled = (checksum & 0xf0000000) >>> 28 | (checksum & 0xf) << 28 | checksum & 0xf000000
                | checksum & 0xf0 | (checksum & 0xf00000) >>> 12 | (checksum & 0xf00) << 12
                | checksum & 0xf0000 | checksum & 0xf000;
        // The high 32 bits are the scrambled value XOR one constant and the low 32 bits are it XOR
        // the other. The 0xffffffffL mask keeps sign extension from overwriting the high half.
        long singleLong = (long) (scrambled ^ 0x13572468) << 32 | (scrambled ^ 0xAbadCafe) & 0xffffffffL;
        StringBuffer md5TryBuff = new StringBuffer();
        // Emits the long five bits at a time, lowest first; 13 symbols cover 65 bits, so all 64
        // bits of the value appear in the code.
        for (int i = 0; i < 13; i++) {
            md5TryBuff.append(codeAlphabet[((int) singleLong) & 0x1f]);
            singleLong = singleLong >>> 5;
        }
        // The computed code must equal the fifth token exactly, case included.
        if (!md5TryBuff.toString().equals(md5)) {
            throwLicenseError(product,
                    decodeString(checksumMessageHead) + key +
                            decodeString(checksumMessageTail));
        } else {
            // Bundles: id 11 also enables 1 and 5, id 12 also enables 3 and 5, and ids 14 and 15
            // also enable 5.
            enabled[(Integer.valueOf(magicProduct)).intValue()] = true;
            if ((Integer.valueOf(magicProduct)).intValue() == 11) {
                enabled[1] = true;
                enabled[5] = true;
            }
            if ((Integer.valueOf(magicProduct)).intValue() == 12) {
                enabled[3] = true;
                enabled[5] = true;
            }
            if ((Integer.valueOf(magicProduct)).intValue() == 14) {
                enabled[5] = true;
            }
            if ((Integer.valueOf(magicProduct)).intValue() == 15) {
                enabled[5] = true;
            }
        }
        // Runs after the enabled flags are set, so a correct but outdated key first enables its
        // products, then clears them, marks the id expired and throws.
        if (isCheckingEnabled() && !expirationDateString.equalsIgnoreCase("") && new Date().after(expirationDate)) {
            enabled[Integer.valueOf(magicProduct).intValue()] = false;
            if (Integer.valueOf(magicProduct).intValue() == 11) {
                enabled[1] = false;
                enabled[5] = false;
                enabled[11] = false;
            }
            if (Integer.valueOf(magicProduct).intValue() == 12) {
                enabled[3] = false;
                enabled[5] = false;
                enabled[12] = false;
            }
            expired[Integer.valueOf(magicProduct).intValue()] = true;
            throwLicenseError(product, decodeString(expiredMessage) + expirationDateString);
        }

    }

    /**
     * Even positions are XORed with 0xEF and odd positions with 0xBE. Because XOR is its own
     * inverse, the same routine also produces the encoded form, and an empty array gives an empty
     * string.
     */
    private static String decodeString(char s[]) {
        char ret[] = new char[s.length];
        for (int i = 0; i < s.length; i++) {
            if (i % 2 != 0) {
                ret[i] = (char) (s[i] ^ 0xBE);
            } else {
                ret[i] = (char) (s[i] ^ 0xEF);
            }
        }
        return new String(ret);
    }

    /**
     * Builds the text "<prefix> <product name>.\n<message>", with an empty name when product is
     * -1. It always ends by throwing, and as the method declares no throws clause the exception is
     * unchecked.
     */
    private static void throwLicenseError(int product, String message) {

        String productName = "";
        if (product != -1) {
            productName = productName(product);
        }
        StringBuffer errorMessage =
                new StringBuffer(decodeString(errorPrefix));
        errorMessage.append(" ");
        errorMessage.append(productName);
        errorMessage.append(".\n");
        errorMessage.append(message);
        throw LicenseKeyException.create(productName,
                errorMessage.toString());
    }

    /**
     * Tests a single bit of the second key token without validating the key, so a malformed key
     * throws from the tokenizer or from BigInteger.
     */
    public static boolean hasFeatureBit(String key, int feature) {
        StringTokenizer st = new StringTokenizer(key, "-");
        String featuresNum = null;
        st.nextElement();
        featuresNum = (String) st.nextElement();
        BigInteger featuresBigInt = new BigInteger(new BigInteger(featuresNum, 10).toString(2), 2);
        if (featuresBigInt.testBit(feature)) {
            return true;
        }
        return false;
    }

    /**
     * getChunk validates the key with the product id taken from the key, then reads bits 16-31 of
     * the fourth token. Values 1-9 map to their own resource strings, and 0 or any other value
     * maps to "CPUCategory0".
     */
    public static String getCpuCategory(String productKey) {
        String cpuCategoryName = "";
        switch (getChunk(productKey, 2)) {
            case 1:
                cpuCategoryName = NdStrings.getString("CPUCategory1");
                break;
            case 2:
                cpuCategoryName = NdStrings.getString("CPUCategory2");
                break;
            case 3:
                cpuCategoryName = NdStrings.getString("CPUCategory3");
                break;
            case 4:
                cpuCategoryName = NdStrings.getString("CPUCategory4");
                break;
            case 5:
                cpuCategoryName = NdStrings.getString("CPUCategory5");
                break;
            case 6:
                cpuCategoryName = NdStrings.getString("CPUCategory6");
                break;
            case 7:
                cpuCategoryName = NdStrings.getString("CPUCategory7");
                break;
            case 8:
                cpuCategoryName = NdStrings.getString("CPUCategory8");
                break;
            case 9:
                cpuCategoryName = NdStrings.getString("CPUCategory9");
                break;
            case 0:
            default:
                cpuCategoryName = NdStrings.getString("CPUCategory0");
                break;
        }
        return cpuCategoryName;
    }

    /**
     * Reads the key stored for the product under its name, with no validation. A missing key gives
     * 0.
     */
    public static int getFeatureValue(int product, int feature) {
        String key = getProductKey(product);
        if (key == null) {
            return 0;
        }
        return decodeFeatureValue(key, feature);
    }

    /**
     * Validates the key against its own product id first, so bad check codes and expired dates
     * throw before any feature is read. Parse errors become the invalid-key error.
     */
    public static int getValidatedFeatureValue(String key, int feature) {
        try {
            validateKey(key, -1);
        } catch (NumberFormatException nfe) {
            throwLicenseError(-1, decodeString(invalidKeyMessage));
        }
        return decodeFeatureValue(key, feature);
    }

    private static final AccessPermission licenseOverridePermission =
            new AccessPermission("com.quarilix.util.license.LicenseOverridePermission", "BLAZE_ADVISOR");

    // Verifies that the product is enabled, validating its license key if it is not yet.
    public static void requireProduct(int product) {
        // Once enabled, a product is never rechecked in this call path, even for expiry.
        if (enabled[product]) {
            return;
        }
        // Expiry is checked through getEffectiveKey, so a bundle key may be the one whose date is
        // tested, while validateKey below always checks the product's own key.
        String key = getProductKey(product);
        try {
            if (!warningIssued && isCheckingEnabled()) {
                checkExpiry(product);
            }
            validateKey(key, product);
            return;
        } catch (NumberFormatException nfe) {
            throwLicenseError(product, decodeString(invalidKeyMessage));
        }
    }

    /**
     * Makes the same checks as requireProduct without the enabled shortcut and returns false on
     * any Exception, including license errors. It still updates the enabled and expired flags as a
     * side effect.
     */
    public static boolean isProductValid(int product, String key) {
        key = getProductKey(product);
        try {
            if (!warningIssued && isCheckingEnabled()) {
                checkExpiry(product);
            }
            validateKey(key, product);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Checks only the given key; with product -1 the key is accepted for whatever id it names.
     */
    public static boolean isKeyValid(int product, String key) {
        try {
            validateKey(key, product);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Maps a product to the key of an enabled bundle that covers it: 1 to 11, and 3 or 5 to 11 or
     * 12. For 3 and 5, 12 is tested last and wins when both bundles are enabled. Other ids keep
     * their own key.
     */
    public static String getEffectiveKey(int product) {
        if (product == 1 && enabled[11]) {
            product = 11;
        }
        if (product == 3) {
            if (enabled[11]) {
                product = 11;
            }
            if (enabled[12]) {
                product = 12;
            }
        }
        if (product == 5) {
            if (enabled[11]) {
                product = 11;
            }
            if (enabled[12]) {
                product = 12;
            }
        }

        return getProductKey(product);
    }

    /**
     * Validation runs before decoding, so an invalid or expired key throws instead of returning a
     * chunk.
     */
    public static int getChunk(String key, int chunk) {
        try {
            validateKey(key, -1);
        } catch (NumberFormatException nfe) {
            throwLicenseError(-1, decodeString(invalidKeyMessage));
        }
        return decodeChunk(key, chunk);
    }

    /**
     * Reads only the cached flag; no key is examined.
     */
    public static boolean isEnabled(int product) {
        return enabled[product];
    }

    /**
     * May run the expiry check first, which can throw for an outdated or malformed key instead of
     * returning.
     */
    public static boolean isExpired(int product) {
        if (!warningIssued && isCheckingEnabled()) {
            checkExpiry(product);
        }
        return expired[product];
    }

    /**
     * Reads only the expiry token of the effective key and leaves the check code unexamined.
     */
    private static void checkExpiry(int product) {
        String key = getEffectiveKey(product);
        if (key != null && key.indexOf("") != -1) {
            return;
        }
        StringTokenizer st = new StringTokenizer(key, "-");
        // The key must have exactly seven tokens, the same count validateKey requires.
        if (st.countTokens() != 7) {
            throwLicenseError(product,
                    decodeString(malformedKeyMessage) + "\n" +
                            decodeString(malformedKeyDetail) + key);
        }
        // Skips the first six tokens to reach the expiry date.
        for (int j = 0; j < 6; j++) {
            st.nextElement();
        }
        String expirationDateString = (String) st.nextElement();
        if (expirationDateString.length() != 8) {
            // An empty token means the key has no expiry date; any other length besides eight is
            // an error.
            if (expirationDateString.equalsIgnoreCase("")) {
                return;
            }
            throwLicenseError(product,
                    decodeString(invalidDateMessage) + key);
        }
        checkExpirationDate(expirationDateString, product, warningDuration);
    }

    /**
     * Compares the MMddyyyy date with today in whole days. On or before the date it may log and
     * warn. After it, it marks product expired and throws. The warningDuration argument, not the
     * field, decides when warnings begin.
     */
    public static void checkExpirationDate(String expirationDateString, int product, int warningDuration) {
        if (!isCheckingEnabled()) {
            return;
        }
        final NdLogHandler localLogHandler = logHandler;
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Whole days since the epoch.
        long daysNow = now.getTime() / (1000 * 60 * 60 * 24);
        String monthString = expirationDateString.substring(0, 2);
        int month = (Integer.parseInt(monthString)) - 1;
        String dayString = expirationDateString.substring(2, 4);
        int day = (Integer.parseInt(dayString));
        String yearString = expirationDateString.substring(4, 8);
        int year = (Integer.parseInt(yearString));
        // clear() zeroes the time fields, so the expiry instant is local midnight of that date.
        calendar.clear();
        calendar.set(year, month, day);
        Date expirationDate = calendar.getTime();

        long daysDifference = ((expirationDate.getTime() /
                (1000 * 60 * 60 * 24)) - daysNow);
        // Zero means the date is today, which still counts as valid.
        if (daysDifference >= 0) {
            calendar.setTime(now);
            // If a warning was given on another day of the week, warningIssued is cleared so one
            // new warning can be issued today.
            resetWarningIfDayChanged(calendar.get(Calendar.DAY_OF_WEEK));
            if (NdSystemProperties.getSystemProperty("") != null &&
                    localLogHandler != null) {
                String productName = "";
                if (product != -1) {
                    productName = productName(product);
                }
                String message =
                        NdStrings.format3("BlazeLicenseMessageForDMP", now.
                                toString(), String.valueOf(daysDifference), productName);
                NdDefaultLogRecord infoRecord = new NdDefaultLogRecord(now.getTime(),
                        logSequence++, NdLogLevel.INFO, message, null);
                logHandler.log(infoRecord);
            }
            // For example, with warningDuration 30, a key that expires in 12 days warns once, and
            // one that expires in 40 days does not.
            if (!warningIssued && daysDifference <= warningDuration) {
                warningIssued = true;
                warningDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                String message =
                        NdStrings.format3("WarningMessageForExpirationDate",
                                now.toString(),
                                String.valueOf(daysDifference),
                                expirationDate.toString());
                // Without a log handler, the warning goes to the sink if one was set, otherwise to
                // standard output, unless warnings are turned off by system property.
                if (localLogHandler == null) {
                    if (!NdSystemProperties.isLicenseCheckWarningDisabled()) {
                        if (!warningSinkSet) {
                            System.out.println(message);
                        } else {
                            warningSink.accept(message);
                        }
                    }
                } else {
                    NdDefaultLogRecord warningRecord = new
                            NdDefaultLogRecord(now.getTime(),
                            logSequence++,
                            NdLogLevel.WARNING, message, null);
                    logHandler.log(warningRecord);
                }
            }
        } else {
            // product is used as an array index here, so -1 is not accepted on this path.
            expired[product] = true;
            throwLicenseError(product,
                    decodeString(expiredMessage) + expirationDateString);
        }
    }

    /**
     * Compares only the day of the week, so a call exactly seven days after the warning does not
     * clear it.
     */
    public static void resetWarningIfDayChanged(int c_dayOfWeek) {
        if (warningDayOfWeek != -1 && c_dayOfWeek != warningDayOfWeek) {
            warningIssued = false;
        }
    }

    public static void setLogHandler(NdLogHandler logHandler) {
        LicenseValidator.logHandler = logHandler;
    }

    /**
     * Clears the once-per-day flag so the next check may warn again.
     */
    public static void resetWarning() {
        warningIssued = false;
    }

    /**
     * Only the first sink is kept; later calls have no effect.
     */
    public static void setWarningSink(MessageSink sink) {
        if (!warningSinkSet) {
            warningSinkSet = true;
            warningSink = sink;
        }
    }

    // This verifies the license for the product itself is enabled.
    public static void requireLicensed(final int product) {

        // Applies the bundle rules from validateKey to flags already set, then requires the
        // product's own flag; no key is read or validated.
        if (enabled[11]) {
            enabled[5] = true;
        }

        if (enabled[12]) {
            enabled[5] = true;
        }

        if (enabled[11]) {
            enabled[1] = true;
        }

        if (enabled[12]) {
            enabled[3] = true;
        }

        // Throws the not-licensed error when no earlier validation or bundle rule has enabled this
        // id.
        if (!enabled[product]) {
            throwLicenseError(product, decodeString(notLicensedMessage));
        }
    }

    /**
     * Sets id 2 as enabled directly, with no key check.
     */
    public static void enableLevel2() {
        enabled[2] = true;
    }

    public static byte[] getEmptyBytes() {
        return emptyBytes;
    }

    /**
     * False only after setChecksDisabled(true).
     */
    public static boolean isCheckingEnabled() {
        return !checksDisabled;
    }

    /**
     * The argument is stored as-is, so true turns expiry checking off and false turns it back on.
     */
    public static void setChecksDisabled(boolean checks) {
        checksDisabled = checks;
    }
}
