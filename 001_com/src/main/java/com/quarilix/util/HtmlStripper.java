/*
 * Removes HTML-style tags from text and turns each run of whitespace into one space, so "x <b
 * class='a>b'>y</b>" becomes "x y".
 */
package com.quarilix.util;

public class HtmlStripper
{
  public static String stripTags(String s)
  {
    char[] chars = s.toCharArray();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < chars.length; i++)
    {
      if (Character.isWhitespace(chars[i]))
      {
        if (sb.length() == 0 || sb.charAt(sb.length() -1) != ' ')
          sb.append(' ');
      }
      else if (chars[i] == '<' && (i < chars.length - 1) && (chars[i + 1] != ' ') && (chars[i + 1] != '='))
      {
        // Process an HTML tag. Look for the closing bracket. It may have
        // quote(s) inside. Any closing > bracket inside a quoted
        // string doesn't close the tag.
        i++;
        // The two flags track single and double quotes apart; a quote of one kind inside a string
        // of the other kind toggles nothing.
        boolean inQuote1 = false, inQuote2 = false;
        for (int j = i; j < chars.length; j++)
        {
          switch (chars[j])
          {
            case '\'':
              if (inQuote1)
                inQuote1 = false;
              else if (!inQuote2)
                inQuote1 = true;
              break;

            case '"':
              if (inQuote2)
                inQuote2 = false;
              else if (!inQuote1)
                inQuote2 = true;
              break;

            case '>':
              if (!inQuote1 && !inQuote2)
              {
                i = j;
                // Setting j past the end ends the scan, since break only leaves the switch; with
                // no unquoted '>', i stays just after '<', so only '<' and the next character are
                // dropped.
                j = chars.length;
              }
              break;

          }
        }
      }
      else
        sb.append(chars[i]);
    }
    return sb.toString();
  }
}
