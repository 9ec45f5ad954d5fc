/*
 * Writes plug-in descriptors under a temporary advisor home, points the advisor home property at
 * that folder, and drives NdPluginManager through discovery and instantiation. Each descriptor
 * names TestPlugin as its factory, and the test expects instantiation to fail for both plug-ins,
 * the first with a licence exception. Because every test changes the advisor home, the value read
 * when the class loaded is put back after each one.
 */
package com.quarilix.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdPluginManagerTest {

    /** A plug-in that reports its licence as its descriptor gives it. */
    public static class TestPlugin implements NdPlugin {
        /**
         * Set by setPluginInfo; getLabel and isLicenseValid both read it, so they need that call
         * to have happened first.
         */
        private NdPluginInfo info;
        public void setPluginInfo(NdPluginInfo info) { this.info = info; }
        public String getLabel() { return info.getLabel(); }
        /**
         * The cast expects the info handed in to be an NdPluginDescriptor; any other NdPluginInfo
         * would throw ClassCastException here.
         */
        public boolean isLicenseValid() { return ((NdPluginDescriptor) info).isLicenseValid(); }
        public void initializePlugin(NdPluginContext ctxt, NdPluginExtensionRegistry registry) { }
        public void dispose() { }
    }

    /**
     * Creates plugins/<id> under home and writes text there as advplugin.xml; the result of mkdirs
     * is ignored, so a folder that could not be made shows up as a failed write.
     */
    private static void descriptor(Path home, String id, String text) throws Exception {
        File dir = home.resolve("plugins").resolve(id).toFile();
        dir.mkdirs();
        Files.write(new File(dir, "advplugin.xml").toPath(), text.getBytes("UTF-8"));
    }

    /**
     * A minimal descriptor: the id, a label equal to the id, and TestPlugin's class name as the
     * plug-in factory.
     */
    private static String descriptorXml(String id) {
        return "<PluginDescriptors><PluginDescriptor><Id>" + id + "</Id><Label>" + id + "</Label>"
            + "<PluginFactory><JavaName>" + TestPlugin.class.getName() + "</JavaName></PluginFactory>"
            + "</PluginDescriptor></PluginDescriptors>";
    }

    /**
     * Read once when the class loads, before any test here has changed the property.
     */
    private static final String HOME = NdSystemProperties.getAdvisorHome();

    @AfterEach
    void restoreHome() {
        // overrides cannot be removed; with no earlier value the home stays at the removed folder
        if (HOME != null) {
            NdSystemProperties.setSystemProperty(NdSystemProperties.ADVISOR_HOME_PROPERTY_NAME, HOME);
        }
    }

    @Test
    void discoversRegistersAndStopsAtLicence(@TempDir Path home) throws Exception {
        descriptor(home, "one", descriptorXml("one"));
        descriptor(home, "two", descriptorXml("two"));
        // Set before the manager is built and discovers plug-ins, so that it looks in the
        // temporary folder.
        NdSystemProperties.setSystemProperty(NdSystemProperties.ADVISOR_HOME_PROPERTY_NAME, home.toString());
        NdPluginManager manager = new NdPluginManager();
        manager.discoverPlugins();
        assertEquals(2, manager.getPluginDescriptors().length);
        // Both plug-ins are attempted: the thrown exception carries one wrapped exception per
        // plug-in instead of stopping at the first failure.
        NdPluginException e = assertThrows(NdPluginException.class, manager::instantiateRegisteredPlugins);
        assertEquals(2, e.getWrappedPluginExceptions().length);
        assertTrue(e.getWrappedPluginExceptions()[0] instanceof NdPluginLicenseException);
        // No plug-in that failed is kept as an instantiated plug-in.
        assertEquals(0, manager.getPlugins().length);
    }

    @Test
    void badDescriptorIsReported(@TempDir Path home) throws Exception {
        // The XML is cut off and so not well-formed, which makes loading the descriptors fail.
        descriptor(home, "bad", "<PluginDescriptors><PluginDescriptor>");
        NdSystemProperties.setSystemProperty(NdSystemProperties.ADVISOR_HOME_PROPERTY_NAME, home.toString());
        NdPluginException e = assertThrows(NdPluginException.class, () -> new NdPluginManager().discoverPlugins());
        assertTrue(e.getMessage().contains("Cannot load the plugin descriptors"), e.getMessage());
    }
}
