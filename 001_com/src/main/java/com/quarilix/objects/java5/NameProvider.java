package com.quarilix.objects.java5;

/**
 * The interface to a Java 5 provider for the name utility methods.
 */
public interface NameProvider {
	/**
	 * 
	 * @return name
	 */
	public String getName();
}
