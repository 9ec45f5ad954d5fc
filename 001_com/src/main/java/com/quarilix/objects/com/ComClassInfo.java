package com.quarilix.objects.com;

/**
 * <p>
 * <code>ComClassInfo</code> contains information about COM classes as found in the Windows Registry.
 */
public class ComClassInfo  {

    private String clsid;

    private String displayName;

    private String threadingModel;

    private String inprocServer32;

    private String javaClass;

    private String codeBase;

    private String progId;

    private String typeLib;

    private String version;

    /**
     * This default category list applies when no packages are passed in, including when the
     * no-argument constructor is used.
     */
    private String packages[] = { "{BE0975F0-BBDD-11CF-97DF-00AA001F73C1}" };

    private String miscStatus;

    private String toolboxBitmap;

    private boolean miscStatusPresent;

    /**
     * <p>
     * Default constructor.
     */
    ComClassInfo () {
    }

    /**
     * <p>
     * Constructs a new <code>ComClassInfo</code> which represents information registered in the Windows
     * Registry for a given CLSID.
     *
     * @param aClsid the CLSID of the class (e.g. {12345678-1234-1234-ABCD-12345678ABCD}).
     * @param aDisplayName the name of the class as it appears in the Windows Registry.
     * @param aThreadingModel the threading model used by this class (e.g. <code>Apartment</code>).
     * @param aInprocServer32 the name of the in-process dll which implements this class.
     * @param aJavaClass the Java class name registered for this CLSID (if one exists).
     * @param aCodeBase the URL of the class.
     * @param aProgId the ProgId for this class (e.g. Excel.Application).
     * @param aTypeLib the GUID of the type library where this class is registered (if a type lib exists).
     * @param aVersion the version of this class in string form (if supported).
     * @param aPackages an array of string CATIDs for any class categories to which this class belongs.
     */
    public ComClassInfo ( String aClsid, String aDisplayName, String aThreadingModel, String aInprocServer32, String aJavaClass,
                          String aCodeBase, String aProgId, String aTypeLib, String aVersion, String aPackages[] ) {

        // The no-argument constructor is run first so that the default packages array is kept when
        // aPackages is null.
        this ();

        clsid = aClsid;
        displayName = aDisplayName;
        threadingModel = aThreadingModel;
        inprocServer32 = aInprocServer32;
        javaClass = aJavaClass;
        codeBase = aCodeBase;
        progId = aProgId;
        typeLib = aTypeLib;
        version = aVersion;

        // A null array keeps the default category instead of clearing it.
        if ( aPackages != null ) {

            setPackages ( aPackages );

        }

    }

    /**
     * <p>
     * Sets the CLSID.
     *
     * @param aClsid the CLSID.
     */
    void setClsid ( String aClsid ) {
        clsid = aClsid;
    }

    /**
     * <p>
     * Returns the CLSID associated with this class.
     *
     * @return the CLSID.
     */
    public String getClsid () {
        return clsid;
    }

    /**
     * <p>
     * Sets the display name of the COM class.
     *
     * @param aDisplayName the display name.
     */
    void setDisplayName ( String aDisplayName ) {
        displayName = aDisplayName;
    }

    /**
     * <p>
     * Returns the display name of this class.
     *
     * @return the display name.
     */
    public String getDisplayName () {

        return displayName;

    }

    /**
     * <p>
     * Sets the threading model parameter for this COM class component.
     *
     * @param aThreadingModel the threading model.
     */
    void setThreadingModel ( String aThreadingModel ) {
        threadingModel = aThreadingModel;
    }

    public String getThreadingModel () {
        return threadingModel;
    }

    /**
     * <p>
     * Sets the server implementation filename.
     *
     * @param aFilename the name of the DLL which implements this COM class.
     */
    void setInprocServer32 ( String aFilename ) {
        inprocServer32 = aFilename;
    }

    /**
     * <p>
     * Returns the server implementation <code>String</code>.
     *
     * @return the implementation string.
     */
    public String getInprocServer32 () {

        return inprocServer32;

    }

    /**
     * <p>
     * Sets the Java class string, which identifies the Java class which implements a Java class facade for
     * this COM class.
     *
     * @param aJavaClass the Java class which acts as a facade.
     */
    void setJavaClass ( String aJavaClass ) {

        javaClass = aJavaClass;

    }

