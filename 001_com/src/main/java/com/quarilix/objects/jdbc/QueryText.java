package com.quarilix.objects.jdbc;

/**
 * Encapsulates the text of a select clause.
 * @see NdDbServer#getQueryTextList(String)
 */
public class QueryText {
  /**
  * Constructs a <code>QueryText</code> instance given the
  * query text.
  *
  * @param text the text of the query.
  */
  QueryText(String text) {
    this.text = text;
  }

  /**
   * Returns the text that this instance represents.
   *
   * @return the query text
   */
  public String getText() { return text; }

  private String text;
}
