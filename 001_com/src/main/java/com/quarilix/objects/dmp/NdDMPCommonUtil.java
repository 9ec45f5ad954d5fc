/*
 * Decides at run time which deployment environment the code is in, using system properties, an
 * environment variable and whether a context class can be loaded. The two property checks keep
 * their answer in static fields, so only the first call reads the property. isInDMPComponent is
 * not cached and checks again on every call.
 */
package com.quarilix.objects.dmp;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdSystemProperties;

import java.util.Optional;

public class NdDMPCommonUtil {

    /**
     * Null until the first call of isRunningInDecisionModelerComponent; after that it holds the
     * stored answer.
     */
    private static Boolean cachedDecisionModelerComponent = null;

    private static Boolean cachedRunningInDMP = null;

    /**
     * Gives true only when the filter property exists and contains the component filter name as a
     * substring; an absent property counts as false.
     */
    public static boolean isRunningInDecisionModelerComponent() {
        if (cachedDecisionModelerComponent == null) {
            Optional<String> value = Optional.ofNullable(NdSystemProperties.getSystemProperty("DMPFILTER_EXTENSIONS"));
            if (value.isPresent() && value.get().contains("NdDMK8sComponentFilter")) {
                cachedDecisionModelerComponent = Boolean.TRUE;
            } else {
                cachedDecisionModelerComponent = Boolean.FALSE;
            }
        }
        return cachedDecisionModelerComponent;
    }

    /**
     * Only checks that the URL property is present, so even an empty value counts as running in
     * DMP.
     */
    public static boolean isRunningInDMP() {
        if (cachedRunningInDMP == null) {
            Optional<String> value = Optional.ofNullable(NdSystemProperties.getSystemProperty("DMP_MANAGER_URL"));
            if (value.isPresent()) {
                cachedRunningInDMP = Boolean.TRUE;
            } else {
                cachedRunningInDMP = Boolean.FALSE;
            }
        }
        return cachedRunningInDMP;
    }

    /**
     * ctxFunc chooses the test. When true, both the instance variable and the
     * nd.enableDMPEnvironment flag are needed; when false, the variable alone is enough. For
     * example, with ctxFunc true, the variable set and the flag false, the result is false.
     */
    public static boolean isInDMPComponent(final boolean ctxFunc) {
        boolean result = false;
        try {
            try {
                // Enabled .NET support overrides everything else and gives false at once.
                if (NdDotNETLib.isDotNETSupportEnabled()) {
                    return false;
                }

                String name = System.getenv("DMP_COMPONENT_INSTANCE_UUID");
                if (ctxFunc) {
                    boolean flag = NdSystemProperties.getBooleanSystemProperty("nd.enableDMPEnvironment");
                    if (name == null || !flag) {
                        result = false;
                    } else {
                        result = true;
                    }
                } else {
                    result = name != null;
                }
            } catch (SecurityException e) {
            }
            // A positive answer also needs the DMP context class on the classpath; if it is
            // missing, the catch below turns the result into false.
            if (result) {
                Class.forName("com.ellelin.dmp.context.DMPContext");
            }
        } catch (final ClassNotFoundException ex) {
            result = false;
        }
        return result;
    }
}
