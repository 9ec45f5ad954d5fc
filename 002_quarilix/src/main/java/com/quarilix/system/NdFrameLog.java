/*
 * Shows log text in an AWT window that holds a single text area, which grows as text is appended.
 * The window is visible only while the log is not silent. The constructor shows it unless silent,
 * and setSilent hides or shows it when the flag changes. Closing the log or the window disposes of
 * the frame, and the frame registers itself as its own window listener to handle the close.
 */
package com.quarilix.system;

/**
 * The <code>NdFrameLog</code> class is a general log Frame for debugging purposes.
 */
public class NdFrameLog extends java.awt.Frame implements NdLog, java.awt.event.WindowListener
{
    public NdFrameLog() {
        this(false);
    }
    public NdFrameLog(boolean silent)
    {
        this(NdStrings.getString("ServerLog"), silent);
    }
    public NdFrameLog(String name, boolean silent)
    {
        super(name);
        this.silent = silent;
        setLayout(new java.awt.BorderLayout());
        textArea = new java.awt.TextArea(NdStrings.getString("LogStarted"));
        add(textArea, "Center");
        setSize(300, 300);
        addWindowListener(this);
        if (!this.silent) {
            setVisible(true);
        }
    }
    
    public void setSilent(boolean silent) {
        if (silent == this.silent)
            return;
        // Visibility follows the flag, so turning silence on hides the window and turning it off
        // shows it again; the early return skips redundant setVisible calls.
        setVisible(!silent);
        this.silent = silent;
    }

    public void write(String text)
    {
        if (silent)
            return;
        
        // Text is appended without a line break, so consecutive writes run together on one line.
        textArea.append(text);
    }
    
    public void writeln(String line)
    {
        if (silent)
            return;
        
        textArea.append(line + "\n");
    }
    
    public void close()
    {
        dispose();
    }
    
    public void windowClosing(java.awt.event.WindowEvent e)
    {
        dispose();
    }
    public void windowActivated(java.awt.event.WindowEvent e) {}
	public void windowClosed(java.awt.event.WindowEvent e) {}
	public void windowDeactivated(java.awt.event.WindowEvent e) {}
	public void windowDeiconified(java.awt.event.WindowEvent e) {}
	public void windowIconified(java.awt.event.WindowEvent e) {}
	public void windowOpened(java.awt.event.WindowEvent e) {}
    
    private boolean        silent;
    private java.awt.TextArea textArea;
}
