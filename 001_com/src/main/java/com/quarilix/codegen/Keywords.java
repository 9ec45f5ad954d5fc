/*
 * Holds fixed word lists that generated code must treat as reserved, built as a base list plus
 * cumulative extensions. The static blocks concatenate arrays with System.arraycopy into new
 * arrays, each later list copying an earlier one and appending extra words. Static initializers
 * run in textual order, so each block must stay below every array it reads.
 */
package com.quarilix.codegen;

public class Keywords
  {
  /**
   * Base list of 47 reserved words; the literals and the version-specific words such as strictfp,
   * assert and enum are kept out and added by the lists below.
   */
  public static final String[] javaKeywords =
  {
  "abstract",
  "boolean",
  "break",
  "byte",
  "case",
  "catch",
  "char",
  "class",
  "const",
  "continue",
  "default",
  "do",
  "double",
  "else",
  "extends",
  "final",
  "finally",
  "float",
  "for",
  "goto",
  "if",
  "implements",
  "import",
  "instanceof",
  "int",
  "interface",
  "long",
  "native",
  "new",
  "package",
  "private",
  "protected",
  "public",
  "return",
  "short",
  "static",
  "super",
  "switch",
  "synchronized",
  "this",
  "throw",
  "throws",
  "transient",
  "try",
  "void",
  "volatile",
  "while",
  };


  /**
   * Filled by the following static block as the 47 keywords followed by the 3 literals, 50 entries
   * in all.
   */
  public static final String[] keywordsAndLiterals;
  public static final String[] literals =
  {
  "false",
  "null",
  "true"
  };

  static
    {
    keywordsAndLiterals = new String[javaKeywords.length + literals.length];

    System.arraycopy(javaKeywords, 0, keywordsAndLiterals, 0, javaKeywords.length);
    System.arraycopy(literals, 0, keywordsAndLiterals, javaKeywords.length, literals.length);
    }

  /**
   * Not merged into any other list here, so callers that need these words must check this array
   * separately.
   */
  public static final String[] reservedFutureKeywords =
  {
  "byvalue",
  "cast",
  "future",
  "generic",
  "inner",
  "operator",
  "outer",
  "rest",
  "var",
  };

  /**
   * Each list extends the one before it, so the lists are cumulative: keywordsWithAssert holds
   * strictfp as well as assert, and keywordsWithEnum holds strictfp, assert and enum.
   */
  public static final String[] keywordsWithStrictfp;
  public static final String[] keywordsAndLiteralsWithStrictfp;
  public static final String[] keywordsWithAssert;
  public static final String[] keywordsAndLiteralsWithAssert;
  public static final String[] keywordsWithEnum;
  public static final String[] keywordsAndLiteralsWithEnum;
  public static final String[] keywordsWithCSharp;
  public static final String[] keywordsAndLiteralsWithCSharp;

  private static final String[] strictfpKeyword = {"strictfp"};
  private static final String[] assertKeyword = {"assert"};
  private static final String[] enumKeyword = {"enum"};
  /**
   * Includes "enum", so the C# lists contain enum even though they are built without assert.
   */
  private static final String[] csharpKeywords = {"delegate", "enum", "multicast", "ubyte"};

  static
    {
    keywordsWithStrictfp = new String[javaKeywords.length + strictfpKeyword.length];
    System.arraycopy(javaKeywords, 0, keywordsWithStrictfp, 0, javaKeywords.length);
    System.arraycopy(strictfpKeyword, 0, keywordsWithStrictfp, javaKeywords.length, strictfpKeyword.length);

    // The literal-including variants follow the same chain but start from keywordsAndLiterals, so
    // each is three entries longer than its keyword-only twin: 51 here against 48.
    keywordsAndLiteralsWithStrictfp = new String[keywordsAndLiterals.length + strictfpKeyword.length];
    System.arraycopy(keywordsAndLiterals, 0, keywordsAndLiteralsWithStrictfp, 0, keywordsAndLiterals.length);
    System.arraycopy(strictfpKeyword, 0, keywordsAndLiteralsWithStrictfp, keywordsAndLiterals.length, strictfpKeyword.length);

    // Built from keywordsWithStrictfp rather than javaKeywords, giving 47 + 1 + 1 = 49 entries.
    keywordsWithAssert = new String[keywordsWithStrictfp.length + assertKeyword.length];
    System.arraycopy(keywordsWithStrictfp, 0, keywordsWithAssert, 0, keywordsWithStrictfp.length);
    System.arraycopy(assertKeyword, 0, keywordsWithAssert, keywordsWithStrictfp.length, assertKeyword.length);

    keywordsAndLiteralsWithAssert = new String[keywordsAndLiteralsWithStrictfp.length + assertKeyword.length];
    System.arraycopy(keywordsAndLiteralsWithStrictfp, 0, keywordsAndLiteralsWithAssert, 0, keywordsAndLiteralsWithStrictfp.length);
    System.arraycopy(assertKeyword, 0, keywordsAndLiteralsWithAssert, keywordsAndLiteralsWithStrictfp.length, assertKeyword.length);

    // Appended after assert, giving 50 entries; the literal variant below gives 53.
    keywordsWithEnum = new String[keywordsWithAssert.length + enumKeyword.length];
    System.arraycopy(keywordsWithAssert, 0, keywordsWithEnum, 0, keywordsWithAssert.length);
    System.arraycopy(enumKeyword, 0, keywordsWithEnum, keywordsWithAssert.length, enumKeyword.length);

    keywordsAndLiteralsWithEnum = new String[keywordsAndLiteralsWithAssert.length + enumKeyword.length];
    System.arraycopy(keywordsAndLiteralsWithAssert, 0, keywordsAndLiteralsWithEnum, 0, keywordsAndLiteralsWithAssert.length);
    System.arraycopy(enumKeyword, 0, keywordsAndLiteralsWithEnum, keywordsAndLiteralsWithAssert.length, enumKeyword.length);

    // Branches from the strictfp list, skipping assert: 48 + 4 = 52 entries, and 55 for the
    // literal variant.
    keywordsWithCSharp = new String[keywordsWithStrictfp.length + csharpKeywords.length];
    System.arraycopy(keywordsWithStrictfp, 0, keywordsWithCSharp, 0, keywordsWithStrictfp.length);
    System.arraycopy(csharpKeywords, 0, keywordsWithCSharp, keywordsWithStrictfp.length, csharpKeywords.length);

    keywordsAndLiteralsWithCSharp = new String[keywordsAndLiteralsWithStrictfp.length + csharpKeywords.length];
    System.arraycopy(keywordsAndLiteralsWithStrictfp, 0, keywordsAndLiteralsWithCSharp, 0, keywordsAndLiteralsWithStrictfp.length);
    System.arraycopy(csharpKeywords, 0, keywordsAndLiteralsWithCSharp, keywordsAndLiteralsWithStrictfp.length, csharpKeywords.length);
    }

  }
