/*
 * Compiles in-memory Java sources with the Eclipse batch compiler and keeps the resulting class
 * bytes in memory instead of writing files. compile turns each SourceContent into a
 * CompilationUnit keyed by qualified name, adds earlier generated classes to the lookup maps, sets
 * compliance and debug options, and runs the shared BatchCompiler. That compiler resolves types
 * through CompiledClassFileSystem, which asks the normal classpath first and falls back to the
 * maps. outputClassFiles collects each produced class and records failed units, so compile either
 * returns the classes or throws NdJavaCompilationException with the captured output.
 */
package com.quarilix.codegen;

import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.objects.java6.Java6Support;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Map;

import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.core.compiler.CharOperation;
import org.eclipse.jdt.internal.compiler.ClassFile;
import org.eclipse.jdt.internal.compiler.CompilationResult;
import org.eclipse.jdt.internal.compiler.batch.CompilationUnit;
import org.eclipse.jdt.internal.compiler.batch.FileSystem;
import org.eclipse.jdt.internal.compiler.batch.Main;
import org.eclipse.jdt.internal.compiler.classfmt.ClassFileReader;
import org.eclipse.jdt.internal.compiler.classfmt.ClassFormatException;
import org.eclipse.jdt.internal.compiler.env.ICompilationUnit;
import org.eclipse.jdt.internal.compiler.env.NameEnvironmentAnswer;
import org.eclipse.jdt.internal.compiler.util.SuffixConstants;

