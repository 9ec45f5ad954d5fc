package com.quarilix.objects.base;

/**
 * Tells the support libraries (COM, CORBA, Orbix, Orbix2, EJB, Java 2, XML DOM) which of them
 * are wanted.
 */
public interface NdSupportLibraries
{
    /**
     * @param library the library id: 0 COM, 1 CORBA, 2 Orbix, 3 Orbix2, 4 EJB, 5 Java 2, 6 XML DOM
     * @return 1 when the library is required, 2 when it must not be used, anything else when it
     *         is used only if present
     */
    public int getSupportLibraryRequest(int library);
}
