package com.quarilix.proxy;

import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextClassLoader;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Implements the NdNamingContext interface using JNDI as the underlying bridge.
 */
public class NdJndiNamingContext
implements NdNamingContext {
    private InitialContext initialContext;

    /**
    * Creates a naming context using all the default values.
    */
    public NdJndiNamingContext()
    throws NdNamingException {
        this(null, null);
    }
    
    /**
     * Runs the InitialContext creation inside the class-loading context and records any failure.
     * Runnable.run cannot throw a checked exception, so the failure is rethrown afterwards by the
     * caller.
     */
    private class ContextInitializer
    implements Runnable {
        private final Hashtable environment;
        private NdNamingException failure;
    
        ContextInitializer(Hashtable environment) {
            this.environment = environment;
        }
        
        public void run() {
            try {
                // This assigns the outer instance's field, so the context is available once run
                // has finished.
                initialContext = new InitialContext(environment);
            } catch (NamingException namingException) {
                failure = new NdNamingException(namingException);
            }
        }
    
        public NdNamingException getFailure() {
            return failure;
        }
    }

    /**
     * Creates a naming context using the supplied environment.
     *
     * @param environment Environment parameters, as used by the underlying implementation,
     * that supplies naming context parameters. Refer to the javax.naming.InitialContext
     * class for details concerning the parameters. Can be null.
     */
    public NdJndiNamingContext(Hashtable environment) 
    throws NdNamingException {
        this(environment, null);
    }

    /**
     * Creates a naming context using the supplied environment.
     *
     * @param environment Environment parameters, as used by the underlying implementation,
     * that supplies naming context parameters. Refer to the javax.naming.InitialContext
     * class for details concerning the parameters. Can be null.
     * @param originatingContext The context classloading context within which the JNDI creation takes place.
     * Can be null, in which the current scope is used.
     */
    public NdJndiNamingContext(Hashtable environment, NdClassLoadingContext originatingContext) 
    throws NdNamingException {
        ContextInitializer initializer = new ContextInitializer(environment);
        // A null context runs the creation in the current scope.
        NdClassLoadingContextClassLoader.runUsingClassLoadingContext(originatingContext, initializer);

        NdNamingException failure = initializer.getFailure();
        // A failure is rethrown on the calling thread, so a failed construction never yields an
        // object with a null context.
        if (initializer.getFailure() != null) {
            throw failure;
        }
    }

    /**
     * Binds the given object to the given name within this naming context.
     * If the name is already bound, an exception is thrown.
     *
     * @param name The name to which the supplied object is bound. Cannot be null.
     * @param object The remote object to be bound. Cannot be null.
     *
     * @throws NdNamingException if binding fails
     */
    public void bind(String name, Object object)
    throws NdNamingException {
        try {
            initialContext.bind(name, object);
        } catch (NameAlreadyBoundException cause) {
            throw new NdNameAlreadyBoundException(name, cause);
        } catch (NamingException cause) {
            throw new NdNamingException(cause);
        }
    }

    /**
     * Unbinds the object bound to the given name  within this naming context.
     *
     * @param name The name to be unbound. Cannot be null.
     *
     * @throws NdNamingException if object was not bound to the name in this context or the lookup fails. 
     */
    public void unbind(String name) 
    throws NdNamingException {
        try {
            initialContext.unbind(name);
        } catch (NameNotFoundException cause) {
            // A missing name gives NdNameNotFoundException, which carries the name; all other JNDI
            // failures are wrapped generically.
            throw new NdNameNotFoundException(name, cause);
        } catch (NamingException cause) {
            throw new NdNamingException(cause);
        }
    }

    /**
     * Looks up the object bound to the name given within this naming context.
     *
     * @param name The name to find binding information for. Cannot be null.
     *
     * @return The object bound to the name. An exception is thrown if
     * name is not recognized.
     *
     * @throws NdNamingException
     */
    public Object lookup(String name) 
    throws NdNamingException {
        try {
            return initialContext.lookup(name);
        } catch (NameNotFoundException cause) {
            throw new NdNameNotFoundException(name, cause);
        } catch (NamingException cause) {
            throw new NdNamingException(cause);
        }
    }

    /**
     * Closes this naming context.
     *
     * @throws NdNamingException for any close error.
     */
    public void close() 
    throws NdNamingException {        
        try {
            initialContext.close();
        } catch (NamingException cause) {
            throw new NdNamingException(cause);
        }
    }
}
