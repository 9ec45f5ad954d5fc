/*
 * Produces NdThreadLocal objects backed by java.lang.ThreadLocal, where an optional
 * NdThreadLocalInitializer supplies each thread's first value.
 */
package com.quarilix.system;

public final class NdThreadLocalJavaFactory implements NdThreadLocalFactory {

    public NdThreadLocal newThreadLocal() {
        return new JavaThreadLocal(null);
    }
    
    public NdThreadLocal newThreadLocal(NdThreadLocalInitializer initializer) {
        return new JavaThreadLocal(initializer);
    }
    
    // Java ThreadLocal backed by an optional initializer
    private static final class JavaThreadLocal extends ThreadLocal implements NdThreadLocal {
        
        public JavaThreadLocal(NdThreadLocalInitializer argInitializer) {
            super();
            initializer = argInitializer;
        }
        
        protected Object initialValue() {
            // instanceof is false for a null initializer, so a factory call without an initializer
            // falls back to ThreadLocal's default initial value of null.
            if (initializer instanceof NdThreadLocalInitializer) return initializer.initialValue();
            return super.initialValue();
        }
        
        private NdThreadLocalInitializer initializer;
    }
    
}
