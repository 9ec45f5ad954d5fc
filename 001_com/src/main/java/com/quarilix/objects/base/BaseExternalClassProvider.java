package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.AssemblyLoadingContext;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextProvider;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 *  <p>
 *  This class implements basic support for classes representing providers of the
 *  external type system. The actual providers of the external type system can be
 *  created deriving from this class.
 *  <p>
 *  Common methods among the class providers are implemented in here.
 *
 */
public abstract class BaseExternalClassProvider implements NdExternalClassProviderProvider,
        NdExternalClassImplementationMapper, NdClassLoadingContextProvider, ExecutionEnvironment,
        NdSetOperationEngineInfo, NdSupportLibraries {

    /**
     *  Classloading context that this instance will return from the <code>getClassLoadingContext</code> method.
     *
     * @serial
     */
    private final NdClassLoadingContext classLoadingContext;

    /**
     *  An alternate classloading context that this instance will return from the <code>getClassLoadingContext</code>
     *  method when it is non-null.
     */
    private NdClassLoadingContext classLoadingContextOverride;

    /**
     *  The ND engine info object to which engine queries are delegated.
     *
     * @serial
     */
    private NdSetOperationEngineInfo engineInfo;

    /**
     * <p>
     *  Constructor for basic external class provider providers. This just takes care of the
     *  options which are common to most of them.
     *
     * @param aEngineInfo tie-in back to ND's engine
     */
    protected BaseExternalClassProvider ( NdSetOperationEngineInfo aEngineInfo ) {

        // Passing a null context still yields a .NET-extensible context when .NET support is
        // enabled, because the two-argument constructor wraps whatever it receives.
        this ( aEngineInfo, null );

    }

    /**
     * <p>
     *  Constructor for basic external class provider providers. This just takes care of the
     *  options which are common to most of them.
     *
     * @param aEngineInfo tie-in back to ND's engine
     * @param aContext classloading context to use
     */
    protected BaseExternalClassProvider ( NdSetOperationEngineInfo aEngineInfo, NdClassLoadingContext aContext ) {

        // Ensure a proper classloading context exists
        if ( NdDotNETLib.isDotNETSupportEnabled() ) {

            // An assembly loading context is already able to serve .NET types, so it is used as
            // given instead of being wrapped a second time.
            if ( aContext instanceof AssemblyLoadingContext ) {

                classLoadingContext = aContext;

            } else {

                try {

                    // The supplied context, which may be null, becomes the delegate of a new
                    // .NET-extensible context built for this engine.
                    classLoadingContext = NdDotNETLib.newDotNETExtensibleClassLoadingContext( aEngineInfo, aContext );

                } catch ( NdDotNETSupportException e ) {

                    // The checked .NET failure is rethrown unchecked, so construction fails and no
                    // provider exists without a context.
                    throw new NdWrappedRuntimeException( e );

                }

            }

        } else {

            // Without .NET support the caller's context is stored unchanged, and it may be null.
            classLoadingContext = aContext;

        }

        // Now the connection to the engine.
        setEngineInfo ( aEngineInfo );

    }

    /**
     * <p>
     *  Allows derived classes to set a ND engine of their choosing instead of the one passed in through
     *  the constructor.
     *
     * @param aEngineInfo tie-in back to the ND engine
     */
    protected void setEngineInfo ( NdSetOperationEngineInfo aEngineInfo ) {

        // The engine info must not be null, since every delegating query method below dereferences
        // it without a check.
        NdBaseObject.advAssert( aEngineInfo != null );

        engineInfo = aEngineInfo;

    }

    /**
     * <p>
     *  Utility method which returns the classloading context of the passed-in external class provider provider.
     *
     * @param aProvider external class provider provider
     * @return classloading context of the given external class provider provider
     */
    public static NdClassLoadingContext findClassLoadingContext ( NdExternalClassProviderProvider aProvider ) {

        final NdClassLoadingContext CONTEXT;

        // Providers that do not expose a classloading context produce null rather than an error,
        // so callers must handle a null result.
        if ( aProvider instanceof NdClassLoadingContextProvider ) {

            CONTEXT = ( ( NdClassLoadingContextProvider )aProvider ).getClassLoadingContext();

        } else {

            CONTEXT = null;

        }

        return CONTEXT;

    }

    /**
     * <p>
     *  Basic implementation of this method which just returns 0.
     *
     * @param aLibrary the type of library support requested
     * @return 0
     */
    @Override
    public int getSupportLibraryRequest ( int aLibrary ) {

        // Zero is returned for every library id, and subclasses override this method to request
        // support libraries.
        return 0;

    }

    /**
     * <p>
     *  Implementation of the <code>NdClassLoadingContextProvider</code>. Returns the classloading context in use.
     *
     * @return classloading context being used
     */
    @Override
    public final NdClassLoadingContext getClassLoadingContext () {

        // A non-null override set through setClassLoadingContext takes precedence over the context
        // fixed at construction. Clearing the override to null restores the original context.
        NdClassLoadingContext result = classLoadingContextOverride;

        if ( result == null ) {

            result = classLoadingContext;

        }

        return result;

    }

    /**
     * <p>
     *  Delegates to the engine reference passed in to the constructor.
     *
     * @return text identifying the execution environment to general users
     */
    @Override
    public String getExecutionEnvironmentDescriptor () {

        return engineInfo.getExecutionEnvironmentDescriptor();

    }

    /**
     * <p>
     *  Delegates to the engine reference passed in to the constructor.
     *
     * @param aTypeDescriptor type information
     * @return possible candidates which the analyzer should consider for the given type descriptor
     */
    @Override
    public Object[] getSetOperationCandidates ( NdExternalTypeDescriptor aTypeDescriptor ) {

        return engineInfo.getSetOperationCandidates ( aTypeDescriptor );

    }

    /**
     * <p>
     *  Delegates to the engine reference passed in to the constructor.
     *
     * @param aTypeDescriptor type information
     * @return possible candidates which the analyzer should consider for the given type descriptor
     */
    @Override
    public Object[] getExternalSetOperationCandidates ( NdExternalTypeDescriptor aTypeDescriptor ) {

        return engineInfo.getExternalSetOperationCandidates ( aTypeDescriptor );

    }

    /**
     * <p>
     *  Delegates to the engine reference passed in to the constructor.
     *
     * @return level of property mapping to perform among the defined values
     */
    @Override
    public int getPropertyMappingLevel () {

        return engineInfo.getPropertyMappingLevel();

    }


    /**
     * <p>
     *  Obtains the external class which implements the given type descriptor.
     *
     * @param aTypeDescriptor type information
     * @return external class for the given type, or an indication that none was found if null
     */
    @Override
    public NdExternalClass getExternalClassForImplementation ( NdExternalTypeDescriptor aTypeDescriptor ) {

        NdExternalClass lResult = null;
        // Providers are queried in array order, so an earlier provider wins when more than one can
        // supply the same descriptor.
        NdExternalClassProvider lProviders[] = getClassProviders();
        final int PROVIDER_COUNT = lProviders.length;

        // As long as no loaded external class was obtained, keep asking each provider about the desired descriptor.
        for ( int lI = 0; lI < PROVIDER_COUNT && lResult == null; ++ lI ) {

            try {

                lResult = lProviders [ lI ].findExternalClassForImplementation ( aTypeDescriptor );

            } catch ( NdClassImportException e ) {

                // A provider's import failure aborts the whole search unchecked, so later
                // providers are never asked.
                throw new NdWrappedRuntimeException ( e );

            }

        }

        return lResult;

    }

    /**
     * <p>
     *  Allows overriding of the NdClassLoadingContext that is returned from the getClassLoadingContext
     *  method.
     *
     * @param aClassLoadingContext a new classloading context to use
     */
    protected void setClassLoadingContext ( NdClassLoadingContext aClassLoadingContext ) {

        // Null removes the override, and the constructor-supplied context is used again.
        classLoadingContextOverride = aClassLoadingContext;

    }

}
