/*
 * Defines generated classes through a private SecureClassLoader, so that they receive the
 * CodeSource of a reference class. The NdGeneratedClassLoader base calls doDefineClass and
 * resolve, and these hand off to that inner loader. The inner loader sends loadClass back to this
 * outer loader, so class lookups made by generated classes also go through it. Every constructor
 * ends by calling initCodeSource, which sets classLoader once per instance.
 */
package com.quarilix.objects.java.java2;

import com.quarilix.codegen.NdGeneratedClassLoader;
import com.quarilix.util.NdHashMap;

import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.SecureClassLoader;

public class NdJava2GeneratedClassLoader extends NdGeneratedClassLoader {


    /**
     * Exposes SecureClassLoader's protected defineClass-with-CodeSource and resolveClass to the
     * outer loader. Classes defined here have this inner loader as their defining loader.
     */
    private static class DelegatingClassLoader extends SecureClassLoader {
        private NdGeneratedClassLoader loader;
        private CodeSource codeSource;

        DelegatingClassLoader(NdGeneratedClassLoader loader,
                              CodeSource codeSource) {
            this.loader = loader;
            this.codeSource = codeSource;
        }

        /**
         * Lookups for classes referenced by generated classes arrive here and are answered by the
         * outer loader, not by this loader's parent.
         */
        @Override
        protected Class loadClass(String name,
                                  boolean resolve)
                throws ClassNotFoundException {
            return loader.loadClass(name, resolve);
        }

        protected Class defineClassFromBytes(String className,
                                             byte[] classData,
                                             int offset,
                                             int length) {
            // SecureClassLoader derives the new class's protection domain from codeSource; a null
            // codeSource means the class has no code location.
            return defineClass(className, classData, offset, length, codeSource);
        }

        protected void resolveLoadedClass(Class c) {
            resolveClass(c);
        }
    }

    private DelegatingClassLoader classLoader;


    /**
     * code stays null in three cases: refClass is null, a security manager refuses
     * getProtectionDomain, or the protection domain is null. Whatever results is fixed into a new
     * DelegatingClassLoader.
     */
    private void initCodeSource(Class refClass,
                                boolean permissionCheckDisabled) {
        CodeSource code = null;
        if (refClass != null) {
            boolean okay = true;
            if (!permissionCheckDisabled) {
                // The probe turns a refused permission into a null CodeSource instead of a
                // SecurityException; with permissionCheckDisabled the probe is skipped.
                SecurityManager security = System.getSecurityManager();
                if (security != null) {
                    try {
                        security.checkPermission(new RuntimePermission("getProtectionDomain"));
                    } catch (SecurityException se) {
                        okay = false;
                    }
                }
            }

            if (okay) {
                ProtectionDomain p = refClass.getProtectionDomain();
                if (p != null)
                    code = p.getCodeSource();
            }
        }
        classLoader = new DelegatingClassLoader(this, code);
    }

    public NdJava2GeneratedClassLoader(ClassLoader delegateTo,
                                       Class refClass,
                                       boolean permissionCheckDisabled) {
        super(delegateTo, refClass);
        initCodeSource(refClass, permissionCheckDisabled);
    }

    public NdJava2GeneratedClassLoader(ClassLoader delegateTo,
                                       Class refClass,
                                       boolean permissionCheckDisabled,
                                       NdHashMap classPairs) {
        super(delegateTo, refClass, classPairs);
        initCodeSource(refClass, permissionCheckDisabled);
    }

    public NdJava2GeneratedClassLoader(ClassLoader delegateTo,
                                       Class refClass,
                                       NdHashMap classPairs) {
        this(delegateTo, refClass, false, classPairs);
    }

    public NdJava2GeneratedClassLoader(ClassLoader delegateTo,
                                       Class refClass) {
        this(delegateTo, refClass, false);
    }

    /**
     * With no reference class, generated classes are defined without a CodeSource.
     */
    public NdJava2GeneratedClassLoader() {
        initCodeSource(null, false);
    }

    @Override
    protected Class doDefineClass(String name,
                                  byte[] b,
                                  int off,
                                  int len) {
        // Defining through the inner loader makes it, not this object, the defining loader of the
        // resulting class.
        return classLoader.defineClassFromBytes(name, b, off, len);
    }

    @Override
    protected void resolve(Class c) {
        classLoader.resolveLoadedClass(c);
    }
}
