package com.quarilix.objects.doc;

/**
  Represents a parsed documentation comment.
  A comment holds its text and inline tags (&#123@link&#125), its block tags
  (@see, @param, @throws, etc.) and any warnings produced while parsing it.

@see com.quarilix.objects.doc.NdDocCommentTag
@see com.quarilix.objects.doc.NdDocCommentParamTag
**/
public interface NdDocComment {

  /**
    Returns a list of the tags for the first sentence. Inline tags (&#123@link&#125) 
    before the end of the first sentence are included, but not afterwards.
  **/
  public NdDocCommentTag[] getFsTags();

  /**
    Returns a list of all the text and inline tags of the comment.
  **/
  public NdDocCommentTag[] getAllTags();

  /**
    Returns a list of all the text and inline tags of the comment, except those that 
    are included in the first sentence tags. 
  **/
  public NdDocCommentTag[] getOsTags();		// those in comment but not in 1st sentence: osTags = allTags - fsTags

  /**
    Returns a list of the block tags from the comment. 
  **/
  public NdDocCommentTag[] getTlTags();

  /**
    Returns a list of the block tags from the comment by their name (e.g. "@param").
  **/
  public NdDocCommentTag[] getTagsByKind(String kind);

  /**
    Returns a list of NdDocCommentWarningMessages.
  **/
  public NdDocCommentWarningMessage[] getWarnings();

  /**
   * Returns the raw comment text as given to the constructor; the no-text constructor leaves it as
   * an empty string rather than null.
   */
  public String getText();
  /**
   * Line where the comment starts; 0 when the no-text constructor was used.
   */
  public int getLine(); 
  /**
   * Line where the comment ends; stays 0 until the implementation sets it.
   */
  public int getEndLine(); 
}