public class NdEclipseJavaCompiler
	implements JavaCompiler, StatusCode
{
	/**
	 * Name environment that asks the wrapped delegate first and only on a miss consults the outer
	 * classesByName, classesByPackage, packageNames and sourcePackageNames maps, so sources can
	 * refer to classes that exist only in memory.
	 */
	private final class CompiledClassFileSystem
		extends FileSystem
	{
		private final FileSystem delegate;
		
		protected CompiledClassFileSystem(FileSystem delegate)
		{
			// Empty classpath and initial-file arrays: every lookup this class overrides goes to
			// the delegate or the outer maps instead.
			super(new String[0], new String[0], null);
			this.delegate = delegate;
		}
		
		/**
		 * Wraps the stored bytes in a ClassFileReader so the compiler sees them as a binary type;
		 * malformed bytes throw NdWrappedRuntimeException naming the class instead of returning
		 * null.
		 */
		NameEnvironmentAnswer toNameEnvironmentAnswer(NdCompiledClass compiledClass)
		{
			byte[ ] classBytes = compiledClass.getClassBytes();
			NameEnvironmentAnswer answer = null;
			try
			{
				answer = new NameEnvironmentAnswer(new ClassFileReader(classBytes, null), null);
			}
			catch (ClassFormatException e)
			{
				throw new NdWrappedRuntimeException(NdStrings.formatWithObject("ErrorLoadingClass", compiledClass
					.getFullClassName()), e);
			}
			return answer;
		}
		
		@Override
		public void cleanup()
		{
			this.delegate.cleanup();
		}
		
		@Override
		public NameEnvironmentAnswer findType(char[ ] typeName, char[ ][ ] packageName)
		{
			// The delegate wins, so a class on the real classpath shadows a generated class with
			// the same full name.
			NameEnvironmentAnswer answer = this.delegate.findType(typeName, packageName);
			if (answer == null)
			{
				// Builds the same dotted key that registerClasses stores, e.g. package {com, acme}
				// and type Foo give "com.acme.Foo".
				String fullName = new String(CharOperation.concatWith(packageName, typeName, '.'));
				NdCompiledClass compiledClass = (NdCompiledClass) classesByName.get(fullName);
				if (compiledClass != null)
				{
					answer = toNameEnvironmentAnswer(compiledClass);
				}
			}
			return answer;
		}
		
		@Override
		public NameEnvironmentAnswer findType(char[ ][ ] compoundName)
		{
			NameEnvironmentAnswer answer = this.delegate.findType(compoundName);
			if (answer == null)
			{
				String fullName = new String(CharOperation.concatWith(compoundName, null, '.'));
				NdCompiledClass compiledClass = (NdCompiledClass) classesByName.get(fullName);
				if (compiledClass != null)
				{
					answer = toNameEnvironmentAnswer(compiledClass);
				}
			}
			return answer;
		}
		
		@Override
		public char[ ][ ][ ] findTypeNames(char[ ][ ] packageName)
		{
			char[ ][ ][ ] typeNames = this.delegate.findTypeNames(packageName);
			
			String packageString = new String(CharOperation.concatWith(packageName, null, '.'));
			
			NdArrayList classes = (NdArrayList) classesByPackage.get(packageString);
			NdArrayList additionalClasses = null;
			
			// With no registered classes for this package, the delegate's array, possibly null, is
			// returned unchanged.
			if ((classes != null && classes.size() > 0) || (additionalClasses != null && additionalClasses.size() > 0))
			{
				if ((typeNames != null && typeNames.length > 0) || (additionalClasses != null && additionalClasses.size() > 0))
				{
					// We have names coming from the delegate and we have classes.
					// We need to create a merged set that is unique. Use a hashmap.
					int count = 0;
					// The summed count is only an initial capacity for the map; duplicates make
					// the final size smaller.
					if (typeNames != null && typeNames.length > 0)
					{
						count += typeNames.length;
					}
					if (classes != null && classes.size() > 0)
					{
						count += classes.size();
					}
					if (additionalClasses != null && additionalClasses.size() > 0)
					{
						count += additionalClasses.size();
					}
					NdHashMap namesMap = new NdHashMap(count);
					if (typeNames != null && typeNames.length > 0)
					{
						for (int i = 0; i < typeNames.length; i++)
						{
							// Delegate names are inserted first under their dotted form, so a
							// generated class with the same full name finds the key already
							// present and is dropped.
							String name = new String(CharOperation.concatWith(typeNames[i], null, '.'));
							if (!namesMap.containsKey(name))
							{
								namesMap.put(name, typeNames[i]);
							}
						}
					}
					if (classes != null && classes.size() > 0)
					{
						for (int i = 0; i < classes.size(); i++)
						{
							String fullClassName = ((NdCompiledClass) classes.elementAt(i)).getFullClassName();
							if (!namesMap.containsKey(fullClassName))
							{
								namesMap.put(fullClassName, CharOperation.splitOn('.', fullClassName.toCharArray()));
							}
						}
					}
					// Result order follows the map's enumeration, not the delegate's order.
					typeNames = new char[namesMap.size()][ ][ ];
					int index = 0;
					Enumeration elements = namesMap.elements();
					while (elements.hasMoreElements())
					{
						typeNames[index++] = (char[ ][ ]) elements.nextElement();
					}
				}
				else
				{
					// The delegate returned nothing, so the result is just each registered class
					// name split on dots, e.g. "com.acme.Foo" becomes {com, acme, Foo}.
					typeNames = new char[classes.size()][ ][ ];
					for (int i = 0; i < classes.size(); i++)
					{
						typeNames[i] = CharOperation.splitOn('.', ((NdCompiledClass) classes.elementAt(i))
							.getFullClassName().toCharArray());
					}
				}
			}
			return typeNames;
		}
		
		@Override
		public boolean isPackage(char[ ][ ] packageName, char[ ] simpleName)
		{
			boolean isPackage = this.delegate.isPackage(packageName, simpleName);
			if (!isPackage)
			{
				// With a null array the name is just simpleName; the fallback ignores packageName
				// and only checks whether that single segment appears in any registered or source
				// package.
				String name = new String(CharOperation.concatWith(simpleName, (char[ ][ ]) null, '.'));
				isPackage = packageNames.containsKey(name);
				if (!isPackage)
				{
					isPackage = sourcePackageNames.containsKey(name);
				}
			}
			return isPackage;
		}
	}
	
	/**
	 * Eclipse Main subclass that builds its units from the in-memory sources, resolves types
	 * through CompiledClassFileSystem, and gathers class bytes and failed unit names in lists; one
	 * instance is reused for every compile call, which clears both lists first.
	 */
	private final class BatchCompiler
		extends Main
	{
		private final NdArrayList compiledClasses = new NdArrayList();
		private final NdArrayList errorMessages = new NdArrayList();
		private final Method disableWarningsMethod;
		
		public BatchCompiler(PrintWriter outWriter, PrintWriter errWriter, Map customDefaultOptions)
		{
			super(outWriter, errWriter, false, customDefaultOptions);
			
			Method method = null;
			try
			{
				// disableWarnings is looked up reflectively on Main; if it is missing or access is
				// refused the field stays null and suppressWarnings does nothing.
				method = ((Object) this).getClass().getSuperclass().getDeclaredMethod("disableWarnings", (Class[ ]) null);
			}
			catch (NoSuchMethodException e)
			{
				method = null;
			}
			catch (SecurityException e)
			{
				method = null;
			}
			
			disableWarningsMethod = method;
		}
		
		void suppressWarnings()
		{
			if (disableWarningsMethod != null)
			{
				try
				{
					disableWarningsMethod.invoke(this, (Object[ ]) null);
				}
				catch (IllegalAccessException e)
				{
					// Ignored: the method is not accessible.
				}
				catch (InvocationTargetException e)
				{
					// A failure thrown inside disableWarnings itself is not ignored but rethrown
					// wrapped.
					throw new NdWrappedRuntimeException(e.getTargetException());
				}
			}
		}
		
		public CompilationUnit[] getCompilationUnits()
		{
			// unitsByName is filled by compile before the compiler runs and cleared afterwards, so
			// this is only meaningful during a compile call; array order follows map enumeration.
			CompilationUnit[ ] units = new CompilationUnit[unitsByName.size()];
			Enumeration elements = unitsByName.elements();
			int i = 0;
			while (elements.hasMoreElements())
			{
				units[i++] = (CompilationUnit) elements.nextElement();
			}
			return units;
		}
		
		@Override
		public FileSystem getLibraryAccess()
		{
			// Wraps whatever Main supplies so lookups see the current contents of the outer maps.
			return new CompiledClassFileSystem(super.getLibraryAccess());
		}
		
		@SuppressWarnings("unchecked")
		public void outputClassFiles(CompilationResult unitResult)
		{
			// Class files are collected below even when the unit has errors.
			ClassFile[ ] classFiles = unitResult.getClassFiles();
			
			// On errors, record the failed unit name and print its problems.
			if (unitResult.hasErrors())
			{
				ICompilationUnit compUnit = unitResult.getCompilationUnit();
				// Records the failed unit as package plus main type, e.g. com.acme and Foo give
				// "com.acme.Foo", the same form getQualifiedName yields, so compile can match it
				// back to a source index.
				char[ ][ ] compoundName = CharOperation.arrayConcat(compUnit.getPackageName(), compUnit
					.getMainTypeName());
				String compoundNameString = new String(CharOperation.concatWith(compoundName, null, '.'));
				this.errorMessages.addElement(compoundNameString);
				errorOutputWriter.println(NdStrings.formatWithObject("CompilationFailed", compoundNameString));
				
				CategorizedProblem[ ] problems = unitResult.getAllProblems();
				
				for (int i = 0; i < problems.length; i++)
				{
					if (problems[i].isWarning())
					{
						errorOutputWriter.print(NdStrings.formatWithObject("NativeJavaCompilationWarning", problems[i]
							.getMessage()));
					}
					else if (problems[i].isError())
					{
						errorOutputWriter.print(NdStrings.formatWithObject("NativeJavaCompilationError", problems[i]
							.getMessage()));
					}
					else
					{
						errorOutputWriter.print(NdStrings.formatWithObject("NativeJavaCompilationInfo", problems[i]
							.getMessage()));
					}
					// Line numbers are appended only in debug mode and only when the problem
					// reports a non-negative line.
					int line = problems[i].getSourceLineNumber();
					if (NdSystemProperties.isDebugModeEnabled() && line >= 0)
					{
						errorOutputWriter.print(" ");
						errorOutputWriter.print(NdStrings.formatWithObject("AtLine", Integer.toString(line)));
					}
					errorOutputWriter.println();
				}
			}
			
			for (int i = 0; i < classFiles.length; i++)
			{
				ClassFile classFile = classFiles[i];
				
				char[ ] filename = classFile.fileName();
				int len = filename.length;
				// The 6 extra chars hold ".class"; e.g. "com/acme/Foo$Bar" becomes
				// "com/acme/Foo$Bar.class", then "com.acme.Foo$Bar.class", and cutting at the last
				// dot leaves "com.acme.Foo$Bar".
				char[ ] relativeName = new char[len + 6];
				System.arraycopy(filename, 0, relativeName, 0, len);
				System.arraycopy(SuffixConstants.SUFFIX_class, 0, relativeName, len, 6);
				CharOperation.replace(relativeName, '/', File.separatorChar);
				String relativeStringName = new String(relativeName).replace(File.separatorChar, '.');
				String fullClassName = relativeStringName.substring(0, relativeStringName.lastIndexOf('.'));
				
				// Nested and local types keep their $ names and each becomes its own
				// NdCompiledClass.
				NdCompiledClass ndclass = new NdCompiledClass(fullClassName, classFile.getBytes());
				compiledClasses.addElement(ndclass);
			}
		}
		
		public NdCompiledClass[ ] getCompiledClasses()
		{
			NdCompiledClass[ ] result = new NdCompiledClass[compiledClasses.size()];
			// Returns copies so later clears of the lists do not alter arrays already handed out.
			compiledClasses.copyInto(result);
			return result;
		}
		
		public String[ ] getErrorMessages()
		{
			String[ ] result = new String[errorMessages.size()];
			errorMessages.copyInto(result);
			return result;
		}
	}
	
	private final StringWriter compilerOutput;
	private final PrintWriter compilerOutputWriter;
	private final StringWriter errorOutput;
	private final PrintWriter errorOutputWriter;
	private final BatchCompiler compiler;
	
	public NdEclipseJavaCompiler()
	{
		this.compilerOutput = new StringWriter();
		this.compilerOutputWriter = new PrintWriter(compilerOutput);
		this.errorOutput = new StringWriter();
		this.errorOutputWriter = new PrintWriter(errorOutput);
		
		// Both compiler streams go to the compilerOutput buffer, which compile adds to the
		// exception text only in debug mode.
		this.compiler = new BatchCompiler(this.compilerOutputWriter, this.compilerOutputWriter, null);
		
		// Disable annotation processing
		compiler.options.put("org.eclipse.jdt.core.compiler.processAnnotations", "disabled");
		// Options set here persist for every later compile because the same BatchCompiler is
		// reused.
		compiler.suppressWarnings();
	}
	
	@Override
	public final int getLevel()
	{
		return LEVEL_2;
	}
	
	@Override
	public void setJavaVersion(NdSystemProperties.JavaVersion version)
	{
		// Read by compile to choose the compliance, source and target options; defaults to
		// Java6Support.getJavaCompilerTarget().
		javaVersion = version;
	}
	
	@Override
	public NdSystemProperties.JavaVersion getJavaVersion()
	{
		return javaVersion;
	}
	
	/**
	 * Ignored, as are the class path, encoding, source and output directory setters below; their
	 * getters return null or an empty string.
	 */
	@Override
	public void setOptions(String[ ] value)
	{
	}
	
	@Override
	public String[ ] getOptions()
	{
		return null;
	}
	
	/**
	 * Splits a dotted package into segments, e.g. "com.acme" gives {"com", "acme"}; if splitOn
	 * yields no parts the whole name becomes the single element.
	 */
	private static String[ ] splitPackageName(String packageName)
	{
		String[ ] packageElements;
		char[ ][ ] packageParts = CharOperation.splitOn('.', packageName.toCharArray());
		if (packageParts.length > 0)
		{
			packageElements = new String[packageParts.length];
			for (int i = 0; i < packageParts.length; i++)
			{
				packageElements[i] = new String(packageParts[i]);
			}
		}
		else
		{
			packageElements = new String[] { packageName };
		}
		return packageElements;
	}
	
	/**
	 * Adds each class under its full name; the first class with a given name wins and a duplicate
	 * is skipped entirely, including its package list and segment entries.
	 */
	private void registerClasses(NdCompiledClass[ ] classes)
	{
		for (int i = 0; i < classes.length; i++)
		{
			String fullName = classes[i].getFullClassName();
			if (!classesByName.containsKey(fullName))
			{
				classesByName.put(fullName, classes[i]);
				String packageName = NdBeanInfo.getPackageName(fullName);
				NdArrayList packageClasses = (NdArrayList) classesByPackage.get(packageName);
				if (packageClasses == null)
				{
					packageClasses = new NdArrayList();
					classesByPackage.put(packageName, packageClasses);
				}
				packageClasses.addElement(classes[i]);
				
				// Individual segments go into packageNames so isPackage can answer for each level
				// of the package.
				String[ ] packageElements = splitPackageName(packageName);
				for (int j = 0; j < packageElements.length; j++)
				{
					if (!packageNames.containsKey(packageElements[j]))
					{
						packageNames.put(packageElements[j], packageElements[j]);
					}
				}
			}
		}
	}
	
	@Override
	public void setCompiledClasses(NdCompiledClass[ ] classes)
	{
		// Replaces rather than merges: all three lookup maps are rebuilt, dropping classes
		// registered by earlier compile calls, and a null array leaves them empty. These maps are
		// created only here, so this must run before compile or a lookup uses them.
		this.classes = classes;
		// Initialize the lookup structures.
		{
			classesByName = new NdHashMap();
			classesByPackage = new NdHashMap();
			packageNames = new NdHashMap();
			if (this.classes != null)
			{
				registerClasses(this.classes);
			}
		}
	}
	
	@Override
	public NdCompiledClass[ ] getCompiledClasses()
	{
		// Returns the array given to setCompiledClasses, not classes added later by compile.
		return classes;
	}
	
	@Override
	public void setClassPath(String compilerOptions)
	{
	}
	
	@Override
	public String getClassPath()
	{
		return null;
	}
	
	@Override
	public void setEncoding(String value)
	{
	}
	
	@Override
	public String getEncoding()
	{
		return null;
	}
	
	@Override
	public void setSource(SourceContent content)
	{
	}
	
	@Override
	public SourceContent getSource()
	{
		return null;
	}
	
	@Override
	public void setOutputDirectory(String targetDirectory)
	{
	}
	
	@Override
	public String getOutputDirectory()
	{
		return "";
	}
	
	@Override
	public void setVerbose(boolean debug)
	{
		// Controls whether compile asks for local variable, line number and source file debug
		// information.
		this.debugMode = debug;
	}
	
	@Override
	public boolean isVerbose()
	{
		return this.debugMode;
	}
	
	@Override
	public void setWarningsAsErrors(boolean value)
	{
	}
	
	@Override
	public boolean isWarningsAsErrors()
	{
		return false;
	}
	
	/**
	 * E.g. package "com.acme" and class "Foo" give "com.acme.Foo"; an empty package gives just
	 * "Foo".
	 */
	private static String getQualifiedName(SourceContent content)
	{
		String qualifiedName;
		if (content.getPackageName().length() > 0)
		{
			qualifiedName = content.getPackageName() + '.' + content.getClassName();
		}
		else
		{
			qualifiedName = content.getClassName();
		}
		return qualifiedName;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public CompilationResult2 compile(ClassLoader classLoader, SourceContent[ ] sources)
		throws NdJavaCompilationException
	{
		// Per-call maps are recreated here and cleared in the finally block, so the name
		// environment sees these sources only during this call.
		unitsByName = new NdHashMap(sources.length);
		unitsByPackage = new NdHashMap();
		sourcePackageNames = new NdHashMap();
		try
		{
			String[ ] fileNames = new String[sources.length];
			for (int i = 0; i < sources.length; i++)
			{
				String packageName = sources[i].getPackageName();
				NdArrayList packageClasses = (NdArrayList) unitsByPackage.get(packageName);
				if (packageClasses == null)
				{
					packageClasses = new NdArrayList();
					unitsByPackage.put(packageName, packageClasses);
				}
				
				// Segments of source packages go to sourcePackageNames so isPackage recognizes
				// packages that exist only among the new sources.
				String[ ] packageElements = splitPackageName(packageName);
				for (int j = 0; j < packageElements.length; j++)
				{
					if (!sourcePackageNames.containsKey(packageElements[j]))
					{
						sourcePackageNames.put(packageElements[j], packageElements[j]);
					}
				}
				
				String qualifiedName = getQualifiedName(sources[i]);
				
				String fullName = null;
				File sourceFile = sources[i].getFile();
				// Uses the source's real path when it has one; otherwise one is built from the
				// qualified name, e.g. com.acme.Foo becomes com/acme/Foo.java with the platform
				// separator.
				if (sourceFile != null)
				{
					fullName = sourceFile.getPath();
				}
				if (fullName == null)
				{
					fullName = qualifiedName.replace('.', File.separatorChar) + ".java";
				}
				fileNames[i] = fullName;
				
				char[ ] content = sources[i].getContent().toCharArray();
				CompilationUnit unit = new CompilationUnit(content, fullName, "UTF8");
				packageClasses.addElement(unit);
				
				// Keyed by qualified name, so two sources with the same name leave only the later
				// unit here while both paths stay in fileNames.
				unitsByName.put(qualifiedName, unit);
			}
			
			// Retrieve the classes that have already been generated so we can potentially reference them in subsequent compilations.
			if (classLoader instanceof NdGeneratedClassProvider)
			{
				// Classes already produced through this class loader are added to the existing
				// maps, with names already present left as they were.
				NdCompiledClass[ ] existingClasses = ((NdGeneratedClassProvider) classLoader).getGeneratedClasses();
				if (existingClasses.length > 0)
				{
					registerClasses(existingClasses);
				}
			}
			
			// Each known version sets compliance, source and target to one level, with 1.0 also
			// mapped to 1.1; other versions remove the keys so a level left by an earlier call on
			// the shared options does not carry over.
			if (javaVersion == NdSystemProperties.JAVA_VERSION_10)
			{
				// Java 1.0 is mapped to 1.1
				compiler.options.put("org.eclipse.jdt.core.compiler.compliance", "1.1");
				compiler.options.put("org.eclipse.jdt.core.compiler.source", "1.1");
				compiler.options.put("org.eclipse.jdt.core.compiler.codegen.targetPlatform", "1.1");
			}
			else if (javaVersion == NdSystemProperties.JAVA_VERSION_11)
			{
				compiler.options.put("org.eclipse.jdt.core.compiler.compliance", "1.1");
				compiler.options.put("org.eclipse.jdt.core.compiler.source", "1.1");
				compiler.options.put("org.eclipse.jdt.core.compiler.codegen.targetPlatform", "1.1");
			}
			// Java 1_2 versions
			else if (javaVersion == NdSystemProperties.JAVA_VERSION_12)
			{
				compiler.options.put("org.eclipse.jdt.core.compiler.compliance", "1.2");
				compiler.options.put("org.eclipse.jdt.core.compiler.source", "1.2");
				compiler.options.put("org.eclipse.jdt.core.compiler.codegen.targetPlatform", "1.2");
			}
			// Java 1_3
			else if (javaVersion == NdSystemProperties.JAVA_VERSION_13)
			{
				compiler.options.put("org.eclipse.jdt.core.compiler.compliance", "1.3");
				compiler.options.put("org.eclipse.jdt.core.compiler.source", "1.3");
				compiler.options.put("org.eclipse.jdt.core.compiler.codegen.targetPlatform", "1.3");
			}
			// Java 1_4 versions
			else if (javaVersion == NdSystemProperties.JAVA_VERSION_14)
			{
				compiler.options.put("org.eclipse.jdt.core.compiler.compliance", "1.4");
				compiler.options.put("org.eclipse.jdt.core.compiler.source", "1.4");
				compiler.options.put("org.eclipse.jdt.core.compiler.codegen.targetPlatform", "1.4");
			}
			// Java1_5 versions
			else if (javaVersion == NdSystemProperties.JAVA_VERSION_15)
			{
				compiler.options.put("org.eclipse.jdt.core.compiler.compliance", "1.5");
				compiler.options.put("org.eclipse.jdt.core.compiler.source", "1.5");
				compiler.options.put("org.eclipse.jdt.core.compiler.codegen.targetPlatform", "1.5");
			}
			// Java1_6 versions
			else if (javaVersion == NdSystemProperties.JAVA_VERSION_16)
			{
				compiler.options.put("org.eclipse.jdt.core.compiler.compliance", "1.6");
				compiler.options.put("org.eclipse.jdt.core.compiler.source", "1.6");
				compiler.options.put("org.eclipse.jdt.core.compiler.codegen.targetPlatform", "1.6");
			}
			// Java1_7 versions
			else if (javaVersion == NdSystemProperties.JAVA_VERSION_17)
			{
				compiler.options.put("org.eclipse.jdt.core.compiler.compliance", "1.7");
				compiler.options.put("org.eclipse.jdt.core.compiler.source", "1.7");
				compiler.options.put("org.eclipse.jdt.core.compiler.codegen.targetPlatform", "1.7");
			}
			else
			{
				// Fall back to the compiler defaults.
				compiler.options.remove("org.eclipse.jdt.core.compiler.compliance");
				compiler.options.remove("org.eclipse.jdt.core.compiler.source");
				compiler.options.remove("org.eclipse.jdt.core.compiler.codegen.targetPlatform");
			}
			
			// Generation of debug information
			if (this.isVerbose())
			{
				// Debug information follows isVerbose, with both branches setting all three keys
				// so nothing is inherited from the previous call.
				compiler.options.put("org.eclipse.jdt.core.compiler.debug.localVariable", "generate");
				compiler.options.put("org.eclipse.jdt.core.compiler.debug.lineNumber", "generate");
				compiler.options.put("org.eclipse.jdt.core.compiler.debug.sourceFile", "generate");
			}
			else
			{
				compiler.options.put("org.eclipse.jdt.core.compiler.debug.localVariable", "do not generate");
				compiler.options.put("org.eclipse.jdt.core.compiler.debug.lineNumber", "do not generate");
				compiler.options.put("org.eclipse.jdt.core.compiler.debug.sourceFile", "do not generate");
			}
			
			NdCompiledClass[ ] resultClasses;
			boolean success;
			// The compiler and buffers are reused, so results and output from the previous call
			// are discarded first.
			compiler.compiledClasses.clear();
			compiler.errorMessages.clear();
			compilerOutput.getBuffer().setLength(0);
			errorOutput.getBuffer().setLength(0);
			// Runs the Eclipse batch compile; outputClassFiles is expected to receive each unit
			// result and fill compiledClasses and errorMessages.
			success = compiler.compile(fileNames);
			if (success)
			{
				resultClasses = compiler.getCompiledClasses();
				return new CompilationResult2(resultClasses);
			}
			else
			{
				String[ ] errorMessages = compiler.getErrorMessages();
				// failedIndex is the index of the source matching the first recorded failure, e.g.
				// sources [a.A, b.B] with failure "b.B" give 1; it stays -1 when nothing was
				// recorded or nothing matches.
				int failedIndex = -1;
				if (errorMessages.length > 0)
				{
					for (int i = 0; i < sources.length; i++)
					{
						String qualifiedName = getQualifiedName(sources[i]);
						if (failedIndex == -1 && qualifiedName.equals(errorMessages[0]))
						{
							failedIndex = i;
							break;
						}
					}
				}
				// Exception text is the errorOutput buffer, plus in debug mode the compiler's own
				// output under a heading.
				StringBuffer errors = new StringBuffer();
				String toWrite = this.errorOutput.toString();
				if (toWrite.length() > 0)
				{
					errors.append(toWrite);
				}
				if (NdSystemProperties.isDebugModeEnabled())
				{
					toWrite = this.compilerOutput.toString();
					if (toWrite.length() > 0)
					{
						errors.append("\n");
						errors.append(NdStrings.getString("NativeCompilerOutput"));
						errors.append("\n");
						errors.append(toWrite);
						errors.append("\n");
					}
				}
				throw new NdJavaCompilationException(failedIndex, errors.toString());
			}
		}
		finally
		{
			// Runs on success and on exception, so these maps never carry units into the next
			// call.
			unitsByName.clear();
			unitsByPackage.clear();
			sourcePackageNames.clear();
		}
	}
	
	/**
	 * Defaults to Java6Support.getJavaCompilerTarget() until setJavaVersion is called.
	 */
	private NdSystemProperties.JavaVersion javaVersion = Java6Support.getJavaCompilerTarget();
	private boolean debugMode = false;
	private NdCompiledClass[ ] classes; // All classes that have already been generated.
	
	/**
	 * Full class name to NdCompiledClass; classesByPackage maps a package to its class list and
	 * packageNames holds package segments, all three rebuilt by setCompiledClasses.
	 */
	private NdHashMap classesByName;
	private NdHashMap classesByPackage;
	private NdHashMap packageNames;
	/**
	 * Valid only during compile: qualified name to unit, package to units, and source package
	 * segments.
	 */
	private NdHashMap unitsByName;
	private NdHashMap unitsByPackage;
	private NdHashMap sourcePackageNames;
}
