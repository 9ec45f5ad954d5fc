package com.quarilix.util.cobol;

/**
 * Unknown token in a Cobol copybook file.
 *
 * @product com.quarilix.util.cobol
 * @internal
 */

public class NdCopybookExceptionUnknown extends NdCopybookException
{
	/**
	 * Looked up once, when the class is loaded, so the prefix is fixed for the life of the class.
	 */
	public static final String UNKNOWN_TOKEN = NdStrings.getString( "UnknownToken" );

// constructors ///////////////////////////////////////////////////////////////

	 /**
	  * Creates an empty exception
	  */
    public NdCopybookExceptionUnknown()
    {
        super();
    }
    
	public NdCopybookExceptionUnknown( String unknownToken )
	{
		// The message is the localized prefix followed directly by the token, with no separator
		// added here.
		super( UNKNOWN_TOKEN + unknownToken );
	}
}
