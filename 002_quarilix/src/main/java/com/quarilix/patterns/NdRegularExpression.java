package com.quarilix.patterns;

import com.quarilix.util.NdObjectReader;
import com.quarilix.util.NdObjectWriter;
import com.quarilix.util.NdSerializable;
import com.quarilix.util.NdSerializationException;
import com.quarilix.util.NdSupportJavaClass;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;

/**
 * Class for wrapping Regular Expressions in Java.
 * This class may or may not use JDK 1.4 native Java RegEx support under the covers.
 */
public class NdRegularExpression implements NdSupportJavaClass, NdSerializable {
        /**
         * The options this regular expression was compiled with.
         */
        private NdRegExOptions options;
        /**
         * The implementation used under the covers.
         */
        private NativeRegularExpression nativeExpression;

        /**
         * Factory used to load implementation.
         */
        private static transient NdNativeRegularExpressionSupportFactory nativeFactory = null;

    /**
     * Leaves both fields null; the caller must follow with readObject before any other method is
     * used.
     */
    public NdRegularExpression(NdObjectReader reader)
    {

    }

    /**
     * Writes the compiled implementation before the options; readObject reads them back in that
     * same order.
     */
    public void writeObject(NdObjectWriter writer) throws IOException, NdSerializationException
    {
        writer.putJavaSerializable(nativeExpression);
        writer.putJavaSerializable(options);
        writer.putEnd();
    }

    public void readObject(NdObjectReader reader) throws IOException, NdSerializationException
    {
        nativeExpression = (NativeRegularExpression) reader.getJavaSerializable();
        options = (NdRegExOptions) reader.getJavaSerializable();
        reader.getEnd();
    }

    /**
         * Constructs a regular expression object by compiling its string representation according to how options are set.
         *
         * @throws NdRegExSyntaxException if regular expression cannot be compiled.
         */
        public NdRegularExpression(final String regExString, NdRegExOptions forOptions) throws NdRegExSyntaxException {
                // Passes the shared cached factory, which is null until loadNativeFactory has run
                // once, so the next constructor decides whether to load it.
                this(regExString, forOptions, nativeFactory);
        }

        /**
         * Constructs a regular expression object by compiling its string representation according to how options are set.
         *
         * @throws NdRegExSyntaxException if regular expression cannot be compiled.
         */
        public NdRegularExpression(String regExString, NdRegExOptions forOptions, NdNativeRegularExpressionSupportFactory factory) throws NdRegExSyntaxException {
                // A null pattern is reported as a syntax error rather than a NullPointerException,
                // matching what the native compile would report.
                if (regExString == null) {
                        throw new NdRegExSyntaxException(badPatternMessage(regExString));
                }
                if (forOptions == null) {
                        options = new NdRegExOptions();
                } else {
                        // Clones the options so later changes to the caller's object cannot alter
                        // this compiled expression.
                        options = (NdRegExOptions) forOptions.clone();
                }
                NdNativeRegularExpressionSupportFactory factory2 = factory;
                if (factory2 == null) {
                    try {
                        factory2 = loadNativeFactory();
                    } catch (NativeRegExLoadException ex) {
                                        // A missing implementation is a setup failure, not a
                                        // pattern error, so it escapes as an unchecked exception.
                                        throw new NdWrappedRuntimeException(ex);
                        }
                }

                try {
                        nativeExpression = factory2.createRegularExpression(regExString, options);
                } catch (final NativeRegExCompileException e) {
                        throw new NdRegExSyntaxException(e);
                }
        }

    public static String badPatternMessage(String regExString)
    {
        return NdStrings.formatOne("BadPattern", regExString);
    }

