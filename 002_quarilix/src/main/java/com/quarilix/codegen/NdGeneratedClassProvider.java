package com.quarilix.codegen;

public interface NdGeneratedClassProvider {

    public NdCompiledClass[] getGeneratedClasses();
}
