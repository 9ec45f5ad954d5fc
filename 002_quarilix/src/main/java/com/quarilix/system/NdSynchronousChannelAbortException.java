/*
 * Thrown by NdSynchronousChannel for any operation after abort.
 */
package com.quarilix.system;

public class NdSynchronousChannelAbortException extends IllegalStateException {
        protected NdSynchronousChannelAbortException() {
                super();
        }
}
