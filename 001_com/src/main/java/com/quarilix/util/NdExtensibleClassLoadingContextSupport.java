/*
 * Creates class loading contexts whose class path can be extended. When .NET support is enabled it
 * asks NdDotNETLib for the context, and otherwise it builds an
 * NdJavaExtensibleClassLoadingContext. Both factory methods branch the same way, but the second
 * one returns the given parent unchanged when a security manager refuses to let it create a class
 * loader.
 */
package com.quarilix.util;

import com.quarilix.objects.base.ExecutionEnvironment;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;

/**
 * Handles the creation of extensible class loading contexts. 
 */
public class NdExtensibleClassLoadingContextSupport {

    /**
     * A null parent gives a context built with the no-argument constructor; otherwise the parent
     * is wrapped in an NdClassLoadingContextClassLoader and passed in.
     */
    public static NdClassLoadingContext newExtensibleClassLoadingContext( final ExecutionEnvironment exEnv, final NdClassLoadingContext parent ){

        NdClassLoadingContext ret;

        if( NdDotNETLib.isDotNETSupportEnabled() ){
            try {
                ret = NdDotNETLib.newDotNETExtensibleClassLoadingContext( exEnv, parent );
            } catch (NdDotNETSupportException ndsex) {
                // The checked .NET failure is rethrown unchecked, so callers need no throws
                // clause.
                throw new NdWrappedRuntimeException( ndsex );
            }
        } else {
            if( parent == null ){
                ret = new NdJavaExtensibleClassLoadingContext();
            } else {
                ret = new NdJavaExtensibleClassLoadingContext( 
                            new NdClassLoadingContextClassLoader( parent ) 
                    ); 
            }
        }        
        
        return ret;

    }


    /*
        An alternate form of newExtensibleClassLoadingContext that will not
        attempt to create a new class loading context if the current security
        manager does not allow it. Instead, it will return the context passed 
        in.
    */
    public static NdClassLoadingContext tryNewExtensibleClassLoadingContext(
        final ExecutionEnvironment exEnv, final NdClassLoadingContext parent
    ){
        
        final NdClassLoadingContext ret;
        
        if( NdDotNETLib.isDotNETSupportEnabled() ){
            try {
                ret = NdDotNETLib.newDotNETExtensibleClassLoadingContext( exEnv, parent );
            } catch (NdDotNETSupportException ndsex) {
                throw new NdWrappedRuntimeException( ndsex );
            }
        } else {
            boolean allowSpawnLoader = true;
            
            // With no security manager installed, creation is always allowed; with one installed,
            // a SecurityException from checkCreateClassLoader only clears the flag and does not
            // reach the caller.
            final SecurityManager sm = System.getSecurityManager();
            if( sm != null ){
                try {
                    sm.checkCreateClassLoader(); 
                } catch( SecurityException sec ){
                    allowSpawnLoader = false;
                }
            }

            if( allowSpawnLoader ){
                if( parent == null ){
                    ret = new NdJavaExtensibleClassLoadingContext();
                } else {
                    ret = new NdJavaExtensibleClassLoadingContext( 
                                new NdClassLoadingContextClassLoader( parent )
                        ); 
                }
            } else {
                // When creation is refused the caller gets the parent back, which is null if null
                // was passed in.
                ret = parent;
            }
        }        

        return ret;
        
    }

}
