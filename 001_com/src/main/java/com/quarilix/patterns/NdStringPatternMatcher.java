package com.quarilix.patterns;

import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Hashtable;

/**
  * Matches a regular expression pattern against the whole of a string.
  */
public class NdStringPatternMatcher implements NdMatcher {

  /**
   * Returns a StringPatternMatcher instance.  Note that StringPatternMatcher instances
   * are cached, so if a thread needs a matcher for a string, it can generally just
   * get the matcher from the class.
   */
  public static NdMatcher getMatcherInstance(String pattern) {

    // The null check and creation are not atomic, so two threads can make separate tables and one
    // may be lost; entries then get rebuilt, which costs time but does not change results.
    if (cache == null) {
      cache = new Hashtable();
    }
    else {
      NdStringPatternMatcher matcher = (NdStringPatternMatcher)cache.get(pattern);

      if (matcher != null) {
        return matcher;
      }
    }

    try {

      // Null options give the default options, and the engine is chosen by the shared factory.
      NdRegularExpression expression = new NdRegularExpression(pattern, null);
      NdStringPatternMatcher matcher = new NdStringPatternMatcher(expression);

      cache.put(pattern, matcher);

      return matcher;
    }
    catch (NdRegExSyntaxException e) {
      // Syntax errors come out unchecked, since this method declares no exceptions.
      throw new NdWrappedRuntimeException(NdStrings.formatOne("BadPattern", pattern), e);
    }
  }

  @Override
  public boolean matches(Object object) {

    // Objects that are not strings, null among them, never match.
    if (object instanceof String) {
      return expression.exactMatch((String)object);
    }

    return false;
  }

  private NdStringPatternMatcher(NdRegularExpression expr) {
    expression = expr;
  }

  private static Hashtable cache;

  private NdRegularExpression expression;

}
