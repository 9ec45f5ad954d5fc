package com.quarilix.system;

/**
 * {@link NdThreadLocalFactory} backed by the standard {@link ThreadLocal}.
 */
  
public final
class NdThreadLocalJavaFactory
    implements NdThreadLocalFactory
{
    // --------------- Methods -----------------
    
    public NdThreadLocal newThreadLocal(NdThreadLocalInitializer initializer_) {
        // A null initializer is allowed and gives a thread local whose initial value is null.
        return new InitializingThreadLocal(initializer_);
    }
    
    public
    NdThreadLocal newThreadLocal() {
        return new InitializingThreadLocal(null);
    }

    // ------------------- Helpers -----------------------

    private static final
    class InitializingThreadLocal
        extends ThreadLocal
        implements NdThreadLocal
    {
        // --------------- Attributes --------------

        private NdThreadLocalInitializer initializer;

        // ----------------- Constructor -------------------
        
        public InitializingThreadLocal(NdThreadLocalInitializer initializer_) {
            initializer = initializer_;
        }
        
        /**
         * Runs once per thread on its first get; without an initializer the standard ThreadLocal
         * default of null is used.
         */
        protected Object initialValue() {
            // instanceof also rejects a null initializer
            if (initializer instanceof NdThreadLocalInitializer)
                return initializer.initialValue();
            else
                return super.initialValue();
        }
    
    } // private static final class InitializingThreadLocal

} // public final class NdThreadLocalJavaFactory
