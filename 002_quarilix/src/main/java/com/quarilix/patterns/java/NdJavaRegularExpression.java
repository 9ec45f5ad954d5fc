package com.quarilix.patterns.java;

import com.quarilix.patterns.NdRegExMatch;
import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.patterns.NativeRegExCompileException;
import com.quarilix.patterns.NativeRegularExpression;
import com.quarilix.util.NdSupportJavaClass;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class NdJavaRegularExpression implements NdSupportJavaClass, NativeRegularExpression
{
        private Pattern pattern;

        /**
         * Uses the options as given without copying them; the flags are read only once, during
         * compile.
         */
        public NdJavaRegularExpression(String regExString, NdRegExOptions forOptions) throws NativeRegExCompileException
        {
                if (regExString == null)
                {
                        throw new NativeRegExCompileException(NdRegularExpression.badPatternMessage(regExString));
                }

                NdRegExOptions options;
                if (forOptions == null)
                        options = new NdRegExOptions();
                else
                        options = forOptions;

                try
                {
                        // The options become java.util.regex flags; see toJavaFlags.
                        pattern = Pattern.compile(regExString, toJavaFlags(options));
                } catch (PatternSyntaxException e)
                {
                        throw new NativeRegExCompileException(e);
                }
        }

        /**
         * This method returns the first match in the input.  Returns an empty match if there is no match.
         */
        public NdRegExMatch match(String input)
        {
                if (input == null)
                        return new NdRegExMatch();
                else
                {
                        Matcher matcher = pattern.matcher(input);

                        // find searches anywhere in the input, not only at its start.
                        if (!matcher.find())
                                return new NdRegExMatch();
                        else
                        {
                                String match = matcher.group(0);
                                // Element i holds group i+1; a group that did not take part is
                                // null.
                                String[] subExpressions = new String[matcher.groupCount()];

                                for (int i = 0; i < subExpressions.length; i++)
                                        subExpressions[i] = matcher.group(i + 1);
                                return new NdRegExMatch(match, subExpressions);
                        }
                }
        }

        /**
         * This method returns the input as-is, replacing all matches with the specified replacement string.  This method returns
         * null, if the replace operation makes no changes.
         */
        public String substitute(String input, String replacement)
        {
                // A null argument yields the same null result as an unchanged input.
                if (input == null || replacement == null) return null;

                Matcher matcher = pattern.matcher(input);
                // Uses replaceAll, so $ and backslash in the replacement act as group references
                // and escapes.
                String result = matcher.replaceAll(replacement);

                // A replacement identical to the text it replaces also counts as no change, for
                // example replacing a with a.
                if (result.equals(input))
                        return null;
                else
                        return result;
        }

        /**
         * This method splits the specified string based on matches of the regular expression.  This method never returns null.  If
         * there are no matches, it returns an empty array.
         */
        public String[] split(String input)
        {
                if (input == null)
                        return new String[0];
                else
                {
                        // A limit of -1 keeps trailing empty strings, so "a,b," split on comma
                        // gives three elements.
                        String[] result = pattern.split(input, -1);
                        // No match yields the whole input as the only element, which becomes an
                        // empty array; an empty input gives an empty array too.
                        if (result.length == 1 && result[0].equals(input)) result = new String[0];
                        return result;
                }
        }

        /**
         * This accessor method returns the regular expression String that was originally passed to the constructor of this object.
         */
        public String getRegularExpressionString()
        {
                return pattern.pattern();
        }

        public String getPattern()
        {
                return getRegularExpressionString();
        }

        private int toJavaFlags(NdRegExOptions options)
        {
                int result = 0;

                if (!options.isCaseSensitive()) result |= Pattern.CASE_INSENSITIVE;
                // When single-line is off, ^ and $ match at every line boundary.
                if (!options.isSingleLine()) result |= Pattern.MULTILINE;

                return result;
        }
}
