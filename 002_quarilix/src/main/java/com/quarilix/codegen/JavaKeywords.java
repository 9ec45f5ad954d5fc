/*
 * Builds fixed word lists for checking generated names: a base keyword set and literals, then
 * variants that add strictfp, assert, enum and a few extra words by copying earlier arrays end to
 * end in static blocks. Each block reads arrays set above it, so the blocks must stay after the
 * arrays they copy.
 */
package com.quarilix.codegen;

/**
 * Array chosen for easy reference.
 */
public class JavaKeywords {

    /**
     * Forty-seven base keywords; every derived array below places these first, at indexes 0 to 46.
     */
    public static final String[] KEYWORDS =
    {
        "abstract", "boolean", "break", "byte", "case", "catch", "char",
        "class", "const", "continue", "default", "do", "double", "else",
        "extends", "final", "finally", "float", "for", "goto", "if",
        "implements", "import", "instanceof", "int", "interface", "long",
        "native", "new", "package", "private", "protected", "public",
        "return", "short", "static", "super", "switch", "synchronized",
        "this", "throw", "throws", "transient", "try", "void", "volatile",
        "while" };
    
    /**
     * The three literal words, kept apart so callers can pick lists with or without them.
     */
    public static final String[] LITERALS =
    {
        "false", "null", "true"
    };

    /**
     * Single-element arrays let each versioned list be built with the same two-arraycopy pattern
     * as the others.
     */
    private static final String[] STRICTFP_KEYWORD = { "strictfp" };
    private static final String[] ASSERT_KEYWORD = { "assert" };
    private static final String[] ENUM_KEYWORD = { "enum" };
    /**
     * Four extra words; enum appears here as well as in ENUM_KEYWORD, though no array built below
     * combines both.
     */
    private static final String[] CSHARP_KEYWORDS = { "delegate", "enum",  "multicast", "ubyte" };

    public static final String[] KEYWORDS_AND_LITERALS;
    static {
        // Sized 47 + 3 = 50: keywords fill indexes 0 to 46 and the literals 47 to 49.
        KEYWORDS_AND_LITERALS = new String[KEYWORDS.length + LITERALS.length];
        System.arraycopy(KEYWORDS, 0, KEYWORDS_AND_LITERALS, 0, KEYWORDS.length);
        System.arraycopy(LITERALS, 0, KEYWORDS_AND_LITERALS, KEYWORDS.length, LITERALS.length);
    }
    
    /**
     * Not copied into any other array in this class.
     */
    public static final String[] FUTURE_KEYWORDS =
    {
        "byvalue", "cast", "future", "generic", "inner", "operator", "outer",
        "rest", "var"
    };

    public static final String[] KEYWORDS_WITH_STRICTFP;
    static {
        // 47 keywords plus strictfp at index 47, giving 48 entries.
        KEYWORDS_WITH_STRICTFP = new String[KEYWORDS.length + STRICTFP_KEYWORD.length];
        System.arraycopy(KEYWORDS, 0, KEYWORDS_WITH_STRICTFP, 0, KEYWORDS.length);
        System.arraycopy(STRICTFP_KEYWORD, 0, KEYWORDS_WITH_STRICTFP, KEYWORDS.length, STRICTFP_KEYWORD.length);
    }

    public static final String[] KEYWORDS_AND_LITERALS_WITH_STRICTFP;
    static {
        // 50 keywords and literals plus strictfp at index 50, giving 51 entries.
        KEYWORDS_AND_LITERALS_WITH_STRICTFP = new String[KEYWORDS_AND_LITERALS.length + STRICTFP_KEYWORD.length];
        System.arraycopy(KEYWORDS_AND_LITERALS, 0, KEYWORDS_AND_LITERALS_WITH_STRICTFP, 0, KEYWORDS_AND_LITERALS.length);
        System.arraycopy(STRICTFP_KEYWORD, 0, KEYWORDS_AND_LITERALS_WITH_STRICTFP, KEYWORDS_AND_LITERALS.length, STRICTFP_KEYWORD.length);
    }

    public static final String[] JAVA_1_4_KEYWORDS;
    static {
        // Built from the strictfp list, so it holds 48 + 1 = 49 entries with assert last.
        JAVA_1_4_KEYWORDS = new String[KEYWORDS_WITH_STRICTFP.length + ASSERT_KEYWORD.length];
        System.arraycopy(KEYWORDS_WITH_STRICTFP, 0, JAVA_1_4_KEYWORDS, 0, KEYWORDS_WITH_STRICTFP.length);
        System.arraycopy(ASSERT_KEYWORD, 0, JAVA_1_4_KEYWORDS, KEYWORDS_WITH_STRICTFP.length, ASSERT_KEYWORD.length);
    }

