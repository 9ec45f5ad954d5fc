package com.quarilix.objects.doc;

class NdDocCommentParamTagImpl extends NdDocCommentTagImpl implements NdDocCommentParamTag { 
  
  NdDocCommentParamTagImpl(String name, int line){
    super(name,line);
  }
  
  NdDocCommentParamTagImpl(String name, String value, int line){
    super(name, value, line);
  }

  // first word of the first inline tag's value
  public String getParamName() {
    return (inlineTags != null && inlineTags.size() != 0)
      ? extractFirstWord(((NdDocCommentTagImpl)inlineTags.elementAt(0)).getValue())
      : "";
  }
  
  // rest of the first inline tag's value after the first word
  public String getParamDescription() {
    return (inlineTags != null && inlineTags.size() != 0)
      ? extractRestAfterFirstWord(((NdDocCommentTagImpl)inlineTags.elementAt(0)).getValue())
      : "";
  }
  
}
