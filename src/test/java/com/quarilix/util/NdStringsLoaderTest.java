/*
 * Looks up this package's strings through NdStrings. It checks that two arguments fill the
 * placeholders in order, and that an unknown key comes back as the key itself.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** This package's strings through NdStrings and NdStringsLoader. */
class NdStringsLoaderTest {

    @Test
    void formatsArgumentsInOrderAndAnswersAMissingKeyWithTheKey() {
        assertEquals("Protecting a.txt to b.txt", NdStrings.format2("ProtectingFromTo", "a.txt", "b.txt"));
        assertEquals("NoSuchKeyAnywhere", NdStrings.getString("NoSuchKeyAnywhere"));
    }
}
