package com.quarilix.codegen;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Provides access to Files rooted at a well-known location.
 */
public class NdStandardFileProvider
    implements NdFileProvider
{
    /**
     * Specifies the location to which this NdFileProvider is rooted.
     * The value is a file system path, which is resolved to its canonical form.
     */
    @Override
    public void setLocation (String URL)
        throws IOException
    {
        location = URL;
        // Canonicalisation touches the file system and may throw IOException. The raw string is
        // kept separately in location.
        canonicalLocation = new File (URL).getCanonicalFile ();
    }

    /**
     * Retrieves the location to which this NdFileProvider is rooted.
     */
    @Override
    public String getLocation ()
    {
        // Before setLocation is called, this returns null rather than a path.
        if (canonicalLocation == null)
            return null;

        return canonicalLocation.getAbsolutePath ();
    }

    /**
     * Retrieves an NdFileObject which represents the specified file as an
     * input stream.
     * @param location the location of the desired file, either an absolute
     * path or a path relative to the root location.
     * @param descriptor the name of the desired file within that location.
     */
    @Override
    public NdFileObject getFileForInput (String location, String descriptor)
        throws IOException
    {
        return new NdStandardFileObject (getFile (location, descriptor));
    }

    /**
     * Retrieves an NdFileObject which represents the specified file as an
     * output stream.
     * @param location the location of the desired file, either an absolute
     * path or a path relative to the root location.
     * @param descriptor the name of the desired file within that location.
     */
    @Override
    public NdFileObject getFileForOutput (String location, String descriptor)
        throws IOException
    {
        return new NdStandardFileObject (getFile (location, descriptor));
    }

    /**
     * Retrieves a list of all files (not directories) in the specified
     * location, or null if the location cannot be listed.
     * @param location the location to list, either an absolute path or a
     * path relative to the root location.
     */
    @Override
    public NdFileObject[] list (String location)
        throws IOException
    {
        File folder = getLocation (location);
        String[] files = folder.list ();

        // File.list returns null when the folder is missing or cannot be read. This is passed on
        // as null rather than as an empty array.
        if (files == null)
            return null;

        // Filter out directories
        Vector validFiles = new Vector (files.length);

        for (int i = 0; i < files.length; i++)
        {
            // The existence check uses the resolved folder, while entries are built from the
            // original location string.
            File entry = new File (folder, files[i]);
            if (!entry.isDirectory ())
                validFiles.addElement (getFileForInput (location, files[i]));
        }

        NdFileObject[] result = new NdFileObject[validFiles.size ()];
        validFiles.copyInto (result);
        return result;
    }

    protected File getFile (String location, String descriptor)
        throws IOException
    {
        File folder = getLocation (location);

        // With no root and no location, the descriptor is resolved against the process working
        // directory.
        if (folder == null)
            return new File (descriptor);

        return new File (folder, descriptor);
    }

    protected File getLocation (String location)
        throws IOException
    {
        if (location != null)
        {
            // Try to parse the location as an absolute path
            File absoluteLocation = new File (location);
            // Absolute paths bypass the root entirely. Relative ones are joined to the canonical
            // root.
            if (absoluteLocation.isAbsolute ())
                return absoluteLocation;

            // Treat the location as a sub-directory of the root
            return new File (canonicalLocation, location);
        }
        // This may be null if setLocation has never been called.
        return canonicalLocation;
    }

    /** The location of this NdFileProvider. */
    private String location;

    /** The canonical location of this NdFileProvider. */
    private File canonicalLocation;
}
