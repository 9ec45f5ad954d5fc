/*
 * Immutable snapshot of one statement parameter: an optional name and info, the value, and its
 * type, scale and purpose codes. Every public constructor funnels into the six-argument one, so
 * any part it leaves out defaults to a null name or info, scale 0 or purpose 0.
 */
package com.quarilix.objects.jdbc;

public class NdDbBoundValue {

	private String name;

	private NdDbBoundValueInfo info;

	private Object value;

	private int type;

	private int scale;

	private int purpose;




	public NdDbBoundValue(Object value, int type) {
		this(value, type, 0, 0);
	}




	public NdDbBoundValue(Object value, int type, int scale) {
		this(value, type, scale, 0);
	}




	public NdDbBoundValue(Object value, int type, int scale, int purpose) {
		this(null, value, type, scale, purpose);
	}




	public NdDbBoundValue(NdDbBoundValueInfo info, Object value, int type,
			int scale, int purpose) {
		this(null, info, value, type, scale, purpose);
	}




	public NdDbBoundValue(String name, NdDbBoundValueInfo info, Object value,
			int type, int scale, int purpose) {
		this.name = name;
		this.info = info;
		this.value = value;
		this.type = type;
		this.scale = scale;
		this.purpose = purpose;
	}




	/**
	 * Copies every field of bv except the value, which is replaced by newValue; visible only
	 * within the package.
	 */
	NdDbBoundValue(NdDbBoundValue bv, Object newValue) {
		this(bv.getName(), bv.getInfo(), newValue, bv.getType(),
				bv.getScale(), bv.getPurpose());
	}




	public String getName() {
		return this.name;
	}



	public NdDbBoundValueInfo getInfo() {
		return this.info;
	}




	public int getPurpose() {
		return this.purpose;
	}




	public Object getValue() {
		return this.value;
	}




	public int getType() {
		return this.type;
	}




	public int getScale() {
		return this.scale;
	}


} // class NdDbBoundValue
