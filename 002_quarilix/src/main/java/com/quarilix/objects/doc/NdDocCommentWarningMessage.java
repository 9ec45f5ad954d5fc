package com.quarilix.objects.doc;

/**
 *  An object that represents a warning message that is associated with a
 *  DocComment.
 */
public class NdDocCommentWarningMessage
{
    /** Warning level 1 */
    public static final int WARNING_LEVEL_1 = 1;
    /** Warning level 2 */
    public static final int WARNING_LEVEL_2 = 2;
    /** Warning level 3 */
    public static final int WARNING_LEVEL_3 = 3;

    private String message;
    private int line;
    /**
     * The line and level are fixed at construction, and there are no setters.
     */
    private int level;

    /**
     *  Creates a new NdDocCommentWarningMessage object.
     *
     * @param level The warning level
     * @param message The warning message text
     * @param line The line number the warning was found on
     */
    public NdDocCommentWarningMessage(int level, String message, int line)
    {
        this.level = level;
        this.message = message;
        this.line = line;
    }

    /**
     *  Gets the warning message text.
     *
     * @return Value of property message.
     */
    public String getMessage()
    {
        return message;
    }

    /**
     *  Gets the source line number that this warning references.
     *
     * @return Value of property line.
     */
    public int getLine()
    {
        return line;
    }

    /**
     *  Gets the warning level for this message.
     *
     * @return The level value, e.g. {@link #WARNING_LEVEL_1}, {@link
     *      #WARNING_LEVEL_2}, or {@link #WARNING_LEVEL_3}.
     */
    public int getLevel()
    {
        return level;
    }
}
