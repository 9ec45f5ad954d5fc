/*
 * Adapts a compiled java.util.regex Pattern to the engine interface the pattern library calls: the
 * constructor turns the library's options into Pattern flags and compiles once, and match,
 * substitute and split all reuse that one Pattern. A null input, or a pattern that finds nothing,
 * gives an empty match, an empty array or null rather than an exception.
 */
package com.quarilix.patterns.java;

import com.quarilix.patterns.NdRegExMatch;
import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.patterns.PatternEngineException;
import com.quarilix.patterns.NativeRegularExpression;
import com.quarilix.util.NdSupportJavaClass;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class JavaRegularExpression implements NdSupportJavaClass, NativeRegularExpression {

  public JavaRegularExpression(String regEx, NdRegExOptions options)
                               throws PatternEngineException {

    if (regEx == null) {
      throw new PatternEngineException(NdRegularExpression.badPatternMessage(regEx));
    }
    if (options == null) {
      options = new NdRegExOptions();
    }

    try {
      // Syntax errors surface as PatternEngineException, which NdRegularExpression turns into
      // NdRegExSyntaxException.
      pattern = Pattern.compile(regEx, this.toFlags(options));
    }
    catch (PatternSyntaxException e) {
      throw new PatternEngineException(e);
    }
  }

  @Override
  public NdRegExMatch match(String string) {

    if (string == null) {
      return new NdRegExMatch();
    }

    Matcher matcher = pattern.matcher(string);

    if (!matcher.find()) {
      return new NdRegExMatch();
    }

    String text = matcher.group(0);
    String[] groups = new String[matcher.groupCount()];

    for (int i = 0; i < groups.length; i++) {
      // So groups[0] holds group 1, and a group that took no part in the match is null.
      groups[i] = matcher.group(i + 1); // Java group numbers start at 1
    }

    return new NdRegExMatch(text, groups);
  }

  @Override
  public String substitute(String input, String replaceString) {

    if (input == null || replaceString == null) {
      return null;
    }

    String result = pattern.matcher(input).replaceAll(replaceString);

    // Null also means nothing changed, even when a match was replaced by identical text: pattern a
    // with replacement a on abc gives abc, and so null.
    if (result.equals(input)) {
      return null;
    }

    return result;
  }

  @Override
  public String[] split(String input) {

    if (input == null) {
      return new String[0];
    }

    // A limit of -1 keeps trailing empty tokens: a comma pattern on a,b, gives a, b and an empty
    // string.
    String[] result = pattern.split(input, -1);

    // If the pattern does not split the input, split() returns an array holding
    // the input string.  Change this so an empty array results.
    if (result.length == 1 && result[0].equals(input)) {
      result = new String[0];
    }


    return result;
  }

  @Override
  public String getPattern() {

    return pattern.pattern();
  }

  private int toFlags(NdRegExOptions options) {

    int result = 0;

    if (!options.isCaseSensitive()) {
      result |= Pattern.CASE_INSENSITIVE;
    }
    // Any options that are not single-line let ^ and $ match at each line break.
    if (!options.isSingleLine()) {
      result |= Pattern.MULTILINE;
    }

    return result;
  }

  private Pattern pattern;

}
