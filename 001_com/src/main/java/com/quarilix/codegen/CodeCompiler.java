package com.quarilix.codegen;

import com.quarilix.objects.dotnet.NdAssembly;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java6.Java6Support;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;

import java.io.Reader;

/**
 * This class supports the compilation of Java code units.
 */
public class CodeCompiler
{
    public CodeCompiler()
    {
        super();
    }

    /**
     * Load a compiled class in the given class loader, defining it if it is not loaded yet.
     */
    public static Class loadCompiledClass(NdGeneratedClassLoader cl, NdCompiledClass ncc) throws ClassNotFoundException
    {
        Class result;
        
        // Without .NET support the class is defined from its bytes unless the loader already has
        // it; with .NET support the loader resolves it by name alone.
        if (!NdDotNETLib.isDotNETSupportEnabled())
        {
            result = cl.getLoadedClass(ncc.getFullClassName());
            
            if (result == null)
            {
                byte[] bytes = ncc.getClassBytes();

                // Skipping the getLoadedClass check would attempt to define the same name twice in
                // one loader, which the JVM rejects.
                result = cl.defineClass2(ncc.getFullClassName(), bytes);
            }
        }
        else
        {
            result = cl.loadClass(ncc.getFullClassName());
        }

        return result;
    }

    /**
     * Load an array of compiled classes 
     */
    public static Class[] loadCompiledClasses(NdGeneratedClassLoader cl, NdCompiledClass[] nccs) throws ClassNotFoundException
    {
        // Results keep the order of the input array.
        Class[] result = new Class[nccs.length];

        for (int i = 0; i < nccs.length; i++)
        {
            result[i] = loadCompiledClass(cl, nccs[i]);
        }

        return result;
    }

    /**
     * Returns the configured options followed by the extra options, or null when both are absent
     * or empty.
     */
    private String[] buildOptions()
    {
        String[] result;
        int count = 0;

        String[] extraOptions = getExtraOptions();

        if ((extraOptions != null) &&
            (extraOptions.length > 0))
        {
            count = extraOptions.length;
        }

        if ((options != null) &&
            (options.length > 0))
        {
            count += options.length;
        }

        if (count > 0)
        {
            result = new String[count];
            
            if ((options != null) &&
                (options.length > 0))
            {
                System.arraycopy(options, 0, result, 0, options.length);
            }

            if ((extraOptions != null) &&
                (extraOptions.length > 0))
            {
                // When options is null or empty the extra options start at index 0, since count
                // holds only their length; otherwise they follow the configured options.
                System.arraycopy(extraOptions, 0, result, count - extraOptions.length, extraOptions.length);
            }
        }
        else
        {
            result = null;
        }

        return result;
    }

    /**
     * The class loader argument is not used here; it is passed separately to compile.
     */
    private JavaCompiler createCompileJob(NdGeneratedClassLoader cl) throws NdJavaCompilationException
    {
        JavaCompiler job = Java6Support.getCompiler(getTargetLevel());
        
        job.setJavaVersion(getJavaVersion());
        
        job.setOptions(buildOptions());
        job.setCompiledClasses(compiledClasses);
        job.setClassPath(sourcePath);
        job.setOutputDirectory(outputDirectory);
        job.setVerbose(debugInfo);
        job.setWarningsAsErrors(failOnWarning);

        // A name set on this compiler is pushed into the job; otherwise the job's default is
        // copied back, so later jobs reuse the same name.
        if (assemblyName != null)
        {
            job.setAssemblyName(assemblyName);
        }
        else
        {
            assemblyName = job.getAssemblyName();
        }

        // The same two-way rule as the assembly name: the first job's resolver is kept for later
        // compilations.
        if (dependencyResolver != null)
        {
            job.setSource(dependencyResolver);
        }
        else
        {
            dependencyResolver = job.getSource();
        }

        return job;
    }
    
