/*
 * Tests the factory's validator on small examples: entities are decoded, an allowed tag is kept, a
 * disallowed tag is escaped, script markup makes the call throw, and newline handling follows the
 * boolean argument.
 */
package com.quarilix.security.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.security.NdSecurityValidationException;
import com.quarilix.security.NdSecurityValidator;
import com.quarilix.security.NdSecurityValidatorFactory;

import org.junit.jupiter.api.Test;

class NdJavaSecurityValidatorTest {

    private final NdSecurityValidator validator = NdSecurityValidatorFactory.getValidator();

    @Test
    void decodesCleansAndRefuses() {
        // The &amp; entity is decoded to a plain ampersand.
        assertEquals("a & b", validator.getCleanInputHTML("a &amp; b"));
        assertEquals("<p>hi</p>", validator.getCleanInputHTML("<p>hi</p>"));
        // A tag outside the allowed set is escaped to text rather than dropped.
        assertEquals("&lt;span&gt;x&lt;/span&gt;", validator.getCleanInputHTML("<span>x</span>"));
        // the policy removes script markup, which the validator reports
        assertThrows(NdSecurityValidationException.class, () -> validator.getCleanInputHTML("x<script>alert(1)</script>"));
        // With true a newline makes the call throw; with false the input comes back unchanged.
        assertThrows(NdSecurityValidationException.class, () -> validator.getCleanInputHTML("a\nb", true));
        assertEquals("a\nb", validator.getCleanInputHTML("a\nb", false));
    }
}
