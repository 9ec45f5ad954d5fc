package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.objects.dotnet.AssemblyLoadingContext;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextProvider;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Base for looking up external classes through registered class providers;
 * engine info queries are delegated to the supplied engine info.
 */
public abstract class ExternalClassLookupBase implements
  NdExternalClassProviderProvider,
  NdExternalClassImplementationMapper,
  NdClassLoadingContextProvider,
  AssemblyLoadContext,
  NdSetOperationEngineInfo,
  NdSupportLibraries {


  /**
   * Null when .NET support is off and no context was given.
   */
  private NdClassLoadingContext classLoadingContext;
  private NdSetOperationEngineInfo engineInfo;

  protected ExternalClassLookupBase(NdSetOperationEngineInfo engineInfo) {
    this(engineInfo, null);
  } // ExternalClassLookupBase


  /**
   * With .NET support on, a context that is not an AssemblyLoadingContext, including null, is
   * wrapped in a .NET extensible context built from engineInfo. Without .NET support, the given
   * context is kept as is.
   */
  protected ExternalClassLookupBase(NdSetOperationEngineInfo engineInfo, NdClassLoadingContext loadingContext) {
    if (NdDotNETLib.isDotNETSupportEnabled()) {
      if (loadingContext instanceof AssemblyLoadingContext) {
        classLoadingContext = loadingContext;
      } else {
        try {
          classLoadingContext = NdDotNETLib.newDotNETExtensibleClassLoadingContext(engineInfo, loadingContext);
        } catch (NdDotNETSupportException ne) {
          // Rethrown unchecked, so the constructors declare no checked exception.
          throw new NdWrappedRuntimeException(ne);
        } // try
      } // if
    } else {
      classLoadingContext = loadingContext;
    } // if
    // Every delegating method below dereferences engineInfo, so it must be non-null.
    setEngineInfo(engineInfo);
  } // ExternalClassLookupBase


  protected void setEngineInfo(NdSetOperationEngineInfo engineInfo) {
    NdBaseObject.advAssert(engineInfo != null);
    this.engineInfo = engineInfo;
  } // setEngineInfo


  /**
   * Returns null for providers that do not supply a class loading context.
   */
  public static NdClassLoadingContext classLoadingContextOf(
    NdExternalClassProviderProvider ndprov) {
    NdClassLoadingContext clCtx;
    if (ndprov instanceof NdClassLoadingContextProvider) {
      clCtx = ((NdClassLoadingContextProvider)ndprov).getClassLoadingContext();
    } else {
      clCtx = null;
    } // if
    return clCtx;
  } // classLoadingContextOf


  /**
   * @return <code>0</code> always
   */
  public int getSupportLibraryRequest(int libDescriptor) {
    return 0;
  } // getSupportLibraryRequest

  // ***********************
  // * Provider Proxying *
  // ***********************

  public abstract NdExternalClassProvider[] getClassProviders();


  /**
   * Asks each registered external class provider in turn until one
   * returns an external class.
   */
  public NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor implClassDescriptor) {
    NdExternalClass externalClass = null;
    // Providers are asked in getClassProviders order, and the first non-null result wins. With no
    // providers or no match the result is null.
    NdExternalClassProvider[] providers = getClassProviders();
    final int N = providers.length;
    int i = 0;
    while (i < N && externalClass == null) {
      NdExternalClassProvider provider = providers[i++];
      try {
        externalClass = provider.findExternalClassForImplementation(implClassDescriptor);
      } catch (NdClassImportException iex) {
        // An import failure from any provider ends the search instead of trying the next one.
        throw new NdWrappedRuntimeException(iex);
      } // try
    } // while
    return externalClass;
  } // getExternalClassForImplementation


  /**
   * Get the registered external class provider that is an instance of the
   * given class.
   * @param clientClass Class of the provider to look up.
   * @return NdExternalClassProvider
   */
  public abstract NdExternalClassProvider lookupClassProvider(Class clientClass);


  /**
   * Final, so subclasses cannot replace the context chosen in the constructor.
   */
  public final NdClassLoadingContext getClassLoadingContext() {
    return classLoadingContext;
  } // getClassLoadingContext


  public String getExecutionEnvironmentDescriptor() {
    return engineInfo.getExecutionEnvironmentDescriptor();
  } // getExecutionEnvironmentDescriptor


  /**
   * Delegates to the engine info.
   */
  public Object[] getSetOperationCandidates(NdExternalTypeDescriptor externalTypeDescriptor) {
    return engineInfo.getSetOperationCandidates(externalTypeDescriptor);
  } // getSetOperationCandidates


  /**
   * Delegates to the engine info.
   */
  public Object[] getExternalSetOperationCandidates(NdExternalTypeDescriptor externalTypeDescriptor) {
    return engineInfo.getExternalSetOperationCandidates(externalTypeDescriptor);
  } // getExternalSetOperationCandidates


  public int getPropertyMappingLevel() {
    return engineInfo.getPropertyMappingLevel();
  } // getPropertyMappingLevel


  public abstract NdImplementationTypeMapper getImplementationTypeMapper();

} // ExternalClassLookupBase
