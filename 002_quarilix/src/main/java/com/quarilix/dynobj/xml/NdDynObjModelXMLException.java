package com.quarilix.dynobj.xml;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown by the XML model factory, and the configuration loader rewraps it as
 * NdDynObjConfigException, so loader callers never see this type directly.
 */
public class NdDynObjModelXMLException extends NdWrappedException
{
    /**
     * Creates a newly allocated instance of the NdDynObjModelXMLException
     * object with a default state.
     */
    public NdDynObjModelXMLException()
    {
    }

    /**
     * Creates a newly allocated instance of the NdDynObjModelXMLException
     * object with the provided exception as the source of this exception.
     *
     * @param cause The exception that is the source of this exception.
     */
    public NdDynObjModelXMLException( Throwable cause )
    {
        // The cause is kept as the source throwable, so code that walks the wrapped chain can
        // reach the original parser or IO failure.
        super( cause );
    }

    /**
     * Creates a newly allocated instance of the NdDynObjModelXMLException
     * object with the provided message text and no source exception present.
     *
     * @param message The message text that can be associated with this
     *                newly allocated instance object.
     */
    public NdDynObjModelXMLException( String message )
    {
        super( message );
    }

    /**
     * Creates a newly allocated instance of the NdDynObjModelXMLException
     * object with the provided message and provided exception causing the exception.
     *
     * @param message The message text that can be associated with this
     *                newly allocated instance object.
     * @param cause   The source exception object that is causing this exception.
     */
    public NdDynObjModelXMLException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
