/*
 * Supplies the Java 6 implementations of compiler lookup, JDBC driver wrapping, XML serialization
 * and SHA-1 digests. getCompiler tries three sources in turn. For a selection of 0 or more it
 * first searches compilers registered through ServiceLoader. For -1 or more it then falls back to
 * the system compiler. Last comes Java6Support.createDefaultCompiler. A javax.tools compiler that
 * is found is wrapped in NdJava6Compiler. The XML and digest helpers are built once in the
 * constructor and shared by every call on the instance.
 */
package com.quarilix.objects.java6;

import com.quarilix.codegen.NdJava6Compiler;
import com.quarilix.codegen.NdJavaCompilationException;
import com.quarilix.util.NdMessageDigestSupport;
import com.quarilix.util.NdSystemProperties;

import java.sql.Driver;
import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Implementation of the {@link Java6SupportProvider} interface.
 */
public class NdJava6SupportImpl
	implements Java6SupportProvider {

	/**
	 * Default Constructor
	 */
	public NdJava6SupportImpl () {
		xmlSupport = new NdJava6XmlSerializationSupportImpl ();
		digestSupport = new NdJava6MessageDigestSupport ();
	}

	@Override
	public com.quarilix.codegen.JavaCompiler getCompiler (final int compilerSelect)
		throws NdJavaCompilationException {

		JavaCompiler compiler = null;

		// Negative selections skip the service search: -1 goes to the system compiler, and -2 goes
		// straight to the default compiler.
		if (compilerSelect >= 0) {
			final ServiceLoader<JavaCompiler> compilerLoader =
				ServiceLoader.load (compilerClass);
			final Iterator<JavaCompiler> compilers = compilerLoader.iterator ();

			// index is the 1-based position of the next provider. For example, selection 2 skips
			// the first provider (index becomes 2) and takes the second.
			int index = 1;
			// A ServiceConfigurationError thrown by hasNext ends the search and keeps whatever
			// compiler was found so far.
			try {
				while (compilers.hasNext ()) {
					try {
						if ((compilerSelect == COMPILER_SELECT_FIRST) ||
							(compilerSelect == index)) {
							compiler = compilers.next ();
							index++;
							// An Eclipse compiler is dropped unless
							// nd.javaCompilerAllowEclipseCompiler is set. With selection 0 the
							// loop moves on to the next provider. With a positive selection, index
							// has already passed that position, so compiler stays null.
							if ((compiler.getClass ().getName ().equals
								("org.eclipse.jdt.internal.compiler.tool.EclipseCompiler")) &&
								!NdSystemProperties.getBooleanSystemProperty
									("nd.javaCompilerAllowEclipseCompiler")) {
								compiler = null;
								continue;
							}
							break;
						} else if (compilerSelect > 0) {
							compilers.next ();
							index++;
							continue;
						}
						break;
					} catch (ServiceConfigurationError e) {
						// A provider that fails to load still counts as a position.
						index++;
					}
				}
			} catch (ServiceConfigurationError e) {
			}

		}

		// getSystemJavaCompiler returns null when the runtime bundles no compiler, which leads to
		// the default compiler.
		if ((compiler == null) && (compilerSelect >= COMPILER_SELECT_SYSTEM)) {
			compiler = ToolProvider.getSystemJavaCompiler ();
		}

		com.quarilix.codegen.JavaCompiler codeCompiler;
		if (compiler == null) {
			codeCompiler = Java6Support.createDefaultCompiler ();
		} else {
			codeCompiler = new NdJava6Compiler (compiler);
		}

		return codeCompiler;
	}

	@Override
	public Driver wrapDriver (final Driver driver) {
		return new JdbcDriverWrapper (driver);
	}

	/**
	 * @return The implementation of {@link NdXmlSerializationSupport} used for Java 6 and above.
	 */
	@Override
	public NdXmlSerializationSupport getXmlSerializationSupport () {
		return xmlSupport;
	}

	/**
	 * @return The implementation of {@link NdMessageDigestSupport} used for Java 6 and above.
	 */
	@Override
	public NdMessageDigestSupport getMessageDigestSupport () {
		return digestSupport;
	}

	private static final Class compilerClass = JavaCompiler.class;

	private final NdXmlSerializationSupport xmlSupport;

	private final NdMessageDigestSupport digestSupport;
}
