/*
 * Builds a parsed documentation comment incrementally and then serves read-only array views of it.
 * A parser calls the package-private add methods, which lazily create three Vectors: inline text
 * and link tags, block tags, and warnings. When first-sentence or other-sentence tags are first
 * requested, splitFirstSentence finds the text tag holding the end of the first sentence and
 * caches the split. Because of that cache, every add call must come before the first call to
 * getFsTags or getOsTags.
 */
package com.quarilix.objects.doc;

import java.text.BreakIterator;
import java.util.Vector;

public class NdDocCommentImpl implements NdDocComment {
  
  private Vector tags, blockTags, warnings; 
  private String text;
  private int line,endLine;
  private boolean parsed=false ;
  /**
   * Stays -1 when no text tag ends a sentence before its own end; getFsTags then returns all tags
   * and getOsTags returns none.
   */
  private int firstSentenceIndex=-1 ;  // if known, index into tags of the tag that contains the end of the first sentence
  /**
   * The two halves of the tag at firstSentenceIndex; remainderTag stays null when the sentence
   * ends exactly at that tag's end.
   */
  private NdDocCommentTagImpl firstSentenceTag, remainderTag ;
  /**
   * Selects the split rule: true means a period followed by whitespace or end of text, false means
   * the platform's sentence BreakIterator.
   */
  boolean periodSplit= false;

  NdDocCommentImpl (boolean periodSplit){
     this.text = "" ; 
     this.periodSplit=periodSplit;   
  }
  
  NdDocCommentImpl (String text, int line, boolean periodSplit){
    this.text = text ;
    this.line = line ; 
    this.periodSplit=periodSplit;
  }
  
  void addTextTag(String value, int line) {
    // Empty text is dropped, so every stored text tag has at least one character.
    if (!value.equals("")) {
      NdDocCommentTagImpl aTag = new NdDocCommentTagImpl("Text", value, line) ;
      if (tags == null) tags=new Vector();
      tags.addElement(aTag);
    }
  }
  
  NdDocCommentTagImpl addSeeLinkTag(int linenum) {
    NdDocCommentSeeTagImpl aDocCommentSeeTag = new NdDocCommentSeeTagImpl("@link",linenum) ;
    if (tags==null) tags = new Vector();
    tags.addElement(aDocCommentSeeTag);
    return aDocCommentSeeTag;
  }

  NdDocCommentTagImpl addTag(String name, int linenum) {
    NdDocCommentTagImpl aTag ;
    // The tag name picks the subclass, so later code can cast @param tags to the param type and
    // @see tags to the see type; @throws and @exception share one class.
    if      (name.equals("@see"))   aTag = new NdDocCommentSeeTagImpl(name,linenum) ;
    else if (name.equals("@param")) aTag = new NdDocCommentParamTagImpl(name,linenum) ;
    else if (name.equals("@throws") || name.equals("@exception")) 
            aTag = new NdDocCommentThrowsTagImpl(name,linenum) ;
    else 
            aTag = new NdDocCommentTagImpl(name,linenum) ;
    if (blockTags==null) blockTags= new Vector();
    blockTags.addElement(aTag);
    return aTag;
  }
  
  void addWarning(NdDocCommentWarningMessage aWarning){
    if (warnings == null) warnings= new Vector();
    warnings.addElement(aWarning);
  }

  private void splitFirstSentence(){
    // Runs once per instance; tags added after this point are not included in the split.
    if (parsed) return;
    tagLoop:
    for (int i = 0 ; i<tags.size() ; i++){
      NdDocCommentTagImpl tag = (NdDocCommentTagImpl) tags.elementAt(i);
      if (tag.getKind() != "Text") continue ;
      BreakIterator wb;
      String cmTxt = tag.getValue() ;
      int len = cmTxt.length();
      int here=0 ;

      if (periodSplit) {
        // Example: in "See v1.2 now. More" the first period is followed by '2', so the search
        // continues; the next is followed by a space, giving here=13.
        do {
          here = cmTxt.indexOf('.',here) +1;
          // a period at the very end of the text, immediately followed by a @see tag,
          // is not taken as the end of the first sentence; go on with the next tag
          if ((here!=0)&&(here==len)&&((i + 1)<tags.size())
             &&((NdDocCommentTagImpl) tags.elementAt(i+1)).getKind().equals("@see") ) 
          continue tagLoop; 
        } while ((here!=0)&&(here!=len)&&(here<len)
             &&((cmTxt.charAt(here)!=' ')
             &&(cmTxt.charAt(here)!='\t')
             &&(cmTxt.charAt(here)!='\n')
             &&(cmTxt.charAt(here)!='\r')
        )); 
        // No period in this tag (indexOf returned -1, so here is 0); try the next tag.
        if (here == 0) continue ;
        firstSentenceIndex = i;
        // For the example above this is "See v1.2 now." and the remainder is " More".
        firstSentenceTag=new NdDocCommentTagImpl("Text",cmTxt.substring(0,here),tag.getLine());
        if (here<len) {
          remainderTag=new NdDocCommentTagImpl("Text",cmTxt.substring(here),tag.getLine());
        }
        break ;
      }
      // otherwise use BreakIterator sentence breaking
      wb = BreakIterator.getSentenceInstance();
      wb.setText(cmTxt);
      here = wb.next();
      // The whole value is one sentence, so the search moves to the next tag and this one stays
      // whole in the first sentence.
      if (here==len) continue	; // this CommentTag.value is a complete Sentence,
      firstSentenceIndex = i 	; // therefore no "firstSentenceTag" set up
      firstSentenceTag = new NdDocCommentTagImpl("Text",cmTxt.substring(0,here),tag.getLine());
      // replace the tag which contains the end of the 1st sentence, with a shorter one
      remainderTag = new NdDocCommentTagImpl("Text",cmTxt.substring(here),tag.getLine()); 
      // create a new tag for the text after the 1st sentence
      break ;
    }
    parsed = true ;
  }
  
