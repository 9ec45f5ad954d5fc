package com.quarilix.objects.dotnet;

/*
 * Hooks for reading and writing transient state during Java serialization.
 */
public interface NdCustomJavaSerializable extends java.io.Serializable {
	/**
	 * Restores transient state; expected to mirror the order written by writeTransients.
	 */
	public abstract void readTransients(java.io.ObjectInputStream in) 
										throws java.io.IOException,
											   java.lang.ClassNotFoundException;
	
	public abstract void writeTransients(java.io.ObjectOutputStream out) throws java.io.IOException;
}
