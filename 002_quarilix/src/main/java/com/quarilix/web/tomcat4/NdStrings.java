/*
 * Holds one static message loader, built from this class when the class initializes, and passes
 * every lookup and formatting call on to it. The formatMessage overloads differ only in how many
 * arguments they pass through.
 */
package com.quarilix.web.tomcat4;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
    private static NdStringsLoader messageLoader;

    public NdStrings()
    {
    }

    static String getMessage(String message)
    {
        return messageLoader.get(message);
    }

    static String formatMessage(String message, Object par[])
    {
        return messageLoader.format(message, par);
    }

    static String formatMessage(String message, Object par)
    {
        return messageLoader.format(message, par);
    }

    static String formatMessage(String message, Object par1, Object par2)
    {
        return messageLoader.format(message, par1, par2);
    }

    static String formatMessage(String message, Object par1, Object par2, Object par3)
    {
        return messageLoader.format(message, par1, par2, par3);
    }

    static String formatMessage(String message, Object par1, Object par2, Object par3, Object par4)
    {
        return messageLoader.format(message, par1, par2, par3, par4);
    }

    /**
     * Resolves a class by name and rethrows ClassNotFoundException as NoClassDefFoundError with
     * the same message, so the static initializer below needs no checked-exception handling.
     */
    static Class classForName(String classString)
    {
        try
        {
            return Class.forName(classString);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Cached Class object for this class; it stays null until the static initializer fills it.
     */
    static Class class$com$quarilix$web$tomcat4$NdStrings;

    static 
    {
        // Runs before any static method here can be called, so messageLoader is always set when
        // getMessage or formatMessage runs; the cached Class is reused if set, otherwise it is
        // resolved by name.
        messageLoader = new NdStringsLoader(((class$com$quarilix$web$tomcat4$NdStrings != null) ? class$com$quarilix$web$tomcat4$NdStrings : (class$com$quarilix$web$tomcat4$NdStrings = classForName("com.quarilix.web.tomcat4.NdStrings"))));
    }
}
