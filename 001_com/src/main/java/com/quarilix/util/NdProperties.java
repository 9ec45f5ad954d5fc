/*
 * Loads a locale-specific properties file into a java.util.Properties table, adds typed getters
 * that fall back on a caller's default, and a setProperty that removes a key rather than storing
 * an empty value. The prefix constructors call loadDefaults before reading the file through
 * NdLocalizedFileLocator, so values from the file replace the defaults. When .NET support is
 * enabled, load and save use their own parser (LineReader plus unescapeString) and writer
 * (escapeString); otherwise they buffer the stream in memory and delegate to the superclass.
 * keys() is overridden to return a snapshot enumeration built with NdArray.addSorted, which also
 * sets the order in which the .NET save path writes entries.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * This is the base class used for properties files in Blaze Advisor.
 *.<br>
 *.By default, this class will use "NdAdvisorCommon" when locating the
 *.properties file.</br> 
 */
public class NdProperties extends java.util.Properties {


    //// NdProperties /////////////////////////////////////////////////////////
    public NdProperties () {
        super();
    }


    //// NdProperties /////////////////////////////////////////////////////////
    /**
     * Create the properties object populated with the default properties.
     */
    public NdProperties(java.util.Properties properties) {
        // The given table becomes the defaults that getProperty consults when a key is missing
        // from this table; it is not copied into this table.
        super(properties);
    }


    //// NdProperties /////////////////////////////////////////////////////////
    /**
     * Create the properties by loading the localized properties file with
     * the given prefix, located through the given resourceClass.
     */
    public NdProperties(Class resourceClass, String prefix) {
        this(resourceClass, prefix, "NdAdvisorCommon");
    }


    //// NdProperties /////////////////////////////////////////////////////////
    /**
     * Create the properties by loading the localized properties file with
     * the given prefix, located through the given resourceClass.
     * The prefix must be neither null nor empty.
     */
    public NdProperties(Class resourceClass, String prefix, String simpleClassName) {

        // The prefix is checked before any loading, so an invalid prefix fails before loadDefaults
        // runs.
        if (prefix == null) {
            throw new IllegalArgumentException(NdStrings.getString("PropertyFilePrefixCannotIsNull"));
        }

        if (prefix.length() == 0) {
            throw new IllegalArgumentException(NdStrings.getString("PropertyFilePrefixCannotBeEmpty"));
        }

        loadLocalizedFile(resourceClass, prefix, simpleClassName);
    }

    
    //// loadLocalizedFile ////////////////////////////////////////////////////
    /**
     * Loads the defaults and then the localized properties file, if one is found.
     */
    private void loadLocalizedFile(Class resourceClass, String prefix, String simpleClassName) {

        // loadDefaults runs inside the constructor, before a subclass's own field initializers
        // have run, so an override must not rely on subclass fields.
        loadDefaults();

        // A null stream means no file was located; the object then holds only what loadDefaults
        // put in it.
        InputStream is = NdLocalizedFileLocator.getLocalizedFileAsStream(resourceClass, prefix, propertiesExtension, simpleClassName);

        if( is != null ) {
            try {
                // This calls the overridden load below, so the .NET parsing path applies here too.
                this.load(is);
                // The close sits inside the try so that an IOException from it is wrapped like a
                // load failure; the finally call also covers the path where load throws.
                is.close();
            }
            catch(java.io.IOException e) {
                // The checked IOException becomes unchecked, which is why the constructors declare
                // no exceptions.
                throw new NdWrappedRuntimeException(e);
            }
            finally {
                NdIOUtil.closeSafely(is);
            }
        }
    }

    //// loadDefaults /////////////////////////////////////////////////////////
    /**
     * Hook for subclasses to set default values before the localized
     * properties file is loaded.
     */
    protected void loadDefaults() {
    }


    //// setProperty //////////////////////////////////////////////////////////
    /**
     * An override of setProperty that will not store null of empty strings.
     */
    public Object setProperty(String name, String value) {

        // A null or empty value removes the key and returns null, not the previous value; removal
        // touches only this table, so getProperty may still return a value from the defaults
        // table.
        if( value == null || value.length() == 0 ) {
            this.remove(name);
            return null;
        }
        else {
            // put returns the previous value for the key, or null if there was none.
            return this.put(name, value);
        }
    }


