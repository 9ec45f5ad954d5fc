package com.quarilix.util.hmi;

/**
 * String values and constants used by HMI classes
 */
public interface NdHmiConstants
{
    /**
     * System property name that switches on request and response tracing in NdHmiClient.
     */
    public static final String DEBUG_APPLETS_PROP_NAME 						 = "nd.debug_applets";

    public static final String NG_RMA_PARAM_NAME							 = "NG_RMA";
    public static final String HIDE_LOCALIZED_OPERATORS_PARAM_NAME  		 = "hideLocalizedOperators";
    
	// control commands for HMI server

	public static final String HMI_CLEAR_SERVER_OBJECT						 = "__HMI_CLEAR__";

	/**
     * Marks a successful return value
     */
    public static final String HMI_SUCCESS 								     = "__HMI_S";
    
    /**
     * Marks a failed return value
     */
    public static final String HMI_FAILURE 								     = "__HMI_F";
    
    /**
     * Returned when an http session has expired on the server-side
     */
    public static final String HMI_HTTP_SESSION_EXPIRED 					 = "__HMI_HTTP_SESSION_EXPIRED";

    /**
     * String value of 'true' recognized by HMI server/deserializer.
     */
    public static final String HMI_TRUE 									 = Boolean.TRUE.toString();

    /**
     * String value of 'false' recognized by HMI server/deserializer.
     */
    public static final String HMI_FALSE 									 = Boolean.FALSE.toString();
    
    /**
     * String that appears as an argument in place of the HTTP session
     */
    public static final String HMI_SESSION_AS_ARG							 = "__HMI_SAA";
    
    /**
     * Separator between the client identifier and the HMI request
     */
    public static final String HMI_CLIENT_ID_SEP							 = "__HMI_CID__";
    
    /**
     * Default client identifier used by the HMI client
     */
    public static final String HMI_DEFAULT_CLIENT_ID						 = "__HMI_DEFID__";

    /**
     * Separator used in serialized HMI data
     */
    public static final String HMI_SEPARATOR 								 = "__HMI_SEP__";

    /**
     * Header marking a serialized array
     */
    public static final String HMI_ARRAY_HEADER 						     = "__HMI_ARR";

    /**
     * Header marking a serialized exception
     */
    public static final String HMI_EXCEPTION_HEADER 					     = "__HMI_EX";
    
    /**
     * Separator used within a serialized exception
     */
    public static final String HMI_EXCEPTION_SEP							 = "__HMI_X_SEP__";

    /**
     * Separator between an argument type and its value
     */
	public static final String HMI_TYPE_VALUE_SEP							 = "__ND_TVSEP__";

	/**
	 * Separates argument descriptions
	 */
	public static final String HMI_ARG_SEP									 = "__ND_ARGSEP__";
}
