package com.quarilix.web;

public interface NdWebApplicationContainer {
	
	/**
	 * Used where the container addresses itself locally.
	 */
	public static final String LOOP_BACK_HOST_NAME = "127.0.0.1";
	public static final String WEBAPPLICATIONS_DIRECTORY = "/lib/webapplications";
	public static final String INTERNAL_WEBAPPLICATIONS_DIRECTORY = "/internalapps";

	/**
	 * Web application container initialization
	 * 
	 * @throws NdWebApplicationContainerException if contianer could not be initialized
	 */
	void init() throws NdWebApplicationContainerException;
	/**
	 * Web application container starting
	 * 
	 * @throws NdWebApplicationContainerException if contianer could not be started
	 */
	void start() throws NdWebApplicationContainerException;
	/**
	 * Helper method. Checks if web application container is started
	 */
	boolean isStarted();
	/**
	 * Web application container stoping
	 * 
	 * @throws NdWebApplicationContainerException if contianer could not be stopped
	 */
	void stop() throws NdWebApplicationContainerException;
	/**
	 * Cleans all resources held by web application container implementation
	 */
	void dispose();
	
	/**
	 * Adds servlet context to container.
	 */
	NdWebApplicationContext addContext(String contextPath) throws NdWebApplicationContainerException;
	/**
	 * Adds servlet context to container.
	 */
	NdWebApplicationContext addContext(String contextPath, String directory) throws NdWebApplicationContainerException;
	/**
	 * Adds servlet context to container.
	 */
	NdWebApplicationContext addContext(String contextPath, String directory, String internalId, int lockPort, String mappings) throws NdWebApplicationContainerException;
	/**
	 * Adds servlet context to container.
	 */
	NdWebApplicationContext addContext(String contextPath, String directory, String internalId, int lockPort, String mappings, boolean shared) throws NdWebApplicationContainerException;
	/**
	 * Adds servlet context to container.
	 * 
	 * @param contextPath path to context (key that identifies context). If path equals '/' then its a root servlet context
	 * @param directory full path to context directory
	 * @param internalId internal identifier of servlet
	 * @param lockPort lock port of servlet engine
	 * @param mappings servlet mappings
	 * @param shared specifies if context is accessible from external servers
	 * @param reloadable specifies if servlet should be reloaded
	 */
	NdWebApplicationContext addContext(String contextPath, String directory, String internalId, int lockPort, String mappings, boolean shared, boolean reloadable) throws NdWebApplicationContainerException;
	/**
	 * Removes servlet context from container.
	 * 
	 * @param context servlet context
	 * @param silent if set then errors should cause no exceptions
	 */
	void removeContext(NdWebApplicationContext context, boolean silent) throws NdWebApplicationContainerException;
	/**
	 * Same as the two-argument form, without saying how errors are handled.
	 */
	void removeContext(NdWebApplicationContext context) throws NdWebApplicationContainerException;
	
	String getSessionIdCookieName();
	String getSessionIdParameterName();
	
	int getPortNumber();

}
