/*
 * Writes a rule execution policy that only grants read access to java.version, points dmp.data.dir
 * and srl.security.policy at it, and installs NdRuleExecutionSecurityManager. While the rule
 * execution flag is on, java.version can be read and user.home throws SecurityException; with the
 * flag off both can be read. Uninstalling must put back the security manager that was in place
 * before.
 */
package com.quarilix.security.java;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdRuleExecutionSecurityManagerTest {

    @Test
    void flagLimitsPropertiesToThePolicy(@TempDir Path data) throws Exception {
        // The policy path is relative to the data directory, and the file is written before the
        // properties are set and the manager is installed.
        File policy = data.resolve("DMP-INF/policy/rule_execution_policy.txt").toFile();
        policy.getParentFile().mkdirs();
        Files.write(policy.toPath(), ("// rule grants\n"
            + "permission java.util.PropertyPermission \"java.version\", \"read\";\n").getBytes("UTF-8"));
        NdSystemProperties.setSystemProperty("dmp.data.dir", data.toString());
        // The policy class is chosen through this property.
        NdSystemProperties.setSystemProperty("srl.security.policy", NdRuleExecutionPolicy.class.getName());

        // Kept so the last assertion can check that uninstall restored it.
        SecurityManager before = System.getSecurityManager();
        NdRuleExecutionSecurityManager manager = NdRuleExecutionSecurityManager.getInstance();
        manager.install();
        try {
            assertTrue(manager.isInstalled());
            manager.setRuleExecutionFlag(true);
            try {
                assertNotNull(System.getProperty("java.version"));
                assertThrows(SecurityException.class, () -> System.getProperty("user.home"));
            } finally {
                // Cleared in finally so a failed assertion does not leave the flag on for the
                // checks and the uninstall that follow.
                manager.setRuleExecutionFlag(false);
            }
            assertNotNull(System.getProperty("java.version"));
            assertNotNull(System.getProperty("user.home"));
        } finally {
            // Uninstalled in finally so a failure cannot leave this manager in place for later
            // tests.
            manager.uninstall();
        }
        assertSame(before, System.getSecurityManager());
    }
}
