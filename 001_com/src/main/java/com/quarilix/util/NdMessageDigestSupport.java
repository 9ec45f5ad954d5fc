package com.quarilix.util;

import java.io.File;
import java.io.IOException;

/**
 * The NdMessageDigestSupport interface offers a way to hash the contents of a file.
 */
public interface NdMessageDigestSupport {

    /**
     * Get the SHA-1 hash of the given file.
     * 
     * @param file
     *            The file to get the SHA-1 hash of.
     * @return The SHA-1 hash of the given file.
     * @throws IOException
     *            If there is an issue getting the file hash.
     */
    String getSHA1Hash( File file ) throws IOException;
}
