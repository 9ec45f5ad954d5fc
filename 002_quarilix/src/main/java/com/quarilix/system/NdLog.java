package com.quarilix.system;

/**
 * A text sink that can be silenced and closed.
 */
public interface NdLog {
    /**
     * controls the silent property which should result
     * in text not being logged.
     *
     * @param silent true to suppress logging
     */
    public void setSilent(boolean silent);
    /**
     * Write text to the log at the current cursor location.
     * 
     * @param text the text to write
     */
    public void write(String text);
    /**
     * Write a new line of text to the log starting at the left margin
     * of the line below the current cursor location.
     * 
     * @param line the text to write
     */
    public void writeln(String line);
    /**
     * Closes the log.
     */
    public void close();
}
