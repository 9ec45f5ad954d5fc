package com.quarilix.util.hmi;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.web.NdHttpSupportLib;
import com.quarilix.web.NdIHttpSupport;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Client issuing HMI method calls over HTTP.
 */
public class NdHmiClient implements NdHmiConstants
{
	private String _uniqueIdentifier;
	
    private NdHmiSerializer _serializer;
    private URL _url = null;
    private NdIHttpSupport _httpSupport;
    private String _charSet = null;
    
    /**
     * Static, so every new client resets it from the system property and all instances share the
     * last value read.
     */
    private static boolean _debugApplets = false;

    /**
     * Constructor
     * @param uniqueIdentifier the identifier used to distinguish server object collection for this client
     */
    public NdHmiClient(String uniqueIdentifier)
    {
        _serializer = new NdHmiSerializer();
        _httpSupport = NdHttpSupportLib.getHttpSupport();
        setUniqueIdentifier(uniqueIdentifier);
        // Reads DEBUG_APPLETS_PROP_NAME; when true, each request and response is printed to
        // standard output.
        _debugApplets = NdSystemProperties.getBooleanSystemProperty(DEBUG_APPLETS_PROP_NAME);
    }

    /**
     * Constructor
     */
    public NdHmiClient()
    {
    	this(HMI_DEFAULT_CLIENT_ID);
    }
    
    /**
     * Set the unique identifier for this HMI connection
     * 
     * @param uniqueIdentifier the identifier used to distinguish server object collection for this client
     */
    public void setUniqueIdentifier(String uniqueIdentifier)
    {
    	_uniqueIdentifier = uniqueIdentifier;
    }
    
    /**
     * Connect to an HMI servlet.
     * @param url HMI servlet URL
     */
    public void connect (String url)
    {
        try
        {
            _url = new URL(url);
        }
        catch (MalformedURLException mfe)
        {
            throw new NdHmiException(NdStrings.getString("ErrorConnectingToURL") + " [" + url + "]", mfe);
        }
    }

    /**
     * Perform a remote method call over HTTP.
     * @param methodName method to call
     * @param argTypes argument classes 
     * @param argValues values passed to server for invocation
     */
    public String remoteHttpMethodCall(String methodName, Class[] argTypes, Object[] argValues) throws NdHmiException
    {
        String serializedMethodCall = _serializer.serializeMethod(methodName, argTypes, argValues);
        return sendRequest(serializedMethodCall);
    }
    
    /**
     * Clears all server-side objects created by this client.
     */
    public void clearServerObject()
    {
    	sendRequest(HMI_CLEAR_SERVER_OBJECT);
    }
    
    /**
     * Set the char set to be used for the request/return values
     * 
     * @param charSet the character set
     */
    public void setCharSet(String charSet)
    {
        _charSet  = charSet;
    }
    
    /**
     * Set the session-identifier used by the HMI client when issuing requests.
     * @param sessionId the identifier to use
     */
    public void setSessionid(String sessionId)
    {
    	_httpSupport.setSession(sessionId);
    }
    
    /**
     * Set user credentials for http connection authorization
     */    
    public void setUserCredentials(String userName, String password) {
        _httpSupport.setUserCredentials(userName, password);
    }

    /**
     * Sends a request to the server and returns the result
     * 
     * @param request the string request
     * @return the return value
     * @throws NdHmiException if an error occures while invoking the method
     */
    synchronized private String sendRequest(String request) throws NdHmiException
    {
		// prefix the request with the client id
		StringBuffer requestText = new StringBuffer(request.length() + _uniqueIdentifier.length() + HMI_CLIENT_ID_SEP.length());
		// Request text is identifier, then HMI_CLIENT_ID_SEP, then the call; for example
		// "__HMI_DEFID____HMI_CID__" followed by the serialized method.
		requestText.append(_uniqueIdentifier);
		requestText.append(HMI_CLIENT_ID_SEP);
		requestText.append(request);
		request = requestText.toString();

		String returnString = null;
        try
        {
            _httpSupport.openURLConnectionForPost(_url);
            
            if (_debugApplets)
            { 
                System.out.println("remoteHttpMethodCall with call \n{" + request + "}\n");
            }
            
            // Use charset if we are not .NET for writing the string
            
            if (NdDotNETLib.isDotNETSupportEnabled()) {
            	_charSet = null;
            }

            // The response is read with the same charset the request was written with.
            if (_charSet == null)
            {
                _httpSupport.writeOutputString(request);
            }
            else
            {
                _httpSupport.writeOutputString(request,_charSet);
            }

            // get the response from the server

            if (_charSet == null)
            {
                returnString = _httpSupport.readInputString();
            }
            else
            {
                returnString = _httpSupport.readInputString(_charSet);
            }
            
            if (_debugApplets)
            {
                System.out.println("remoteHttpMethodCall return value: [" + returnString + "]");
            }
        }
        catch (IOException ioe)
        {
            // IOExceptions are wrapped in NdHmiException, which names the URL.
            throw new NdHmiException(NdStrings.formatOne("ErrorInHttpIO", _url), ioe);
        }
        
        return returnString;			
    }
}