    //// getIntProperty ///////////////////////////////////////////////////////
    /**
     * Get the int value of a property.
     */
    public int getIntProperty(String key, int defaultValue) {
        String temp = getProperty(key);
        // A missing key gives the default without parsing.
        if( temp == null ) return defaultValue;

        int result = defaultValue;
        try {
            // Integer.parseInt does not trim, so " 42" falls back to the default, as does an
            // out-of-range value such as "3000000000".
            result = Integer.parseInt(temp);
        }
        catch(NumberFormatException e) {
            result = defaultValue;
        }
        return result;
    }


    //// setIntProperty ///////////////////////////////////////////////////////
    /**
     * Set the given key to the string representation of the number specified.
     */
    public void setIntProperty(String key, int value) {
        // Integer.toString never yields an empty string, so this always stores the key rather than
        // removing it.
        setProperty(key, Integer.toString(value));
    }


    //// getLongProperty //////////////////////////////////////////////////////
    /**
     * Get the long value of a property.
     */
    public long getLongProperty(String key, long defaultValue) {
        String temp = getProperty(key);
        if( temp == null ) return defaultValue;

        long result = defaultValue;
        try {
            // Long.parseLong also rejects surrounding whitespace and trailing suffixes such as
            // "10L".
            result = Long.parseLong(temp);
        }
        catch(NumberFormatException e) {
            result = defaultValue;
        }
        return result;
    }


    //// getFloatProperty /////////////////////////////////////////////////////
    /**
     * Get the float value of a property.
     */
    public float getFloatProperty(String key, float defaultValue) {
        String temp = this.getProperty(key);
        if( temp == null ) return defaultValue;

        float result = defaultValue;
        try {
            // Float.valueOf trims whitespace and accepts "NaN", "Infinity" and a trailing "f", so
            // " 1.5f " gives 1.5; an out-of-range magnitude gives an infinity rather than the
            // default.
            Float floatValue = Float.valueOf(temp);
            result = floatValue.floatValue();
        }
        catch( NumberFormatException e ) {
            result = defaultValue;
        }
        return result;
    }


    //// getDoubleProperty ////////////////////////////////////////////////////
    /**
     * Get the double value of a property.
     */
    public double getDoubleProperty(String key, double defaultValue) {
        String temp = this.getProperty(key);
        if( temp == null ) return defaultValue;

        double result = defaultValue;
        try {
            // Double.valueOf trims whitespace like Float.valueOf; "1e400" gives positive infinity
            // instead of the default.
            Double doubleValue = Double.valueOf(temp);
            result = doubleValue.doubleValue();
        }
        catch( NumberFormatException e ) {
            result = defaultValue;
        }
        return result;
    }


    //// getArrayProperty /////////////////////////////////////////////////////
    /**
     *. Get a tokenized array of strings.<br>
     *.If the property is not set, null is returned.</br>
     */
    public String [] getArrayProperty(String key, String delims) {
        String property = getProperty(key);

        if (property != null) {
            // StringTokenizer drops empty tokens: "a,,b" with delims "," gives {"a","b"}, and a
            // value made only of delimiters gives a zero-length array, not null.
            StringTokenizer st = new StringTokenizer(property, delims);

            String [] tokens = new String[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                tokens[i++] = st.nextToken();
            }
            return tokens;

        }
        return null;
    }
   
    /**
     * File extension handed to the locator together with the prefix and simple class name.
     */
    private static final String propertiesExtension = ".properties";


