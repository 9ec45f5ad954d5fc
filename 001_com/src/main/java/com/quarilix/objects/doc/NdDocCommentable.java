package com.quarilix.objects.doc;

/** The NdDocCommentable interface is implemented by objects that have a doc comment. */

public interface NdDocCommentable
	{
	/** Returns the doc comment for this object. */
	public DocComment getDocComment();
	}
