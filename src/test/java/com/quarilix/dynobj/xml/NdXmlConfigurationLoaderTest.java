/*
 * Checks that NdXmlConfigurationLoader builds an NdHostConfig from XML whose root element is
 * HostConfig. It also checks that NdXmlConfigurationWriter output loads back to the same host and
 * port. Finally, an element with no matching setter must be refused unless AllowUnusedValues is
 * true. Each load uses a new loader from loader(), whose search prefix lets the short root name
 * resolve to the bean class.
 */
package com.quarilix.dynobj.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NdXmlConfigurationLoaderTest {

    /**
     * Prefixed with "com.quarilix.dynobj.xml.Nd", this root name gives
     * com.quarilix.dynobj.xml.NdHostConfig.
     */
    private static final String CLASS = "HostConfig";

    private static NdXmlConfigurationLoader loader() {
        NdXmlConfigurationLoader loader = NdXmlConfigurationLoader.getXmlConfigurationLoader();
        // the writer names the root by its short class name without "Nd"
        loader.setClassSearchPrefixes(new String[] {"com.quarilix.dynobj.xml.Nd"});
        return loader;
    }

    @Test
    void loadsSavesAndLoadsBack() throws Exception {
        NdHostConfig config = (NdHostConfig) loader().load(
            new StringBuffer("<" + CLASS + "><host>h</host><port>8080</port></" + CLASS + ">"));
        assertEquals("h", config.getHost());
        assertEquals(8080, config.getPort());
        // The saved text is parsed again by a fresh loader, which proves the round trip keeps both
        // values.
        String saved = NdXmlConfigurationWriter.getXmlConfigurationWriter().save(config);
        NdHostConfig again = (NdHostConfig) loader().load(new StringBuffer(saved));
        assertEquals("h", again.getHost());
        assertEquals(8080, again.getPort());
    }

    @Test
    void elementWithoutSetterIsRefusedUnlessAllowed() throws Exception {
        NdConfigurationException e = assertThrows(NdConfigurationException.class, () -> loader().load(
            new StringBuffer("<" + CLASS + "><host>h</host><colour>red</colour></" + CLASS + ">")));
        // The refusal message must name the element that had no setter.
        assertTrue(e.getMessage().contains("colour"), e.getMessage());
        // With AllowUnusedValues true in the same document, the unknown colour element is passed
        // over and host still loads.
        NdHostConfig config = (NdHostConfig) loader().load(new StringBuffer("<" + CLASS
            + "><AllowUnusedValues>true</AllowUnusedValues><host>h</host><colour>red</colour></" + CLASS + ">"));
        assertEquals("h", config.getHost());
    }
}
