/*
 * Mutable description of one parameter's type, scale and direction, kept per name by
 * NdDbBoundParameters, which clones it whenever the parameter set is cloned.
 */
package com.quarilix.objects.jdbc;

import java.io.Serializable;

public class NdDbBoundValueInfo implements Serializable, Cloneable {

	/**
	 * @serial
	 */
	static final long serialVersionUID = 8619852353720228872L;

	/**
	 * Purpose codes; the two-argument constructor below and the shorter NdDbBoundValue
	 * constructors use 0, which is PURPOSE_IN.
	 */
	public static final int PURPOSE_IN = 0;

	public static final int PURPOSE_IN_OUT = 1;

	public static final int PURPOSE_OUT = 2;

	private int purpose;

	private int type;

	private int scale;



	public NdDbBoundValueInfo(int type, int scale, int purpose) {
		this.type = type;
		this.scale = scale;
		this.purpose = purpose;
	}



	public NdDbBoundValueInfo(int type, int scale) {
		this(type, scale, 0);
	}



	public Object clone() throws CloneNotSupportedException {
		// no references, all fields are immutable types
		return super.clone();
	}

	

	public int getPurpose() {
		return this.purpose;
	}
	


	/**
	 * Changes here show in NdDbBoundValue objects built afterwards, not in those already built.
	 */
	public void setPurpose(int purpose) {
		this.purpose = purpose;
	}



	public int getType() {
		return this.type;
	}



	public void setType(int type) {
		this.type = type;
	}



	public int getScale() {
		return this.scale;
	}



	public void setScale(int scale) {
		this.scale = scale;
	}


} // class NdDbBoundValueInfo
