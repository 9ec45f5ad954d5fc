/*
 * Chooses, creates and caches the web application container. The class is picked from the .NET
 * flag and the Java version checks, a system property can override that choice, and the chosen
 * class is instantiated through its no-argument constructor. getWebApplicationContainer
 * initialises and then starts the new container before storing it, so a cached container has
 * already finished start.
 */
package com.quarilix.web;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdSystemProperties;

public class NdWebApplicationContainerFactory {

	/**
	 * Stays null until a container has passed both init and start.
	 */
	private static NdWebApplicationContainer instance = null;
	
	/**
	 * Creates, initialises and starts the container once, then reuses it. This is not
	 * synchronised, so concurrent first calls may create more than one. If init or start throws,
	 * nothing is stored and the next call tries again.
	 */
	public static NdWebApplicationContainer getWebApplicationContainer() throws NdWebApplicationContainerException {
		if( instance == null ) {
			NdWebApplicationContainer created = createContainer();
			created.init();
			created.start();
			instance = created;
		}
		return instance;
	}
	
	private static NdWebApplicationContainer createContainer() throws NdWebApplicationContainerException {
	
		String container = null;
		
		if( !NdDotNETLib.isDotNETSupportEnabled() ) {
			
			// The checks run top to bottom, so the JAVA_VERSION_15 test has to come before the
			// JAVA_VERSION_12 one. Otherwise a runtime that passes both at-least tests would get
			// the Tomcat 4 class. Any version that matches none of the first three rules also
			// falls through to Tomcat 4.
			if( NdSystemProperties.isJavaMajorVersionEqual( NdSystemProperties.JAVA_VERSION_10 ) == true ) {
				throw new NdWebApplicationContainerException(NdStrings.getString("JavaVersionNotSupported"));
			} else if( NdSystemProperties.isJavaMajorVersionEqual( NdSystemProperties.JAVA_VERSION_11 ) == true ) {
				container = "com.quarilix.web.tomcat3.NdTomcat3WebApplicationContainer";
			} else if( NdSystemProperties.isJavaVersionAtLeast( NdSystemProperties.JAVA_VERSION_15 ) ) {
		 		container = "com.quarilix.web.tomcat6.NdTomcat6WebApplicationContainer";
		 	} else if( NdSystemProperties.isJavaVersionAtLeast( NdSystemProperties.JAVA_VERSION_12 ) ) {
				container = "com.quarilix.web.tomcat4.NdTomcat4WebApplicationContainer";
			} else {
				container = "com.quarilix.web.tomcat4.NdTomcat4WebApplicationContainer";
			}
				
		} else {
			container = "com.quarilix.web.dotnet.NdDotNETWebApplicationContainer";
		}
		
		// When this property is set, its value replaces the class picked above, on .NET as well.
		// The rejected version has already thrown before this point, so the property cannot rescue
		// it.
		String className = NdSystemProperties.getSystemProperty("com.quarilix.util.WebApplicationContainerClassName");
		if( className != null ) {
			container = className;
		}

		if( container == null ) {
			throw new NdWebApplicationContainerException(NdStrings.getString("PlatformNotSupported"));
		}

		try {
			// Reflection failures are wrapped in NdWebApplicationContainerException. A class that
			// does not implement NdWebApplicationContainer fails with ClassCastException instead.
			Class c = Class.forName(container);
			return (NdWebApplicationContainer)c.newInstance();
		} catch ( ClassNotFoundException e ) {
			throw new NdWebApplicationContainerException(e);
		} catch ( InstantiationException e ) {
			throw new NdWebApplicationContainerException(e);
		} catch ( IllegalAccessException e ) {
			throw new NdWebApplicationContainerException(e);
		}
	}
}
