package com.quarilix.codegen;

import com.quarilix.objects.dotnet.NdAssembly;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java6.Java6Support;
import com.quarilix.util.NdBaseObject;

import java.io.File;
import java.io.Reader;

/**
 * Primary entry point for driving compilation in a compiler neutral manner.
 */

public class CompilationDriver 
{
	private String[]	classpath;
	private String		encoding;
	private String		outputDir;
	private boolean		debugInfo;
	private boolean		warningsAsErrors;
	private SourceContent	source;
	private String		outputName;
	
	/**
	 * Defaults to the factory's version, so settings are created for that compiler unless changed
	 * before compiling.
	 */
	private int compilerVersion = Java6Support.getCompilerSelection();
	public static final String GENERATED_CLASS_PREFIX = "com.quarilix.codegen.AdvisorGeneratedNativeCode_";
	
	/**
	 * Load the compiled class into the given generated class loader object.  
	 * @param loader the loader to which to load the class
	 * @param ncc the compiled class to load
	 * @return the loaded class
	 * @throws ClassNotFoundException
	 */
	public static Class loadCompiledClass(NdGeneratedClassLoader loader, NdCompiledClass ncc) throws ClassNotFoundException {
		Class clazz;
		// Without .NET support the class bytes are defined directly, and a class already loaded is
		// reused because defining the same name twice fails; with .NET support the loader resolves
		// the name itself.
		if (NdDotNETLib.isDotNETSupportEnabled() == false) {
			clazz = loader.getLoadedClass(ncc.getFullClassName());	// already loaded?
			if (clazz == null) {
				byte[] classBytes = ncc.getClassBytes();
				clazz = loader.defineClass2(ncc.getFullClassName(), classBytes);
			}
		} else {
			clazz = loader.loadClass(ncc.getFullClassName());
		}
		return clazz;
	}
	public static Class[] loadCompiledClasses(NdGeneratedClassLoader loader, NdCompiledClass[] nccs) throws ClassNotFoundException {
		// Result order matches the input array, one class per compiled entry.
		Class classes[] = new Class[nccs.length];
		
		for (int i = 0; i < nccs.length; i++) {
			classes[i] = loadCompiledClass(loader, nccs[i]);
		}
		
		return classes;
	}
	
	/**
	 * Settings are built fresh on every compile call, so setters take effect on the next compile.
	 */
	private JavaCompiler createCompilerSettings() throws NdJavaCompilationException {
		JavaCompiler settings = Java6Support.getCompiler(getCompilerVersion());

		settings.setCompiledClasses(null);
		if (classpath != null) settings.setClassPath(String.join(File.pathSeparator, classpath));
		settings.setOutputDirectory(outputDir);
		settings.setEncoding(encoding);
		settings.setVerbose(debugInfo);
		settings.setWarningsAsErrors(warningsAsErrors);
		
		// When no output name or source was set, the defaults from the settings are copied back
		// into this driver, and later compiles then reuse those values.
		if (outputName != null) {
			settings.setAssemblyName(outputName);
		} else {
			outputName = settings.getAssemblyName();
		}
		if (source != null) {
			settings.setSource(source);
		} else {
			source = settings.getSource();
		}
		
		return settings;
	}
	
	/**
	 * Compile the given sources and register the results with the loader.
	 * @param settings the compiler settings
	 * @param loader the classloader
	 * @param srcs the sources to compile
	 * @return an array containing the compiled classes
	 * @throws NdJavaCompilationException
	 */
	public NdCompiledClass[] compileSources(JavaCompiler settings, NdGeneratedClassLoader loader, SourceContent[] srcs) throws NdJavaCompilationException
	{
		CompilationResult2 res = settings.compile(loader, srcs);
		
		NdAssembly assembly = res.getAssembly();
		
		// An assembly is produced only on some platforms; when present it is registered so that
		// its types can be resolved.
		if (assembly != null)  {
			loader.addAssembly(assembly);
		}
		
		NdCompiledClass[] ncc = res.getCompiledClasses();
		
		// Only in the plain Java case are the classes registered individually, and names the
		// loader already has are skipped so an earlier class is not replaced.
		if ((! NdDotNETLib.isDotNETSupportEnabled()) && ncc != null && ncc.length > 0)  {
			for (int i = 0; i < ncc.length; i++) {
				if (!loader.isClassDefined(ncc[i].getFullClassName())) {
					loader.addClass(ncc[i]);
	
				}
			}
		}
		return ncc;
	} 
	
