package com.quarilix.objects.java6;

import com.quarilix.codegen.NdJavaCompilationException;
import com.quarilix.codegen.JavaCompiler;
import com.quarilix.util.NdMessageDigestSupport;

import java.sql.Driver;

/**
 * An interface that hides methods that are specific to Java 6 and above.
 * This can be used to provide Java 6 support while being able to use 
 * pre-Java 6 JVMs.
 */
public interface Java6SupportProvider {
	/**
	 * Selection value to skip the Java 6 compilers and use the default compiler.
	 */
	public static final int COMPILER_SELECT_DEFAULT = -2;

	/**
	 * Selection value to select the system compiler.
	 */
	public static final int COMPILER_SELECT_SYSTEM = -1;

	/**
	 * Selection value to select the first usable compiler of the possible compilers.
	 */
	public static final int COMPILER_SELECT_FIRST = 0;

	/**
	 * Gets a code compiler for the given selection.
	 *
	 * @param compilerSelect the selected compiler.
	 *
	 * @return the code compiler instance.
	 *
	 * @throws NdJavaCompilationException if the current compiler cannot be obtained.
	 */
	JavaCompiler getCompiler (int compilerSelect)
		throws NdJavaCompilationException;

	/**
	 * Wraps a JDBC driver in a Java version specific wrapper so that the driver
	 * can take advantage of newer JDBC features.
	 *
	 * @param driver the driver to wrap.
	 *
	 * @return the driver wrapper.
	 */
	Driver wrapDriver (Driver driver);

	/**
	 * Gets the implementation of {@link NdXmlSerializationSupport}.
	 *
	 * @return the implementation.
	 */
	NdXmlSerializationSupport getXmlSerializationSupport ();

	/**
	 * Gets the implementation of {@link NdMessageDigestSupport}.
	 *
	 * @return the implementation.
	 */
	NdMessageDigestSupport getMessageDigestSupport ();
}
