/*
 * Checked failure of a regex implementation to compile a pattern, which NdRegularExpression's
 * constructor rethrows as NdRegExSyntaxException.
 */
package com.quarilix.patterns;

import com.quarilix.util.NdWrappedException;

public class NativeRegExCompileException extends NdWrappedException {
    /**
     * Wraps the given exception.
     */
    public NativeRegExCompileException(Exception cause) {
                super(cause);
    }

        public NativeRegExCompileException(String message) {
                super(message);
        }
}