	/**
	 * Set the classpath to use in the compiler.
	 * @param classpath the classpath
	 */
	public void setClasspath(String[] classpath) {
		this.classpath = classpath;
	}
	
	/**
	 * Return the classpath.
	 * @return the classpath
	 */
	public String[] getClasspath() {
		return classpath;
	}
	
	/**
	 * Set the encoding used by the compiler.
	 * @param encoding the encoding
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
	/**
	 * Return the encoding.
	 * @return the encoding
	 */
	public String getEncoding() {
		return encoding;
	}
	
	/**
	 * Set the output directory used by the compiler.
	 * @param outputDir the directory 
	 */
	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}
	
	/**
	 * Get the output directory used by the compiler.
	 * @return the directory
	 */
	public String getOutputDir() {
		return outputDir;
	}
	
	/**
	 * Set the debug information flag.
	 * @param debugInfo debug information flag
	 */
	public void setDebugInfo(boolean debugInfo) {
		this.debugInfo = debugInfo;
	}
	
	/**
	 * Return the debug information flag.
	 * @return the debug information flag
	 */
	public boolean isDebugInfo() {
		return debugInfo;
	}
	
	/**
	 * Set the warnings as errors flag.
	 * @param warningsAsErrors warnings as errors flag
	 */
	public void setWarningsAsErrors(boolean warningsAsErrors) {
		this.warningsAsErrors = warningsAsErrors;
	}
	
	/**
	 * Return the warnings as errors flag.
	 * @return the warnings as errors flag
	 */
	public boolean isWarningsAsErrors() {
		return warningsAsErrors;
	}
	
	/**
	 * Set the source unit.
	 * @param source SourceContent
	 */
	public void setSource(SourceContent source) {
		this.source = source;
	}
	
	/**
	 * Get the SourceContent.
	 * @return SourceContent.
	 */
	public SourceContent getSource() {
		return source;
	}
	
	/**
	 * Set the output name.
	 * @param outputName the output name.
	 */
	public void setOutputName(String outputName) {
		// A null output name is rejected here; leave it unset to take the default from the
		// settings.
		NdBaseObject.advAssert(outputName != null);
		this.outputName = outputName;
	}
	
	/**
	 * Get the output name.
	 * @return the output name.
	 */
	public String getOutputName() {
		return outputName;
	}
	
	/**
	 * Get the compiler version
	 * @return the compiler version.
	 */
	public int getCompilerVersion() {
		return compilerVersion;
	}
	
	/**
	 * Set the compiler version
	 * @param compilerVersion the compiler version
	 */
	public void setCompilerVersion(int compilerVersion) {
		this.compilerVersion = compilerVersion;
	}
	
	/**
	 * @param loader Classloader in which to load the compiled reader
	 * @param packageName the package name of the compilation unit
	 * @param className the base class name of the compilation unit
	 * @param reader with the reader
	 * @return an array containing the compiled code
	 * @throws NdJavaCompilationException
	 */
	public NdCompiledClass[] compileReader(NdGeneratedClassLoader loader, 
			String packageName, String className, Reader reader) throws NdJavaCompilationException {
		JavaCompiler settings = createCompilerSettings(); 
		return compileSources(settings, loader, new SourceContent[] {new SourceContent(className, packageName, reader)});	
	}
	
	/**
	 * Compile the code represented by the given string using this driver's settings.
	 * Result is loaded into the parameter classloader.
	 * @param loader the loader into which to load the result.
	 * @param packageName the package in which the code is defined.
	 * @param className the simple name used to define the class.
	 * @param content the code to compile
	 * @return an array containing the compiled code.
	 * @throws NdJavaCompilationException
	 */
	public NdCompiledClass[]  compileString(NdGeneratedClassLoader loader, String packageName, String className, String content) throws NdJavaCompilationException {
		JavaCompiler settings = createCompilerSettings(); 
		return compileSources(settings, loader, new SourceContent[] {new SourceContent(className, packageName, content)});	
	}

	public NdCompiledClass[] compileUnits(NdGeneratedClassLoader loader, SourceContent[] units) throws NdJavaCompilationException {
		JavaCompiler settings = createCompilerSettings(); 
		return compileSources(settings, loader, units);	
	}
}
