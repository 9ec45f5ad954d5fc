package com.quarilix.dynobj;

import com.quarilix.objects.dotnet.NdAssemblyInfo;
import com.quarilix.objects.dotnet.NdAssemblyLoadException;
import com.quarilix.objects.dotnet.NdAssemblyReference;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETTypeReference;
import com.quarilix.objects.dotnet.AssemblyLoadingContext;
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
 * Base class for a dynObj descriptor of a Java class.
 */
public abstract class NdFactoryBase
    implements Serializable, NdClassLoadingContextConsumer, NdDynObjFilePathConsumer
{
	/**
	 * Restores the transient class loading context from the stream when the stream can supply one;
	 * otherwise it stays null until setClassLoadingContext is called.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		if (ois instanceof NdClassLoadingContextProvider) {
			classLoadingContext = ((NdClassLoadingContextProvider)ois).getClassLoadingContext();
		}
	}
	/**
	 * The key of the Java method argument.
	 */
	final static String   METHOD_ARG_KEY = "JavaMethodArg";

	private String        javaName;
	private Object[]      javaMethodArgs;
    private NdAssemblyConfig  assemblyConfig;
    private NdClasspathConfig classpathConfig;
    private String        baseFilePath;
    private boolean       keepAbsolutePaths;

	/**
	 * These fields are not serialized; javaClass and cachedConstructor are rebuilt lazily on first
	 * use after deserialization.
	 */
	private transient Class                 javaClass;
	private transient Constructor           cachedConstructor;
	private transient NdClassLoadingContext classLoadingContext;

	/**
	 * Creates a NdFactoryBase for java.lang.Object with no method arguments.
	 */
	protected NdFactoryBase() {
		this("java.lang.Object");
	}
	/**
	 * Creates a NdFactoryBase and associates it with the class name.
	 * @param javaName The full name of the Java class.
	 */
	protected NdFactoryBase(String javaName) {
		this(javaName, new Object [0]);
	}
	/**
	 * Creates a NdFactoryBase and associates it with the class name and method arguments.
	 * @param javaName The full name of the Java class.
	 * @param javaMethodArgs Arguments to the method associated with the Java class.
	 */
	protected NdFactoryBase(String javaName, Object[] javaMethodArgs) {
		setJavaName(javaName);
		setJavaMethodArg(javaMethodArgs);
	}
	/**
	 * Creates a NdFactoryBase with the Java name and method arguments of the given NdFactoryBase.
	 * @param o The NdFactoryBase to copy.
	 */
	protected NdFactoryBase(NdFactoryBase o) {
		setJavaName(o.getJavaName());
		setJavaMethodArg(o.getJavaMethodArg());
	}
	/**
	 * Gets the full name of the Java class associated with this NdFactoryBase.
	 * @return The full name of the Java class associated with this NdFactoryBase.
	 */
	public String getJavaName() {
		return javaName;
	}
	/**
	 * Sets the full name of the Java class associated with this NdFactoryBase.
	 * @param javaName The full name of the Java class associated with this NdFactoryBase.
	 */
	public void setJavaName(String javaName) {
		this.javaName = javaName;
		// Clears the resolved class and the cached constructor so the next getJavaClass resolves
		// the new name.
		javaClass = null;
		cachedConstructor = null;
	}
	
	/**
	 * Returns the classpathConfig.
	 * @return NdClasspathConfig
	 */
	public NdClasspathConfig getClasspathConfig() {
		return classpathConfig;
	}

	/**
	 * Sets the classpathConfig.
	 * @param classpathConfig The classpathConfig to set
	 */
	public void setClasspathConfig(NdClasspathConfig classpathConfig) {
		this.classpathConfig = classpathConfig;
	}

	/**
	 * Returns the assemblyConfig.
	 * @return NdAssemblyConfig
	 */
	public NdAssemblyConfig getAssemblyConfig() {
		return assemblyConfig;
	}

	/**
	 * Sets the assemblyConfig.
	 * @param assemblyConfig The assemblyConfig to set
	 */
	public void setAssemblyConfig(NdAssemblyConfig assemblyConfig) {
		this.assemblyConfig = assemblyConfig;
	}
	
	/**
	 * Makes each classpath entry absolute against baseFilePath and adds it to the context; an
	 * empty or null entry list does nothing, even for a non-extensible context.
	 */
	static void applyClasspathConfig(NdClassLoadingContext classLoadingContext, NdClasspathConfig classpathConfig, String baseFilePath) {
		String[] entries = classpathConfig.getClasspathEntry();
		if (entries != null && entries.length > 0) {
			if (!(classLoadingContext instanceof NdExtensibleClassLoadingContext)) {
				throw new NdDynObjRuntimeException(NdStrings.getString("ErrorClasspathEntryRequiresExtensibleClassLoadingContext"));
			}
			
			String[] absEntries = new String[entries.length];
			for (int i = 0; i < entries.length; i++) {
				absEntries[i] = NdIOUtil.getAbsolutePath(entries[i], baseFilePath);
			}
			try {
				((NdExtensibleClassLoadingContext)classLoadingContext).addClasspathEntries(absEntries);
			}
			catch (IOException ioe) {
				throw new NdDynObjRuntimeException(ioe);
			}
		}
	}
	static void applyAssemblyConfig(NdClassLoadingContext classLoadingContext, NdAssemblyConfig assemblyConfig, String baseFilePath) 
	{
		// An assembly config needs an AssemblyLoadingContext; any other context, including null,
		// throws.
		if (classLoadingContext instanceof AssemblyLoadingContext) {
			NdAssemblyInfo assyInfo = null;
			String absLocn = NdIOUtil.getAbsolutePath(assemblyConfig.getHintPath(), baseFilePath);
			assyInfo = new NdAssemblyReference(assemblyConfig.getFullName(), assemblyConfig.isInGAC(), absLocn);
			// Stays null when there are no referenced assemblies, and that null is passed on to
			// loadAssembly.
			NdAssemblyInfo[] referencedAssemblyInfos = null;
			NdReferencedAssemblyConfig[] references = assemblyConfig.getReferencedAssemblyConfig();
			if (references != null && references.length > 0) {
				referencedAssemblyInfos = new NdAssemblyInfo[references.length];
				for (int i = 0; i < references.length; i++) {
					String refLocn = NdIOUtil.getAbsolutePath(references[i].getHintPath(), baseFilePath);
					referencedAssemblyInfos[i] = new NdAssemblyReference(references[i].getFullName(), references[i].isInGAC(), refLocn);
				}
			}
			try {
				((AssemblyLoadingContext)classLoadingContext).loadAssembly(assyInfo, referencedAssemblyInfos);
			}
			catch (NdAssemblyLoadException alex) {
				throw new NdDynObjRuntimeException(alex);
			}
		}
		else {
			throw new NdDynObjRuntimeException(NdStrings.getString("ErrorAssemblyConfigRequiresDotNETExtensibleClassLoadingContext"));
		}
	}

	/**
	 * Get the Java class associated with this NdFactoryBase.
	 * @return The Java class associated with this NdFactoryBase.
	 */
	public Class getJavaClass() {
		String name = getJavaName();
		if (name == null) {
			throw new NdDynObjRuntimeException(NdStrings.getFormattedString1("NameOfJavaClassCannotBeNull", getClass().getName()));
		}
		Class clazz;
		// Resolution and caching happen under the lock so concurrent callers load configuration
		// and class at most once per reset.
		synchronized(this) {
			clazz = javaClass;
			if (clazz == null) {
				try {
					String qualifiedName = name;
					// With .NET support on, only assemblyConfig is applied and classpathConfig is
					// ignored; with it off, only classpathConfig is applied.
					if (NdDotNETLib.isDotNETSupportEnabled()) {
						NdProductInfo.initializeProductsForClass(name);
						if (assemblyConfig != null) {
							applyAssemblyConfig(classLoadingContext, assemblyConfig, baseFilePath);
							// The name passed to the class loader becomes the resource property
							// value for the assembly-qualified type, not the raw javaName.
							qualifiedName = NdDotNETTypeReference.getResourcePropertyValue(name, assemblyConfig.getFullName());
						}
					}
					else if (classpathConfig != null) {
						applyClasspathConfig(classLoadingContext, classpathConfig, baseFilePath);
					}
					clazz = NdDefaultClassLoadingContext.classForName(classLoadingContext, qualifiedName);
					// Cached only on success; a failure leaves javaClass null, so the next call
					// retries and reapplies the configuration.
					javaClass = clazz;
				}
				catch (ClassNotFoundException cnfe) {
					throw new NdDynObjRuntimeException(cnfe);
				} catch (NoClassDefFoundError ncdfe) {
					throw new NdDynObjRuntimeException(ncdfe);
				}
			}
		}
		return clazz;
	}

	/**
	 * Gets the argument, as an Object, of the method associated with this NdFactoryBase.
	 * @param index The index of the method argument.
	 * @return The argument, as an Object, of the method associated with this NdFactoryBase.
	 */
	public Object getJavaMethodArg(int index) {
		return javaMethodArgs[index];
	}
	/**
	 * Sets the argument, as an Object, of the method associated with this NdFactoryBase.
	 * @param index The index of the method argument.
	 * @param o The argument, as an Object, of the method associated with this NdFactoryBase.
	 */
	public void setJavaMethodArg(int index, Object o) {
		javaMethodArgs[index] = o;
	}

	/**
	 * Gets the arguments of the method associated with this NdFactoryBase.
	 * @return The arguments of the method associated with this NdFactoryBase.
	 */
	public Object[] getJavaMethodArg() {
        // Returns the live array, so changes by the caller affect this factory.
        return javaMethodArgs;
	}
	/**
	 * Sets the arguments of the method associated with this NdFactoryBase.
	 * @param javaMethodArgs The arguments of the method associated with this NdFactoryBase.
	 */
	public void setJavaMethodArg(Object[] javaMethodArgs) {
        this.javaMethodArgs = javaMethodArgs;
	}

	static Class longClass;
	static Class integerClass;
	static Class shortClass;
	static Class byteClass;
	static Class characterClass;
	static Class booleanClass;
	static Class doubleClass;
	static Class floatClass;
	static Class voidClass;
	
	/**
	 * Maps a wrapper class to its primitive type so boxed arguments can match primitive
	 * parameters, e.g. Integer becomes int; any other class is returned unchanged.
	 */
	private static Class toPrimitiveClass(Class parmType) {
		// The wrapper classes are cached in static fields on first lookup.
		if (parmType.equals(longClass == null ? (longClass = classForName("java.lang.Long")) : longClass)) return Long.TYPE;
		if (parmType.equals(integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass)) return Integer.TYPE;
		if (parmType.equals(shortClass == null ? (shortClass = classForName("java.lang.Short")) : shortClass)) return Short.TYPE;
		if (parmType.equals(byteClass == null ? (byteClass = classForName("java.lang.Byte")) : byteClass)) return Byte.TYPE;
		if (parmType.equals(characterClass == null ? (characterClass = classForName("java.lang.Character")) : characterClass)) return Character.TYPE;
		if (parmType.equals(booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)) return Boolean.TYPE;
		if (parmType.equals(doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass)) return Double.TYPE;
		if (parmType.equals(floatClass == null ? (floatClass = classForName("java.lang.Float")) : floatClass)) return Float.TYPE;
		if (parmType.equals(voidClass == null ? (voidClass = classForName("java.lang.Void")) : voidClass)) return Void.TYPE;
		return parmType;
	}

	/**
	 * Find matching construction based on dynamic parameter type of arguments.
	 */
	public static Constructor findInvocableConstructor(Class cls, Object[] args) {
		Constructor cons = null;
		Constructor[] candidates = cls.getConstructors();
		for (int i = 0; i < candidates.length; i++) {
			// check if length of args matches count of params
			Class[] params = candidates[i].getParameterTypes();
			boolean match;
			// A null args array matches only a no-arg constructor; an empty array matches the
			// same.
			if ((args == null && params.length == 0) || (args != null && params.length == args.length)) {
				match = true;
				if (args != null) {
					for (int j = 0; j < args.length; j++) {
						// A null argument matches any reference parameter but never a primitive
						// one.
						if (args[j] == null) {
							if (params[j].isPrimitive()) {
								match = false;
								break;
							}
						} else {
							Class c = args[j].getClass();
							if (params[j].isPrimitive()) {
								c = toPrimitiveClass(c);
							}
							match = NdBaseObject.isAssignableFrom(params[j], c);
							if (!match) {
								break;
							}
						}
					}
				}
				if (match) {
					cons = candidates[i];
					break;
				}
			}
		}
		if (cons == null) {
			throw new NdDynObjRuntimeException(NdStrings.getFormattedString2("FactoryFailedToFindMatchingConstructor", cls.getName(), argumentTypesToString(args)));
		}
		return cons;
	}

	/**
	 * Builds the error text with the factory's own stored arguments, which can differ from the
	 * arguments passed to newInstance(Object[]).
	 */
	private String describeConstructionFailure(Class clss) {
		StringBuffer buff = new StringBuffer(NdStrings.getFormattedString1("FailedToConstructInstanceOfClass", clss.getName()));
		if (javaMethodArgs != null && javaMethodArgs.length > 0) {
			StringBuffer args = new StringBuffer();
			for (int i = 0; i < javaMethodArgs.length; i++) {
				if (i > 0) {
					args.append(", ");
				}
				args.append(javaMethodArgs[i]);
			}
			buff.append("\n");
			buff.append(NdStrings.getFormattedString1("ConstructorArgs", args.toString()));
		}
		return buff.toString();
	}
	
	/**
	 * Construct a new Java class instance using this NdFactoryBase to describe the construction of the Java class.
	 * @return A newly constructed Java class instance.
	 * @exception NdDynObjRuntimeException Thrown if the Java method or Java class cannot be found or invoked, given the method arguments.
	 */
	protected Object newInstance() {
		return newInstance(javaMethodArgs);
	}
	/**
	 * Construct a new Java class instance using this NdFactoryBase to describe the construction of the Java class.
	 * @return A newly constructed Java class instance.
	 * @exception NdDynObjRuntimeException Thrown if the Java method or Java class cannot be found or invoked, given the method arguments.
	 */
	protected Object newInstance(Object[] javaMethodArgs) {
		Object result = null;
		Class clss = getJavaClass();
		Constructor cons;
		synchronized(this) {
			// The constructor is chosen once from the first call's arguments and reused afterward,
			// even when later calls pass arguments of other types.
			cons = cachedConstructor;
			if (cons == null) {
				cons = findInvocableConstructor(clss, javaMethodArgs);
				cachedConstructor = cons;
			}
		}
		try {
			result = cons.newInstance(javaMethodArgs);
			// A new instance that consumes file paths receives this factory's base path, so its
			// relative paths resolve the same way.
			if (result instanceof NdDynObjFilePathConsumer) {
				((NdDynObjFilePathConsumer)result).updateBaseFilePath(baseFilePath);
			}
		}
        catch (InvocationTargetException itex) {
            throw new NdDynObjRuntimeException(describeConstructionFailure(clss), itex);
        }
        catch (InstantiationException ie) {
            throw new NdDynObjRuntimeException(describeConstructionFailure(clss), ie);
        }
        catch (IllegalAccessException iae) {
            throw new NdDynObjRuntimeException(describeConstructionFailure(clss), iae);
        }
        catch (RuntimeException re) {
            throw new NdDynObjRuntimeException(describeConstructionFailure(clss), re);
        }
        catch (IOException ioe) {
            throw new NdDynObjRuntimeException(describeConstructionFailure(clss), ioe);
        }
		return result;
	}

	/**
	 * Decides whether a property is written to the configuration.
	 * @param key The key of the property.
	 * @return false if the key is "javaClass" or "classLoadingContext"; for "keepAbsolutePaths" its current value; true, otherwise.
	 */
	protected boolean useInConfig(String key) {
		boolean result = true;
		if ("javaClass".equals(key) || "classLoadingContext".equals(key)) {
			result = false;
		}
		else if ("keepAbsolutePaths".equals(key)) {
			result = keepAbsolutePaths;
		}
		return result;
	}
	
	/**
	 * Subclasses call this after changing arguments or class so the next newInstance searches
	 * again.
	 */
	protected void resetConstructorCache() {
		cachedConstructor = null;
	}

	private static String argumentTypesToString(Object[] arguments) {
		StringBuffer buf = new StringBuffer();
		buf.append("(");
		int count = 0;
		if (arguments != null) {
			count = arguments.length;
		}
		for (int i = 0; i < count; i++) {
			if (i > 0) buf.append(", ");
			String name = "null";
			if (arguments[i] != null) {
				name = arguments[i].getClass().getName();
			}
			buf.append(name);
		}
		buf.append(")");
		return buf.toString();
	}
	
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException cne) {
			throw new NoClassDefFoundError(cne.getMessage());
		}
	}
	
	public void setClassLoadingContext(NdClassLoadingContext classLoadingContext) {
		this.classLoadingContext = classLoadingContext;
	}
	public NdClassLoadingContext getClassLoadingContext() {
		return classLoadingContext;
	}
	/**
	 * Only an absolute hint path is rewritten relative to baseFilePath; null and relative paths
	 * are left as they are.
	 */
	private static void makeHintPathRelative(NdAssemblyConfig config, String baseFilePath) {
		String oldHintPath = config.getHintPath();
		if (oldHintPath != null) {
			if (NdDotNETLib.getFileSupport().getFile(oldHintPath).isAbsolute()) {
				config.setHintPath(NdIOUtil.getRelativePath(baseFilePath, oldHintPath));
			}
		}
	}

	public boolean getKeepAbsolutePaths() {
		return keepAbsolutePaths;
	}
	public void setKeepAbsolutePaths(boolean keepAbsolutePaths) {
		this.keepAbsolutePaths = keepAbsolutePaths;
	}

	/**
	 * Stores the base path; when absolute paths are not kept and the base is absolute, it rewrites
	 * absolute hint paths and classpath entries in place as relative to it.
	 */
	public void updateBaseFilePath(String baseFilePath) throws IOException {
		this.baseFilePath = baseFilePath;
		if (!keepAbsolutePaths && (baseFilePath != null) && ((assemblyConfig != null) || (classpathConfig != null)) && NdDotNETLib.getFileSupport().getFile(baseFilePath).isAbsolute()) {
			if (assemblyConfig != null) {
				makeHintPathRelative(assemblyConfig, baseFilePath);
				NdReferencedAssemblyConfig[] ref = assemblyConfig.getReferencedAssemblyConfig();
				if (ref != null) {
					for (int i = 0; i < ref.length; i++) {
						makeHintPathRelative(ref[i], baseFilePath);
					}
				}
			}
			if (classpathConfig != null) {
				String[] hintPaths = classpathConfig.getClasspathEntry();
				if (hintPaths != null) {
					for (int i = 0; i < hintPaths.length; i++) {
						// Writes back into the array returned by getClasspathEntry, so the change
						// reaches the config only if that array is its own.
						if ((hintPaths[i] != null) && NdDotNETLib.getFileSupport().getFile(hintPaths[i]).isAbsolute()) {
							hintPaths[i] = NdIOUtil.getRelativePath(baseFilePath, hintPaths[i]);
						}
					}
				}
			}
		}
	}
}