    public static final String[] JAVA_1_4_KEYWORDS_AND_LITERALS;
    static {
        // 51 + 1 = 52 entries: keywords, literals, strictfp, then assert.
        JAVA_1_4_KEYWORDS_AND_LITERALS = new String[KEYWORDS_AND_LITERALS_WITH_STRICTFP.length + ASSERT_KEYWORD.length];
        System.arraycopy(KEYWORDS_AND_LITERALS_WITH_STRICTFP, 0, JAVA_1_4_KEYWORDS_AND_LITERALS, 0, KEYWORDS_AND_LITERALS_WITH_STRICTFP.length);
        System.arraycopy(ASSERT_KEYWORD, 0, JAVA_1_4_KEYWORDS_AND_LITERALS, KEYWORDS_AND_LITERALS_WITH_STRICTFP.length, ASSERT_KEYWORD.length);
    }

    public static final String[] JAVA_5_KEYWORDS;
    static {
        // Extends the 1.4 list with enum: 49 + 1 = 50 entries.
        JAVA_5_KEYWORDS = new String[JAVA_1_4_KEYWORDS.length + ENUM_KEYWORD.length];
        System.arraycopy(JAVA_1_4_KEYWORDS, 0, JAVA_5_KEYWORDS, 0, JAVA_1_4_KEYWORDS.length);
        System.arraycopy(ENUM_KEYWORD, 0, JAVA_5_KEYWORDS, JAVA_1_4_KEYWORDS.length, ENUM_KEYWORD.length);
    }

    public static final String[] JAVA_5_KEYWORDS_AND_LITERALS;
    static {
        // 52 + 1 = 53 entries, with enum at index 52.
        JAVA_5_KEYWORDS_AND_LITERALS = new String[JAVA_1_4_KEYWORDS_AND_LITERALS.length + ENUM_KEYWORD.length];
        System.arraycopy(JAVA_1_4_KEYWORDS_AND_LITERALS, 0, JAVA_5_KEYWORDS_AND_LITERALS, 0, JAVA_1_4_KEYWORDS_AND_LITERALS.length);
        System.arraycopy(ENUM_KEYWORD, 0, JAVA_5_KEYWORDS_AND_LITERALS, JAVA_1_4_KEYWORDS_AND_LITERALS.length, ENUM_KEYWORD.length);
    }

    public static final String[] KEYWORDS_WITH_STRICTFP_AND_CSHARP;
    static {
        // Keywords with strictfp, then the four extra words: 48 + 4 = 52 entries.
        KEYWORDS_WITH_STRICTFP_AND_CSHARP = new String[KEYWORDS_WITH_STRICTFP.length + CSHARP_KEYWORDS.length];
        System.arraycopy(KEYWORDS_WITH_STRICTFP, 0, KEYWORDS_WITH_STRICTFP_AND_CSHARP, 0, KEYWORDS_WITH_STRICTFP.length);
        System.arraycopy(CSHARP_KEYWORDS, 0, KEYWORDS_WITH_STRICTFP_AND_CSHARP, KEYWORDS_WITH_STRICTFP.length, CSHARP_KEYWORDS.length);
    }
    
    public static final String[] KEYWORDS_AND_LITERALS_WITH_STRICTFP_AND_CSHARP;
    static {
        // 51 + 4 = 55 entries; unlike the array above, this one includes the literals.
        KEYWORDS_AND_LITERALS_WITH_STRICTFP_AND_CSHARP = new String[KEYWORDS_AND_LITERALS_WITH_STRICTFP.length + CSHARP_KEYWORDS.length];
        System.arraycopy(KEYWORDS_AND_LITERALS_WITH_STRICTFP, 0, KEYWORDS_AND_LITERALS_WITH_STRICTFP_AND_CSHARP, 0, KEYWORDS_AND_LITERALS_WITH_STRICTFP.length);
        System.arraycopy(CSHARP_KEYWORDS, 0, KEYWORDS_AND_LITERALS_WITH_STRICTFP_AND_CSHARP, KEYWORDS_AND_LITERALS_WITH_STRICTFP.length, CSHARP_KEYWORDS.length);
    }
}
