package com.quarilix.objects.doc;

/**
Implementation of a @see tag.
*/

class NdDocCommentSeeTagImpl extends NdDocCommentTagImpl implements NdDocCommentSeeTag {


/**
Constructs a @see tag from <name>, <desc> and <line>. */

NdDocCommentSeeTagImpl (String name, String desc, int line)
 {
  super(name, desc, line);
  kind = TAG_SEE;
 } // end constructor NdDocCommentSeeTagImpl .......................................


/**
Constructs a @see tag from <name> and <line>. */

NdDocCommentSeeTagImpl (String name, int line)
 {
  super(name, line);
  kind = TAG_SEE;

 } // end constructor NdDocCommentSeeTagImpl .......................................


/** Returns the class part of the target (before '#'). */

public String getClassName ()
 {
  NdDocCommentTagImpl tag;
  String              text;
  int                 n;

  if ((inlineTags == null) ||
      (inlineTags.size() == 0)) return "";

  // Only the first inline tag holds the target; for "Foo#bar(int)" the class name is "Foo".
  tag = (NdDocCommentTagImpl)inlineTags.elementAt(0);
  text = tag.getValue();
  n = text.indexOf('#');
  if (n == -1) return text.trim();
  return text.substring(0, n).trim();

 } // end getClassName ......................................


/**
Returns the member name after '#'. */

public String getMemberName ()
 {
  NdDocCommentTagImpl tag;
  String              text;
  int                 n;

  if ((inlineTags == null) ||
      (inlineTags.size() == 0)) return "";

  tag = (NdDocCommentTagImpl)inlineTags.elementAt(0);
  text = tag.getValue();
  n = text.indexOf('#');
  // A target without '#' names only a class, so the member and parameter list are empty.
  if (n == -1) return "";
  // A target ending in '#' has no member.
  if ((n + 1) == text.length()) return "";

  return extractFirstWord(separateParameters(text.substring(n + 1)));

 } // end getMemberName .....................................


/**
Returns the text that follows the member name. */

public String getParameterList ()
 {
  NdDocCommentTagImpl tag;
  String              text;
  int                 n;

  if ((inlineTags == null) ||
      (inlineTags.size() == 0)) return "";

  tag = (NdDocCommentTagImpl)inlineTags.elementAt(0);
  text = tag.getValue();
  n = text.indexOf('#');
  if (n == -1) return "";
  if ((n + 1) == text.length()) return "";

  // For "Foo#bar(int)" the member is "bar" and the parameter list is what follows that first word.
  return extractRestAfterFirstWord(separateParameters(text.substring(n + 1)));

 } // end getParameterList ....................................


/**
Returns <s> with a space before the first '(' when none precedes it. */

static String separateParameters (String s)
 {
  int p = s.indexOf('(');
  if ((p > 0) && !Character.isWhitespace(s.charAt(p - 1)))
    return s.substring(0, p) + " " + s.substring(p);
  return s;
 } // end separateParameters ..................................

} // end NdDocCommentSeeTagImpl