    /**
     * <p>
     * Returns the Java implementation class which implements a Java facade for this class.
     *
     * @return the Java implementation class.
     */
    public String getJavaClass () {

        return javaClass;

    }

    /**
     * <p>
     * Sets the URL <code>String</code> which locates a codebase to download to run this COM class.
     *
     * @param aCodeBase the codebase URL.
     */
    void setCodeBase ( String aCodeBase ) {

        codeBase = aCodeBase;

    }

    /**
     * <p>
     * Returns the URL of the codebase to download to run this class.
     *
     * @return the URL (as a <code>String</code>).
     */
    public String getCodeBase () {

        return codeBase;

    }

    /**
     * <p>
     * Sets the ProgId of this class.
     *
     * @param aProgId the ProgId
     */
    void setProgId ( String aProgId ) {

        progId = aProgId;

    }

    /**
     * <p>
     * Returns the ProgId associated with this class, or null if none.
     *
     * @return the ProgId or null.
     */
    public String getProgId () {

        return progId;

    }

    /**
     * <p>
     * Sets the type library for this class if one exists.
     *
     * @param aTypeLib the type library ID.
     */
    void setTypeLib ( String aTypeLib ) {

        typeLib = aTypeLib;

    }

    /**
     * <p>
     * Returns the type library ID for this class if one exists.
     *
     * @return the type library ID.
     */
    public String getTypeLib () {

        return typeLib;

    }

    /**
     * <p>
     * Sets the version String for this class if one exists.
     *
     * @param aVersion the version String.
     */
    void setVersion ( String aVersion ) {

        version = aVersion;

    }

    /**
     * <p>
     * Returns the version String for this class if one exists.
     *
     * @return the version String.
     */
    public String getVersion () {

        return version;

    }

    /**
     * <p>
     * Sets the category packages to which this class belongs. A copy of the given array is stored.
     *
     * @param aPackages the package guids.
     */
    void setPackages ( String[] aPackages ) {

        // A copy is stored so that later changes to the caller's array cannot alter this entry. A
        // null argument throws NullPointerException.
        packages = new String[ aPackages.length ];

        System.arraycopy ( aPackages, 0, packages, 0, aPackages.length );

    }

    /**
     * <p>
     * Returns an array containing all the packages to which this class belongs.
     *
     * @return a copy of the category package GUIDs.
     */
    public String[] getPackages () {

        // The caller receives a copy, so changes to the returned array leave the stored packages
        // untouched.
        final String PACKAGE_COPY[] = new String[ packages.length ];

        System.arraycopy ( packages, 0, PACKAGE_COPY, 0, packages.length );

        return PACKAGE_COPY;

    }

    /**
     * <p>
     * Sets the misc status value if one exists for this class.
     *
     * @param aMiscStatus the misc status value.
     */
    void setMiscStatus ( String aMiscStatus ) {

        miscStatus = aMiscStatus;

    }

    /**
     * <p>
     * Returns the misc status value if one exists for this class.
     *
     * @return the misc status value.
     */
    public String getMiscStatus () {

        return miscStatus;

    }

    /**
     * <p>
     * Sets the file (or resource) for the toolbox bitmap if one exists for this class.
     *
     * @param aToolboxBitmap the toolbox bitmap file (or resource).
     */
    void setToolboxBitmap ( String aToolboxBitmap ) {

        toolboxBitmap = aToolboxBitmap;

    }

    /**
     * <p>
     * Returns the file (or resource) for the toolbox bitmap if one exists for this class.
     *
     * @return the toolbox bitmap filename (or resource).
     */
    public String getToolboxBitmap () {

        return toolboxBitmap;

    }

    /**
     * <p>
     * Sets whether or not a miscellaneous status entry was present in the registry for this class.
     *
     * @param aMiscStatusPresent true if a misc status was present.
     */
    void setMiscStatusPresent ( boolean aMiscStatusPresent ) {

        miscStatusPresent = aMiscStatusPresent;

    }

    /**
     * <p>
     * Returns whether or not a miscellaneous status was present.
     *
     * @return true if a misc status was present.
     */
    public boolean isMiscStatusPresent () {

        return miscStatusPresent;

    }

}
