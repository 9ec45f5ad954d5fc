/*
 * Parses and builds comma-separated assembly display names made of a simple name plus optional
 * Version, Culture and PublicKeyToken pairs. parse splits the trimmed text at commas and reads
 * tokens holding '=' as key/value pairs; the token without '=' is the name. unquote strips
 * surrounding double quotes from each value. buildFullName works in the other direction: it always
 * writes all three keys and fills in defaults for a missing version or culture. Instances are
 * immutable and are made only through parse.
 */
package com.quarilix.objects.dotnet;

import java.util.StringTokenizer;

public final class AssemblyName {
    public final String name;
    public final String version;
    public final String culture;
    public final String publicKeyToken;
    /**
     * Holds the trimmed text given to parse, not a rebuilt name; any of the four parts absent from
     * that text stays null.
     */
    public final String fullName;

    private static final String COMMA = ",";
    private static final String EQUALS = "=";
    private static final String SPACE = " ";
    private static final String VERSION_KEY = "Version";
    private static final String CULTURE_KEY = "Culture";
    private static final String PUBLIC_KEY_TOKEN_KEY = "PublicKeyToken";
    private static final String DEFAULT_VERSION = "0.0.0.0";
    private static final String NEUTRAL_CULTURE = "neutral";

    private AssemblyName(String fullName, String name, String version, String culture, String publicKeyToken) {
        this.fullName = fullName;
        this.name = name;
        this.version = version;
        this.culture = culture;
        this.publicKeyToken = publicKeyToken;
    }

    /**
     * Trims the value and, if it starts with a double quote, requires a closing quote and returns
     * the text between them, so "1.0" in quotes becomes 1.0 and a bare pair of quotes becomes the
     * empty string; a single lone quote is rejected, and fullName only feeds the error message.
     */
    private static String unquote(String fullName, String value) {
        value = value.trim();
        if (value.charAt(0) == '"') {
            if (value.length() < 2) {
                throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", fullName));
            }
            if (value.charAt(value.length() - 1) != '"') {
                throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", fullName));
            }

            if (value.length() > 2) {
                value = value.substring(1, value.length() - 1);
            } else {
                value = "";
            }
        }
        return value;
    }

    public static AssemblyName parse(String fullNameArg) {
        String name = null;
        String version = null;
        String culture = null;
        String publicKeyToken = null;
        final String fullName = fullNameArg.trim();
        if (fullName == null || fullName.length() < 1) {
            throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", fullNameArg));
        }
        // StringTokenizer skips empty tokens, so "A,,Version=1" counts as two parts; the limit of
        // four allows the name plus the three known keys.
        StringTokenizer tok = new StringTokenizer(fullName, COMMA);
        final int n = tok.countTokens();
        if (n < 1 || n > 4) {
            throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", fullNameArg));
        }
        for (; tok.hasMoreTokens(); ) {
            String token = tok.nextToken();
            // A token with '=' after its first character is a key/value pair. It is split again at
            // '=' and must give exactly two pieces, so "Version=1=2" and "Version=" are both
            // rejected.
            int index = token.indexOf(EQUALS);
            if (index > 0) {
                StringTokenizer itok = new StringTokenizer(token, EQUALS);
                if (itok.countTokens() != 2) {
                    throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", fullNameArg));
                }
                String key = itok.nextToken().trim();
                String value = itok.nextToken();
                // A key made only of spaces, as in " =x", passes the index check but is caught
                // here.
                if (key.length() < 1) {
                    throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", fullNameArg));
                }
                // Keys match case-sensitively and each may appear once; a repeat, or any other key
                // such as lowercase "culture", rejects the whole name.
                if (key.equals(VERSION_KEY)) {
                    if (version == null) {
                        version = unquote(fullNameArg, value);
                    } else {
                        throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", fullNameArg));
                    }
                } else if (key.equals(CULTURE_KEY)) {
                    if (culture == null) {
                        culture = unquote(fullNameArg, value);
                    } else {
                        throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", fullNameArg));
                    }
                } else if (key.equals(PUBLIC_KEY_TOKEN_KEY)) {
                    if (publicKeyToken == null) {
                        publicKeyToken = unquote(fullNameArg, value);
                    } else {
                        throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", fullNameArg));
                    }
                } else {
                    throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", fullNameArg));
                }
            } else if (index == 0) {
                throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", fullNameArg));
            } else {
                // A token without '=' is the simple name; only one is allowed, in any position, so
                // "Version=1.0, Foo" parses with name Foo.
                if (name != null) {
                    throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", fullNameArg));
                }
                name = token.trim();
                if (name.length() < 1) {
                    throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyName", fullNameArg));
                }
            }
        }

        return new AssemblyName(fullName, name, version, culture, publicKeyToken);
    }

    public static String buildFullName(
            String name, String version, String culture, String publicKeyToken) {
        StringBuffer fullName = new StringBuffer(name);
        fullName.append(COMMA);
        fullName.append(SPACE);
        fullName.append(VERSION_KEY);
        fullName.append(EQUALS);
        if (version != null && version.length() > 0) {
            fullName.append(version);
        } else {
            fullName.append(DEFAULT_VERSION);
        }
        fullName.append(COMMA);
        fullName.append(SPACE);
        fullName.append(CULTURE_KEY);
        fullName.append(EQUALS);
        if (culture != null && culture.length() > 0) {
            fullName.append(culture);
        } else {
            fullName.append(NEUTRAL_CULTURE);
        }
        fullName.append(COMMA);
        fullName.append(SPACE);
        fullName.append(PUBLIC_KEY_TOKEN_KEY);
        fullName.append(EQUALS);
        fullName.append(publicKeyToken);
        return fullName.toString();
    }

}
