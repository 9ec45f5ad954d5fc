package com.quarilix.security;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdSecurityValidatorFactory {
    private static NdSecurityValidator validator = null;

    public static NdSecurityValidator getValidator() {

        // Lazy and unsynchronized; two threads may each create a validator, and the later
        // assignment wins.
        if (validator == null) {
            String className = null;
            if (NdDotNETLib.isDotNETSupportEnabled()) {
                // The .NET validator is returned without caching, so each call makes a new
                // instance.
                return new HtmlSecurityValidator();
            } else {
                className = "com.quarilix.security.java.NdJavaSecurityValidator";
            }

            if (className != null) {
                validator = (NdSecurityValidator) _instantiateImplementation(className);
            }
        }
        return validator;
    }

    /**
     * Creates a fresh instance through the public no-argument constructor; load and construction
     * failures come back as unchecked wrapped exceptions.
     */
    protected static synchronized Object _instantiateImplementation(String className) {
        Class clazz;
        Object nativeImplementation = null;

        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NdWrappedRuntimeException(e);
        }

        try {
            nativeImplementation = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new NdWrappedRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new NdWrappedRuntimeException(e);
        }

        return nativeImplementation;
    }

    private static class HtmlSecurityValidator implements NdSecurityValidator {
        public String getCleanInputHTML(String value)
                throws NdSecurityValidationException {

            if (value != null) {
                // Decoding first keeps existing entities from being escaped twice: "&amp;lt;"
                // decodes to "&lt;" and encodes back to "&amp;lt;", not "&amp;amp;lt;".
                value = encodeEntities(decodeEntities(value));
            }
            return value;
        }

        /**
         * The flag is ignored; every value is escaped the same way.
         */
        public String getCleanInputHTML(String value, boolean allowTags)
                throws NdSecurityValidationException {
            return getCleanInputHTML(value);
        }

        private String decodeEntities(String s) {
            s = replaceLiteral(s, "&lt;", "<");
            s = replaceLiteral(s, "&gt;", ">");
            s = replaceLiteral(s, "&quot;", "\"");
            s = replaceLiteral(s, "&#39;", "'");
            // Decoding &amp; last stops "&amp;lt;" from collapsing into "<" in one pass.
            s = replaceLiteral(s, "&amp;", "&");//this one has to be the last
            return s;
        }

        private String encodeEntities(String s) {
            // Encoding & first stops the ampersands added by later replacements from being escaped
            // again.
            s = replaceLiteral(s, "&", "&amp;");//this one has to be the first
            s = replaceLiteral(s, "<", "&lt;");
            s = replaceLiteral(s, ">", "&gt;");
            s = replaceLiteral(s, "\"", "&quot;");
            s = replaceLiteral(s, "'", "&#39;");
            return s;
        }

        /**
         * Replaces all occurrences of a given literal string in a source
         * string with a replacement string. The replacement is taken
         * literally, so '$' has no special meaning.
         *
         * @param source             Source string
         * @param pattern            Pattern to be replaced
         * @param replacementStr     Replacement string
         *
         * @return The modified string
         */
        private static String replaceLiteral(String source, String pattern,
                                             String replacementStr) {
            StringBuffer out = new StringBuffer();
            int nStart = 0, nExtent = 0;
            // Scanning resumes after each match, so matches never overlap. An empty pattern would
            // loop forever.
            while ((nExtent = source.indexOf(pattern, nStart)) >= 0) {
                out.append(source.substring(nStart, nExtent));
                out.append(replacementStr);
                nStart = nExtent + pattern.length();
            }
            out.append(source.substring(nStart));
            return out.toString();
        }

        @Override
        public String getDecodedInputHTML(String value)
                throws NdSecurityValidationException {

            // Returns the value unchanged.
            return value;
        }
    }
}
