package com.quarilix.web;

/**
 * Gives the HTTP client support.
 */
public class NdHttpSupportLib {

	/**
	 * Each call returns a new instance; nothing is cached here.
	 */
	public static NdIHttpSupport getHttpSupport() {
		return new NdDefaultHttpSupport();
	}
}
