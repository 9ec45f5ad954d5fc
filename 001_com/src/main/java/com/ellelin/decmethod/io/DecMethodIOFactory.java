package com.ellelin.decmethod.io;

/**
 * Factory for Reader and Writer instances 
 * 
 *  
 */
public interface DecMethodIOFactory {
    /** returns reader for reading a DecMethod into a DecMethod instance
     *  
     * @return DecMethodReader
     */
	public DecMethodReader getReader();

    /** returns writer for writing a DecMethod instance to a supported format
     *  
     * @return DecMethodWriter
     */
	public DecMethodWriter getWriter();

}
