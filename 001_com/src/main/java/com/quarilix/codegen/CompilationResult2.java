/*
 * Carries what a compile produced: the compiled classes and, only when one was built, an assembly.
 * The class array is copied on construction and again on every getCompiledClasses call, so neither
 * the caller's array nor the returned one can change the stored array, and a null input becomes an
 * empty array.
 */
package com.quarilix.codegen;

import com.quarilix.objects.dotnet.NdAssembly;

/**
 * Result from a JavaCompiler.
 */
public class CompilationResult2
  {
  private NdCompiledClass[] compiledClasses;
  private NdAssembly assembly;

  CompilationResult2(NdCompiledClass[] compiledClasses, NdAssembly assembly)
    {
    if (compiledClasses != null)
      {
      this.compiledClasses = new NdCompiledClass[compiledClasses.length];
      System.arraycopy(compiledClasses, 0, this.compiledClasses, 0, compiledClasses.length);
      }
    else
      this.compiledClasses = new NdCompiledClass[0];

    this.assembly = assembly;
    }

  CompilationResult2(NdCompiledClass[] compiledClasses)
    {
    // Used when no assembly is built; getAssembly then returns null.
    this(compiledClasses, null);
    }

  public NdCompiledClass[] getCompiledClasses()
    {
    NdCompiledClass[] copy = new NdCompiledClass[compiledClasses.length];
    System.arraycopy(compiledClasses, 0, copy, 0, compiledClasses.length);
    return copy;
    }

  public NdAssembly getAssembly()
    {
    return assembly;
    }
  }
