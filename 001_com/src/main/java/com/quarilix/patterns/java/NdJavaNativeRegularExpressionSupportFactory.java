package com.quarilix.patterns.java;

import com.quarilix.patterns.NdNativeRegularExpressionSupportFactory;
import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.PatternEngineException;
import com.quarilix.patterns.NativeRegularExpression;

/**
 * Pattern library: uses the regular expression library in java.util.regex.
 */
public class NdJavaNativeRegularExpressionSupportFactory
         implements NdNativeRegularExpressionSupportFactory {

  /**
    * Creates a new support object for a regular expression.
    *
    * @param regEx the regular expression that defines the pattern
    * @param options an <code>RegExOptions</code> object that contains options for the object
    * @throws PatternEngineException if an error in the pattern causes a parsing error
    */
  @Override
  public NativeRegularExpression createRegExSupport(String regEx, NdRegExOptions options)
                        throws PatternEngineException {

    // Compiles right away, so a bad pattern fails here as PatternEngineException and not at first
    // use.
    return new JavaRegularExpression(regEx, options);
  }
}
