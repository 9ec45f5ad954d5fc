package com.quarilix.objects.base;

/**
 * Simple external method signature holding a method name
 * and its parameter types.
 */

class ExternalMethodSignature extends NdExternalMethodSignatureDescriptor {

	private String name;
	/**
	 * The array is stored and returned as given, so callers share it.
	 */
	private NdExternalTypeDescriptor[] parameterTypes;

	void setName(String setName) {
		this.name = setName;
	}

	void setParameterTypes(NdExternalTypeDescriptor[] setTypes) {
		this.parameterTypes = setTypes;
	}
	
	String getName() {
		return name;
	}

	NdExternalTypeDescriptor[] getParameterTypes() {
		return parameterTypes;
	}
	
}
