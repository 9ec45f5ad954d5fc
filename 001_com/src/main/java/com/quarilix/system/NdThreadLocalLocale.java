package com.quarilix.system;

import java.util.Locale;

public class NdThreadLocalLocale {
    
    /**
     * Prevent construction 
     */
    private NdThreadLocalLocale() {
        
    }
    
    /**
     * Until this is called, the getter never creates the thread local and just returns
     * Locale.getDefault().
     */
    static void enableLocaleThreadLocal() {
        localeEnabled = true;
    }
    
    /**
     * @return localeThreadLocal if not null else Locale.getDefault() 
     */
    public static Locale getThreadLocalLocale() {
        NdThreadLocal currLocaleThreadLocal = null;
        synchronized (NdThreadLocalLocale.class) {
            // Check and lazy init locale thread local if not yet defined.
            if ((NdThreadLocalLocale.localeThreadLocal == null) && localeEnabled) {
                NdThreadLocalLocale.localeThreadLocal = createLocaleThreadLocal();
            }
            currLocaleThreadLocal = NdThreadLocalLocale.localeThreadLocal;
        }
        // get() runs outside the lock. That is fine because a thread local's value belongs to the
        // calling thread alone.
        return (currLocaleThreadLocal != null) ? 
                (Locale)currLocaleThreadLocal.get() : Locale.getDefault();
    }

    public static void setThreadLocalLocale(Locale locale) {
        synchronized (NdThreadLocalLocale.class) {
            // Check and lazy init locale thread local if not yet defined.
            if (NdThreadLocalLocale.localeThreadLocal == null) {
                NdThreadLocalLocale.localeThreadLocal = createLocaleThreadLocal();
            }
        }
        // Set the thread local value.
        NdThreadLocalLocale.localeThreadLocal.set(locale);
    }
    
    /**
     * @return thread local with default locale value
     */
    private static NdThreadLocal createLocaleThreadLocal() {
        // Each new thread starts with the JVM default locale as it stands at that thread's first
        // get.
        return NdThreadUtil.newThreadLocal(new NdThreadLocalLocale.DefaultLocaleInitializer());
    }

    /**
     * Default locale initializer for thread local objects of this class.
     */
    private static class DefaultLocaleInitializer implements NdThreadLocalInitializer {

        /**
         * See {{@link NdThreadLocalInitializer#initialValue()}
         * @return initial value of this Locale thread local object
         */
        public Object initialValue() {
            return Locale.getDefault();
        }

    }
    
    /**
     * Thread local holding each thread's locale.
     */
    private static NdThreadLocal localeThreadLocal = null;
    
    /** 
     * Thread local locale enablement.
     */
    private static boolean localeEnabled = false;

}
