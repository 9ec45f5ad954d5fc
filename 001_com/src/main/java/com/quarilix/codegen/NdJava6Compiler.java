package com.quarilix.codegen;

import com.quarilix.objects.java6.Java6Support;
import com.quarilix.util.NdSystemProperties;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;

/**
* A Java compilation support class using the javax.tools compiler API.
* 
*/
public class NdJava6Compiler implements com.quarilix.codegen.JavaCompiler, StatusCode
{
    /**
     * The Java compiler to use.
     */
    private final JavaCompiler javaCompiler;

    /**
     * Creates NdJava6Compiler.
     */
    public NdJava6Compiler(JavaCompiler compiler)
    {
    	// The compiler instance is kept for every compile call, and each call builds a new
    	// compilation task from it.
    	javaCompiler = compiler;
    }

    /**
     * Gets compiler level (2 for Java 6 compiler).
     * 
     * @return compiler level - 2 for Java 6 compiler.
     */
    public final int getLevel()
    {
        return LEVEL_2;
    }

    /**
     * Sets java version.
     * @param javaVersion java version.
     */
    public void setJavaVersion(NdSystemProperties.JavaVersion javaVersion)
    {
        this.javaVersion = javaVersion;
    }

    /**
     * Gets java version.
     * @return java version.
     */
    public NdSystemProperties.JavaVersion getJavaVersion()
    {
        return javaVersion;
    }

    /**
     * Sets arguments (not used).
     * @param arguments additional compiler arguments.
     */
    public void setOptions(String[] arguments)
    {
        // ignored
    }

    /**
     * Gets arguments (not used).
     * @return additional compiler arguments.
     */
    public String[] getOptions()
    {
        return null;
    }

    /**
     * Sets list of classes referenced by the source code.
     * @param classes list of referenced classes.
     */
    public void setCompiledClasses(NdCompiledClass[] classes)
    {
        referencedClasses = classes;
    }

    /**
     * Gets list of classes referenced by the source code.
     * @return list of referenced classes.
     */
    public NdCompiledClass[] getCompiledClasses()
    {
        return referencedClasses;
    }

    /**
     * Sets class path.
     * @param path class path.
     */
    public void setClassPath(String path)
    {
        classPath = path;
    }

    /**
     * Gets class path or null.
     * @return class path or null.
     */
    public String getClassPath()
    {
        return classPath;
    }

    /**
     * Sets output path or null.
     * @param path output path or null.
     */
    public void setOutputDirectory(String path)
    {
        outputPath = path;
    }

    /**
     * Gets output path or null.
     * @return output path or null.
     */
    public String getOutputDirectory()
    {
        return outputPath;
    }

    /**
     * Sets source code content (not used).
     * @param content source code content.
     */
    public void setSource(SourceContent content)
    {
        // ignored
    }

    /**
     * Gets source code content (not used).
     * @return source code content.
     */
    public SourceContent getSource()
    {
        return null;
    }

    /**
     * Sets encoding (not used).
     * @param encoding code content encoding.
     */
    public void setEncoding(String encoding)
    {
        // ignored
    }

    /**
     * Gets encoding (returns empty String).
     * @return code content encoding.
     */
    public String getEncoding()
    {
        return "";
    }

    /**
     * Sets include debugging info flag.
     * @param includeInfo flag indicating whether to include debugging info.
     */
    public void setVerbose(boolean includeInfo)
    {
        this.debugInfo = includeInfo;
    }

    /**
     * Gets include debugging info flag.
     * @return flag indicating whether to include debugging info.
     */
    public boolean isVerbose()
    {
        return debugInfo;
    }

    /**
     * Sets output warnings as errors.
     * @param errors flag indicating whether to output warnings as errors.
     */
    public void setWarningsAsErrors(boolean errors)
    {
        // ignored
    }

    /**
     * Gets output warnings as errors flag.
     * @return flag indicating whether to output warnings as errors.
     */
    public boolean isWarningsAsErrors()
    {
        return false;
    }

    private static final class DiagnosticPrinter implements DiagnosticListener<JavaFileObject> 
    {
    	/**
    	 * One printer serves one compilation. The first-diagnostic state is never reset.
    	 */
    	DiagnosticPrinter(PrintWriter w)
    	{
    		writer = w;
    	}

