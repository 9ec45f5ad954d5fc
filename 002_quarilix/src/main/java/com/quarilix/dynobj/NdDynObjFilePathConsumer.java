package com.quarilix.dynobj;

import java.io.IOException;

/**
 * Receives the base file path on which other file paths are resolved.
 */
public interface NdDynObjFilePathConsumer
{

    /** Called with a new base file path. Implementations are responsible
     *   for any cleanup associated with switching file paths (if any).
     *
     *@param basePath A file path upon which other file paths will be based
     **/
    public void updateBaseFilePath (String basePath) throws IOException;

}
