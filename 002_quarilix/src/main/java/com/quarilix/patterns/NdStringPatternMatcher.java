/*
 * Matches objects against a pattern given as text, requiring the whole string to match; compiled
 * matchers are cached by pattern string in one static table shared by all callers.
 */
package com.quarilix.patterns;

import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Hashtable;

public class NdStringPatternMatcher implements NdMatcher
{
    private static Hashtable matcherCache;
    	private NdRegularExpression expression;
    private NdStringPatternMatcher(NdRegularExpression anExpression)
    {
        expression = anExpression;
    }

    public static NdMatcher getMatcherInstance(String patternAsString)
    {
        if (matcherCache == null)
            matcherCache = new Hashtable();
        else
        {
            NdStringPatternMatcher result = (NdStringPatternMatcher) matcherCache.get(patternAsString);
            if (result != null) return result;
        }

        NdRegularExpression expression;

        try {
    		expression = new NdRegularExpression(patternAsString, null);
        }
    	catch (NdRegExSyntaxException e) {
    		// Bad patterns become an unchecked exception, so callers need not handle a syntax
    		// error.
    		throw new NdWrappedRuntimeException(NdStrings.formatOne("BadPattern", patternAsString), e);
    	}
    	NdStringPatternMatcher result = new NdStringPatternMatcher(expression);
        matcherCache.put(patternAsString, result);
        return result;
    }

    public boolean matches(Object toMatch)
    {
        // Non-strings, including null, never match; with pattern "a+", "aa" matches but "aab" does
        // not, since its first match "aa" differs from the input.
        if (toMatch instanceof String)
            return expression.exactMatch((String)toMatch);
        else
            return false;
    }
}
