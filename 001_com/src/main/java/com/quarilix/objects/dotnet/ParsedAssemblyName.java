/*
 * Splits a .NET assembly name string into its simple name and its Version, Culture and
 * PublicKeyToken values, and builds such a string back from its parts. parse rejects every
 * malformed input with IllegalArgumentException using a single message key, and calls unquote on
 * each attribute value. formatFullName works on its own and fills in defaults for missing parts.
 */
package com.quarilix.objects.dotnet;

import java.util.StringTokenizer;

/**
 * ParsedAssemblyName class.
 */
public final class ParsedAssemblyName {

    /**
     * Format of .NET assembly name:
     * {simpleName[[, {PropertyName}={PropertyValue}]*]}
     * Example: namespace.simple-name, Version=1.2.3.4, Culture="en-US", PublicKeyToken=null
     */

    private static final String COMMA = ",";
    /**
     * EQUALS separates key from value in each comma-separated part; a part without it is taken as
     * the simple name.
     */
    private static final String EQUALS = "=";
    private static final String SPACE = " ";

    /**
     * Assembly attribute names.
     */
    private static final String VERSION_KEY = "Version";
    /**
     * Keys are matched case-sensitively with equals, so "version=1.0" is rejected as an unknown
     * key.
     */
    private static final String CULTURE_KEY = "Culture";
    private static final String PUBLIC_KEY_TOKEN_KEY = "PublicKeyToken";

    /**
     * Defaults.
     */
    private static final String DEFAULT_VERSION = "0.0.0.0";
    /**
     * These defaults are used only by formatFullName; parse leaves absent attributes null.
     */
    private static final String NEUTRAL_CULTURE = "neutral";

    /**
     * Assembly name elements.
     */
    public final String name;
    public final String version;
    public final String culture;
    public final String publicKeyToken;
    /**
     * fullName holds the whole input after trimming, not a rebuilt form, so its spacing and
     * quoting match what the caller passed.
     */
    public final String fullName;

    /**
     * Constructor.
     */
    private ParsedAssemblyName(String fullName, String name, String version, String culture, String publicKeyToken) {
        this.fullName = fullName;
        this.name = name;
        this.version = version;
        this.culture = culture;
        this.publicKeyToken = publicKeyToken;
    }

    /**
     * Trim the given value and strip one pair of surrounding double quotes, if present.
     */
    private static String unquote(String assemblyName, String input) {
        final String nonSpaceTrimmed = input.trim();

        String trimmed = nonSpaceTrimmed;
        // The value is trimmed first, so spaces around the quotes are dropped; without an opening
        // quote the trimmed text is returned unchanged, inner quotes included.
        if (nonSpaceTrimmed.charAt(0) == '\"') {
            if (nonSpaceTrimmed.length() < 2)
                throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", assemblyName));

            if (nonSpaceTrimmed.charAt(nonSpaceTrimmed.length() - 1) != '\"')
                throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", assemblyName));

            // Exactly two characters means an empty quoted pair, giving "", so Culture="" yields
            // an empty culture rather than null.
            trimmed = nonSpaceTrimmed.length() > 2 ? nonSpaceTrimmed.substring(1, nonSpaceTrimmed.length() - 1) : "";
        }

        return trimmed;
    }

    /**
     * Main parse logic for .NET assembly names.
     */
    public static ParsedAssemblyName parse(String assemblyName) {
        final String nonSpaceTrimmed = assemblyName.trim();
        if (nonSpaceTrimmed == null || nonSpaceTrimmed.length() < 1)
            throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", assemblyName));

        String name = null;
        String version = null;
        String culture = null;
        String publicKeyToken = null;

        // StringTokenizer skips empty tokens, so consecutive commas act as one separator; at most
        // four parts are allowed, the name plus the three keys.
        StringTokenizer tokenizer = new StringTokenizer(nonSpaceTrimmed, COMMA);
        final int tokenCount = tokenizer.countTokens();
        if (tokenCount < 1 || tokenCount > 4)
            throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", assemblyName));

        while (tokenizer.hasMoreTokens()) {
            final String nextToken = tokenizer.nextToken();
            final int index = nextToken.indexOf(EQUALS);
            // index > 0 marks a key=value part; the value must hold no further '=', since
            // "Version=1=2" splits into three pieces and is rejected.
            if (index > 0) {
                StringTokenizer keyValueTokenizer = new StringTokenizer(nextToken, EQUALS);

                if (keyValueTokenizer.countTokens() != 2)
                    throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", assemblyName));

                final String key = keyValueTokenizer.nextToken().trim();
                final String value = keyValueTokenizer.nextToken();

                // A key of only spaces, such as " =x", passes the index check but trims to empty
                // here.
                if (key.length() < 1)
                    throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", assemblyName));

                // Each key may appear only once; a repeat throws, as does any key other than the
                // three known ones.
                if (key.equals(VERSION_KEY)) {
                    if (version == null)
                        version = unquote(assemblyName, value);
                    else
                        throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", assemblyName));
                } else if (key.equals(CULTURE_KEY)) {
                    if (culture == null)
                        culture = unquote(assemblyName, value);
                    else
                        throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", assemblyName));
                } else if (key.equals(PUBLIC_KEY_TOKEN_KEY)) {
                    if (publicKeyToken == null)
                        publicKeyToken = unquote(assemblyName, value);
                    else
                        throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", assemblyName));
                } else {
                    throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", assemblyName));
                }
            } else if (index == 0)
                throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", assemblyName));
            else if (name != null)
                throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", assemblyName));
            else {
                // Only one bare part is accepted as the name; a string made only of key=value
                // parts returns with a null name.
                name = nextToken.trim();
                if (name.length() < 1)
                    throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", assemblyName));
            }
        }

        return new ParsedAssemblyName(nonSpaceTrimmed, name, version, culture, publicKeyToken);
    }

    /**
     * Format a full .NET Assembly name from its constituent parts.
     */
    public static String formatFullName(String name, String version, String culture, String publicKeyToken) {
        // Always writes all three keys in the order Version, Culture, PublicKeyToken, each
        // preceded by a comma and a space.
        StringBuffer buffer = new StringBuffer(name);
        buffer.append(COMMA).append(SPACE);  // separating comma and space

        buffer.append(VERSION_KEY).append(EQUALS);
        if (version != null && version.length() > 0)
            buffer.append(version);
        else
            buffer.append(DEFAULT_VERSION);

        buffer.append(COMMA).append(SPACE);  // separating comma and space

        buffer.append(CULTURE_KEY).append(EQUALS);
        if (culture != null && culture.length() > 0)
            buffer.append(culture);
        else
            buffer.append(NEUTRAL_CULTURE);

        buffer.append(COMMA).append(SPACE);  // separating comma and space

        buffer.append(PUBLIC_KEY_TOKEN_KEY).append(EQUALS);
        buffer.append(publicKeyToken);

        return buffer.toString();
    }
}
