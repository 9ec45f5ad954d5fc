/*
 * Implements Java2Provider by handing out one fixed helper per service area. Each helper is
 * created when the provider is constructed and is held in a final field, so repeated calls return
 * the same instance. getResourceBundle is the one method that does work per call: it forwards to
 * ResourceBundle.getBundle with the caller's locale and class loader.
 */
package com.quarilix.objects.java.java2;

import com.quarilix.objects.dotnet.BeanInfoSource;
import com.quarilix.objects.dotnet.NdFileSupport;
import com.quarilix.objects.java.NdAccessController;
import com.quarilix.objects.java.NdClassLoaderUtil;
import com.quarilix.objects.java2.Java2Provider;
import com.quarilix.objects.java2.ThreadGroupManager;
import com.quarilix.security.AccessControlService;
import com.quarilix.security.java.DefaultAccessChecker;
import com.quarilix.util.NdComparableSupport;

import java.util.Locale;
import java.util.ResourceBundle;

public final class NdJava2SupportImpl implements Java2Provider {

    @Override
    public NdClassLoaderUtil getClassLoaderUtil() {
        return classLoaderUtil;
    }

    @Override
    public ResourceBundle getResourceBundle(String baseName,
                                            Locale locale,
                                            ClassLoader loader) {
        // getBundle throws MissingResourceException when no bundle for baseName can be found
        // through loader, and NullPointerException for a null argument.
        return ResourceBundle.getBundle(baseName, locale, loader);
    }

    @Override
    public NdFileSupport getFileSupport() {
        return fileSupport;
    }

    @Override
    public NdComparableSupport getComparableSupport() {
        return comparableSupport;
    }

    @Override
    public AccessControlService getSecurityManagerSupport() {
        return securitySupport;
    }

    @Override
    public ThreadGroupManager getThreadGroupManager() {
        return threadGroupSupport;
    }

    @Override
    public BeanInfoSource getReflectionSupport() {
        // Reflection support is served by the IntrospectorCacheFlusher held in dotNetSupport.
        return dotNetSupport;
    }

    @Override
    public NdAccessController getAccessController() {
        return accessController;
    }
    /**
     * These initializers run during construction, before any getter can be called, so no getter
     * returns null. Each helper is shared by every caller of this provider.
     */
    private final NdAccessController accessController = new NdJava2AccessController();
    private final NdClassLoaderUtil classLoaderUtil = new JavaClassLoaderUtil();
    private final NdFileSupport fileSupport = new Java2FileSupport();
    private final NdComparableSupport comparableSupport = new JavaComparableSupport();
    private final AccessControlService securitySupport = new DefaultAccessChecker();
    private final ThreadGroupManager threadGroupSupport = new ThreadGroupControl();
    /**
     * The field name differs from its getter: getReflectionSupport is what returns it.
     */
    private final BeanInfoSource dotNetSupport = new IntrospectorCacheFlusher();
}
