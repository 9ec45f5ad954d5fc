package com.quarilix.util.cobol;

/**
 * Unsupported clause in a Cobol copybook file.
 *
 * @product com.quarilix.util.cobol
 * @internal
 */

public class NdCopybookExceptionUnsupported extends NdCopybookException
{
    /**
     * Looked up once, when the class is loaded.
     */
    public static final String UNSUPPORTED_CLAUSE = NdStrings.getString( "UnsupportedClause" );
	
// constructors ///////////////////////////////////////////////////////////////
    /**
     * Creates empty exception
     */
    public NdCopybookExceptionUnsupported()
    {
        super();
    }
	public NdCopybookExceptionUnsupported( String unsupportedToken )
	{
		// The message is the localized prefix followed directly by the clause text, with no
		// separator added here.
		super( UNSUPPORTED_CLAUSE + unsupportedToken );
	}
}
