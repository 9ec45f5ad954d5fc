package com.quarilix.objects.doc;

/**
 * This class represents the methods of a tag obtained from a parsed comment.
 */

public interface DocTag
    {
    /**  The @author tag. */
	public final static String TAG_AUTHOR = "@author";

    /**  The @deprecated tag, whose value explains why the item is deprecated. */
	public final static String TAG_DEPRECATED = "@deprecated";

    /**  The @exception tag, which contains an exception name and what it means. */
	public final static String TAG_EXCEPTION = "@exception";

    /**  The @hide tag, which hides the commented item from doc tools. */
	public final static String TAG_HIDE = "@hide";

    /**  The inline @link tag. */
	public final static String TAG_LINK = "@link";

    /**  The @param tag contains a parameter name, and what it means. */
	public final static String TAG_PARAM = "@param";

    /**  The @return tag contains a description of the return value of a method. */
	public final static String TAG_RETURN = "@return";

    /**  The @see tag contains a reference, a quoted title or a bracketed link. */
	public final static String TAG_SEE = "@see";

    /**  The @since tag contains how long the tag has existed (since which release). */
	public final static String TAG_SINCE = "@since";

    /**  The kind of raw comment text outside any tag. */
    public final static String KIND_TEXT = "Text";

    /**  The @throws tag contains an exception name, and what it means. */
	public final static String TAG_THROWS = "@throws";

    /**  The @version tag contains a version word, phrase, expression, or number. */
	public final static String TAG_VERSION = "@version";

    /**
     * Gets the name of this tag (e.g., "@see", "Text", "@param", "@throws"). */
    public String getName();

    /**
     * Gets the kind of this tag.
     */
    public String getKind();

    /**
     * Gets the value of this tag.
     */
    public String getValue();

    /**
     * Gets the line number of the start of this tag's value.
     */
    public int getLine();

    /**
     * This method returns the inline tags contained in this tag.
     */
    public DocTag[] getInlineTags();

    /**
     * This method returns the warnings for this tag.
     */
    public DocWarning[] getWarnings();
    }