    private static NdNativeRegularExpressionSupportFactory loadNativeFactory() throws NativeRegExLoadException
    {
        // The first successfully created factory is cached for every later call; the choice below
        // is never revisited.
        if (nativeFactory != null) return nativeFactory;
        
        Class clazz = null;

        String className;
        // The .NET backend takes precedence, then the JDK regex backend when the runtime is newer
        // than 1.4, and otherwise the ORO backend.
        if (com.quarilix.objects.dotnet.NdDotNETLib.isDotNETSupportEnabled())
            className = "com.quarilix.patterns.dotnet.NdDotNetNativeRegularExpressionSupportFactory";
        else if (NdSystemProperties.isJavaVersionGreaterThan(NdSystemProperties.JAVA_VERSION_14))
            className = "com.quarilix.patterns.java.NdJavaNativeRegularExpressionSupportFactory";
        else
            className = "com.quarilix.patterns.oro.NdORONativeRegularExpressionSupportFactory";

        try
        {
            clazz = java.lang.Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            // Only the JDK backend gets a second try with ORO; a missing .NET or ORO class fails
            // straight away.
            if (!com.quarilix.objects.dotnet.NdDotNETLib.isDotNETSupportEnabled() && NdSystemProperties.isJavaVersionGreaterThan(NdSystemProperties.JAVA_VERSION_14))
            {
                String fallbackClassName = "com.quarilix.patterns.oro.NdORONativeRegularExpressionSupportFactory";
                try
                {
                    clazz = java.lang.Class.forName(fallbackClassName);
                } catch (ClassNotFoundException e2)
                {
                    // reported below, since clazz stays null
                }
            }

            if (clazz == null)
            {
                // The message names the first class tried, even when the ORO fallback also failed.
                throw new NativeRegExLoadException(NdStrings.formatOne("ErrorLoadingNativeRegularExpressionSupportFactoryClass",
                    className), e);
            }
        }

        try
        {
            nativeFactory = (NdNativeRegularExpressionSupportFactory) clazz.newInstance();
        } catch (InstantiationException e)
        {
            throw new NativeRegExLoadException(NdStrings.formatOne("ErrorInstantiatingNativeRegularExpressionSupportFactoryClass", className), e);
        } catch (IllegalAccessException e)
        {
            throw new NativeRegExLoadException(NdStrings.formatOne("ErrorInstantiatingNativeRegularExpressionSupportFactoryClass", className), e);
        }

        return nativeFactory;
    }

    /**
     * Equality uses the pattern text and the integer form of the options, so it ignores which
     * backend compiled the expression.
     */
    public boolean equals(Object other)
        {
                if (!(other instanceof NdRegularExpression))
                        return false;

                NdRegularExpression expr = (NdRegularExpression)other;
                
                // Must stay consistent with hashCode, which combines the same two values.
                return expr.getRegularExpressionString().equals(getRegularExpressionString()) && (expr.getOptionsAsInt() == getOptionsAsInt());
        }

        public int hashCode()
        {
                return getRegularExpressionString().hashCode() + getOptionsAsInt();
        }

        /**
         * This method returns the first match in the input.  Returns an empty match if there is no match.
         */
        public NdRegExMatch match(String input) {
                // Guards here so a null input never reaches the implementation.
                if (input == null) return new NdRegExMatch();
                return nativeExpression.match(input);
        }

        public boolean exactMatch(String input)
        {
                // Only the first match is compared, so "ab" matched by a* yields "a" and returns
                // false even though a later attempt would not help either.
                String match = match(input).getMatch();
                if (match == null) return false;
                return match.equals(input);
        }
        /**
         * This method returns the input as-is, replacing all matches with the specified replacement string.  This method returns
         * null, if the replace operation makes no changes.
         */
        public String substitute(String input, String replacement) {
                // Returns null when nothing changed, so callers must check for null rather than
                // compare strings.
                return nativeExpression.substitute(input, replacement);
        }

        /**
         * This method splits the specified string based on matches of the regular expression.
         */
        public String[] split(String input) {
                return nativeExpression.split(input);
        }

        /**
         * This accessor method returns the regular expression String that was originally passed to the constructor of this object.
         */
        public String getRegularExpressionString() {
                return nativeExpression.getRegularExpressionString();
        }

        public boolean isCaseSensitive()
        {
            return options.isCaseSensitive();
        }

        public boolean isSingleLine()
        {
            return options.isSingleLine();
        }

        /**
         * This method returns a string representation of the options with which this regular expression was compiled.
         */
        public String getOptionsAsString() {
                return options.toString();
        }

        /**
         * This method returns a numerical representation of the options with which this regular expression was compiled.
         */
        public int getOptionsAsInt() {
                return options.toInt();
        }
}
