/*
 * Captures what NdProductInfoDisplay's main prints. It checks for the banner, the block with the
 * built component's name, version and build number, and a line for a product that is not
 * installed.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NdProductInfoDisplayTest {

    @Test
    void printsTheBannerTheBuiltComponentAndWhatIsNotInstalled() throws Exception {
        String text = NdUtilToolsTest.out(() -> NdProductInfoDisplay.main(new String[0]));
        assertTrue(text.contains("Product information"), text);
        assertTrue(text.contains("Component: Advisor Common\nVersion: 1.0-SNAPSHOT\nBuild number: development"), text);
        assertTrue(text.contains("Product Advisor Engine: not installed"), text);
    }
}
