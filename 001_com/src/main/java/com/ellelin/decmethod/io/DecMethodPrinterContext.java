package com.ellelin.decmethod.io;

/**
 * A generic Interface that is used to hold context information during the
 * visiting process by the Visitor. 
 */
public interface DecMethodPrinterContext
{
}
