/*
 * Obtains a platform security manager and installs it at most once per class load when secure
 * decryption is enabled. createSecurityManager supports only the Java path, where it calls the
 * static getSecurityManager method of a class loaded by name through reflection; the .NET and
 * no-Java-5 cases throw. install reads the nd.enableSecureDecryption property and, when it is
 * true, installs the manager with a null config.
 */
package com.quarilix.security;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java5.Java5Support;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Method;

public class NdSecurityManagerFactory {

    private NdSecurityManagerFactory() {
    }

    public static NdSecurityManager createSecurityManager() {

        // This .NET check forces that library's initialization first, and it wins over Java 5.
        if (NdDotNETLib.isDotNETSupportEnabledForceInitialization()) {
            throw new RuntimeException(NdStrings.formatWithArg("NoImplementation", "NdSecurityManager"));
        } else if (Java5Support.isAvailable()) {
            return loadJavaSecurityManager();
        } else {
            throw new RuntimeException(NdStrings.formatWithArg("NoImplementation", "NdSecurityManager"));
        }
    }

    private static NdSecurityManager loadJavaSecurityManager() {
        String classname = "com.quarilix.security.java.NdJavaSecurityManager";
        try {
            Class clazz = Class.forName(classname);
            Method getMgr = clazz.getMethod("getSecurityManager");
            // The null target works because getSecurityManager is invoked as a static method.
            return (NdSecurityManager)getMgr.invoke(null);
        } catch (ClassNotFoundException e) {
            // A missing class gets a message naming it; any other reflection failure is wrapped as
            // it is.
            throw new NdWrappedRuntimeException(NdStrings.formatWithArg("UnableToLoadClass", classname), e);
        } catch (Exception e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    private static boolean installed = false;
    /**
     *
     * Installs the security manager only if secure
     * decryption is enabled.
     */
    public static void install() {
        if (!installed) {
            boolean needToInstall = false;
            try {
                needToInstall = NdSystemProperties.getBooleanSystemProperty("nd.enableSecureDecryption");
            } catch (SecurityException e) {
                // System properties are not accessible here, so the install is skipped for good.
                needToInstall = false;
                installed = true;
            }
            if (needToInstall) {
                createSecurityManager().install(null);
                // Set only after a successful install, so a false property or a failed install
                // lets the next call read the property and try again.
                installed = true;
            }
        }
    }
}
