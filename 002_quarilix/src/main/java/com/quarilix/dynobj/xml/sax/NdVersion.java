package com.quarilix.dynobj.xml.sax;

/**
 * Our version.
 */
public class NdVersion
{
    private String version = "1.0";

    public String getVersion()
    {
        return version;
    }

    /**
     * Computes and displays the version information
     * @param _args the command-line parameters are not used
     */
    public static void main(String[] _args)
    {
        String _ndVersion = new NdVersion().getVersion();
        // Prints the revision keyword text as it stands, followed by the version.
        System.out.println("$Source$ $Revision: 171682 $ Version: " + _ndVersion);
    }
}