    public NdCompiledClass[] compile(JavaCompiler job, NdGeneratedClassLoader cl, SourceContent[] units) throws NdJavaCompilationException
    {
        NdCompiledClass[] result;
        
        CompilationResult2 cr2 = job.compile(cl, units);

        NdAssembly asm = cr2.getAssembly();

        // An assembly is only returned in the .NET model; it is registered with the loader so
        // generated types resolve there.
        if (asm != null)
        {
            cl.addAssembly(asm);
        }

        result = cr2.getCompiledClasses();

        if (!NdDotNETLib.isDotNETSupportEnabled())
        {
            if (result != null)
            {
                for (int k = 0; k < result.length; k++)
                {
                    // Classes already present are skipped, so recompiling a name keeps the
                    // previously added class in the loader.
                    if (!cl.isClassDefined(result[k].getFullClassName()))
                    {
                        cl.addClass(result[k]);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Set the compile options to use when compiling.
     */
    public void setOptions(String[] opts)
    {
        options = opts;
    }

    /**
     * Get the compile options being used when compiling.
     */
    public String[] getOptions()
    {
        return options;
    }

    /**
     * Get extra compile options for a particular implementation.
     */
    public String[] getExtraOptions()
    {
        return null;
    }

    /**
     * Set whether compilation warnings are treated as errors.
     */
    public void setFailOnWarning(boolean failOnWarning)
    {
        this.failOnWarning = failOnWarning;
    }

    /**
     * Get whether compilation warnings are treated as errors.
     */
    public boolean isFailOnWarning()
    {
        return failOnWarning;
    }

    /**
     * Set the compiled classes for the compilation job.
     */
    public void setCompiledClasses(NdCompiledClass[] nccs)
    {
        this.compiledClasses = nccs;
    }

    /**
     * Get the compiled classes for the job.
     */
    public NdCompiledClass[] getCompiledClasses()
    {
        return compiledClasses;
    }

    /**
     * Set an output directory.
     */
    public void setOutputDirectory(String outputDir)
    {
        this.outputDirectory = outputDir;
    }

    /**
     * get an output directory
     */
    public String getOutputDirectory()
    {
        return outputDirectory;
    }

    /**
     * Set a source path.
     */
    public void setSourcePath(String sourcePath)
    {
        this.sourcePath = sourcePath;
    }

    /**
     * get an source path
     */
    public String getSourcePath()
    {
        return sourcePath;
    }

    /** 
     * Set whether debug-info is to be generated when compiling
     */
    public void setDebugInfo(boolean debugInfo)
    {
        this.debugInfo = debugInfo;
    }

    /**
     * Get whether debug info is to be generated when compiling.
     */
    public boolean isDebugInfo()
    {
        return debugInfo;
    }

    /**
     * Set whether optimization is enabled.
     */
    public void setOptimized(boolean optimized)
    {
        this.optimized = optimized;
    }

    /**
     * Get whether optimization is enabled when compiling.
     */
    public boolean isOptimized()
    {
        return optimized;
    }

    /**
     * Set a source resolver which may be referenced by the code to resolve/source-references.
     */
    public void setDependencyResolver(SourceContent resolver)
    {
        dependencyResolver = resolver;
    }

    /**
     * Retrieve the source resolver being associated with the compilation process.
     */
    public SourceContent getDependencyResolver()
    {
        return dependencyResolver;
    }

    /**
     * set the name of the assembly built for the generated code.
     */
    public void setAssemblyName(String assemblyName)
    {
        // Null is rejected because a null name would make createCompileJob take the job's default
        // instead.
        NdBaseObject.advAssert(assemblyName != null);
        
        this.assemblyName = assemblyName;
    }

    /**
     * Retrieve the name of the assembly to be generated, if in .NET model
     */
    public String getAssemblyName()
    {
        return assemblyName;
    }
    
    /**
     * Get the target level used when compiling.
     */
    public int getTargetLevel()
    {
        return targetLevel;
    }

    public void setTargetLevel(int compilerTargetLevel)
    {
        this.targetLevel = compilerTargetLevel;
    }

    public void setJavaVersion(NdSystemProperties.JavaVersion jv)
    {
        javaVersion = jv;
    }

    public NdSystemProperties.JavaVersion getJavaVersion()
    {
        return javaVersion;
    }

    public NdCompiledClass[] compileReader(NdGeneratedClassLoader cl, String fullClassName, 
                                  String sourceFileName, Reader reader) throws NdJavaCompilationException
    {
        try
        {
            return compile(createCompileJob(cl), cl, new SourceContent[] {new SourceContent(fullClassName, sourceFileName, reader)});
        }
        catch (NdJavaCompilationException nje)
        {
            throw nje;
        }
        catch (Throwable t)
        {
            String errMessage = NdStrings.formatWithObject("CompilationFailed", fullClassName);

            throw new NdJavaCompilationException(errMessage, t);
        }
    }

    public NdCompiledClass[] compileString(NdGeneratedClassLoader cl, String fullClassName, 
                                  String sourceFileName, String source) throws NdJavaCompilationException
    {
        try
        {
            return compile(createCompileJob(cl), cl, new SourceContent[] {new SourceContent(fullClassName, sourceFileName, source)});
        }
        catch (NdJavaCompilationException nje)
        {
            throw nje;
        }
        catch (Throwable t)
        {
            String errMessage = NdStrings.formatWithObject("CompilationFailed", fullClassName);

            throw new NdJavaCompilationException(errMessage, t);
        }
    }

    /**
     * Compile an array of source-content-objects, and return what they compiled to in an array of NdCompiledClass
     * objects.
     */
    public NdCompiledClass[] compileUnits(NdGeneratedClassLoader cl, SourceContent[] units) throws NdJavaCompilationException
    {
        try
        {
            return compile(createCompileJob(cl), cl, units);
        }
        catch (NdJavaCompilationException nje)
        {
            throw nje;
        }
        catch (Throwable t)
        {
            // One "CompilationFailed" line per unit, separated by newlines, since the failing unit
            // is not known.
            StringBuffer sb = new StringBuffer();
            
            for (int i = 0; i < units.length; i++)
            {
                if (i != 0)
                {
                    sb.append("\n");
                }

                sb.append(NdStrings.formatWithObject("CompilationFailed", units[i].getClassName()));
            }

            throw new NdJavaCompilationException(sb.toString(), t);
        }
    }

    private String[] options;
    private NdCompiledClass[] compiledClasses;
    private String outputDirectory;
    private String sourcePath;
    private boolean debugInfo;
    private boolean optimized;
    private SourceContent dependencyResolver;
    private String assemblyName;

    private int targetLevel = Java6Support.getCompilerSelection();
    private NdSystemProperties.JavaVersion javaVersion = Java6Support.getJavaCompilerTarget();
    private boolean failOnWarning = false;

    /**
     * Name prefix for generated classes.
     */
    public static final String GENERATED_CLASS_PREFIX = "com.quarilix.codegen.AdvisorGeneratedNativeCode_";
}
