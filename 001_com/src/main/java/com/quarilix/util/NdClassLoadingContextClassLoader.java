package com.quarilix.util;

import com.quarilix.objects.java.NdClassLoaderUtil;
import com.quarilix.objects.java2.NdJava2SupportException;
import com.quarilix.objects.java2.Java2Support;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedAction;

import java.net.URL;

/**
 * An implementation of a ClassLoader that also conforms to the NdClassLoadingContextProvider interface.
 * <p>
 * When installed into the system using the {@link #runUsingClassLoadingContext} method,
 * it makes the thread's context class loader aware of
 * a classLoadingContext during the execution of a Runnable.
 */
public class NdClassLoadingContextClassLoader extends ClassLoader
                                              implements
                                                  NdClassLoadingContextProvider,
                                                  NdExtensibleClassLoadingInfo
{
    /**
     * Creates a privileged ClassLoadingContextClassLoader instance.
     */
    private static NdClassLoadingContextClassLoader createPrivilegedLoader(
        final NdClassLoadingContext classLoadingContext )
    {
        // The loader is built inside a privileged action so the caller's own permissions do not
        // limit creating a class loader.
        return (NdClassLoadingContextClassLoader)
            NdAccessController.doPrivileged( new NdPrivilegedAction()
                {
                    public Object run()
                    {
                        return new NdClassLoadingContextClassLoader(
                            classLoadingContext );
                    }
                } );
    }

    /**
     * Creates a new instance for the specified classLoadingContext.
     */
    public static NdClassLoadingContextClassLoader createInstance(
        NdClassLoadingContext classLoadingContext )
    {
        // Every call builds a new loader; instances are not cached or shared.
        return createPrivilegedLoader( classLoadingContext );
    }

    /**
     * Performs context class-loader switching in a privileged fashion.
     */
    private static final class ContextClassLoaderSwitch implements NdPrivilegedAction
    {
        /**
         * Constructor.
         *
         * @param targetLoader  Non-null target class loader to set as context class loader.
         */
        ContextClassLoaderSwitch( ClassLoader targetLoader )
        {
            this.targetLoader = targetLoader;
        }

        /**
         * Runs this privileged action.
         * @return The previous context class loader.
         */
        public Object run()
        {
            NdClassLoaderUtil util;
            try
            {
                util = Java2Support.getClassLoaderUtil();
            }
            catch ( NdJava2SupportException e )
            {
                throw new NdWrappedRuntimeException( e );
            }

            // The null argument is passed through to the util call; what it governs there is
            // decided by that util.
            ClassLoader contextClassLoader = util.getContextClassLoader(
                Thread.currentThread(), null );
            contextChanged = false;
            // Identity comparison: when the target is already the context loader, nothing is set
            // and nothing needs restoring later.
            if ( targetLoader != contextClassLoader )
                contextChanged = true;

            if ( contextChanged )
                util.setContextClassLoader( Thread.currentThread(), targetLoader );
            // The previous loader is returned even when unchanged, so the caller always gets a
            // value to restore.
            return contextClassLoader;
        }

        /**
         * Returns true if the context class loader was changed.
         */
        public boolean isContextChanged()
        {
            return contextChanged;
        }

        // private variables
        private final ClassLoader targetLoader;
        private boolean contextChanged;
    }

    /**
     * Runs this runnable with the specified context loader set.
     */
    private static void runWithContextLoader( ClassLoader loader, Runnable runnable )
    {
        // set the target context class loader, saving the previous one for restore.
        final ContextClassLoaderSwitch t = new ContextClassLoaderSwitch( loader );
        // The switch happens before the try block, so a failure while switching skips both the
        // runnable and the restore.
        final ClassLoader savedContextLoader = (ClassLoader)
            NdAccessController.doPrivileged( t );

        try
        {
            runnable.run();
        }
        finally
        {
            // Restore only when this call changed the loader, so an unchanged context is never
            // written back.
            if ( t.isContextChanged() )
            {
                NdAccessController.doPrivileged( new NdPrivilegedAction()
                    {
                        public Object run()
                        {
                            NdClassLoaderUtil util;
                            try
                            {
                                util = Java2Support.getClassLoaderUtil();
                            }
                            catch ( NdJava2SupportException e )
                            {
                                throw new NdWrappedRuntimeException( e );
                            }

                            // Restoring in finally puts the saved loader back even when the
                            // runnable throws.
                            util.setContextClassLoader( Thread.currentThread(),
                                savedContextLoader );
                            return null;
                        }
                    } );
            }
        }
    }

    /**
     * Runs this runnable in the context of the supplied classLoader.
     *
     * @param loader    Classloader to use while running Runnable code.
     * @param runnable  Runnable to be run.
     */
    public static void runUsingClassLoader( ClassLoader loader, Runnable runnable )
    {
        // A null loader runs the runnable on the current thread with its context loader untouched.
        if ( loader == null )
            runnable.run();
        else
            runWithContextLoader( loader, runnable );
    }

    /**
     * Runs this runnable in the context of this classLoadingContext.
     *
     * @param classLoadingContext  Class loading context to use while running Runnable code.
     * @param runnable             Runnable to be run.
     */
    public static void runUsingClassLoadingContext( NdClassLoadingContext classLoadingContext,
        Runnable runnable )
    {
        // A null context runs the runnable directly; otherwise a fresh loader wrapping the context
        // is installed for the call only.
        if ( classLoadingContext == null )
            runnable.run();
        else
            runWithContextLoader( createPrivilegedLoader( classLoadingContext ),
                runnable );
    }

    /**
     * Constructor.
     *
     * @param classLoadingContext  The class loading context to use for this object.
     */
    protected NdClassLoadingContextClassLoader( NdClassLoadingContext classLoadingContext )
    {
        super();

        // The context must be non-null; every lookup below calls it without checking.
        NdBaseObject.advAssert( classLoadingContext != null );
        this.classLoadingContext = classLoadingContext;
    }

    /**
     * Loads the class with the given name through the class loading context.
     */
    protected Class loadClass( String name, boolean resolve )
        throws ClassNotFoundException
    {
        // The resolve flag is ignored and no parent delegation takes place; every name goes to the
        // context.
        return classLoadingContext.classForName( name );
    }

    /**
     * Finds a resource with a given name.
     */
    public URL getResource( String name )
    {
        // Resource lookups also bypass the parent and go to the context alone.
        return classLoadingContext.getResource( name );
    }

    /**
     * NdClassLoadingContextProvider implementation.
     *
     * @see com.quarilix.util.NdClassLoadingContextProvider
     */
    public NdClassLoadingContext getClassLoadingContext()
    {
        return classLoadingContext;
    }

    /**
     * NdExtensibleClassLoadingInfo implementation.
     *
     * @see com.quarilix.util.NdExtensibleClassLoadingInfo
     */
    public URL[] getURLs()
    {
        URL[] urls;
        // A context that does not expose URLs yields a shared empty array, never null.
        if ( classLoadingContext instanceof NdExtensibleClassLoadingInfo )
        {
            urls = ((NdExtensibleClassLoadingInfo)
                classLoadingContext).getURLs();
        }
        else
        {
            urls = EMPTY_URLS;
        }
        return urls;
    }

    // private variables
    private NdClassLoadingContext classLoadingContext;

    // private constants
    private static final URL[] EMPTY_URLS = new URL[0];
}
