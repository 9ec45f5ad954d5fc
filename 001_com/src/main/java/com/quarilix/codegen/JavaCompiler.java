/*
 * Describes a compiler that is configured through setters (Java version, options, classes, output
 * directory, class path, source, encoding, verbosity, warnings as errors) and then run by compile.
 * The assembly-name defaults ignore the value and return null, so implementations that build no
 * assembly need not override them.
 */
package com.quarilix.codegen;

import com.quarilix.util.NdSystemProperties;

public interface JavaCompiler
  {
  void setJavaVersion(NdSystemProperties.JavaVersion javaVersion);

  NdSystemProperties.JavaVersion getJavaVersion();

  void setOptions(String[] options);

  String[] getOptions();

  void setCompiledClasses(NdCompiledClass[] compiledClasses);

  NdCompiledClass[] getCompiledClasses();

  void setOutputDirectory(String outputDirectory);

  String getOutputDirectory();

  void setClassPath(String classPath);

  String getClassPath();

  void setSource(SourceContent source);

  SourceContent getSource();

  void setEncoding(String value);

  String getEncoding();

  void setVerbose(boolean verbose);

  boolean isVerbose();

  void setWarningsAsErrors(boolean warningsAsErrors);

  boolean isWarningsAsErrors();

  /**
   * Name of the assembly built for the generated code; only a .NET compiler builds one.
   */
  default void setAssemblyName(String assemblyName)
    {
    }

  default String getAssemblyName()
    {
    return null;
    }

  /**
   * Compiles the given sources against the supplied class loader, returning the classes, and any
   * assembly, in a CompilationResult2, or throwing NdJavaCompilationException when compilation
   * fails.
   */
  CompilationResult2 compile(final ClassLoader classLoader, final SourceContent[] sources) throws NdJavaCompilationException;
  }
