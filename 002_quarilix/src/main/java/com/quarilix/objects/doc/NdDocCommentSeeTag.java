package com.quarilix.objects.doc;

/**
A @see tag. Its target is a class name, optionally followed by '#' and a
member name with its parameter list.
**/

public interface NdDocCommentSeeTag extends NdDocCommentTag {


/** Returns the class part of the target (before '#'). */

String getClassName ();


/** Returns the member name after '#'. */

String getMemberName ();


/** Returns the text that follows the member name. */

String getParameterList ();

} // end.................................................................................
