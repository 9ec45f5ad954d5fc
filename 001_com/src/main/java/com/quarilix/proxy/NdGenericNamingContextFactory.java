package com.quarilix.proxy;

import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;
import com.quarilix.util.crypto.CipherUtil;

import java.util.Hashtable;

/**
 * Create new naming contexts on demand. The class that is instantiated
 * must implement the {@link NdNamingContext} interface and accept the JNDI
 * style environment built from the parameters of this factory.
 */
public class NdGenericNamingContextFactory 
extends NdFactoryBase
implements NdNamingContextFactory {
    private String initialContextFactory;
    private String providerUrl;
    private String securityPrincipal;
    private String securityCredentials;
    private NdEncryptionCipherFactory encryptionCipherFactory;

    /**
     * Creates a naming context factory that creates contexts using
     * <code>com.quarilix.proxy.NdRmiNamingContext</code>.
     * Sub-classes with default constructors are of course allowed.
     */
    public NdGenericNamingContextFactory() {
        // The no-argument constructor uses NdRmiNamingContext as the implementation class.
        this("com.quarilix.proxy.NdRmiNamingContext");
    }

    /**
     * Creates a naming context factory that creates contexts using the supplied, non-standard implementation
     * for {@link NdNamingContext}.
     * 
     * @param className The name of the implementation class. Cannot be null.
     */
    public NdGenericNamingContextFactory(String className) {
        super(className);
    }

    /**
     * Sets the JNDI initial context factory name. Defaults to null.
     */
	public void setInitialContextFactory(String value) {
        initialContextFactory = value;
	}

    /**
     * Sets the JNDI respository provider URL. Defaults to null.
     */
	public void setProviderURL(String value) {
        providerUrl = value;
	}

    /**
     * Sets the JNDI naming service security principal name. Defaults to null.
     */
	public void setSecurityPrincipal(String value) {
        securityPrincipal = value;
	}

    /**
     * Sets the JNDI naming service security credentials. Defaults to null.
     */
	public void setSecurityCredentials(String value) {
        securityCredentials = value;
	}

    /**
     * Sets the default cipher factory used when accessing the JNDI naming service
     * security credentials. 
     */
    public void setEncryptionCipherFactory(NdEncryptionCipherFactory factory) {
        encryptionCipherFactory = factory;
    }

    /**
     * Returns the default cipher factory used when accessing the JNDI naming service
     * security credentials.
     */
    public NdEncryptionCipherFactory getEncryptionCipherFactory() {
        return encryptionCipherFactory;
    }

    /**
     * Creates a new naming context on demand using all the specified parameters.
     * Parameters set to null are not used.
     */
    public NdNamingContext newNamingContext()
    throws NdNamingException {        
        Hashtable environment = new Hashtable();
                    
        if (initialContextFactory != null) {
            // Only settings that are not null are placed in the JNDI environment, under the
            // standard javax.naming.Context property keys.
            environment.put("java.naming.factory.initial", initialContextFactory);
        }
        if (providerUrl != null) {
            environment.put("java.naming.provider.url", providerUrl);
        }
        if (securityPrincipal != null) {
            environment.put("java.naming.security.principal", securityPrincipal);
        }
        
        if (securityCredentials != null) {
            String credentials = securityCredentials;
            // With a cipher factory, the stored credentials are treated as encrypted and decrypted
            // on each call. Without one, they are used as given.
            if (encryptionCipherFactory != null) {
                try {
                    credentials = CipherUtil.decrypt(encryptionCipherFactory.createCipher(), securityCredentials);                
                } catch (NdEncryptionCipherException cipherException) {
                    // A decryption failure is reported as a naming failure, and no context is
                    // created.
                    throw new NdNamingException(cipherException);
                }
            }
            environment.put("java.naming.security.credentials", credentials);
        }

        // The factory's existing arguments are read as key/value pairs and added to the
        // environment after the standard keys, so they can override them. With an odd count, the
        // last element is ignored; for example, 5 elements give 2 pairs.
        Object[] oldArg = getJavaMethodArg();
        int numAuxArg = oldArg.length / 2;
        for (int i = 0; i < numAuxArg; i++) {
            environment.put(oldArg[2*i], oldArg[2*i + 1]);
        }

        int numArg = 1;
        NdClassLoadingContext cxt = null;
        // The class-loading context is passed as a second constructor argument only when .NET
        // support is off and a context exists. The implementation class therefore needs a
        // constructor that takes (Hashtable) or (Hashtable, NdClassLoadingContext).
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
            cxt = getClassLoadingContext();
            if (cxt != null) {
                numArg++;
            }
        }

        Object[] methodArg = new Object[numArg];
        methodArg[0] = environment;
        if (cxt != null) {
            methodArg[1] = cxt;
        }
            
        // The factory arguments are swapped out only for this one instantiation.
        setJavaMethodArg(methodArg);
        try {
            return (NdNamingContext) newInstance();
        } catch (RuntimeException cause) {
            throw new NdNamingException(cause);
        } finally {
            // The original arguments are restored even on failure, so the next call sees the same
            // auxiliary pairs again. Concurrent calls share this state.
            setJavaMethodArg(oldArg);
        }
    }
}
