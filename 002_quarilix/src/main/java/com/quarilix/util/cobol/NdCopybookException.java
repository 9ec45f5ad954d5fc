package com.quarilix.util.cobol;

import com.quarilix.util.NdWrappedException;

/**
 * Error found when parsing or validating a Cobol copybook file.
 *
 * @product com.quarilix.util.cobol
 * @internal
 */

public class NdCopybookException extends NdWrappedException
{
    /**
     * Creates an empty exception
     */
    public NdCopybookException()
    {
        super();
    }

    /**
     * Carries only a message; no constructor takes a cause.
     */
    public NdCopybookException( String message )
    {
        super( message );
    }
}
