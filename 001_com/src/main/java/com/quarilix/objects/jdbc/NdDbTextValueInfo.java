/*
 * Pairs a changeable text value with the row, start position and maximum length that go to the
 * bound-value superclass.
 */
package com.quarilix.objects.jdbc;

public class NdDbTextValueInfo extends NdDbBoundValueInfo implements Cloneable {


  public NdDbTextValueInfo(String initText, int startRow, int startPos,
    int maxLen) {

    super(startRow, startPos, maxLen);
    this.text = initText;
  }


  public NdDbTextValueInfo(String initText, int startRow,
    int startPos) {

    // Passes a maximum length of 0, whose meaning the superclass decides.
    this(initText, startRow, startPos, 0);
  }


  public String getText() {

    return this.text;
  }


  public void setText(String text) {

    this.text = text;
  }
  
  
  /**
  * Copies an object instance.
  * @return a copy of the object instance.
  */
  public Object clone() throws CloneNotSupportedException {

    return (NdDbTextValueInfo) super.clone();
  }  


  private String text;
}