    	public void report(Diagnostic<? extends JavaFileObject> diagnostic)
    	{
    		JavaFileObject jfo = diagnostic.getSource();
    		// An index of -1 marks a diagnostic that does not come from one of the supplied
    		// sources. Such diagnostics get no file-name header and no line position.
    		int index =
    			(jfo instanceof SourceFileObject)
    			?
    				((SourceFileObject)jfo).getIndex()
    			:
    				-1;
    		
    		// Every diagnostic after the first starts on a new line, so no trailing newline is
    		// written. Only the first diagnostic sets errorLine, even if it is a warning.
    		if (!first)
    		{
    			writer.println();
    		}
    		else
    		{
    			first = false;
    			// This records the source index of the first diagnostic, not a line number within
    			// that source.
    			errorLine = index;
    		}
    		// Outside debug mode, each diagnostic is prefixed by the source name. In debug mode,
    		// the name is replaced by the line and column appended at the end.
    		if ((!NdSystemProperties.isDebugModeEnabled()) && (index != -1))
    		{
    			writer.println(
    					NdStrings.formatWithObject("CompilationFailed", ((SourceFileObject)jfo).getSimpleName()));
    		}
    		if ((diagnostic.getKind() == Diagnostic.Kind.WARNING)
    				|| (diagnostic.getKind() == Diagnostic.Kind.MANDATORY_WARNING))
    		{
    			writer.print(NdStrings.formatWithObject("NativeJavaCompilationWarning", diagnostic.getMessage(null)));
    		}
    		else if (diagnostic.getKind() == Diagnostic.Kind.ERROR)
    		{
    			writer.print(NdStrings.formatWithObject("NativeJavaCompilationError", diagnostic.getMessage(null)));      					
    		}
    		else 
    		{
    			writer.print(NdStrings.formatWithObject("NativeJavaCompilationInfo", diagnostic.getMessage(null)));
    		}
    		if (NdSystemProperties.isDebugModeEnabled() && (index != -1))
    		{
    			writer.print(" ");
    			writer.print(
    					NdStrings.formatWith2Objects(
    							"AtLineAtColumn",
    							Long.toString(diagnostic.getLineNumber()),
    							Long.toString(diagnostic.getColumnNumber())));
    		}
    	}
    	
		public int getErrorLine()
		{
			return errorLine;
		}

    	private final PrintWriter writer;
    	private boolean first = true;
    	private int errorLine = -1;
    }
    
