package com.quarilix.objects.base;

/**
 * <code>NdExternalParameterBase</code> is a base implementation of a (<i>an externally implemented/supported parameter</i>) parameter of an external method.
 * <br>See <code>NdExternalMethod</code>.
 */
public class NdExternalParameterBase implements NdExternalParameter {

	/**
	 * Fields are set once here, and this class offers no setters.
	 */
	private String name;
	private NdExternalTypeDescriptor type;
	
	public NdExternalParameterBase(final String name, final NdExternalTypeDescriptor type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public NdExternalTypeDescriptor getType() {
		return type;
	}

	public int getAttribute() {
		// Always zero: this base parameter carries no attribute flags.
		return 0;
	}
	
}
