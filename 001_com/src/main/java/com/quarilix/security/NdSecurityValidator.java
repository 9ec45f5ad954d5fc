package com.quarilix.security;

/**
 * Interface implemented by security validation classes that are
 * platform specific. The idea behind the validation classes is to call
 * a validation method when processing user input to make sure the
 * data being sent in by the user doesn't contain malicious code.
 */
public interface NdSecurityValidator {

    /**
     * Formats the value to prevent possible Cross Site Scripting
     * security hacks.
     *
     * @param value              The string value to be processed.
     * @return                   Properly formatted string that can be safely output
     * @exception NdSecurityValidationException if malicious code is
     *                           detected.
     */
    String getCleanInputHTML(String value) throws NdSecurityValidationException;

    /**
     * Formats the value to prevent possible Cross Site Scripting
     * security hacks.
     *
     * @param value              The string value to be processed.
     * @param isMultiValuedParam Boolean value to determine whether or not the value
     *                           has multiple values.
     * @return                   Properly formatted string that can be safely output
     * @exception NdSecurityValidationException if malicious code is
     *                           detected.
     */
    String getCleanInputHTML(String value, boolean isMultiValuedParam)
            throws NdSecurityValidationException;

    /**
     * Decodes the value to remove entity encodings that should not be
     * present.
     *
     * @param value              The string value to be processed.
     * @return                   Properly unencoded string that can be safely output
     * @exception NdSecurityValidationException if malicious code is
     *                           detected.
     */
    String getDecodedInputHTML(String value)
            throws NdSecurityValidationException;
}
