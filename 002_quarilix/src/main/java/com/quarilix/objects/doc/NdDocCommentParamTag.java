package com.quarilix.objects.doc;

/**
 * Param tag split into the parameter name and its description.
 */
public interface NdDocCommentParamTag extends NdDocCommentTag {
  // first word of the tag's value
  public String getParamName();

  // rest of the tag's value after the first word
  public String getParamDescription();
}
