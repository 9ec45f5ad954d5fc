package com.quarilix.util.cobol;

/**
 * Warning generated when parsing a Cobol copybook file.
 *
 * @product com.quarilix.util.cobol
 * @internal
 */

public class NdCopybookWarning
{
// member attributes //////////////////////////////////////////////////////////

    // Error message.
    private String message;
    
// constructors ///////////////////////////////////////////////////////////////

    /**
     * Constructor for empty warning
     */
    public NdCopybookWarning()
    {
        super();
    }
    
    /**
     * Constructor for warning message
     * 
     * @param message the warning message
     */
    public NdCopybookWarning( String message )
    {
        // The message is stored as given and may be null. The no-argument constructor leaves it
        // null too.
        this.message = message;
    }
    
// public interface ///////////////////////////////////////////////////////////

    /**
     * getMessage
     *
     * @return the error message
     * @internal
     */
    public String getMessage( )
    {
        return message;
    }
    
}