  public NdDocCommentTag[] getFsTags(){
    if (tags==null) return new NdDocCommentTagImpl[0] ;
    splitFirstSentence();
    if (firstSentenceIndex==-1)  {	// allTags = fsTags
      NdDocCommentTagImpl[] result= new NdDocCommentTagImpl[tags.size()];
      tags.copyInto(result);
      return result;
    } else {
      // Example: with firstSentenceIndex 2 the result holds tags 0 and 1 and then the shortened
      // firstSentenceTag.
      int len=firstSentenceIndex +1;
      NdDocCommentTagImpl[] result= new NdDocCommentTagImpl[len];
      for (int i=0; i<firstSentenceIndex;i++) 
        result[i] = (NdDocCommentTagImpl) tags.elementAt(i);
      result[firstSentenceIndex] = firstSentenceTag;
      return result;
    } 
  }
  
  public NdDocCommentTag[] getOsTags(){
    if (tags==null) return new NdDocCommentTagImpl[0] ;
    splitFirstSentence();
    if (firstSentenceIndex==-1) { 	// allTags == fsTags
      return new NdDocCommentTagImpl[0];
    } else {
      int len=0, start=0 ;
      // Example: 4 tags and firstSentenceIndex 1 give 2 following tags; a remainder raises len to
      // 3 and shifts them to start at slot 1.
      len += tags.size() - firstSentenceIndex -1 ;
      if (remainderTag!=null){
        len +=1 ;
        start+=1 ;
      };
      NdDocCommentTagImpl[] result= new NdDocCommentTagImpl[len];
      if (remainderTag!=null) result[0] = remainderTag;
      int i=1 ;
      while (start<len){
        // i begins at 1, so the first copied tag is the one just after firstSentenceIndex.
        result[start] = (NdDocCommentTagImpl) tags.elementAt(i + firstSentenceIndex);
        start += 1 ;  i+=1 ;
      }
      return result;
    } 
  }

  public NdDocCommentTag[] getAllTags(){
    if (tags==null) return new NdDocCommentTagImpl[0] ;
    NdDocCommentTagImpl[] result= new NdDocCommentTagImpl[tags.size()];
    tags.copyInto(result);
    return result;
  }
  
  public NdDocCommentTag[] getTlTags(){
    if (blockTags==null) return new NdDocCommentTagImpl[0] ;
    NdDocCommentTagImpl[] result= new NdDocCommentTagImpl[blockTags.size()];
    blockTags.copyInto(result);
    return result;
  }
  
  public NdDocCommentTag[] getTagsByKind(String kind){
    int len;
    if (blockTags==null) return new NdDocCommentTagImpl[0] ;
    len=blockTags.size();
    Vector matchingTags = new Vector() ;
    for(int i=0;i<len;i++){
      NdDocCommentTagImpl t = (NdDocCommentTagImpl) blockTags.elementAt(i);
      if (t.getKind().equals(kind)) matchingTags.addElement(t);
    }
    NdDocCommentTagImpl result[] = new NdDocCommentTagImpl[matchingTags.size()];
    matchingTags.copyInto(result);
    return result;
  }
  
  public NdDocCommentWarningMessage[] getWarnings(){
    if (warnings == null) return new NdDocCommentWarningMessage[0];
    NdDocCommentWarningMessage[] result = new NdDocCommentWarningMessage[warnings.size()];
    warnings.copyInto(result);
    return result;
  }
  
  public String getText() { return text ; }
  public int getLine()    { return line ; }
  public int getEndLine() { return endLine ; }

  /**
   * endLine stays 0 unless a caller sets it here.
   */
  protected void setEndLine(int line) { this.endLine = line ; }

  public void dump() {
    System.out.println("class = NdDocCommentImpl");
    System.out.println("");

    System.out.println("fsTags:");
    NdDocCommentTag[] aList = getFsTags();
    for (int i = 0; i < aList.length; i++) {
      NdDocCommentTagImpl tag = (NdDocCommentTagImpl)aList[i];
      tag.dump(1);
    }

    System.out.println("");
    System.out.println("osTags:");
    aList = getOsTags();
    for (int i = 0; i < aList.length; i++) {
      NdDocCommentTagImpl tag = (NdDocCommentTagImpl)aList[i];
      tag.dump(1);
    }

    System.out.println("");
    System.out.println("tlTags:");
    aList = getTlTags();
    for (int i = 0; i < aList.length; i++) {
      NdDocCommentTagImpl tag = (NdDocCommentTagImpl)aList[i];
      tag.dump(1);
    }
  }

  public void printCommentTags() {
  NdDocCommentTag[] fs = getFsTags();
  NdDocCommentTag[] os = getOsTags();
  NdDocCommentTag[] tl = getTlTags();
  // The first-sentence and other tags are printed together on one line starting with "// "; the
  // last flag passed to printSource is true only for the final tag of that line.
  if (fs.length>0 || os.length> 0) System.out.print("// " );
 
  for (int i = 0; i < fs.length; i++) 
    ((NdDocCommentTagImpl)fs[i]).printSource((i+1==fs.length)&&(os.length==0) );

  for (int i = 0; i < os.length; i++) 
    ((NdDocCommentTagImpl)os[i]).printSource(i+1==os.length);

  if (fs.length>0 || os.length> 0) System.out.print('\n');

  // Block tags are printed after that line, and the flag is true only for the last block tag.
  for (int i = 0; i < tl.length; i++) 
    ((NdDocCommentTagImpl)tl[i]).printSource(i+1==tl.length);
  }
  
}
