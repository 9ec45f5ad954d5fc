/*
 * Checked failure to find or instantiate a regex implementation factory; NdRegularExpression's
 * constructor wraps it in the unchecked NdWrappedRuntimeException, so callers do not have to
 * declare it.
 */
package com.quarilix.patterns;

import com.quarilix.util.NdWrappedException;

public class NativeRegExLoadException extends NdWrappedException {
        /**
         * Wraps the given exception.
         */
        public NativeRegExLoadException(Exception cause) {
                super(cause);
        }

        public NativeRegExLoadException(String message) {
                super(message);
        }

        public NativeRegExLoadException(String message, Exception cause) {
                super(message, cause);
        }
}
