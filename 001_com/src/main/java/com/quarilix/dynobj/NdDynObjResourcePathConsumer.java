package com.quarilix.dynobj;

import java.io.IOException;

// Implemented by objects that need to be told the base path from which
// resources are loaded.

public interface NdDynObjResourcePathConsumer {

	/**
	 * Called with the base path that resources should be loaded from.
	 */
	public void updateBaseResourcePath(String resourcePath) throws IOException;
}
