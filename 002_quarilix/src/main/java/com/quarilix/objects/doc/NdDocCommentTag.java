package com.quarilix.objects.doc;

/**
Common interface shared by the various kinds of documentation comment tags.

@see NdDocComment
**/

public interface NdDocCommentTag {


/** Tag used for arbitrary text that is not preceded by a tag. */

final static public String TAG_TEXT        = "Text";

/** Tag marking a deprecated element. */

final static public String TAG_DEPRECATED  = "@deprecated";

/** Tag for an exception name. */

final static public String TAG_EXCEPTION   = "@exception";

/** Hide a class or method from doc generation. */

final static public String TAG_HIDE        = "@hide";

/** Tag for a link to another element. */

final static public String TAG_LINK        = "@link";

/** Tag for a method or constructor parameter. */

final static public String TAG_PARAM       = "@param";

/** Tag for return type details. */

final static public String TAG_RETURN      = "@return";

/** Tag for a cross reference. */

final static public String TAG_SEE         = "@see";

/** Tag for an exception that a method throws. */

final static public String TAG_THROWS      = "@throws";

/**
 * These tags have no descriptive comments but are named the same way, with their leading '@'.
 */
final static public String TAG_AUTHOR      = "@author";
final static public String TAG_VERSION     = "@version";
final static public String TAG_SINCE       = "@since";


/**
Returns the name of the tag (including the preceding '@' character). */

String getName ();


/** Returns the kind of the tag. */

String getKind ();


/**
Returns the text of the tag. */

String getValue ();


/** Returns the line number the tag appeared on. */

int getLine ();


/**
Returns the inline tags that appeared within the tag text. */

NdDocCommentTag [] getInlineTags ();


/**
Returns a list of warnings for this tag. */

NdDocCommentWarningMessage [] getWarnings ();

} // end NdDocCommentTag
