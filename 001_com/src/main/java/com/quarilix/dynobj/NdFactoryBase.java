package com.quarilix.dynobj;

import com.quarilix.objects.dotnet.AssemblyLoadingContext;
import com.quarilix.objects.dotnet.NdAssemblyInfo;
import com.quarilix.objects.dotnet.NdAssemblyLoadException;
import com.quarilix.objects.dotnet.NdAssemblyReference;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETTypeReference;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;
import com.quarilix.util.NdClassLoadingContextProvider;
import com.quarilix.util.NdExtensibleClassLoadingContext;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdProductInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Base class for factory types. Provides utility methods common to
 * all factory types.
 */
public abstract class NdFactoryBase implements Serializable, NdClassLoadingContextConsumer, NdDynObjFilePathConsumer,
    NdDynObjResourcePathConsumer
{
  /**
   * Property key for the constructor arguments.
   */
  static final String javaMethodArgKey = "JavaMethodArg";

  /**
   * Name of the class.
   */
  private String javaName;

  /**
   * Arguments for the object's constructor.
   */
  private Object[] javaMethodArgs;

  /**
   * Reference describing the assembly in which the class is contained.
   */
  private NdAssemblyConfig assemblyConfig;

  private NdClasspathConfig classpathConfig;

  private String baseFilePath;
  private String baseResourcePath;
  private boolean keepAbsolutePaths;

  /**
   * Cached representation of the class instance
   */
  private transient Class javaClass;

  /**
   * Cached representation of the matching constructor instance
   */
  private transient Constructor cachedConstructor;

  private transient NdClassLoadingContext classLoadingContext;

  /**
   * The class and constructor caches are transient and come back null. The loading context is
   * restored only when the stream itself supplies one, and stays null otherwise.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();

    if (in instanceof NdClassLoadingContextProvider) {
      classLoadingContext = ((NdClassLoadingContextProvider)in).getClassLoadingContext();
    }
  }

  @Override
  public void setClassLoadingContext(NdClassLoadingContext classLoadingContext) {
    this.classLoadingContext = classLoadingContext;
  }

  public NdClassLoadingContext getClassLoadingContext() {
    return classLoadingContext;
  }

  /**
   * Creates a default factory instance.
   */
  protected NdFactoryBase() {
    // The default target is java.lang.Object with no arguments.
    this("java.lang.Object");
  }

  /**
   * Creates a factory for a specific named class.
   *
   * @param javaName Name of the class
   */
  protected NdFactoryBase(String javaName) {
    this(javaName, new Object[0]);
  }

  /**
   * Creates a factory for a specific named class with constructor arguments.
   *
   * @param javaName Name of the class
   * @param javaMethodArgs Arguments for the object's constructor
   */
  protected NdFactoryBase(String javaName, Object[] javaMethodArgs) {
    setJavaName(javaName);
    setJavaMethodArg(javaMethodArgs);
  }

  /**
   * Creates a factory by copying the state of another factory instance.
   *
   * @param base Instance from which to copy state.
   */
  protected NdFactoryBase(NdFactoryBase base) {
    // Copies the name and the same argument array, which is shared and not cloned. Configs, paths
    // and caches are not copied.
    setJavaName(base.getJavaName());
    setJavaMethodArg(base.getJavaMethodArg());
  }

  /**
   * Gets the name of the class.
   *
   * @return Name of the class
   */
  public String getJavaName() {
    return javaName;
  }

  /**
   * Sets the name of the class.
   *
   * @param name Name of the class
   */
  public void setJavaName(String name) {
    javaName = name;
    // Clearing the cached class makes the next getJavaClass resolve the new name. The cached
    // constructor is cleared as well so that the next newInstance looks it up on the new class.
    javaClass = null;
    cachedConstructor = null;
  }

  /**
   * Gets the classpath configuration for the object.
   *
   * @return Classpath configuration for the object.  May be null
   * in which case it does not have classpath information.
   */
  public NdClasspathConfig getClasspathConfig() {
    return classpathConfig;
  }

  public void setClasspathConfig(NdClasspathConfig classpathConfig) {
    this.classpathConfig = classpathConfig;
  }

  /**
   * Gets the assembly configuration for the object.
   *
   * @return Assembly configuration for the object.  May be null
   * in which case it does not have assembly information.
   */
  public NdAssemblyConfig getAssemblyConfig() {
    return assemblyConfig;
  }

  /**
   * Sets the assembly configuration for the object.
   *
   * @param assemblyConfig Assembly configuration for the object.  May be null
   * in which case it does not have assembly information.
   */
  public void setAssemblyConfig(NdAssemblyConfig assemblyConfig) {
    this.assemblyConfig = assemblyConfig;
  }

  /**
   * Utility method for applying classpath configuration to a
   * {@link NdClassLoadingContext} instance. The context provided must be an
   * {@link NdExtensibleClassLoadingContext} instance to allow for the
   * additional classpath entries.
   *
   * @param classLoadingContext {@link NdClassLoadingContext} to which the
   * classpath configuration is to be applied.
   *
   * @param classpathConfig Classpath configuration.
   *
   * @exception NdDynObjRuntimeException if the classpath configuration can not
   * be set.
   */
  static void applyClasspathConfig(NdClassLoadingContext classLoadingContext,
    NdClasspathConfig classpathConfig, String baseFilePath)
  {
    // Is there classpath information
    String[] classpathEntries = classpathConfig.getClasspathEntry();

    // A null or empty entry list does nothing, whatever kind of context is given.
    if ((classpathEntries != null) && (classpathEntries.length > 0)) {
      /*
       * Yes. Is the context extensible. If not then a
       * NdDynObjRuntimeException is thrown
       */
      if (classLoadingContext instanceof NdExtensibleClassLoadingContext) {
        // Yes. Set the classpath
        String[] classpathPaths = new String[classpathEntries.length];

        // Each entry is resolved against baseFilePath, making the classpath independent of the
        // working directory.
        for (int pathIdx=0; pathIdx<classpathEntries.length; pathIdx++) {
          /*
           * Force the path to absolute. This makes the classpath
           * independent of the current working directory.
           */
          classpathPaths[pathIdx] =
            NdIOUtil.getAbsolutePath(classpathEntries[pathIdx], baseFilePath);
        }

        try {
          ((NdExtensibleClassLoadingContext)classLoadingContext).addClasspathEntries(
            classpathPaths);
        }
        catch (IOException ex) {
          throw new NdDynObjRuntimeException(ex);
        }
      }
      else {
        // Classpath entries require an extensible context. A plain or null context is an error
        // only when entries exist.
        throw new NdDynObjRuntimeException(
          NdStrings.getString(
            "ErrorClasspathEntryRequiresExtensibleClassLoadingContext"));
      }
    }
  }

  /**
   * Utility method for applying assembly configuration to a
   * {@link NdClassLoadingContext} instance. The context provided must be an
   * {@link AssemblyLoadingContext} instance to allow for the
   * additional assembly reference.
   *
   * @param classLoadingContext {@link NdClassLoadingContext} to which the
   * assembly configuration is to be applied.
   *
   * @param assemblyConfig Assembly configuration.
   *
   * @exception NdDynObjRuntimeException if the assembly configuration can not
   * be applied.
   */
  static void applyAssemblyConfig(NdClassLoadingContext classLoadingContext,
    NdAssemblyConfig assemblyConfig, String baseFilePath)
  {
    // Is the context able to load assemblies
    if (classLoadingContext instanceof AssemblyLoadingContext) {
      // Yes.  Set the assembly configuration
      String absHintPath =
        NdIOUtil.getAbsolutePath(assemblyConfig.getHintPath(), baseFilePath);

      NdAssemblyReference assemblyRef =
        new NdAssemblyReference(assemblyConfig.getFullName(),
          assemblyConfig.isInGAC(), absHintPath);

      // Referenced assemblies are optional. A null or empty list is passed on as null.
      NdReferencedAssemblyConfig[] refConfig =
        assemblyConfig.getReferencedAssemblyConfig();

      NdAssemblyInfo[] references = null;

      if (refConfig != null && refConfig.length > 0) {
        references = new NdAssemblyInfo[refConfig.length];

        for (int refIdx=0; refIdx<refConfig.length; refIdx++) {
          String absRefPath =
            NdIOUtil.getAbsolutePath(refConfig[refIdx].getHintPath(), baseFilePath);

          references[refIdx] =
            new NdAssemblyReference(refConfig[refIdx].getFullName(),
            refConfig[refIdx].isInGAC(), absRefPath);
        }
      }

      AssemblyLoadingContext assemblyClassLoadingContext =
        (AssemblyLoadingContext)classLoadingContext;

      try {
        assemblyClassLoadingContext.loadAssembly(assemblyRef, references);
      }
      catch (NdAssemblyLoadException ex) {
        throw new NdDynObjRuntimeException(ex);
      }
    }
    else {
      // An assembly configuration cannot be applied without an assembly-capable context. That
      // includes a null context.
      throw new NdDynObjRuntimeException(
        NdStrings.getString("ErrorAssemblyConfigRequiresDotNETExtensibleClassLoadingContext"));
    }
  }

  /**
   * Gets the cached instance of the described class.  If no instance is
   * currently cached then the class reference is resolved first.  If
   * two threads make concurrent requests the first will resolve the class
   * reference (synchronization guarantees no double load of the class).
   *
   * @return Cached instance of the class
   * @exception NdDynObjRuntimeException If the class can not be determined
   * due to missing name or assembly information.
   */
  public Class getJavaClass() {
    String classNameWithQualifier = getJavaName();

    // A null name is rejected before the lock is taken.
    if (classNameWithQualifier == null) {
      throw new NdDynObjRuntimeException(NdStrings.formatWithOne(
        "NameOfJavaClassCannotBeNull", getClass().getName()));
    }

    // Sync with other threads concurrently calling in
    synchronized (this) {
      // Is the class resolved yet
      Class javaClass = this.javaClass;

      if (javaClass == null) {
        try {
          String javaName;

          // With .NET support enabled, assembly settings apply and classpathConfig is ignored.
          // Otherwise only classpathConfig applies.
          if (NdDotNETLib.isDotNETSupportEnabled()) {
            // Make sure .NET reference information is loaded
            NdProductInfo.initializeProductsForClass(classNameWithQualifier);

            // The assembly is loaded into the context before the name is looked up, since the
            // lookup may depend on it.
            if (assemblyConfig != null) {
              applyAssemblyConfig(classLoadingContext, assemblyConfig, baseFilePath);

              // Under an assembly, the configured name is mapped to the class name actually
              // loaded, keyed by the assembly's full name.
              javaName = NdDotNETTypeReference.getResourcePropertyValue(
                  classNameWithQualifier,
                  assemblyConfig.getFullName());
            }
            else {
              javaName = classNameWithQualifier;
            }

          }
          else {
            if (classpathConfig != null) {
              applyClasspathConfig(classLoadingContext, classpathConfig,
                baseFilePath);
            }

            javaName = classNameWithQualifier;
          }

          // The cache is written only after the class resolves, so a failed lookup is retried on
          // the next call rather than remembered.
          javaClass = NdDefaultClassLoadingContext.classForName(
              classLoadingContext, javaName);
          this.javaClass = javaClass;
        }
        catch (ClassNotFoundException ex) {
          throw new NdDynObjRuntimeException(ex);
        }
        catch (NoClassDefFoundError ex) {
          throw new NdDynObjRuntimeException(ex);
        }
      }

      return javaClass;
    }
  }

  /**
   * Gets the constructor argument at a specific index.
   *
   * @param idx Index of the constructor arguments
   *
   * @return The argument requested
   */
  public Object getJavaMethodArg(int idx) {
    // Throws for an index outside the argument array, and throws when the array is null.
    return javaMethodArgs[idx];
  }

  /**
   * Sets the constructor argument at a specific index.
   *
   * @param idx Index of the constructor arguments
   */
  public void setJavaMethodArg(int idx, Object arg) {
    javaMethodArgs[idx] = arg;
  }

  /**
   * Gets constructor arguments.
   *
   * @return Array of constructor arguments
   */
  public Object[] getJavaMethodArg() {
    return javaMethodArgs;
  }

  /**
   * Sets all constructor arguments.
   *
   * @param args Array of constructor arguments
   */
  public void setJavaMethodArg(Object[] args) {
    // Replacing the arguments leaves the cached constructor in place.
    javaMethodArgs = args;
  }

  /**
   * Converts a wrapper class to its primitive version.
   *
   * @param clazz Wrapper class
   * @return Primitive version of the wrapper class
   */
  private static Class toPrimitiveClass(Class clazz) {
    // Non-wrapper classes are returned unchanged.
    Class result = clazz;

    // For the wrapper classes to their primitive equivalent
    if (clazz.equals(Long.class)) {
      result = Long.TYPE;
    }
    else if (clazz.equals(Integer.class)) {
      result = Integer.TYPE;
    }
    else if (clazz.equals(Short.class)) {
      result = Short.TYPE;
    }
    else if (clazz.equals(Byte.class)) {
      result = Byte.TYPE;
    }
    else if (clazz.equals(Character.class)) {
      result = Character.TYPE;
    }
    else if (clazz.equals(Boolean.class)) {
      result = Boolean.TYPE;
    }
    else if (clazz.equals(Double.class)) {
      result = Double.TYPE;
    }
    else if (clazz.equals(Float.class)) {
      result = Float.TYPE;
    }
    else if (clazz.equals(Void.class)) {
      result = Void.TYPE;
    }

    return result;
  }

  /**
   * Utility method for finding a constructor that can be invoked. This method
   * merely requires a constructor that is compatible with the arguments provided.
   *
   * @param clazz {@link Class} for which the constructor is to be found.
   *
   * @return {@link Constructor} instance for the class provided.
   */
  public static Constructor findInvocableConstructor(Class clazz,
    Object[] javaMethodArgs)
  {
    Constructor result = null;

    // Retrieve the list of visible constructors
    Constructor[] constructors = clazz.getConstructors();

    // Walk each constructor to find one that would match our parameter list
    for (int ctorIdx=0; ctorIdx<constructors.length; ctorIdx++) {
      // Obtain the argument types for the current constructor
      Class[] argumentTypes = constructors[ctorIdx].getParameterTypes();

      boolean candidateCtor = false;

      /*
       * Does the number of parameters in the candidate constructor match our
       * actual parameters
       */
      if (((javaMethodArgs == null) && (argumentTypes.length == 0)) ||
          ((javaMethodArgs != null) && (argumentTypes.length == javaMethodArgs.length)))
      {
        // Default the candidate constructor to true
        candidateCtor = true;

        // Walk each parameter if there are parameters
        if (javaMethodArgs != null) {
          for (int idx=0; idx<javaMethodArgs.length; idx++) {
            // Does the argument provide us with an instance
            if (javaMethodArgs[idx] != null) {
              // Yes. Obtain the type from the instance
              Class argumentClass = javaMethodArgs[idx].getClass();

              /*
               * Is the argument type for the candidate constructor primitive
               */
              if (argumentTypes[idx].isPrimitive()) {
                // Yes. Emulate primitive reflection behaviour for the wrapper class
                argumentClass = toPrimitiveClass(argumentClass);
              }

              /*
               * Is the actual argument assignable to the candidate constructor's
               * argument
               */
              candidateCtor = NdBaseObject.isAssignableFrom(
                  argumentTypes[idx], argumentClass);

              // If it is not assignable then immediately exit the loop
              if (candidateCtor == false) {
                break;
              }
            }
            else {
              /*
               * The argument value is null. If the argument for the candidate
               * constructor is primitive then the argument is not assignable
               */
              if (argumentTypes[idx].isPrimitive()) {
                candidateCtor = false;

                break;
              }
            }
          }
        }

        /*
         * Did we find a candidate
         */
        if (candidateCtor != false) {
          // Yes. Save it for later
          result = constructors[ctorIdx];
          // The first compatible constructor in getConstructors order wins, and that order is not
          // specified. Overloads that both accept the arguments can therefore resolve either way.
          break;
        }
      }
    }

    if (result == null) {
      throw new NdDynObjRuntimeException(
        NdStrings.formatWithTwo("FactoryFailedToFindMatchingConstructor",
          clazz.getName(), describeArgumentTypes(javaMethodArgs)));
    }

    return result;
  }

  /**
   * Constructs an error message with diagnostic information when
   * {@link #newInstance(Object[])} fails.
   *
   * @param javaClass Failed instance creation class. Gives preliminary indication
   * of what class was being constructed.
   *
   * @return Detailed error message.
   */
  private String buildConstructionErrorMessage(Class javaClass) {
    StringBuffer sbuf =
      new StringBuffer(NdStrings.formatWithOne("FailedToConstructInstanceOfClass",
        javaClass.getName()));

    // Null arguments are printed as "null" by StringBuffer.append.
    if ((javaMethodArgs != null) && (javaMethodArgs.length > 0)) {
      StringBuffer sbufJavaMethodArgs = new StringBuffer();

      for (int idx=0; idx<javaMethodArgs.length; idx++) {
        if (idx > 0) {
          sbufJavaMethodArgs.append(", ");
        }

        sbufJavaMethodArgs.append(javaMethodArgs[idx]);
      }

      sbuf.append("\n");
      sbuf.append(
        NdStrings.formatWithOne("ConstructorArgs", sbufJavaMethodArgs.toString()));
    }

    return sbuf.toString();
  }

  /**
   * Creates a new instance of the described class using the factory's
   * constructor arguments.
   *
   * @return New instance of the described type
   * @exception NdDynObjRuntimeException Class could not be instantiated
   */
  protected Object newInstance() {
    return newInstance(javaMethodArgs);
  }

  /**
   * Creates a new instance of the described class using the given
   * constructor arguments.
   *
   * @return New instance of the described type
   * @exception NdDynObjRuntimeException Class could not be instantiated in response
   * to an encountered error.
   */
  protected Object newInstance(Object[] javaMethodArgs)
  {
    Object newObj = null;
    Class javaClass = getJavaClass();

    Constructor constructor;

    /*
     * Get the cached constructor. If the constructor is not yet cached then
     * synchronize with other threads concurrently calling in to find the
     * constructor.
     */
    synchronized (this) {
      constructor = cachedConstructor;

      // The first argument array seen chooses the constructor; later calls with arguments of other
      // types reuse it until resetConstructorCache is called, and may then fail in newInstance.
      if (constructor == null) {
        constructor = findInvocableConstructor(javaClass, javaMethodArgs);

        cachedConstructor = constructor;
      }
    }

    /*
     * Attempt to invoke the constructor.
     */
    try {
      // Path updates run after construction, so the constructor itself never sees baseFilePath or
      // baseResourcePath. They are passed on only when non-null.
      newObj = constructor.newInstance(javaMethodArgs);

      if (baseFilePath != null && newObj instanceof NdDynObjFilePathConsumer) {
        ((NdDynObjFilePathConsumer)newObj).updateBaseFilePath(baseFilePath);
      }
      if (baseResourcePath != null && newObj instanceof NdDynObjResourcePathConsumer) {
        ((NdDynObjResourcePathConsumer)newObj).updateBaseResourcePath(baseResourcePath);
      }
    }
    catch (InvocationTargetException ex) {
      throw new NdDynObjRuntimeException(buildConstructionErrorMessage(javaClass), ex);
    }
    catch (InstantiationException ex) {
      throw new NdDynObjRuntimeException(buildConstructionErrorMessage(javaClass), ex);
    }
    catch (IllegalAccessException ex) {
      throw new NdDynObjRuntimeException(buildConstructionErrorMessage(javaClass), ex);
    }
    /*
     * Catch RuntimeException instances so that the name of the class
     * being constructed is reported.
     */
    catch (RuntimeException ex) {
      // Reflection failures such as IllegalArgumentException from mismatched arguments land here,
      // so the message names the class and arguments.
      throw new NdDynObjRuntimeException(buildConstructionErrorMessage(javaClass), ex);
    }
    catch (IOException ex) {
      throw new NdDynObjRuntimeException(buildConstructionErrorMessage(javaClass), ex);
    }

    // Return the new instance
    return newObj;
  }

  /**
   * Used by subclasses to determine whether a property should be used in the
   * config file.
   *
   * @param propertyName Name of the property to be considered
   * @return true to use the property, false otherwise
   */
  protected boolean useInConfig(String propertyName) {
    // The transient caches are runtime state and are kept out of config files.
    if ("javaClass".equals(propertyName)) {
      return false;
    }

    if ("classLoadingContext".equals(propertyName)) {
      return false;
    }

    // keepAbsolutePaths is written to the config only when it is true, so false stays the default.
    if ("keepAbsolutePaths".equals(propertyName)) {
      if (keepAbsolutePaths) {
        return true;
      }
      return false;
    }

    return true;
  }

  /**
   * Resets the cache {@link Constructor} instance.
   */
  protected void resetConstructorCache() {
    cachedConstructor = null;
  }

  /**
   * Utility method for describing the types of the array of arguments in an
   * uniform manner
   */
  private static String describeArgumentTypes(Object[] arguments) {
    // Describes argument types as in "(java.lang.String, null)". A null array gives "()".
    StringBuffer result = new StringBuffer();

    result.append("(");

    int maxCount;

    if (arguments != null) {
      maxCount = arguments.length;
    }
    else {
      maxCount = 0;
    }

    for (int idx=0; idx<maxCount; idx++) {
      if (idx > 0) {
        result.append(", ");
      }

      String name;

      if (arguments[idx] != null) {
        name = arguments[idx].getClass().getName();
      }
      else {
        name = "null";
      }

      result.append(name);
    }

    result.append(")");

    return result.toString();
  }

  private static void relativizeHintPath(NdAssemblyConfig el, String baseFilePath) {
    String hintPath = el.getHintPath();

    // Only absolute hint paths are rewritten. A null or relative path is left as it is.
    if (hintPath != null && NdDotNETLib.getFileSupport().getFile(hintPath).isAbsolute()) {
      el.setHintPath(NdIOUtil.getRelativePath(baseFilePath, hintPath));
    }
  }

  public boolean getKeepAbsolutePaths() {
    return keepAbsolutePaths;
  }

  public void setKeepAbsolutePaths(boolean keepAbsolutePaths) {
    this.keepAbsolutePaths = keepAbsolutePaths;
  }

  @Override
  public void updateBaseFilePath(String path) throws IOException {
    baseFilePath = path;

    // Hint paths and classpath entries are rewritten relative to an absolute base so that saved
    // configuration travels with its file. keepAbsolutePaths turns this off. Entries that are
    // already relative are left unchanged.
    if (!keepAbsolutePaths && baseFilePath != null &&
            (assemblyConfig != null || classpathConfig != null) &&
            NdDotNETLib.getFileSupport().getFile(baseFilePath).isAbsolute()) {
      if (assemblyConfig != null) {
        relativizeHintPath(assemblyConfig, path);

        NdReferencedAssemblyConfig[] refs = assemblyConfig.getReferencedAssemblyConfig();
        if (refs != null) {
          for (int i = 0; i < refs.length; i++) {
            relativizeHintPath(refs[i], path);
          }
        }
      }

      if (classpathConfig != null) {
        String[] urls = classpathConfig.getClasspathEntry();
        if (urls != null) {
          for (int i = 0; i < urls.length; i++) {
            if (urls[i] != null && NdDotNETLib.getFileSupport().getFile(urls[i]).isAbsolute()) {
              // The rewrite happens in place in the array returned by getClasspathEntry. It
              // reaches the stored configuration only if that getter returns its own array.
              urls[i] = NdIOUtil.getRelativePath(path, urls[i]);
            }
          }
        }
      }
    }
  }

  @Override
  public void updateBaseResourcePath(String path) throws IOException {
    baseResourcePath = path;
  }

  protected String getBaseFilePath() {
    return baseFilePath;
  }

  protected String getBaseResourcePath() {
    return baseResourcePath;
  }
}
