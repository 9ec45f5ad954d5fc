package com.quarilix.objects.java;

/**
 * An external type that stands for a class of the Java virtual machine.
 */
public interface NdExternalJavaType
{
	/**
	 * The Java class this type stands for; the provider resolves external classes through it.
	 */
	public Class getJavaClass();
}
