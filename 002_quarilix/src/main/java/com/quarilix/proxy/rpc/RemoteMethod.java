package com.quarilix.proxy.rpc;

/**
The specification for a remote method.
*/
public class RemoteMethod extends RemoteMethodRef {
	/**
		Create an instance of <code>RemoteMethod</code>.
		@param containingClass the class declaring the method.
		@param methodName the method name.
		@param parameterTypes the method parameter types.
	*/
	public RemoteMethod(Class containingClass, String methodName,
			Class [] parameterTypes) {
		// Adds no state of its own; the method is identified entirely by the superclass fields.
		super(containingClass, methodName, parameterTypes);
	}
}
