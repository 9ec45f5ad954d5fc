/*
 * Static entry point that forwards permission checks, privileged actions and permission decoding
 * to a single AccessControlService chosen when the class loads. The Java 2 security-manager
 * support is used when it can be obtained; otherwise the fallback, which denies every check, is
 * used. Privileged actions are always run with a null protection context.
 */
package com.quarilix.security;

import com.quarilix.objects.java2.Java2Support;
import com.quarilix.objects.java2.NdJava2SupportException;
import com.quarilix.util.LicenseKeyException;

public abstract class NdAccessController {

    private static final AccessControlService accessService = createAccessService();

    static {
        // Static initializers run in text order, so accessService is already set when these run;
        // the security-manager install here only happens if the nd.enableSecureDecryption property
        // is true.
        LicenseKeyException.init();
        NdSecurityManagerFactory.install();
    }

@SuppressWarnings({"AVS_MISSING_AVS_ANNOTATION"})
    private static AccessControlService createAccessService() {
        try {
            return Java2Support.getSecurityManagerSupport();
        } catch (NdJava2SupportException e) {
            return new FallbackAccessControlService();
        }
    }


    public static Object doPrivileged(NdPrivilegedExceptionAction action) throws Exception {
        return accessService.doPrivilegedException(action, null);
    }

    public static Object doPrivileged(NdPrivilegedAction action) {
        return accessService.doPrivilegedAction(action, null);
    }

    private NdAccessController() {
    }

    public static void checkPermission(AccessPermission uc) {
        accessService.checkPermission(uc);
    }

    public static Object decodePermission(AccessPermission uc) {
        return accessService.decodePermission(uc);
    }

    /**
     * Empty on purpose: calling it forces the class to load and its static setup to run, as
     * AccessPermission does.
     */
    public static void init() {
        // Make sure this controller has been loaded and initialized.
    }
}
