/*
 * Shows log text in a text area inside an AWT window; being silent hides the window and drops
 * messages instead of queueing them. Closing the window or calling close disposes it. Its
 * (boolean) and (String, boolean) constructors fit NdLogger's reflective creation, so a class
 * argument given there becomes this window's title.
 */
package com.quarilix.system;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class NdFrameLog extends Frame
    implements NdLog, WindowListener
{
    private boolean silent;
    private TextArea textArea;

    public NdFrameLog()
    {
        this(false);
    }

    public NdFrameLog(boolean silent)
    {
        this(NdStrings.get("ServerLog"), silent);
    }

    public NdFrameLog(String title, boolean silent)
    {
        super(title);
        this.silent = silent;
        setLayout(new BorderLayout());
        textArea = new TextArea(NdStrings.get("LogStarted"));
        add(textArea, "Center");
        setSize(300, 300);
        addWindowListener(this);
        // A silent log is built hidden; setSilent(false) shows it later.
        if (!this.silent)
            setVisible(true);
    }

    public void setSilent(boolean silent)
    {
        if (silent == this.silent)
        {
            return;
        } else
        {
            // Visibility follows the flag: silent hides the window, and not silent shows it.
            setVisible(!silent);
            this.silent = silent;
            return;
        }
    }

    public void write(String message)
    {
        if (silent)
            return;
        else
            textArea.append(message);
    }

    public void writeln(String message)
    {
        if (silent)
            return;
        else
        {
            textArea.append(message  + "\n");
            return;
        }
    }

    public void close()
    {
        dispose();
    }

    public void windowActivated(WindowEvent windowevent)
    {
    }

    public void windowClosed(WindowEvent windowevent)
    {
    }

    public void windowClosing(WindowEvent windowevent)
    {
        // Disposes on the close button without changing the silent flag.
        dispose();
    }

    public void windowDeactivated(WindowEvent windowevent)
    {
    }

    public void windowDeiconified(WindowEvent windowevent)
    {
    }

    public void windowIconified(WindowEvent windowevent)
    {
    }

    public void windowOpened(WindowEvent windowevent)
    {
    }


}