    /**
     * Performs source code compilation.
     * @param parentLoader parent class loader.
     * @param sources source code contents.
     * @return compilation result.
     * @throws NdJavaCompilationException if compilation fails.
     */
	@SuppressWarnings("unchecked")
    public CompilationResult2 compile(ClassLoader parentLoader, SourceContent[] sources) throws NdJavaCompilationException
    {
    	try
    	{
    		// Each source is tagged with its position in the input array. That position is what
    		// the diagnostic printer reports.
    		ArrayList<SourceFileObject> fileObjects = new ArrayList<SourceFileObject>(sources.length); 
    		for (int i = 0; i < sources.length; ++i)
    			fileObjects.add(new SourceFileObject(sources[i], i));
    		CharArrayWriter errorBuffer = new CharArrayWriter();
    		PrintWriter errorWriter = new PrintWriter(errorBuffer);
    		
			DiagnosticPrinter diagnosticPrinter = new DiagnosticPrinter(errorWriter);

			// Collect referenced classes, including those of the parent loader
   			NdCompiledClass[] refClasses = referencedClasses;
   			// Classes already generated by the parent loader are appended after the explicit
   			// references, so the new sources can compile against them.
   			if (parentLoader instanceof NdGeneratedClassProvider)
   			{
   				NdCompiledClass[] generatedClasses = ((NdGeneratedClassProvider)parentLoader).getGeneratedClasses();
   				if (generatedClasses.length > 0)
   				{
   					// The arrays are merged only when both are non-empty. Otherwise the parent's
   					// array is used directly and not copied.
   					if ((refClasses != null) && (refClasses.length >= 1))
   					{
   						NdCompiledClass[] newRefClasses =
   							new NdCompiledClass[refClasses.length + generatedClasses.length];
   						System.arraycopy(refClasses, 0, newRefClasses, 0, refClasses.length);
   						System.arraycopy(generatedClasses, 0, newRefClasses, refClasses.length, generatedClasses.length);
   						refClasses = newRefClasses;
   					}
   					else
   					{
   						refClasses = generatedClasses;
   					}
   				}
   			}
   			MemoryFileManager fileManager = new MemoryFileManager(
   					javaCompiler,
   					diagnosticPrinter,
   					null,
   					null,
   					parentLoader,
   					fileObjects,
   					refClasses,
   					NdSystemProperties.isRunningInEclipse());
    		
			try
			{
				// Call compilation via compiler interface
				CharArrayWriter outputBuffer = new CharArrayWriter();
				boolean compilerResult;
				try
				{
					ArrayList<String> arguments = new ArrayList<String>();
					
					// Annotation processing is turned off, so only the supplied sources are
					// compiled.
					arguments.add("-proc:none");
					
		   			if (isVerbose())
		   				arguments.add("-g");
		   			else
	   					arguments.add("-g:none");

	   				// The source and target levels follow the configured Java version. For any
	   				// other version, no -source or -target is passed, and the compiler uses its
	   				// own default.
	   				if (javaVersion == NdSystemProperties.JAVA_VERSION_10)
	   				{
	   					arguments.add("-source");
	   					arguments.add("1.0");
	   					arguments.add("-target");
	   					arguments.add("1.0");
	   				}
	   				else if (javaVersion == NdSystemProperties.JAVA_VERSION_11)
	   				{
	   					arguments.add("-source");
	   					arguments.add("1.1");
	   					arguments.add("-target");
	   					arguments.add("1.1");
	   				}
	   				else if (javaVersion == NdSystemProperties.JAVA_VERSION_12)
	   				{
	   					arguments.add("-source");
	   					arguments.add("1.2");
	   					arguments.add("-target");
	   					arguments.add("1.2");
	   				}
	   				else if (javaVersion == NdSystemProperties.JAVA_VERSION_13)
	   				{
	   					arguments.add("-source");
	   					arguments.add("1.3");
	   					arguments.add("-target");
	   					arguments.add("1.3");
	   				}
	   				else if (javaVersion == NdSystemProperties.JAVA_VERSION_14)
	   				{
	   					arguments.add("-source");
	   					arguments.add("1.4");
	   					arguments.add("-target");
	   					arguments.add("1.4");
	   				}
	   				else if (javaVersion == NdSystemProperties.JAVA_VERSION_15)
	   				{
	   					arguments.add("-source");
	   					arguments.add("1.5");
	   					arguments.add("-target");
	   					arguments.add("1.5");
	   					// Supress options warnings
	   					arguments.add("-Xlint:-options");
	   				}
	   				else if (javaVersion == NdSystemProperties.JAVA_VERSION_16)
	   				{
	   					arguments.add("-source");
	   					arguments.add("1.6");
	   					arguments.add("-target");
	   					arguments.add("1.6");
	   				}
	   				else if (javaVersion == NdSystemProperties.JAVA_VERSION_17)
	   				{
	   					arguments.add("-source");
	   					arguments.add("1.7");
	   					arguments.add("-target");
	   					arguments.add("1.7");
	   				}
	   				else if (javaVersion == NdSystemProperties.JAVA_VERSION_18)
	   				{
	   					arguments.add("-source");
	   					arguments.add("1.8");
	   					arguments.add("-target");
	   					arguments.add("1.8");
	   				}

	   				// Diagnostics go to the printer. outputBuffer only gets the compiler's other
	   				// output, which is appended to the error text on failure.
	   				compilerResult = javaCompiler.getTask(
   						outputBuffer, fileManager, diagnosticPrinter, arguments, null, fileObjects).call();
				}
				finally
				{
					// Closing a CharArrayWriter does not clear it, so its contents can still be
					// read after this finally block.
					outputBuffer.close();
				}
				if (!compilerResult)
				{
					// Compilation failed
					String compilerOutput = outputBuffer.toString().trim();
					if (compilerOutput.length() > 0)
					{
						errorWriter.println();
						errorWriter.println(NdStrings.getString("NativeCompilerOutput"));
						errorWriter.println(compilerOutput);
					}
					// The writer must be flushed before the buffer is read, or buffered diagnostic
					// text would be missing from the exception.
					errorWriter.flush();
					// Throw exception
					throw new NdJavaCompilationException(diagnosticPrinter.getErrorLine(), errorBuffer.toString());
				}
				// Compilation succeeded
				// Get compiled class(es) from file manager
				NdCompiledClass[] result = fileManager.getCompiledClasses();
				// Return result
				return new CompilationResult2(result);
			}
			finally
			{
				errorWriter.close();
				try
				{
					// The file manager is closed on both success and failure. An IOException here
					// replaces any exception already in flight.
					fileManager.close();
				}
				catch (IOException e)
				{
					throw new NdJavaCompilationException(e);
				}
			}
    	}
    	catch (RuntimeException e)
    	{
    		// Unchecked failures, including wrapped reflection errors from the file manager, are
    		// converted into the checked compilation exception.
    		throw new NdJavaCompilationException(
    				NdStrings.getString("FailedToPerformNativeCompilation"), e);
    	}
    }

    /**
     * Java version to use
     */
    private NdSystemProperties.JavaVersion javaVersion = Java6Support.getJavaCompilerTarget();

    /**
     * List of compiled classes that must be added as a program's references
     * for the source code.
     */
    private NdCompiledClass[] referencedClasses;

    /**
     * The class path.
     */
    private String classPath;

    /**
     * The name of a directory where to put compilation result data.
     */
    private String outputPath;

    /**
     * Whether debugging information has to be included.
     */
    private boolean debugInfo;
}