    public synchronized void save(OutputStream stream, String header) {
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            try {
                BufferedWriter pw = new BufferedWriter(new OutputStreamWriter(stream));

                if (header != null) writeLine(pw, "#" + header);
                // The timestamp is written as a comment line, so load skips it.
                writeLine(pw, "#" + new java.util.Date().toString());

                // This is the overridden keys(), so entries are written in the order of
                // SortedKeyEnumeration.
                Enumeration keys = keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    // Every key and value must be a String; any other object put through put()
                    // makes these casts throw ClassCastException.
                    String val = (String) get(key);

                    // Keys escape every space, because an unescaped space would end the key on
                    // reload: "a b" is written "a\ b".
                    key = escapeString(key, true);

                    // Values escape only a leading space, which load would otherwise skip: " x y"
                    // is written "\ x y".
                    val = escapeString(val, false);

                    writeLine(pw, key + "=" + val);
                }
                // The writer is flushed but not closed, so the caller's stream stays open.
                pw.flush();
            }
            catch (java.io.IOException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        else {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The superclass writes into a memory buffer whose bytes are then copied to the
                // caller's stream in one call.
                super.save(baos, header);
                byte[] bytes = baos.toByteArray();
                baos.close();
                NdIOUtil.writeAllBytes(stream, bytes);
            }
            catch (java.io.IOException e) {
                throw new NdWrappedRuntimeException(e);
            }
        } // else
    }

    private void writeLine(BufferedWriter pw, String str) throws java.io.IOException {
        pw.write(str);
        pw.newLine();
    }

    private String escapeString(String str, boolean spaceNeedsSlash) {
        char[] buf = str.toCharArray();

        // Capacity for one escape per character; the check catches int overflow of the doubling.
        int len = buf.length * 2;
        if (len < 0) len = Integer.MAX_VALUE;

        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < buf.length; i++) {
            char c = buf[i];
            // Handle common case first
            // (The test catches ASCII characters from > to ~, where only \ needs escaping)
            if (c > '=' && c < 127) {
                if (c == '\\') {
                    sb.append('\\');
                    sb.append('\\');
                } else sb.append(c);
            }
            else {
                switch (c) {
                    case ' ':
                        // A space in a value is escaped only at index 0; in a key, every space is.
                        if (i == 0 || spaceNeedsSlash) sb.append('\\');
                        sb.append(' ');
                        break;
                    case '\t':
                        sb.append('\\');
                        sb.append('t');
                        break;
                    case '\n':
                        sb.append('\\');
                        sb.append('n');
                        break;
                    case '\r':
                        sb.append('\\');
                        sb.append('r');
                        break;
                    case '\f':
                        sb.append('\\');
                        sb.append('f');
                        break;
                    // Separators and comment markers are escaped so that load treats them as
                    // ordinary characters.
                    case '=':
                    case '!':
                    case '#':
                    case ':':
                        sb.append('\\');
                        sb.append(c);
                        break;
                    default:
                        if (c < ' ' || c > '~') {
                            sb.append('\\');
                            sb.append('u');
                            sb.append(Character.forDigit((c >> 12) & 0xF, 16));
                            sb.append(Character.forDigit((c >> 8) & 0xF, 16));
                            sb.append(Character.forDigit((c >> 4) & 0xF, 16));
                            sb.append(Character.forDigit((c >> 0) & 0xF, 16));
                        }
                        else {
                            // Printable ASCII below '=' not handled above, such as '5' or '"', is
                            // written unchanged.
                            sb.append(c);
                        }
                } // switch

            } // else

        } // for

        return sb.toString();
    }


    public synchronized void load(InputStream inStream) throws java.io.IOException {
        if (NdDotNETLib.isDotNETSupportEnabled()) {

            // Reused for every line; unescapeString allocates a larger local buffer for a longer
            // line, but this one stays 1024 chars.
            char[] convtBuf = new char[1024];

            LineReader lr = new LineReader(inStream);

            int limit;
            // readLogicalLine returns the number of chars in lr.charBuffer for the next key/value
            // line, or -1 when none is left.
            while ((limit = lr.readLogicalLine()) >= 0) {

                boolean found = false;

                int keyLen = 0;
                int valueStart = limit;
                int hashVal = 0;
                boolean precedingBackslash = false;
                // Scans the key up to the first unescaped '=', ':' or whitespace; for "a\=b=c" the
                // escaped '=' is skipped, keyLen is 4 and valueStart is 5.
                for (; keyLen < limit; keyLen++) {

                    char c = lr.charBuffer[keyLen];
                    // need check if escaped.
                    if ((c == '=' || c == ':') && !precedingBackslash) {
                        valueStart = keyLen + 1;
                        found = true;
                        break;
                    }
                    else if ((c == ' ' || c == '\t' || c == '\f') && !precedingBackslash) {
                        valueStart = keyLen + 1;
                        break;
                    }

                    // Toggling keeps backslash parity, so in "a\\=b" the '=' follows an escaped
                    // backslash and ends the key.
                    if (c == '\\') precedingBackslash = !precedingBackslash;
                    else precedingBackslash = false;
                }

                // Skips whitespace after the key and at most one '=' or ':' when the key ended on
                // whitespace: "key   = value" yields key "key" and value "value".
                for (; valueStart < limit; valueStart++) {
                    char c = lr.charBuffer[valueStart];

                    if (c == ' ' || c == '\t' || c == '\f') continue;
                    if (!found && (c == '=' || c == ':')) {
                        found = true;
                        continue;
                    }
                    break;
                }

                String key = unescapeString(lr.charBuffer, 0, keyLen, convtBuf);
                String value = unescapeString(lr.charBuffer, valueStart, limit - valueStart, convtBuf);
                // put bypasses setProperty, so "key=" stores an empty string instead of removing
                // the key.
                this.put(key, value);
            }

        }
        else {

            // The whole stream is read into memory before the superclass parses it.
            byte[] bytes = NdIOUtil.readAllBytes(inStream);

            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

            super.load(bais);

            bais.close();
        }
    }


    /**
     * Holds the byte buffer and read position across calls, so one instance must read the whole
     * stream; lines longer than charBuffer grow it.
     */
    class LineReader {
        public LineReader(InputStream instream) {
            inputStream = instream;
        }

        byte[] byteBuffer = new byte[8192];
        char[] charBuffer = new char[1024];
        int bufferLength = 0;
        int bufferPosition = 0;
        java.io.InputStream inputStream;


        //// readLogicalLine //////////////////////////////////////////////////
        int readLogicalLine() throws java.io.IOException {
            int limit = 0;
            int keyLen = 0;
            boolean skipWhiteSpace = true;
            boolean isCommentLine = false;
            boolean isNewLine = true;
            boolean appendedLineBegin = false;
            boolean precedingBackslash = false;
            boolean skipLF = false;

            while (true) {
                // Refills in 8192-byte chunks; at end of stream a pending non-comment line is
                // returned without a terminator, otherwise -1.
                if (this.bufferPosition >= this.bufferLength) {

                    bufferLength = inputStream.read(byteBuffer);
                    bufferPosition = 0;

                    if (bufferLength <= 0) {
                        // End of stream.  Return the last line
                        if (limit == 0 || isCommentLine) return -1;
                        return limit;
                    }
                }
                // Each byte is taken as an unsigned value from 0 to 255 and used directly as the
                // char.
                char c = (char) (0xff & byteBuffer[bufferPosition++]);

                // After a continuation ending in '\r', a following '\n' belongs to the same "\r\n"
                // terminator and is dropped.
                if (skipLF) {
                    skipLF = false;
                    if (c == '\n') continue;
                }
                if (skipWhiteSpace) {
                    // Leading whitespace and blank lines are skipped; on a continuation line
                    // terminators are kept, so an empty continuation line ends the logical line.
                    if (c == ' ' || c == '\t' || c == '\f' ||
                            (!appendedLineBegin && (c == '\r' || c == '\n'))) {
                        continue;
                    }
                    skipWhiteSpace = false;
                    appendedLineBegin = false;
                }
                if (isNewLine) {
                    isNewLine = false;
                    // '#' or '!' marks a comment only as the first non-whitespace char of a
                    // natural line, never on a continuation line.
                    if (c == '#' || c == '!') {
                        isCommentLine = true;
                        continue;
                    }
                }
                if (c != '\n' && c != '\r') {
                    charBuffer[limit++] = c;

                    // Doubles charBuffer when full; the negative check catches int overflow.
                    if (limit == charBuffer.length) {
                        // expand charBuffer
                        int newLength = charBuffer.length * 2;
                        if (newLength < 0) {
                            newLength = Integer.MAX_VALUE;
                        }
                        char[] cbuf = new char[newLength];
                        System.arraycopy(charBuffer, 0, cbuf, 0, charBuffer.length);
                        charBuffer = cbuf;
                    }

                    // An even run of backslashes at the end of a line, such as "\\", does not
                    // continue the line.
                    if (c == '\\') precedingBackslash = !precedingBackslash;
                    else precedingBackslash = false;
                }
                else { // reached end of line

                    // Comment and empty lines reset state and reading continues with the next
                    // line.
                    if (isCommentLine || limit == 0) {
                        isCommentLine = false;
                        isNewLine = true;
                        skipWhiteSpace = true;
                        limit = 0;

                        continue;
                    }

                    // Refills after a terminator so that a line ending at the end of the stream is
                    // returned at once.
                    if (bufferPosition >= this.bufferLength) {
                        bufferLength = inputStream.read(byteBuffer);
                        bufferPosition = 0;

                        if (bufferLength <= 0) {
                            // End of stream.  Return the last line
                            return limit;
                        }
                    }
                    if (precedingBackslash) {
                        // Drops the continuation backslash and skips the leading whitespace of the
                        // next physical line, so "a=b\" followed by "   c" gives value "bc".
                        limit -= 1;
                        // Set flag to indicate that
                        // the next line is not the beginning
                        // of a new line
                        skipWhiteSpace = true;
                        appendedLineBegin = true;
                        precedingBackslash = false;

                        if (c == '\r') skipLF = true;
                    }
                    else {
                        // A terminator without a preceding odd backslash ends the logical line.
                        return limit;
                    }
                } // end of line
            }
        }
    } // LineReader


    private String unescapeString(char[] in, int off, int len, char[] convBuf) {
        // A larger buffer is allocated locally when the caller's is too short; the caller keeps
        // its own buffer.
        if (convBuf.length < len) {
            int newLen = len * 2;
            if (newLen < 0) newLen = Integer.MAX_VALUE;
            convBuf = new char[newLen];
        }

        char aChar;
        char[] out = convBuf;
        int outLen = 0;
        int end = off + len;

        while (off < end) {
            aChar = in[off++];
            if (aChar == '\\') {
                aChar = in[off++];
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = in[off++];
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException(
                                        "Malformed \\uxxxx encoding.");
                        } // switch
                    } // for
                    out[outLen++] = (char) value;
                }
                else {
                    // Only t, r, n and f map to control characters; any other escaped char stands
                    // for itself, so "\:" gives ':' and "\\" gives '\'.
                    if (aChar == 't') aChar = '\t';
                    else if (aChar == 'r') aChar = '\r';
                    else if (aChar == 'n') aChar = '\n';
                    else if (aChar == 'f') aChar = '\f';
                    out[outLen++] = aChar;
                }
            }
            else {
                out[outLen++] = aChar;
            }
        }
        return new String(out, 0, outLen);
    }

    public Enumeration keys() {
        // Every caller of keys(), including the .NET save path, gets this sorted snapshot instead
        // of the table's own order.
        return new SortedKeyEnumeration(super.keys());
    }


    // Enumerates the keys in sorted order.
    class SortedKeyEnumeration implements Enumeration {
        NdArray sortedKeys = new NdArray();
        int index;

        /**
         * Keys are copied once here, so later changes to the table are not seen by this
         * enumeration.
         */
        SortedKeyEnumeration(Enumeration sourceEnum) {
            while (sourceEnum.hasMoreElements()) {
                sortedKeys.addSorted(sourceEnum.nextElement());
            }
        }

        public boolean hasMoreElements() {
            return index < sortedKeys.count();
        }

        public Object nextElement() {
            return sortedKeys.get(index++);
        }

    }


}
