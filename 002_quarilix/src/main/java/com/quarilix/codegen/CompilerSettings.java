/*
 * Declares the settings a compiler takes, as setter and getter pairs for output name, classpath,
 * encoding, source, debug and warning flags and output directory, plus one compile call.
 */
package com.quarilix.codegen;

public interface CompilerSettings {
	public void setOutputName(String pkg);
	public String getOutputName();
	public void setClasspath(String[] classpath);
	public String[] getClasspath();
	public void setEncoding(String encoding);
	public String getEncoding();
	public void setSource(SourceUnit source);
	public SourceUnit getSource();
	public void setDebugInfo(boolean debugInfo);
	public boolean isDebugInfo();
	public void setWarningsAsErrors(boolean warningsAsErrors);
	public boolean isWarningsAsErrors();	
	public void setOutputDir(String loc);
	public String getOutputDir();	
	/**
	 * Compiles several source units against the given class loader; failure is reported through
	 * NdJavaCompilationException.
	 */
	public CompilationResult compile(ClassLoader loader, SourceUnit[] sources) throws NdJavaCompilationException;
}
