package com.quarilix.objects.com;

/**
 * Holds the descriptive attributes of one component. Its setters are package-private, so only
 * classes in this package can change an entry after it is built.
 */
public class ComponentEntry
{
    private String name;

    private String version;

    private String codebase;

    private String fileName;

    private String description;

    private String vendor;

    private String category;

    private String path;

    private String owner;

    /**
     * Starts as a one-entry list, so an entry built without guids still reports exactly one. Only
     * setGuids replaces it.
     */
    private String[] guids = new String[]
        {"{BE0975F0-BBDD-11CF-97DF-00AA001F73C1}"};

    /**
     * Title and comment are not constructor arguments. They stay null until their setters are
     * called.
     */
    private String title;

    private String comment;

    /**
     * False until setEnabled is called, since neither constructor sets it.
     */
    private boolean enabled;


    /**
     * Constructor for the ComponentEntry object
     */
    ComponentEntry()
        {
        }

    /**
     * Constructor for the ComponentEntry object. The guids are only
     * replaced when a non-null array is given.
     */
    public ComponentEntry
            (String name,
            String version,
            String fileName,
            String codebase,
            String description,
            String vendor,
            String category,
            String path,
            String owner,
            String[] guids)
        {
        // The no-argument constructor does nothing itself. The field initializers, including the
        // default guid list, run before the assignments below either way.
        this();

        this.name = name;
        this.version = version;
        this.fileName = fileName;
        this.codebase = codebase;
        this.description = description;
        this.vendor = vendor;
        this.category = category;
        this.path = path;
        this.owner = owner;
        // A null array keeps the default one-entry list. An empty array replaces it, leaving zero
        // guids.
        if (guids != null)
            {
            setGuids(guids);
            }
        }

    /**
     * Sets the Name attribute of the ComponentEntry object
     *
     * @param name The new Name value
     */
    void setName
            (String name)
        {
        this.name = name;
        }

    /**
     * Gets the Name attribute of the ComponentEntry object
     *
     * @return The Name value
     */
    public String getName()
        {
        return name;
        }

    /**
     * Sets the Version attribute of the ComponentEntry object
     *
     * @param version The new Version value
     */
    void setVersion
            (String version)
        {
        this.version = version;
        }

    /**
     * Gets the Version attribute of the ComponentEntry object
     *
     * @return The Version value
     */
    public String getVersion()
        {
        return version;
        }

    /**
     * Sets the FileName attribute of the ComponentEntry object
     *
     * @param fileName The new FileName value
     */
    void setFileName
            (String fileName)
        {
        this.fileName = fileName;
        }

    /**
     * Gets the FileName attribute of the ComponentEntry object
     *
     * @return The FileName value
     */
    public String getFileName()
        {
        return fileName;
        }

    /**
     * Sets the Codebase attribute of the ComponentEntry object
     *
     * @param codebase The new Codebase value
     */
    void setCodebase
            (String codebase)
        {
        this.codebase = codebase;
        }

    /**
     * Gets the Codebase attribute of the ComponentEntry object
     *
     * @return The Codebase value
     */
    public String getCodebase()
        {
        return codebase;
        }

    /**
     * Sets the Description attribute of the ComponentEntry object
     *
     * @param description The new Description value
     */
    void setDescription
            (String description)
        {
        this.description = description;
        }

    /**
     * Gets the Description attribute of the ComponentEntry object
     *
     * @return The Description value
     */
    public String getDescription()
        {
        return description;
        }

    /**
     * Sets the Vendor attribute of the ComponentEntry object
     *
     * @param vendor The new Vendor value
     */
    void setVendor
            (String vendor)
        {
        this.vendor = vendor;
        }

    /**
     * Gets the Vendor attribute of the ComponentEntry object
     *
     * @return The Vendor value
     */
    public String getVendor()
        {
        return vendor;
        }

    /**
     * Sets the Category attribute of the ComponentEntry object
     *
     * @param category The new Category value
     */
    void setCategory
            (String category)
        {
        this.category = category;
        }

    /**
     * Gets the Category attribute of the ComponentEntry object
     *
     * @return The Category value
     */
    public String getCategory()
        {
        return category;
        }

    /**
     * Sets the Path attribute of the ComponentEntry object
     *
     * @param path The new Path value
     */
    void setPath
            (String path)
        {
        this.path = path;
        }

    /**
     * Gets the Path attribute of the ComponentEntry object
     *
     * @return The Path value
     */
    public String getPath()
        {
        return path;
        }

    /**
     * Sets the Owner attribute of the ComponentEntry object
     *
     * @param owner The new Owner value
     */
    void setOwner
            (String owner)
        {
        this.owner = owner;
        }

    /**
     * Gets the Owner attribute of the ComponentEntry object
     *
     * @return The Owner value
     */
    public String getOwner()
        {
        return owner;
        }

    /**
     * Sets the Guids attribute of the ComponentEntry object
     *
     * @param guids The new Guids value
     */
    void setGuids
            (String[] guids)
        {
        // The array is copied, so later changes to the caller's array do not reach this entry. A
        // null argument throws NullPointerException when guids.length is read.
        this.guids = new String[guids.length];
        System.arraycopy(guids, 0, this.guids, 0, guids.length);
        }

    /**
     * Gets the Guids attribute of the ComponentEntry object
     *
     * @return A copy of the Guids value
     */
    public String[] getGuids()
        {
        // A copy is returned so callers cannot alter the stored list through the result.
        String[] result = new String[guids.length];
        System.arraycopy(guids, 0, result, 0, guids.length);
        return result;
        }

    /**
     * Sets the Title attribute of the ComponentEntry object
     *
     * @param title The new Title value
     */
    void setTitle
            (String title)
        {
        this.title = title;
        }

    /**
     * Gets the Title attribute of the ComponentEntry object
     *
     * @return The Title value
     */
    public String getTitle()
        {
        return title;
        }

    /**
     * Sets the Comment attribute of the ComponentEntry object
     *
     * @param comment The new Comment value
     */
    void setComment
            (String comment)
        {
        this.comment = comment;
        }

    /**
     * Gets the Comment attribute of the ComponentEntry object
     *
     * @return The Comment value
     */
    public String getComment()
        {
        return comment;
        }

    /**
     * Sets the Enabled attribute of the ComponentEntry object
     *
     * @param enabled The new Enabled value
     */
    void setEnabled
            (boolean enabled)
        {
        this.enabled = enabled;
        }

    /**
     * Gets the Enabled attribute of the ComponentEntry object
     *
     * @return The Enabled value
     */
    public boolean isEnabled()
        {
        return enabled;
        }
}
