/*
 * Turns a fixed-format COBOL copybook into a list of field records and, through the static methods
 * at the end, into an XML Schema. parse reads the file line by line. parseLine drops short and
 * comment lines, cuts out columns 8 to 72, tokenizes them, and re-inserts any clause keyword the
 * previous line ended on. It then runs each token through classifyToken and a switch whose readers
 * fill the shared currentField. A period token closes the entry: its data type and byte length are
 * derived, its name is normalized, it is appended to parsedFields, and a fresh ParsedField takes
 * its place. Problems are gathered in errors and thrown together as one NdCopybookException after
 * the last line, while warnings are kept for the caller. Line count, filler count and known names
 * are set only in the constructor, so one instance serves one file.
 */
package com.quarilix.util.cobol;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.LicenseKeyValidator;
import com.quarilix.util.CachedRuntimeException;
import com.quarilix.util.cobol.copybook.NdCopybook;
import com.quarilix.util.cobol.copybook.NdCopybookItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads COBOL Copybook files and returns a set of field definitions.
 * Unparsable or unsupported clauses are collected and reported by an
 * NdCopybookException thrown from parse().
 */
public class NdCobolCopybookParser implements NdCobolConstants {
   /**
    * Completed ParsedField objects in the order their closing periods were read; the cursor
    * methods and getParsedFieldAt select from this list.
    */
   private Vector parsedFields;
   /**
    * Collects one NdCopybookException per problem while parsing continues; parse joins their
    * messages and throws once the whole file has been read.
    */
   private Vector errors;
   /**
    * NdCopybookWarning objects added by addWarning; generateXSDFromCopybook copies them into the
    * caller's vector after a successful parse.
    */
   private Vector warnings;
   /**
    * While parsing, the entry being built, which keeps its state across parseLine calls so that
    * clauses can span lines. After parsing, it is the field last selected by getNextParsedField or
    * getParsedFieldAt, and every getter reads from it.
    */
   private ParsedField currentField;
   /**
    * Index of the field getNextParsedField returns next; getNextParsedField itself does no bounds
    * check, so callers test hasMoreParsedFields first.
    */
   private int fieldCursor;
   /**
    * Data type of the most recently completed field. parseValues uses it to read a quoted literal
    * on a level-88 entry as a string when the field just before it was a string.
    */
   private int lastDataType;
   /**
    * Counts every line read, including skipped comment and blank lines, so the numbers in messages
    * match the lines of the file.
    */
   private int lineNumber;
   /**
    * Suffix for generated filler names, so unnamed fields become Filler0, Filler1 and so on, in
    * the order they are completed.
    */
   private int fillerCount;
   /**
    * Set once by initLicense in the constructor and read by checkLicensed at the start of parse.
    */
   private boolean cobolLicensed;
   
   static {
      CachedRuntimeException.noOp();
   }

   /**
    * Picks the product key according to whether .NET support is enabled, then reports whether
    * feature 7 of that key has a positive value. A CachedRuntimeException from either lookup makes
    * the answer false instead of reaching the caller.
    */
   public static boolean isCobolModeLicensed() {
      try {
         String key = null;

         if (NdDotNETLib.isDotNETSupportEnabled()) {
            key = LicenseKeyValidator.getKeyForProduct(14);
         }
         else {
            key = LicenseKeyValidator.getKeyForProduct(11);
         }
         return LicenseKeyValidator.getKeyFeatureValue(key, 7) > 0;
      }
      catch (CachedRuntimeException e) {
         return false;
      }
   }

   /**
    * inner class to store the field definition
    */
   private class ParsedField {
      /**
       * Clears every clause flag and carried-over name so a new entry inherits nothing from the
       * previous one. Length, level, name, type, picture, value and occurs take their declared
       * initial values instead.
       */
      private ParsedField() {
         signClause = false;
         separateClause = false;
         leadingClause = false;
         trailingClause = false;
         syncClause = false;
         fieldComplete = false;
         unsupported = false;
         valueIncomplete = false;
         picIncomplete = false;
         occursIncomplete = false;
         valueContinuation = false;
         continuationLine = false;
         pictureIntegerCount = 0;
         pictureDecimalCount = 0;
         pictureIsSigned = false;
         pictureHasDecimalPoint = false;
         pictureHasLeadingSign = false;
         pictureHasTrailingSign = false;
         dependingOn = false;
         indexedBy = false;
         ascendingKey = false;
         descendingKey = false;
         indexClause = false;
         dependingMissing = false;
         redefinesMissing = false;
         indexedByMissing = false;
         keyMissing = false;
         toMissing = false;
         redefinesName = null;
         previousOccurs = 0;
         toValue = 0;
         dependingName = null;
         indexName = null;
         keyName = null;
         thruClause = null;
         clauseKind = 0;
      }

      /**
       * Label used by print for each data type constant. Any other code gives null, and print
       * calls this only when the type is non-zero.
       */
      private String dataTypeName(int dataType) {
         switch (dataType) {
            case DATATYPE_BINARY:
               return "Binary";

            case DATATYPE_PACKED:
               return "Packed-Decimal";

            case DATATYPE_FLOAT:
               return "Float";

            case DATATYPE_DOUBLE:
               return "Double";

            case DATATYPE_STRING:
               return "String";

            case DATATYPE_DISPLAY:
               return "Display";
            }
         return null;
      }

      /**
       * Byte size set by computeLength when the entry closes, already multiplied by the occurs
       * count.
       */
      private int length = 0;
      private int offset = 0;
      /**
       * Stays 0 until a level number is read. classifyToken recognizes a level number only while
       * this is 0, so the first positive integer token of an entry is its level.
       */
      private int levelNumber = 0;
      /**
       * Taken from the first token that arrives while no name, picture or type is set.
       * normalizeName later replaces null or Filler with a numbered filler name.
       */
      private String name = null;
      /**
       * 0 means no type yet. It is set by a usage keyword or by an X picture, or else filled in by
       * deriveDataType at the closing period; whichever assignment runs last wins.
       */
      private int dataType = 0;
      /**
       * Picture string with its separate tokens merged, for example "9(5)V99"; it is null while
       * Pic is waiting for its operand on the next line.
       */
      private String picture = null;
      /**
       * Literals of the Value clause. The array can grow over several lines and is null when there
       * is no clause or when parseValues keeps nothing.
       */
      private String[] value = null;
      /**
       * Count from Occurs, replaced by the upper bound when a To clause follows, so computeLength
       * multiplies by the largest count.
       */
      private int occurs = 0;

      /**
       * The five clause flags below are set wherever their keyword appears in the entry; no order
       * among the keywords is checked.
       */
      private boolean signClause;
      private boolean separateClause;
      private boolean leadingClause;
      private boolean trailingClause;
      private boolean syncClause;

      /**
       * Digit positions before and after the V or '.' of the picture, where a repeat such as 9(5)
       * counts as 5.
       */
      private int pictureIntegerCount;
      private int pictureDecimalCount;
      /**
       * Set by a leading S or by a trailing sign character in the picture.
       */
      private boolean pictureIsSigned;
      private boolean pictureHasDecimalPoint;
      /**
       * The leading and trailing sign flags each add one byte to a Display field in computeLength.
       */
      private boolean pictureHasLeadingSign;
      private boolean pictureHasTrailingSign;

      private String copyClause = null;
      private boolean externalClause;
      private boolean globalClause;

      private boolean valueIncomplete;  // value clause ran to the end of the line
      private boolean picIncomplete;  // last token was "Pic"
      private boolean occursIncomplete; // last token was "Occurs"
      /**
       * Set by a period token; parseLine then finalizes and stores the entry right after the
       * switch.
       */
      private boolean fieldComplete;
      /**
       * Marks a field that used an unsupported clause or picture; such a field is still stored,
       * and an error is recorded for it.
       */
      private boolean unsupported;
      /**
       * Set when a quoted literal has no closing quote by the end of its line. The next Value pass
       * then appends that line's text to the last element instead of starting a new one.
       */
      private boolean valueContinuation;
      /**
       * True when column 7 of the current line holds '-'. parseValues then does not put the
       * opening quote of a literal into the value, because the text joins a literal left open on
       * the previous line.
       */
      private boolean continuationLine;

      private boolean dependingOn;
      private boolean indexedBy;
      private boolean ascendingKey;
      private boolean descendingKey;

      /**
       * Usage Index was given; the INDEX case forces the picture to x(4).
       */
      private boolean indexClause;

      /**
       * These flags are set when a keyword ended its line without an operand. The next parseLine
       * puts that keyword back in front of the new tokens, so its operand is read by the same
       * switch case.
       */
      private boolean dependingMissing;
      private boolean redefinesMissing;
      private boolean indexedByMissing;
      private boolean keyMissing;
      private boolean toMissing;

      /**
       * The five fields below hold operands read after the keyword of the same name; keyName
       * serves both Ascending and Descending.
       */
      private String redefinesName;
      /**
       * Holds the Occurs count that a To clause replaced; for example, OCCURS 1 TO 50 leaves 1
       * here and 50 in occurs.
       */
      private int previousOccurs;
      private int toValue;
      private String dependingName;
      private String indexName;
      private String keyName;
      private String thruClause;
      private int clauseKind;  // token code of the last Value (5), Thru (29) or Indexed (36) clause
   } // end of ParsedField

   /**
    * Constructor
    */
   public NdCobolCopybookParser() {
      parsedFields = new Vector();
      errors = new Vector();
      warnings = new Vector();
      // A blank entry is ready before the first line, because parseLine writes into currentField
      // without checking it.
      currentField = new ParsedField();
      fieldCursor = 0;
      lastDataType = 0;
      lineNumber = 0;
      fillerCount = 0;
      // The license lookup runs at construction; a failed lookup leaves the flag false, so parse
      // later throws before opening the file.
      initLicense();
      // Distinct special-character runs found in names; a run's position in this list is the
      // number replaceKeyword writes into the name.
      knownNames = new Vector();
   }

   /**
    * Parse a Copybook. Each directive is stored as a field object in a local vector.
    * Use the getNextParsedField() and hasMoreParsedFields() methods to retrieve each field object
    * and process it. After calling parse(), your code should call resetMark() before calling
    * hasMoreParsedFields().
    * @see resetMark()
    */
   public void parse (String  inFilename) throws IOException, NdCopybookException {
      // The license check comes first, so an unlicensed caller gets CachedRuntimeException without
      // the file being opened.
      checkLicensed();
      // FileReader throws FileNotFoundException, a kind of IOException, when the file cannot be
      // opened.
      BufferedReader in = new BufferedReader(new FileReader(inFilename));

      String currentLine = null;
      try {
         // An entry still open at end of file (no closing period) stays in currentField and is not
         // added to parsedFields.
         while ((currentLine = in.readLine()) != null) {
            ++lineNumber;
            parseLine(currentLine);
         }
      } finally {
         // The reader is closed whether the loop ends normally or a runtime exception leaves
         // parseLine.
         in.close();
      }

      // All collected errors become one exception whose message has one line per error. Fields
      // parsed so far remain in parsedFields, but the numeric-name warning below is not added.
      if (errors.size() > 0) {
         String errorString = "";
         for (int i = 0; i < errors.size(); i++) {
            Throwable e = (NdCopybookException)errors.elementAt(i);
            if (errorString == null) {
               errorString = e.getMessage() + "\n";
            } else {
               errorString = errorString + e.getMessage() + "\n";
            }
         }
         throw new NdCopybookException(errorString);
      }

      // One warning for the whole file, however many names prefixDigitName changed.
      if (hasNumericNames) {
         addWarning(NdStrings.getString("NumericFieldName"));
      }
   }

   /**
    * Call hasMoreParsedFields() to see if there are any more fields to process. If true, then call
    * getNextParsedField() to make the next field object current. Your code should call resetMark() before
    * calling hasMoreParsedFields() the first time.
    * @see resetMark()
    * @see hasMoreParsedFields()
    */
   public void getNextParsedField() {
      // Reads first and then advances the cursor; reading past the end throws
      // ArrayIndexOutOfBoundsException from Vector.elementAt.
      currentField = (ParsedField)parsedFields.elementAt(fieldCursor++);
   }

   /**
    * Retrieve the field object at a particular index.
    * @see getNextParsedField()
    */
   public void getParsedFieldAt(int index) {
      // Selects a field without moving the cursor, so it can be mixed with the cursor loop.
      currentField = (ParsedField)parsedFields.elementAt(index);
   }

   /**
    * Reset the cursor to the first field object. Call this method before calling hasMoreParsedFields()
    * the first time.
    * @see hasMoreParsedFields()
    */
   public void resetMark() {
      // Only the cursor is reset; the parsed fields stay as they are and can be walked again.
      fieldCursor = 0;
   }

   /**
    * Get the number of fields returned from parsing the copybook file.
    * Use this method with getParsedFieldAt() to process one field at a time.
    * @see getParsedFieldAt()
    */
   public int getParsedFieldCount () {
      return parsedFields.size();
   }

   /**
    * Return true of there are more fields left to process.
    * @return True if getNextParsedField() has not returned all fields yet.
    * @see getNextParsedField()
    * @see getParsedFieldAt()
    * @see resetMark()
    */
   public boolean hasMoreParsedFields() {
      return parsedFields.size() > fieldCursor;
   }

   /**
    * Return the Level Number of the current field object.
    * @return The level number of the field made current by getNextParsedField() or getParsedFieldAt()
    * @see getNextParsedField()
    * @see getParsedFieldAt()
    * @see hasMoreParsedFields()
    */
   public int getFieldLevelNumber() {
      // Every getter reads the field last selected. Right after parse, that is the entry left over
      // when the file ended: a blank one after a closing period, or a partly filled one.
      return currentField.levelNumber;
   }

  /**
    * Return the Name of the current field object.
    * @see getFieldLevelNumber()
    */
   public String getFieldName() {
      return currentField.name;
   }

   /**
    * Return the Data Type of the current field object.
    * @see getFieldLevelNumber()
    */
   public int getFieldDataType() {
      return currentField.dataType;
   }

   /**
    * Return the Picture clause of the current field object.
    * @see getFieldLevelNumber()
    */
   public String getFieldPicture() {
      return currentField.picture;
   }

   /**
    * Return the Value of the current field object.
    * @see getFieldLevelNumber()
    */
   public String[] getFieldValue() {
      return currentField.value;
   }

   /**
    * Return the Occurs clause value of the current field object.
    * @see getNextParsedField()
    */
   public int getFieldOccurs() {
      return currentField.occurs;
   }

   /**
    * Return true if the field has a Sign clause.
    * @see getNextParsedField()
    */
   public boolean getSignClause() {
      return currentField.signClause;
   }

   /**
    * Return true if the field has a Separate clause.
    * @see getNextParsedField()
    */
   public boolean getSeparateClause() {
      return currentField.separateClause;
   }

   /**
    * Return true if the field has a Leading clause.
    * @see getNextParsedField()
    */
   public boolean getLeadingClause() {
      return currentField.leadingClause;
   }

   /**
    * Return true if the field has a Trailing clause.
    * @see getNextParsedField()
    */
   public boolean getTrailingClause() {
      return currentField.trailingClause;
   }

   /**
    * Return true if the field has a Sync clause.
    * @see getNextParsedField()
    */
   public boolean getSyncClause() {
      return currentField.syncClause;
   }

   /**
    * Return true if the field has a Global clause.
    * @see getNextParsedField()
    */
   public boolean getGlobalClause() {
      return currentField.globalClause;
   }

   /**
    * Return true if the field has an External clause.
    * @see getNextParsedField()
    */
   public boolean getExternalClause() {
      return currentField.externalClause;
   }

   /**
    * Return true if the field Picture clause is signed.
    * @see getNextParsedField()
    */
   public boolean getPictureIsSigned() {
      return currentField.pictureIsSigned;
   }

   /**
    * Return true if the field Picture clause has a leading "+" or "-".
    * @see getNextParsedField()
    */
   public boolean getPictureHasLeadingSign() {
      return currentField.pictureHasLeadingSign;
   }

   /**
    * Return true if the field Picture clause has a trailing "+" or "-".
    * @see getNextParsedField()
    */
   public boolean getPictureHasTrailingSign() {
      return currentField.pictureHasTrailingSign;
   }

   /**
    * Return true if the field Picture clause has a decimal point.
    * @see getNextParsedField()
    */
   public boolean getPictureHasDecimalPoint() {
      return currentField.pictureHasDecimalPoint;
   }

   /**
    * Return the Picture clause' integer character count.
    * @see getNextParsedField()
    */
   public int getPictureIntegerCount() {
      return currentField.pictureIntegerCount;
   }

  /**
    * Return the Picture clause' decimal character count.
    * @see getNextParsedField()
    */
   public int getPictureDecimalCount() {
      return currentField.pictureDecimalCount;
   }
   /**
    * Return the byte count for the field.
    * @see getNextParsedField()
    */
   public int getLength() {
      // Already includes the occurs multiplier, so OCCURS 10 of X(5) reports 50.
      return currentField.length;
   }

   /**
    * Return the offset (buffer position) for the field.
    * @see getNextParsedField()
    */
   public int getOffset() {
      return currentField.offset;
   }

   /**
    * Return true if the field uses one of the not supported clauses.
    *@see getNextParsedField()
    */
   public boolean getHasANotSupportedClause() {
      // Set by unsupported keywords, by an edited picture, and by Thru outside a Value clause.
      return currentField.unsupported;
   }

   /**
    * Return the Copy clause filename.
    * @return null if there is no Copy clause
    *@see getNextParsedField()
    */
   public String getCopyClause() {
      return currentField.copyClause;
   }

   /**
    * Return true if the field has the External clause.
    *@see getNextParsedField()
    */
   public boolean getHasExternalClause() {
      return currentField.externalClause;
   }

   /**
    * Return true if the field has the Global clause.
    *@see getNextParsedField()
    */
   public boolean getHasGlobalClause() {
      return currentField.globalClause;
   }

   /**
    * Return the Redefines clause' name.
    * @return null if there is no Redefines clause.
    *@see getNextParsedField()
    */
   public String getRedefineClause() {
      return currentField.redefinesName;
   }

   /**
    * Return the value that follows the Thru clause.
    * @return null if there is no Thru clause.
    *@see getNextParsedField()
    */
   public String getThruClause() {
      return currentField.thruClause;
   }

   /**
    * Debug method to print the field to System.out.
    * You do not need to call this method to process the field, but you can
    * for a visual check of each directive as it is processed in your loop.
    */
   public void print () {
      // Writes one line for the selected field: the level first, then only the parts that differ
      // from their defaults.
      System.out.print(currentField.levelNumber);

      if (currentField.name != null) {
         System.out.print(" "+currentField.name);
      }

      if (currentField.picture != null) {
         System.out.print(" Pic "+currentField.picture);
      }

      if (currentField.dataType != 0) {
         System.out.print(" "+currentField.dataTypeName(currentField.dataType));
      }

      if (currentField.redefinesName != null) {
         System.out.print(" Redefines"+currentField.redefinesName);
      }

      if (currentField.occurs != 0) {
         System.out.print(" Occurs "+currentField.occurs);
      }

      // Shown only for a positive upper bound; a To clause that failed to parse leaves 0 and is
      // not printed.
      if (currentField.toValue > 0) {
         System.out.print(" To "+currentField.toValue);
      }

      if (currentField.dependingOn) {
         System.out.print(" Depending On "+currentField.dependingName);
      }

      if (currentField.indexedBy) {
         System.out.print(" Indexed By "+currentField.indexName);
      }

      if (currentField.ascendingKey) {
         System.out.print(" Ascending Key "+currentField.keyName);
      }

      if (currentField.descendingKey) {
         System.out.print(" Descending Key "+currentField.keyName);
      }

      if (currentField.signClause) {
         System.out.print(" Sign");
      }

      if (currentField.separateClause) {
         System.out.print(" Separate");
      }

      if (currentField.leadingClause) {
         System.out.print(" Leading");
      }

      if (currentField.trailingClause) {
         System.out.print(" Trailing");
      }

      if (currentField.syncClause) {
         System.out.print(" Sync");
      }

      if (currentField.indexClause) {
         System.out.print(" Index");
      }

      if (currentField.value != null) {
         System.out.print(" value ");
         for (int i = 0; i < currentField.value.length; ++i) {
            System.out.print(currentField.value[i] + " ");
         }
      }

      System.out.println(" ");
   }

   /**
    * Parse a line of the copybook; filter out any comments.
    */
   private void parseLine(String currentLine) {
      // A line shorter than 8 characters has nothing after the indicator in column 7, so it is
      // skipped like a blank line.
      if (currentLine.length() < 8) {    // potential comment line
         return;                         // skip over comment line
      }
      else if (! currentLine.substring(6, 7).equals("*") && !currentLine.substring(6, 7).equalsIgnoreCase("D")) {  // read the line but is not comment
         // Column 7 is the indicator. Lines with '*' or 'D'/'d' were excluded above, and '-' marks
         // a continuation line whose literal text parseValues joins to the previous one.
         if (currentLine.substring(6, 7).equals("-") ) {
           currentField.continuationLine = true;
         }
         else {
           currentField.continuationLine = false;
         }

         // Each tab becomes eight spaces before the columns are cut, so a tab counts as 8 columns.
         // The indicator test above used the line before this expansion.
         currentLine = expandTabs(currentLine);
         String lineToParse;
         // Keeps columns 8 to 72 (indices 7 to 71); anything past column 72 is dropped.
         if (currentLine.length() > 72) {
            lineToParse = currentLine.substring(7, 72);
         } else {
            lineToParse = currentLine.substring(7);
         }

         // Splitting on blanks breaks a quoted literal with spaces into several tokens;
         // parseValues rebuilds such literals from lineToParse instead.
         StringTokenizer tokenizer = new StringTokenizer(lineToParse, " \t");
         Vector tokens = new Vector();
         int tempIndex = 0;

         while (tokenizer.hasMoreTokens()) {
            tokens.addElement(tokenizer.nextToken());
            // splitTrailingPeriod checks the token at tempIndex and, when it ends in a period,
            // inserts "." as a separate token after it, so "X(10)." yields "X(10)" and ".".
            splitTrailingPeriod(tokens, tempIndex++);
         }

         // When a value clause ran to the end of the last line, a plain literal at the start of
         // this line gets a "Value" keyword put in front so the switch treats it as more of that
         // clause. A blank line gives an empty token list and adds nothing here.
         if (currentField.valueIncomplete) {
            if (tokens.size() > 0 && classifyToken((String)tokens.elementAt(0)) == UNKNOWN_TOKEN) {
               tokens.insertElementAt("Value", 0);
            }
         }

         // Occurs ended the previous line, so its count is the first token here; re-inserting the
         // keyword lets parseOccurs read it. The flag is cleared so this happens only once.
         if (currentField.occursIncomplete) {tokens.insertElementAt("Occurs", 0);
             currentField.occursIncomplete = false;
         }

         // Pic ended the previous line; re-inserting it sends this line's picture text through
         // readPictureTokens and parsePicture.
         if (currentField.picIncomplete) {
            tokens.insertElementAt("Pic", 0);
            currentField.picIncomplete = false;
         }

         // Records that a clause keyword was re-inserted from the previous line. The Redefines,
         // Ascending, Descending, Depending and To cases then skip their warning, which was
         // already issued when the keyword first appeared. Each insertion goes to index 0, so with
         // several flags set the last inserted keyword comes first.
         boolean leadingFlagChange = false;
         if (currentField.dependingMissing) {
            tokens.insertElementAt("Depending", 0);
            currentField.dependingMissing = false;
            leadingFlagChange = true;
         }

         if (currentField.redefinesMissing) {
            tokens.insertElementAt("Redefines", 0);
            currentField.redefinesMissing = false;
            leadingFlagChange = true;
         }

         if (currentField.keyMissing) {
            // The keyword to re-insert is chosen by which key flag the previous line set.
            if (currentField.ascendingKey) {
                tokens.insertElementAt("Ascending", 0);
            }
            else {
                tokens.insertElementAt("Descending", 0);
            }
            leadingFlagChange = true;
            currentField.keyMissing = false;
         }

         if (currentField.toMissing) {
            tokens.insertElementAt("To", 0);
            currentField.toMissing = false;
            leadingFlagChange = true;
         }

         // i is shared with the clause readers: cases step it past the operands they consume with
         // ++i, and the increment at the bottom moves past the last consumed token.
         int i = 0;
         while (i < tokens.size()) {
            // The class of a token depends on the state of the current field; for example, a
            // number is a level only while no level is set, and a name is accepted only while
            // name, picture and type are unset.
            int type = classifyToken((String)tokens.elementAt(i));
            switch (type){
               // For "05 CUST-NAME PIC X(20)." this gives level 5, then a name, a picture and a
               // period.
               case LEVEL_NUMBER_TOKEN:   // level number
                  currentField.levelNumber = parseLevelNumber((String)tokens.elementAt(i));
                  break;
               case FIELD_NAME_TOKEN:   // data item name
                  // prefixDigitName puts "_" before names that start with a digit or underscore.
                  currentField.name = prefixDigitName((String)tokens.elementAt(i));
                  break;
               case PICTURE_TOKEN:   // Pic
                  // readPictureTokens merges the following unknown tokens into one picture and
                  // leaves it at index i, so the loop increment skips it. parsePicture then fills
                  // in the counts, sign flags and possibly the String type.
                  currentField.picture = readPictureTokens(tokens, ++i);
                  parsePicture();
                  break;
               case DATA_TYPE_TOKEN:   // usage type
                  // A usage keyword overrides the String type that an earlier X picture set,
                  // because the last assignment wins.
                  currentField.dataType = parseUsageCode((String)tokens.elementAt(i));
                  break;
               case VALUE_TOKEN:   // Value
                  // a value clause can continue on the next line
                  currentField.clauseKind = VALUE_TOKEN;
                  // Three cases when the clause continues from the previous line: the first
                  // literals arrive on this line, an open quoted literal is completed, or more
                  // literals are appended.
                  if (currentField.valueIncomplete) {
                     if (currentField.value == null) {
                        currentField.value = parseValues(tokens, ++i, lineToParse);
                     } else {
                        if (currentField.valueContinuation) {
                           // Joins the open literal with the first piece of this line; for
                           // example, "'ABC" from the previous line and "DEF'" from this one
                           // become "'ABCDEF'".
                           int index = currentField.value.length - 1;
                           String value = currentField.value[index];
                           currentField.valueContinuation = false;  // set here before parsing values
                           String[] subArray = parseValues(tokens, ++i, lineToParse);
                           value += subArray[0];
                           currentField.value[index] = value;
                           // Literals after the joined one on this line are appended behind the
                           // existing ones.
                           if (subArray.length > 1) {
                              String[] oldValues = currentField.value;

                              int oldSize = oldValues.length;
                              currentField.value = new String[subArray.length - 1 + oldSize];
                              System.arraycopy(oldValues, 0, currentField.value, 0, oldSize);
                              System.arraycopy(subArray, 1, currentField.value, oldSize, subArray.length - 1);
                           }
                        }
                        else {
                           // Further literals are appended; for example, VALUE 1 2 on one line and
                           // 3 4. on the next yields {"1", "2", "3", "4"}.
                           String[] newValues = parseValues(tokens, ++i, lineToParse);

                           String[] oldValues = currentField.value;
                           int oldLength = oldValues.length;
                           currentField.value = new String[newValues.length + oldLength];
                           System.arraycopy(oldValues, 0, currentField.value, 0, oldLength);
                           System.arraycopy(newValues, 0, currentField.value, oldLength, newValues.length);
                        }
                     }
                  } else {
                     // The usual case: the whole clause starts on this line and replaces any
                     // earlier value.
                     currentField.value = parseValues(tokens, ++i, lineToParse);
                  }
                  break;
               case SIGN_TOKEN:   // Sign
                  currentField.signClause = true;
                  break;
               case SEPARATE_TOKEN:   // Separate
                  currentField.separateClause = true;
                  break;
               case LEADING_TOKEN:   // Leading
                  currentField.leadingClause = true;
                  break;
               case TRAILING_TOKEN:   // Trailing
                  currentField.trailingClause = true;
                  break;
               case SYNC_TOKEN:  // Sync
                  currentField.syncClause = true;
                  break;

               // not supported clauses
               case POINTER_TOKEN:
               // Each unsupported keyword adds an error that names the line and the token, and
               // parsing continues, so one run reports all of them.
               case COPY_TOKEN:
               case BLANK_TOKEN:
               case JUSTIFIED_TOKEN:
               case RENAMES_TOKEN:
               case LEFT_TOKEN:
               case RIGHT_TOKEN:
               case ZERO_TOKEN:
               case WHEN_TOKEN:
               case PROCEDURE_POINTER_TOKEN:
               case OBJECT_TOKEN:
               case REFERENCE_TOKEN:
               case FROM_TOKEN:
                  currentField.unsupported = true;
                  errors.addElement(
                  new NdCopybookExceptionUnsupported(
                  NdStrings.formatWith2Args("Line", new Integer(lineNumber),
                  (String)tokens.elementAt(i))));
                  break;

               case PERIOD_TOKEN:  // period ends the field
                  // Finalization happens right after the switch, so a period in mid-line closes
                  // the entry and the tokens after it start the next one.
                  currentField.fieldComplete = true;
                  break;

               // ignorable keywords
               case DISPLAY_TOKEN:
               // Noise words with no effect. In USAGE IS COMP only Comp sets the type, and Display
               // leaves the type to deriveDataType.
               case USAGE_TOKEN:
               case CHARACTER_TOKEN:
               case IS_TOKEN:
               case KEY_TOKEN:
               case ON_TOKEN:
               case BY_TOKEN:
               case TIMES_TOKEN:
                  break;

               case EXTERNAL_TOKEN:  // External
                  currentField.externalClause = true;
                  break;

               case GLOBAL_TOKEN:  // Global
                  currentField.globalClause = true;
                  break;

               case OCCURS_TOKEN:  // Occurs
                  // For OCCURS 10 TIMES, parseOccurs returns 10 and Times is skipped as a noise
                  // word on the next pass.
                  currentField.occurs = parseOccurs(tokens, ++i);
                  break;

               case REDEFINES_TOKEN:  // Redefines
                  // redefines can be on one line or two lines, followed by the name of the field in question.
                  if ( !leadingFlagChange) {
                     // The warning is given only when the keyword appears in the source line
                     // itself; a keyword re-inserted from the previous line was already warned
                     // about there.
                     addWarning(NdStrings.formatWith2Args("Line",
                     new Integer(lineNumber), (String) tokens.elementAt(i)));
                  }

                  // The name is the next token as written; at the end of the line,
                  // redefinesMissing carries the keyword over instead.
                  currentField.redefinesName = readRedefinesName(tokens, ++i);
                  break;

               case THRU_TOKEN:  // Thru
                   // Thru is accepted only right after a Value clause: clauseKind changes from
                   // VALUE to THRU and the next token is the upper value, as in VALUE 1 THRU 9.
                   // Anywhere else it counts as an unsupported clause.
                   if (currentField.clauseKind == VALUE_TOKEN) {
                       currentField.clauseKind = THRU_TOKEN;
                       currentField.thruClause = readThruValue(tokens, ++i);
                   }
                   else {
                      currentField.unsupported = true;
                      errors.addElement(
                        new NdCopybookExceptionUnsupported(
                        NdStrings.formatWith2Args("Line", new Integer(lineNumber),
                        (String)tokens.elementAt(i))));
                   }
                   break;

               case INDEX_TOKEN:  // Index
                   // Usage Index gets a warning and a fixed x(4) picture with four integer
                   // positions, so deriveDataType types it as String and computeLength gives 4
                   // bytes, unless a usage keyword set another type.
                   addWarning(NdStrings.formatWith2Args("Line", new Integer(lineNumber),
                       (String)tokens.elementAt(i)));

                   currentField.indexClause = true;
                   currentField.picture = "x(4)";
                   currentField.pictureIntegerCount = 4;
                   break;

               case ASCENDING_TOKEN:  // Ascending
                  if ( !leadingFlagChange) {
                     addWarning(NdStrings.formatWith2Args("Line",
                     new Integer(lineNumber), (String) tokens.elementAt(i)));
                  }

                  currentField.ascendingKey = true;
                  // The optional Key and Is words are skipped, so ASCENDING KEY IS K-1 and
                  // ASCENDING K-1 both give key name K-1.
                  if (tokens.size() > i + 1 && isKey((String)tokens.elementAt(i + 1))) {
                     i++;
                  }

                  if (tokens.size() > i + 1 && isIs((String)tokens.elementAt(i + 1))) {
                     i++;
                  }

                  // At the end of the line, readKeyName sets keyMissing, and the next line starts
                  // with the keyword again.
                  currentField.keyName = readKeyName(tokens, ++i);
                  break;

               case DESCENDING_TOKEN:  // Descending
                  if ( !leadingFlagChange) {
                     addWarning(NdStrings.formatWith2Args("Line",
                     new Integer(lineNumber), (String) tokens.elementAt(i)));
                  }

                  currentField.descendingKey = true;
                  // Same handling as Ascending; both share keyName.
                  if (tokens.size() > i + 1 && isKey((String)tokens.elementAt(i + 1))) {
                     i++;
                  }

                  if (tokens.size() > i + 1 && isIs((String)tokens.elementAt(i + 1))) {
                     i++;
                  }

                  currentField.keyName = readKeyName(tokens, ++i);
                  break;

               case DEPENDING_TOKEN:  // Depending
                  if ( !leadingFlagChange) {
                     addWarning(NdStrings.formatWith2Args("Line",
                     new Integer(lineNumber), (String) tokens.elementAt(i)));
                  }

                  currentField.dependingOn = true;
                  // The optional On is skipped, so DEPENDING ON CNT gives the name CNT.
                  if (tokens.size() > i + 1 && isOn((String)tokens.elementAt(i + 1))) {
                     i++;
                  }

                  currentField.dependingName = readDependingName(tokens, ++i);
                  break;

               case INDEXED_TOKEN:  // Indexed; the following token is skipped
                  addWarning(NdStrings.formatWith2Args("Line", new Integer(lineNumber),
                       (String)tokens.elementAt(i)));
                  // The skipped token is normally By; the index name after it reaches the default
                  // case, which reads it because clauseKind is INDEXED. For INDEXED BY IDX-1, the
                  // index name becomes IDX-1.
                  i++;

                  currentField.indexedBy = true;
                  currentField.clauseKind = INDEXED_TOKEN;
                  break;

               case TO_TOKEN:  // To
                  if ( !leadingFlagChange) {
                     addWarning(NdStrings.formatWith2Args("Line",
                     new Integer(lineNumber), (String) tokens.elementAt(i)));
                  }

                  // OCCURS 1 TO 50 ends with occurs 50 and previousOccurs 1, so the length uses
                  // the largest count.
                  currentField.toValue = parseToValue(tokens, ++i);
                  currentField.previousOccurs = currentField.occurs;
                  currentField.occurs = currentField.toValue;
                  break;

               case HIGH_VALUE_TOKEN:  // High-Value
               case LOW_VALUE_TOKEN:  // Low-Value
                  // Figurative constants on their own only produce a warning; inside a value list,
                  // parseValues drops them.
                  addWarning(NdStrings.formatWith2Args("Line", new Integer(lineNumber),
                      (String)tokens.elementAt(i)));
                  break;

                default:
                    // An unrecognized token is consumed according to the last clause: it becomes
                    // the index name after Indexed or the upper value after Thru, and otherwise it
                    // is an unknown-token error. clauseKind stays set until the entry closes.
                    if (currentField.clauseKind == INDEXED_TOKEN) {
                        currentField.indexName = readIndexedName(tokens, i);
                    }
                    else if (currentField.clauseKind == THRU_TOKEN) {
                        currentField.thruClause = readThruValue(tokens, i);
                    }
                    else {
                        errors.addElement(
                           new NdCopybookExceptionUnknown(
                              NdStrings.formatWith2Args("Line", new Integer(lineNumber),
                                 (String)tokens.elementAt(i))));
                    }
                    break;
            }
            // The type must be derived before computeLength reads it. After the field is stored, a
            // new ParsedField clears all state, including the carry-over flags, for the next
            // entry.
            if (currentField.fieldComplete) {
               deriveDataType();
               computeLength();
               normalizeName();
               addParsedField();
               // Kept for parseValues, which reads a following level-88 literal by this type.
               setLastDataType(currentField.dataType);   // for 88 fields
               currentField = new ParsedField();
            }
            i++;
         }
      }
   }

   /**
    * Expand tabs to spaces.
    */
   private String expandTabs(String buffer) {
      // Builds the copy one character at a time behind a leading space that is removed at the end.
      // Every tab becomes eight spaces whatever its column, so "\tX" gives eight spaces and then
      // X.
      String returnString = " ";

      for (int i=0; i<buffer.length(); i++) {
         if (buffer.substring(i,i+1).equals("\t")) {
            returnString += "        ";
         }
         else {
            returnString += buffer.substring(i,i+1);
         }
      }

      return returnString.substring(1);
   }

   /**
    * Compute how many bytes the current field requires, multiplied by its occurs count.
    * This number does not consider offsets, and so alignment issues will not be handled.
    */
   private void computeLength () {
      // Binary size follows the total digit count: 1 to 4 digits give 2 bytes, 5 to 9 give 4, and
      // more give 8. For example, S9(7) COMP has 7 digits and takes 4 bytes, while a binary field
      // with no picture takes 2.
      if (currentField.dataType == DATATYPE_BINARY) {
         if (currentField.pictureIntegerCount + currentField.pictureDecimalCount <= 4) {
            currentField.length = 2;
         }
         else if (currentField.pictureIntegerCount + currentField.pictureDecimalCount <= 9) {
            currentField.length = 4;
         }
         else {
            currentField.length = 8;
         }
      }
      else if (currentField.dataType == DATATYPE_PACKED) {
         // Two digits per byte, plus one byte: S9(7)V99 COMP-3 has 9 digits, so 9 / 2 + 1 = 5
         // bytes, and 9(4) gives 3.
         currentField.length = ((currentField.pictureIntegerCount + currentField.pictureDecimalCount) / 2) + 1;
      }
      else if (currentField.dataType == DATATYPE_FLOAT) {
         // Comp-1 and Comp-2 have fixed sizes of 4 and 8 bytes, whatever the picture says.
         currentField.length = 4;
      }
      else if (currentField.dataType == DATATYPE_DOUBLE) {
         currentField.length = 8;
      }
      else if (currentField.dataType == DATATYPE_STRING) {
         // A string takes one byte per character, so X(20) gives 20; a group item with no picture
         // gets 0.
         currentField.length = currentField.pictureIntegerCount;
      }
      else if (currentField.dataType == DATATYPE_DISPLAY) {
         // Display uses one byte per digit, plus one for a separate or picture sign and one for an
         // actual decimal point. For example, 9(5).99 gives 5 + 2 + 1 = 8.
         currentField.length = currentField.pictureIntegerCount + currentField.pictureDecimalCount;
         if (currentField.separateClause || currentField.pictureHasLeadingSign ||
             currentField.pictureHasTrailingSign) {
            ++currentField.length;
         }
         if (currentField.pictureHasDecimalPoint) {
            ++currentField.length;
         }
      }

      // A zero occurs count leaves the length unchanged; otherwise OCCURS 3 of a 4-byte field
      // gives 12.
      if (currentField.occurs > 0) {
         currentField.length *= currentField.occurs;
      }
   }

   /**
    * Parse a picture cause to get the integer, decimal, last, and sign properties.
    */
   private void parsePicture() {
      // Null when Pic ended its line; this method runs again once the next line supplies the
      // picture.
      if (currentField.picture == null) {
         return;
      }
      else {
         String pictureString = currentField.picture;

         String firstCharacter = pictureString.substring(0, 1);
         // The last two characters, or the only one, are used for the CR and DR tests below.
         String lastCharacterOrDuo = (pictureString.length() > 1) ?
            pictureString.substring(pictureString.length() - 2) :
            pictureString.substring(0, 1);

         // Pictures ending in CR or DR, starting with +, -, $, * or 0, or containing /, a comma, A
         // or B are recorded as unsupported. For these, the counts and sign flags stay at their
         // defaults.
         if (lastCharacterOrDuo.equalsIgnoreCase("DR") ||
            lastCharacterOrDuo.equalsIgnoreCase("CR") ||
            firstCharacter.equalsIgnoreCase("+") ||
            firstCharacter.equalsIgnoreCase("-") ||
            firstCharacter.equalsIgnoreCase("$") ||
            firstCharacter.equalsIgnoreCase("*") ||
            firstCharacter.equalsIgnoreCase("0") ||
            isEditedPicture(pictureString))
         {
            currentField.unsupported = true;
            errors.addElement(
            new NdCopybookExceptionUnsupported(
            NdStrings.formatWith2Args("Line", new Integer(lineNumber), pictureString)));
         }
         else {
           // A leading S only marks the field as signed and is removed before counting: S9(5)V99
           // is counted as 9(5)V99.
           if (firstCharacter.equalsIgnoreCase ("S")) {
             currentField.pictureIsSigned = true;
             pictureString = pictureString.substring(1);
             firstCharacter = pictureString.substring(0, 1);
           }
           // can have leading +, -
           else if (firstCharacter.equalsIgnoreCase("+") || firstCharacter.equalsIgnoreCase("-")) {
             currentField.pictureIsSigned = true;
             currentField.pictureHasLeadingSign = true;
             pictureString = pictureString.substring(1);
             firstCharacter = pictureString.substring(0, 1);
           }
           else if (pictureString.endsWith("+") || pictureString.endsWith("-")) {
             // A trailing sign is removed before counting; 9(5)- becomes 9(5), and in
             // computeLength the sign adds one byte to a Display field.
             currentField.pictureIsSigned = true;
             currentField.pictureHasTrailingSign = true;
             pictureString = pictureString.substring(0, pictureString.length()-1);
           }

           if (firstCharacter.equalsIgnoreCase ("X")) {
             // Setting the type here means a later usage keyword can still override it; otherwise
             // deriveDataType would reach the same result at the period.
             currentField.dataType = DATATYPE_STRING;
           }

           // The split character is V when the picture contains one, in either case. Otherwise it
           // is '.', whose presence also sets pictureHasDecimalPoint so that a Display field gets
           // a byte for it. Both 9(3)V99 and 9(3).99 split into "9(3)" and "99".
           String pointString = "V";
           // PIC parsing: special treatment for Display: have to look for embedded periods
           if (pictureString.toUpperCase().indexOf(pointString) == -1) {
             pointString = ".";
             if (pictureString.indexOf(pointString) >= 0) {
               currentField.pictureHasDecimalPoint = true;
             }
           }

           String bytesBeforePoint = null,
                  bytesAfterPoint = null;

           // A picture starting with the point has no integer part: V99 gives 0 integer and 2
           // decimal positions.
           if (firstCharacter.equalsIgnoreCase (pointString)) {
             bytesAfterPoint = pictureString.substring(1);
           }
           else {
             // Splits the upper-cased picture, so a lowercase v separates the parts as well.
             StringTokenizer tokenizer = new StringTokenizer (pictureString.toUpperCase(), pointString);
             bytesBeforePoint = tokenizer.nextToken();

             if (tokenizer.hasMoreElements()) {
               bytesAfterPoint = tokenizer.nextToken();

               // The decimal part must start with 9; otherwise an unknown-picture error is
               // recorded and both counts keep their defaults.
               if (!bytesAfterPoint.startsWith ("9")) {
                 errors.addElement(
                 new NdCopybookExceptionUnknown(
                 NdStrings.formatWith2Args("Line", new Integer(lineNumber), pictureString)));
                 return;
               }
             }
           }
           // For 9(5)V99 this gives 5 and 2; a missing part counts 0.
           currentField.pictureIntegerCount = parsePictureCount(bytesBeforePoint);
           currentField.pictureDecimalCount = parsePictureCount(bytesAfterPoint);
         }
      }
   }

   /**
    * Check to see if a Picture String is an edited Picture.
    */
   private boolean isEditedPicture (String pictureString) {
     // True as soon as any character is /, a comma, A or B, in either case; for example, X(3)BX(3)
     // is edited.
     for (int i=0; i<pictureString.length(); i++) {
       if (pictureString.substring(i, i+1).equals("/") ||
           pictureString.substring(i, i+1).equals(",") ||
           pictureString.substring(i, i+1).equalsIgnoreCase ("A") ||
           pictureString.substring(i, i+1).equalsIgnoreCase ("B")
       ) {
         return true;
       }
     }
     return false;
   }

   /**
    * Parse just one elements in the Picture clause--integer or decimal.
    */
   private int parsePictureCount(String picString) {
      // No integer or decimal part counts as 0.
      if (picString == null || picString.trim().length() == 0) {
         return 0;
      }

      String character = picString.trim();

      // The repeat form is read as one symbol, then '(', a number and ')': "9(12)" yields "12",
      // which is 12. Without a closing parenthesis each character is one position, so "999" counts
      // 3.
      if (character.endsWith(")")) {
         int returnValue = 0;

         try {
            returnValue = Integer.parseInt(character.substring(2, character.length() - 1));
         } catch (Exception e) {
            // A count that is not a number records an error naming the text and returns 0.
            errors.addElement(
               new NdCopybookExceptionUnknown(NdStrings.formatWith2Args("Line", new Integer(lineNumber),
                  character.substring(2, character.length() - 1))));
         }

         return returnValue;
      } else {
         return character.length();
      }
   }

   /**
    * Prepare the field name: name fillers, mark special characters and convert "-" to "_".
    */
   private void normalizeName() {
      // A missing name or Filler, in any case, becomes Filler plus the running counter, such as
      // Filler0 and then Filler1.
      if (currentField.name == null || currentField.name.equalsIgnoreCase("Filler")) {
         currentField.name = "Filler" + fillerCount++;
      }

         //look for special characters in name
      currentField.name = replaceKeyword(currentField.name);
      //now convert any "-" to "_"
      currentField.name = currentField.name.replace('-', '_');
   }

    /**
     * Replaces the special characters found in the field name with a numbered marker.
     */
    private String replaceKeyword(String fieldName) {
        // The run of special characters is replaced by the marker and the run's list number plus
        // '-'. "A+B" becomes "AXXX0-B", which normalizeName then turns into "AXXX0_B".
        String keyword = findSpecialTag(fieldName);

        if (keyword != null) {
            // Each distinct run gets its number from its first appearance and keeps it for the
            // rest of the parse, so equal runs in different names get the same number.
            if (!knownNames.contains(keyword)) {
                knownNames.addElement(keyword);
            }
            String number = knownNames.indexOf(keyword) + "-";
            // Only the first occurrence of the run is replaced. A run at the very start has
            // nothing before the marker: "+A" becomes "XXX0-A".
            if (fieldName.indexOf(keyword) == 0) {

                String before = renameMarker + number;
                String after = fieldName.substring(fieldName.indexOf(keyword) + keyword.length());

                fieldName = before + after;
            } else if (fieldName.indexOf(keyword) > 0) {
                // Text before the run is kept in front of the marker.
                String before = fieldName.substring(0, fieldName.indexOf(keyword)) + renameMarker + number;
                String after = fieldName.substring(fieldName.indexOf(keyword) + keyword.length());


                fieldName = before + after;
            }
        }
        return fieldName;
    }

    /**
     * Text written in place of a special-character run, followed by the run's number and '-'.
     */
    private static final String renameMarker = "XXX";

    /**
     * Filled by replaceKeyword over the whole parse and never cleared, so numbering is consistent
     * across all fields of one file.
     */
    private Vector knownNames;

    /**
     * Finds the first special character in the field name and returns the part
     * of the name from its first to its last occurrence.
     * A different special character at the end of the name is reported as an error.
     * Unsupported special characters are reported as errors and give null.
     */
    private String findSpecialTag(String fieldName) {
        // tag is the first special character found, scanning from the left.
        String tag = null;

        for (int i = 0; i < fieldName.length(); i++) {
            for (int j = 0; j < "+*/=$;<>:,.()\"'".length(); j++) {
                if (fieldName.substring(i, i + 1).equals("+*/=$;<>:,.()\"'".substring(j, j + 1))) {
                    tag = "+*/=$;<>:,.()\"'".substring(j, j + 1);
                    // Setting i to the length ends the outer loop once the first special character
                    // is found.
                    i = fieldName.length();
                    break;
                }
            }
        }

        if (tag != null) {
            // Scans from the right for the last special character. If it differs from the first,
            // an error is recorded but the first character is still used; for example, "A+B*"
            // reports an error and keeps "+".
            for (int i = fieldName.length() - 1; i >= 0; i--) {
                for (int j = 0; j < "+*/=$;<>:,.()\"'".length(); j++) {
                    if (fieldName.substring(i, i + 1).equals("+*/=$;<>:,.()\"'".substring(j, j + 1))) {
                        if (!tag.equals("+*/=$;<>:,.()\"'".substring(j, j + 1))) {
                            errors.addElement(
                                    new NdCopybookExceptionUnknown(
                                    NdStrings.formatWith2Args("Line", new Integer(lineNumber), fieldName)));
                        }
                        j = "+*/=$;<>:,.()\"'".length();
                        // Setting i to -1 ends the outer loop after the last special character is
                        // found.
                        i = -1;
                        break;
                    }
                }
            }
        }

        // A first special character from this second list is rejected: an error is recorded and
        // null is returned, so the name is left as it is.
        for (int i = 0; i < "-,.()\"'".length(); i++) {
            if (tag != null && tag.equals("-,.()\"'".substring(i, i + 1))) {
                errors.addElement(
                        new NdCopybookException(
                        NdStrings.getString("UnsupportedTag") +
                        NdStrings.formatWith2Args("Line", new Integer(lineNumber), tag)));
                tag = null;
            }
        }


        // The result spans from the first to the last occurrence of the tag, including what lies
        // between: "A+B+C" gives "+B+", which replaceKeyword turns into "AXXX0-C".
        return (tag == null) ? null : fieldName.substring(fieldName.indexOf(tag), fieldName.lastIndexOf(tag) + 1);
    }

   /**
    * Keep track of previous data type, to facilitate 88 fields.
    */
   private void setLastDataType(int dataType) {
      // Called for every completed entry, so level-88 entries also update it.
      lastDataType = dataType;
   }

   /**
    * Read Picture clause tokens.
    * @return the complete Picture clause.
    */
   private String readPictureTokens(Vector tokens, int index) {
      String picture;

      // Pic at the end of the line leaves the picture null and sets picIncomplete, so the next
      // line starts with Pic again.
      if (index >= tokens.size()) {
         currentField.picIncomplete = true;
         return null;
      }

      picture = (String) tokens.elementAt(index);

      // An optional Is between Pic and the picture is removed from the token list.
      if (picture.equalsIgnoreCase("Is")) {
         tokens.removeElementAt(index);
         picture = (String) tokens.elementAt(index);
      }

      int i;

      // Each following unknown token is appended and removed, and the merged text is written back
      // at index, so PIC 9(5) V99 becomes one token "9(5)V99". i stays the same because the list
      // shrinks.
      for (i = index + 1; i < tokens.size() && classifyToken((String)tokens.elementAt(i)) ==
            UNKNOWN_TOKEN; ++i)
      {
         picture += (String)tokens.elementAt(i);
         tokens.removeElementAt(i);
         tokens.setElementAt(picture, index);
      }

      return picture;
   }

   /**
    * Read value clause tokens, starting with next token.
    **/
   private String[] parseValues(Vector tokens, int index, String currentLine) {
      Vector values = new Vector();
      String value = null;
      int currentPosition = 0;
      int endPosition = 0;

      String delimiter = null;
      String currentString = null;
      String nextString = null;

      // Value at the end of the line: valueIncomplete is set, and the next line's leading literal
      // gets a Value keyword put in front.
      if (index >= tokens.size()) {
         currentField.valueIncomplete = true;
         return null;
      }

      int i;

      // Moves i to the first keyword after the start, or to the end of the list; tokens index to i
      // - 1 make up this clause.
      for (i = index + 1; i < tokens.size() && classifyToken((String)tokens.elementAt(i)) ==
            UNKNOWN_TOKEN; ++i)
      {
      }

      // The clause ran to the end of the line, so a literal at the start of the next line
      // continues it.
      if (i == tokens.size()) {
         currentField.valueIncomplete = true;
      }

      String token = (String)tokens.elementAt(index);
      // Quoted literals are rebuilt character by character only for String fields, or for level-88
      // entries after a String field. Other values are taken token by token.
      if ((token.startsWith("\"") || token.startsWith("\'")) &&
            (currentField.dataType == DATATYPE_STRING ||
             currentField.levelNumber == 88 && lastDataType == DATATYPE_STRING))
      {
         if (!currentField.valueIncomplete) {
            // On a first line the scan begins after the text "Value " or "Values "; on continued
            // lines it begins at column 8.
            for(currentPosition=0; currentPosition<currentLine.length(); currentPosition++) {
              if (currentPosition + 7 < currentLine.length() &&
                 currentLine.substring(currentPosition, currentPosition+7).equalsIgnoreCase ("Values ")) {
                currentPosition += 7;
                break;
              }
              if (currentPosition + 6 < currentLine.length() &&
                 currentLine.substring(currentPosition, currentPosition+6).equalsIgnoreCase ("Value ")) {
                currentPosition += 6;
                break;
              }
            }
         }

         if (i < tokens.size()) {      //not the last token
            String stringDelimiter = (String)tokens.elementAt(i);
            // The literal ends where the text of the next keyword token is found outside quotes;
            // with no keyword, it ends at the end of the line.
            char quote = 0;
            for (endPosition=currentPosition; endPosition < currentLine.length(); endPosition++) {
              char c = currentLine.charAt(endPosition);
              // quote holds the open quote character, so keyword text inside a literal is passed
              // over; with a period as the next keyword, 'A.B' is read whole.
              if (quote != 0) {
                 if (c == quote) {
                    quote = 0;
                 }
              }
              else if (c == '\"' || c == '\'') {
                 quote = c;
              }
              else if (currentLine.regionMatches(true, endPosition, stringDelimiter, 0,
                 stringDelimiter.length())) {
                 break;
              }
            }
         }
         else {
            endPosition = currentLine.length();
         }

         // Outside a literal, characters are ignored until a quote opens one, and that quote is
         // kept unless this is a continuation line. Inside, a doubled delimiter stands for one
         // quote, and the closing delimiter ends the element, so 'IT''S' yields "'IT'S'".
         while (currentPosition < endPosition) {
            currentString = currentLine.substring(currentPosition, currentPosition+1);
            if (delimiter == null) {
               if (currentString.equals("\"") || currentString.equals("\'")) {
                  delimiter = currentLine.substring(currentPosition, currentPosition+1);
                  if (!currentField.continuationLine) {
                    value = currentString;
                  }
               }
            }
            else {
               if (currentPosition+1 == currentLine.length()) {
                  nextString = null;
               }
               else {
                  nextString = currentLine.substring(currentPosition + 1, currentPosition + 2);
               }

               if ((currentString.equals (delimiter)) && (currentString.equals (nextString))) {
                  if (value == null) {
                     value = currentString;
                  }
                  else {
                     value += currentString;
                  }
                  ++currentPosition;
               }
               else if (!currentString.equals(delimiter)) {
                  if (value == null) {
                     value = currentString;
                  }
                  else {
                     value += currentString;
                  }
               }
               else if (currentString.equals(delimiter)) {
                  values.addElement(value + delimiter);
                  value = null;
                  delimiter = null;
               }
            }
            ++currentPosition;
         }

         // A literal still open at the end of the line is stored unfinished, and valueContinuation
         // lets the next line complete it.
         if (delimiter != null) {
            values.addElement(value);
            currentField.valueContinuation = true;
         }
      }
      else {
         // Unquoted values, such as numbers, become one element per token: VALUE 1 2 gives {"1",
         // "2"}.
         for (int x = index; x < i; x++) {
            values.addElement(tokens.elementAt(x));
         }
      }

      // The clause's tokens are merged into one token at index and i is decremented for each one
      // removed. Tokens "Value", "1", "2", "." become "Value", "1 2", ".", and the caller's loop
      // then moves past the merged token.
      if (index + 1 < i) {
         String combinedValue = (String) tokens.elementAt(index);
         int j = index + 1;
         while (j < i) {
            combinedValue += " " + (String) tokens.elementAt(j);
            tokens.removeElementAt(j);
            --i;
         }
         tokens.setElementAt(combinedValue, index);
      }

      // High-Value and Low-Value in either form produce a warning and are removed from the list.
      for (int j=0; j<values.size(); j++) {
        String s = (String)values.elementAt(j);
        if (s.equalsIgnoreCase ("High-Value") ||
           s.equalsIgnoreCase ("High-Values") ||
           s.equalsIgnoreCase ("Low-Value") ||
           s.equalsIgnoreCase ("Low-Values")
           ) {
          addWarning(NdStrings.formatWith2Args("Line", new Integer(lineNumber),
           (String)tokens.elementAt(index)));

           values.removeElementAt(j); // do not store the translated value
        }
      }

      // An empty list yields null, and the VALUE case stores that as the field's value.
      if (values.isEmpty()) {
         return null;
      }

      String[] returnValue = new String[values.size()];
      values.copyInto(returnValue);

      return returnValue;
   }

   /**
    * Read occurs clause tokens, starting with next token.
    **/
   private int parseOccurs(Vector tokens, int index) {
      String token;

      // Occurs at the end of the line sets occursIncomplete, so the count is read from the next
      // line.
      if (index >= tokens.size()) {
         currentField.occursIncomplete = true;
         return 0;
      }

      token = (String)tokens.elementAt(index);

      int occursCount = index;

      try {
         occursCount = Integer.parseInt(token);
      } catch (Exception e) {
         // A count that is not an integer records an unknown-token error naming it.
         errors.addElement(
            new NdCopybookExceptionUnknown(NdStrings.formatWith2Args("Line", new Integer(lineNumber),
               token)));
      }

      return occursCount;
   }

   /**
    * Read the name after Depending On, starting with next token.
    */
   private String readDependingName(Vector tokens, int index) {
      // The next token is taken as the name whatever it is; at the end of the line,
      // dependingMissing carries the keyword to the next line.
      String token;

      if (index >= tokens.size()) {
         currentField.dependingMissing = true;
         return null;
      }

      token = (String)tokens.elementAt(index);

      return token;
   }

   /**
    * Returns the token after Redefines, or null with redefinesMissing set when Redefines ends the
    * line.
    */
   private String readRedefinesName(Vector tokens, int index) {
      String token;

      if (index >= tokens.size()) {
         currentField.redefinesMissing = true;
         return null;
      }

      token = (String)tokens.elementAt(index);

      return token;
   }

   /**
    * Called from the default case with index pointing at the name itself, not at the token after
    * it; at the end of the line it sets indexedByMissing.
    */
   private String readIndexedName(Vector tokens, int index) {
      String token;

      if (index >= tokens.size()) {
         currentField.indexedByMissing = true;
         return null;
      }

      token = (String)tokens.elementAt(index);

      return token;
   }

   /**
    * Returns the key name, or null with keyMissing set when the keyword ends the line.
    */
   private String readKeyName(Vector tokens, int index) {
      String token;

      if (index >= tokens.size()) {
         currentField.keyMissing = true;
         return null;
      }

      token = (String)tokens.elementAt(index);

      return token;
   }

   /**
    * OCCURS 1 TO 50 returns 50. At the end of the line it returns 0 and sets toMissing; a
    * non-integer records an error and returns 0.
    */
   private int parseToValue(Vector tokens, int index) {
      String token;

      if (index >= tokens.size()) {
         currentField.toMissing = true;
         return 0;
      }

      token = (String)tokens.elementAt(index);

      int value = 0;

      try {
         value = Integer.parseInt(token);
      } catch (Exception e) {
         errors.addElement(
            new NdCopybookExceptionUnknown(NdStrings.formatWith2Args("Line", new Integer(lineNumber),
               (String)tokens.elementAt(index))));
      }

      return value;
   }

   /**
    * No carry-over flag is set here, so Thru at the end of a line just gives null.
    */
   private String readThruValue(Vector tokens, int index) {
      String token;

      if (index >= tokens.size()) {
         return null;
      }

      token = (String)tokens.elementAt(index);
      return token;
   }


   /**
    * Set Data Type if it has not be explicitly set by a Usage clause.
    */
   private void deriveDataType() {
      // Reads only the first character of the picture; a null picture leaves it null.
      String firstCharacter = (currentField.picture == null) ? null : currentField.picture.substring(0, 1);

      // Only fields still untyped at the period are changed. No picture, as for a group item,
      // gives String; X gives String; S, 9, Z, P, V, '.', + or - gives Display. Any other first
      // character leaves 0, and computeLength then assigns no size.
      if (currentField.dataType == 0) {
         if (currentField.picture == null) {
            currentField.dataType = DATATYPE_STRING;
         }
         else {
            if (firstCharacter.equalsIgnoreCase("X")) {
               currentField.dataType = DATATYPE_STRING;
            }
            else if (firstCharacter.equalsIgnoreCase("S") || firstCharacter.equalsIgnoreCase("9") ||
               firstCharacter.equalsIgnoreCase("Z") || firstCharacter.equalsIgnoreCase("P") ||
               firstCharacter.equalsIgnoreCase("V") || firstCharacter.equalsIgnoreCase(".") ||
               firstCharacter.equalsIgnoreCase("+") || firstCharacter.equalsIgnoreCase("-") // leading sign
            )
            {
               currentField.dataType = DATATYPE_DISPLAY;
            }
         }
      }
   }

   /**
    * Add field object to vector.
    */
   private void addParsedField() {
      // The object itself is stored; parseLine replaces currentField right after, so the stored
      // field is not changed again during parsing.
      parsedFields.addElement(currentField);
   }


// Token utilities, both setting and classifying token strings.
//
   /**
    * Does token ends with period. This utility will accomodate a period appended
    * on the end of another token.
    * @return true if a token was split
    */
   private boolean splitTrailingPeriod(Vector tokens, int index) {
      // A lone "." stays as it is; only a longer token ending in a period is split, so "99." gives
      // "99" and ".".
      String token = (String)tokens.elementAt(index);

      if (token.endsWith(".") && token.length() > 1) {
         tokens.setElementAt(token.substring(0, token.length() - 1), index);
         tokens.insertElementAt(".", index + 1);

         return true;
      }

      return false;
   }

   /**
    * Return the numeric code of the token kind; 99 if the token is not a keyword.
    */
   private int classifyToken(String token) {
      // The tests run in a fixed order and the first match wins. Copy is tested first, and a level
      // number counts only while the entry has none.
      if (isCopy(token)) {
         return COPY_TOKEN;
      }
      else if (currentField.levelNumber == 0 && isLevelNumber(token)) {
         // Any positive integer qualifies, so the first positive number of an entry becomes its
         // level even when it is not a valid level.
         return LEVEL_NUMBER_TOKEN;
      }
      else if (isPic(token)) {
         return PICTURE_TOKEN;
      }
      else if (isUsageType(token)) {
         return DATA_TYPE_TOKEN;
      }
      else if (currentField.name == null && isUntypedField(token)) {
         // isUntypedField ignores the token itself. Any token not matched above becomes the name
         // while the entry has no name, picture or type, even a word tested further down such as
         // Value.
         return FIELD_NAME_TOKEN;
      }
      else if (isValue(token)) {
         return VALUE_TOKEN;
      }
      else if (isSign(token)) {
         return SIGN_TOKEN;
      }
      else if (isSeparate(token)) {
         return SEPARATE_TOKEN;
      }
      else if (isLeading(token)) {
         return LEADING_TOKEN;
      }
      else if (isTrailing(token)) {
         return TRAILING_TOKEN;
      }
      else if (isSync(token)) {
         return SYNC_TOKEN;
      }
      else if (isPointer(token)) {
         return POINTER_TOKEN;
      }
      else if (isPeriod(token)) {
         return PERIOD_TOKEN;
      }
      else if (isDisplay(token)) {
         return DISPLAY_TOKEN;
      }
      else if (isUsage(token)) {
         return USAGE_TOKEN;
      }
      else if (isExternal(token)) {
         return EXTERNAL_TOKEN;
      }
      else if (isBlank(token)) {
         return BLANK_TOKEN;
      }
      else if (isGlobal(token)) {
         return GLOBAL_TOKEN;
      }
      else if (isJustified(token)) {
         return JUSTIFIED_TOKEN;
      }
      else if (isOccurs(token)) {
         return OCCURS_TOKEN;
      }
      else if (isRenames(token)) {
         return RENAMES_TOKEN;
      }
      else if (isRedefines(token)) {
         return REDEFINES_TOKEN;
      }
      else if (isCharacter(token)){
         return CHARACTER_TOKEN;
      }
      else if (isIs(token)) {
         return IS_TOKEN;
      }
      else if (isLeft(token)) {
         return LEFT_TOKEN;
      }
      else if (isRight(token)) {
         return RIGHT_TOKEN;
      }
      else if (isZero(token)) {
         return ZERO_TOKEN;
      }
      else if (isWhen(token)){
         return WHEN_TOKEN;
      }
      else if (isThru(token)) {
         return THRU_TOKEN;
      }
      else if (isIndex(token)) {
         return INDEX_TOKEN;
      }
      else if (isAscending(token)) {
         return ASCENDING_TOKEN;
      }
      else if (isDescending(token)) {
         return DESCENDING_TOKEN;
      }
      else if (isKey(token)) {
         return KEY_TOKEN;
      }
      else if (isDepending(token)) {
         return DEPENDING_TOKEN;
      }
      else if (isOn(token)) {
         return ON_TOKEN;
      }
      else if (isIndexed(token)) {
         return INDEXED_TOKEN;
      }
      else if (isBy(token)) {
         return BY_TOKEN;
      }
      else if (isProcedurePointer(token)) {
         return PROCEDURE_POINTER_TOKEN;
      }
      else if (isObject(token)) {
         return OBJECT_TOKEN;
      }
      else if (isReference(token)) {
         return REFERENCE_TOKEN;
      }
      else if (isTo(token)) {
         return TO_TOKEN;
      }
      else if (isFrom(token)) {
         return FROM_TOKEN;
      }
      else if (isTimes(token)) {
         return TIMES_TOKEN;
      }
      else if (isHighValue(token)) {
         return HIGH_VALUE_TOKEN;
      }
      else if (isLowValue(token)) {
         return LOW_VALUE_TOKEN;
      }
      else {
         // Unmatched tokens are literals, pictures or names; the switch in parseLine sends them to
         // the default case.
         return UNKNOWN_TOKEN;
      }
   }


   /**
    * All the predicates below match the whole token, ignoring case.
    */
   private boolean isHighValue(String testString) {return (testString.equalsIgnoreCase("High-Value") ||
                                                           testString.equalsIgnoreCase("High-Values"));}
   private boolean isLowValue(String testString)  {return (testString.equalsIgnoreCase("Low-Value") ||
                                                           testString.equalsIgnoreCase("Low-Values"));}
   private boolean isTimes(String testString)     {return testString.equalsIgnoreCase("Times");}
   private boolean isFrom(String testString)      {return testString.equalsIgnoreCase("From");}
   private boolean isTo(String testString)        {return testString.equalsIgnoreCase ("To");}
   private boolean isReference(String testString) {return testString.equalsIgnoreCase("Reference");}
   private boolean isObject(String testString)    {return testString.equalsIgnoreCase("Object");}
   private boolean isProcedurePointer(String testString) {return testString.equalsIgnoreCase("Procedure-Pointer");}
   private boolean isBy(String testString)        {return testString.equalsIgnoreCase("By");}
   private boolean isIndexed(String testString)   {return testString.equalsIgnoreCase("Indexed");}
   private boolean isOn(String testString)        {return testString.equalsIgnoreCase("On");}

   private boolean isDepending(String testString) {return testString.equalsIgnoreCase("Depending");}
   private boolean isKey(String testString)       {return testString.equalsIgnoreCase("Key");}
   private boolean isDescending(String testString){return testString.equalsIgnoreCase("Descending");}
   private boolean isAscending(String testString) {return testString.equalsIgnoreCase("Ascending");}
   private boolean isIndex(String testString)     {return testString.equalsIgnoreCase("Index");}

   private boolean isThru(String testString)      {return (testString.equalsIgnoreCase("Thru") ||
                                                           testString.equalsIgnoreCase("Through"));}

   private boolean isPeriod(String testString)    {return testString.equalsIgnoreCase(".");}
   private boolean isPointer(String testString)   {return testString.equalsIgnoreCase("Pointer");}

   private boolean isExternal(String testString)  {return testString.equalsIgnoreCase("External");}

   private boolean isBlank(String testString)     {return testString.equalsIgnoreCase("Blank");}
   private boolean isWhen(String testString)      {return testString.equalsIgnoreCase("When");}

   private boolean isGlobal(String testString)    {return testString.equalsIgnoreCase("Global");}
   private boolean isCopy(String testString)      {return testString.equalsIgnoreCase("Copy");}

   private boolean isOccurs(String testString)    {return testString.equalsIgnoreCase("Occurs");}
   private boolean isRedefines(String testString) {return testString.equalsIgnoreCase("Redefines");}
   private boolean isRenames(String testString)   {return testString.equalsIgnoreCase("Renames");}
   private boolean isLeft(String testString)      {return testString.equalsIgnoreCase("Left");}
   private boolean isRight(String testString)     {return testString.equalsIgnoreCase("Right");}
   private boolean isCharacter(String testString) {return testString.equalsIgnoreCase("Character");}
   private boolean isIs(String testString)        {return testString.equalsIgnoreCase("Is");}
   private boolean isJustified(String testString) {return (testString.equalsIgnoreCase("Just") ||
                                                           testString.equalsIgnoreCase("Justified"));}
   private boolean isZero(String testString)      {return (testString.equalsIgnoreCase("Zero") ||
                                                           testString.equalsIgnoreCase("Zeros") ||
                                                           testString.equalsIgnoreCase("Zeroes"));}

   private boolean isDisplay(String testString)   {return testString.equalsIgnoreCase("Display");}
   private boolean isUsage(String testString)     {return testString.equalsIgnoreCase("Usage");}
   private boolean isSign(String testString)      {return testString.equalsIgnoreCase("Sign");}
   private boolean isSeparate(String testString)  {return testString.equalsIgnoreCase("Separate");}
   private boolean isLeading(String testString)   {return testString.equalsIgnoreCase("Leading");}
   private boolean isTrailing(String testString)  {return testString.equalsIgnoreCase("Trailing");}
   private boolean isSync(String testString)      {return (testString.equalsIgnoreCase("Sync") ||
                                                           testString.equalsIgnoreCase("Synchronized"));}
   private boolean isValue(String testString)     {return (testString.equalsIgnoreCase("Value") ||
                                                           testString.equalsIgnoreCase("Values"));}
   private boolean isPic(String testString)       {return (testString.equalsIgnoreCase("Pic") ||
                                                           testString.equalsIgnoreCase("Picture"));}
   private boolean isUsageType(String testString) {
      // A token is a usage type when parseUsageCode maps it to a non-zero code.
      return (parseUsageCode(testString) > 0);
   }
   /**
    * Binary covers Comp, Comp-4, Comp-5 and Binary; packed covers Comp-3 and Packed-Decimal;
    * Comp-1 maps to float and Comp-2 to double. Display is not matched here and is handled as a
    * noise word.
    */
   private int parseUsageCode(String testString) {
      if (testString.equalsIgnoreCase("Comp") ||
          testString.equalsIgnoreCase("Computational") ||
          testString.equalsIgnoreCase("Binary") ||
          testString.equalsIgnoreCase("Comp-4") ||
          testString.equalsIgnoreCase("Computational-4") ||
          testString.equalsIgnoreCase("Comp-5") ||
          testString.equalsIgnoreCase("Computational-5")) {
         return DATATYPE_BINARY;
      }
      else if (testString.equalsIgnoreCase("Comp-3") ||
               testString.equalsIgnoreCase("Computational-3") ||
               testString.equalsIgnoreCase("Packed-Decimal")) {
         return DATATYPE_PACKED;
      }
      else if (testString.equalsIgnoreCase("Comp-1") ||
               testString.equalsIgnoreCase("Computational-1")) {
         return DATATYPE_FLOAT;
      }
      else if (testString.equalsIgnoreCase("Comp-2") ||
               testString.equalsIgnoreCase("Computational-2")) {
         return DATATYPE_DOUBLE;
      }
      else {
         return 0;
      }
   }
   private boolean isUntypedField(String testString) {
      // Depends only on the state of the current field, not on the token passed in.
      return (currentField.picture == null && currentField.dataType == 0);
   }
   private boolean isLevelNumber(String testString) {
      return (parseLevelNumber(testString) > 0);
   }
   /**
    * A token that is not an integer gives 0; a negative number comes back unchanged and fails the
    * > 0 test in isLevelNumber.
    */
   private int parseLevelNumber(String testString) {
      try {
         return new Integer(testString).intValue();
      }
      catch (Exception e) {
         return 0;
      }
   }

   /**
    * Command line driver: writes an XSD file for the copybook named by the first argument.
    */
   public static void main(String[] args) {
      // No argument, "/?" or help prints the usage text and exits with status 0.
      if (args.length == 0 || args[0].equals ("/?") || args[0].equalsIgnoreCase ("help")) {
         System.out.println(NdStrings.getString("Usage"));
         System.exit(0);
      }

      String copybookFile = args[0];
      // Filled by generateXSDFromCopybook with the parser's warnings after a successful run.
      Vector warnings = new Vector();

      try {
         // The schema goes to the input name plus ".xsd".
         generateXSDFromCopybook(copybookFile, copybookFile + ".xsd", warnings);
      }
      catch (FileNotFoundException e) {
         // Each failure prints a message and a stack trace and exits with status 1.
         System.out.println(NdStrings.formatWith1Arg("FileNotFound", copybookFile));
         e.printStackTrace();
         System.exit(1);
      }
      catch (IOException e) {
         System.out.println(NdStrings.formatWith1Arg("ReadError", copybookFile));
         e.printStackTrace();
         System.exit(1);
      }
      catch (NdCopybookException e) {
         // Parse errors are printed and also written to the input name plus ".err"; if that write
         // fails, only a message is printed, and the exit status is still 1.
         System.out.println(NdStrings.formatWith1Arg("ParsingError", args[0]));
         System.out.println(e.getMessage());

         try {
            BufferedWriter out = new BufferedWriter(new FileWriter(args[0] + ".err"));
            out.write(e.getMessage());
            out.close();
         }
         catch (Exception writeException) {
            System.out.println(NdStrings.formatWith1Arg("WriteError", args[0] + ".err"));
         }

         System.exit(1);
      }
      catch (Exception e) {
         e.printStackTrace();
         System.exit(1);
      }

      // The vector is created above and is not null here, so the heading prints even when the list
      // is empty.
      if (warnings != null) {
         System.out.println("Warnings generated:");
         for (int i=0; i<warnings.size(); i++) {
            System.out.println(((NdCopybookWarning)warnings.elementAt(i)).getMessage());
         }
      }

      System.exit(0);
   }


   /**
    * API method. Writes XML Schema file (XSD) for the given copybook.
    */
   public static void generateXSDFromCopybook(
   String copybookFile, String xsdFile, Vector warnings)
   throws NdCopybookException, IOException {
      // Builds the schema text through the two-argument overload and writes it only when that text
      // is not null.
      String xmlString =
      NdCobolCopybookParser.generateXSDFromCopybook(copybookFile, warnings);

      if (xmlString != null) {
         // FileWriter replaces any existing file with that name.
         BufferedWriter out = new BufferedWriter(new FileWriter(xsdFile));
         out.write(xmlString);
         out.close();
      }
   }


   /**
    * API method. Returns the XML schema string for the given copybook.
    */
   public static String generateXSDFromCopybook(String copybookFile, Vector warnings)
   throws NdCopybookException, IOException {
      // A new parser for each call, because line count, filler count and name numbering are kept
      // for the life of one instance.
      NdCobolCopybookParser copybookParser = new NdCobolCopybookParser();
      // Throws NdCopybookException with all errors before any schema is built.
      copybookParser.parse(copybookFile);

      NdCopybook copybook = new NdCopybook(copybookFile);

      // Level of the entry that opened a skipped Redefines group; 0 when none is open.
      int lastRedefinedLevelNumber = 0;

      while (copybookParser.hasMoreParsedFields()) {
         copybookParser.getNextParsedField();
         NdCopybookItem item = new NdCopybookItem();

         boolean addToVector = true;

         // Level-88 entries are not added to the copybook.
         if (copybookParser.getFieldLevelNumber() == 88) {
            addToVector = false;
         }

         // An entry with Redefines is left out, together with the entries below it that have
         // higher level numbers. For 05 B REDEFINES A, 10 B1, 10 B2, 05 C: B sets the level to 5,
         // B1 and B2 are skipped, and C resets it to 0 and is added.
         if ((copybookParser.getRedefineClause() != null && lastRedefinedLevelNumber == 0) ||
             (copybookParser.getRedefineClause() != null &&
             copybookParser.getFieldLevelNumber() <= lastRedefinedLevelNumber))
         {
            lastRedefinedLevelNumber = copybookParser.getFieldLevelNumber();
            addToVector = false;
         }
         else if (lastRedefinedLevelNumber > 0 &&
                  copybookParser.getFieldLevelNumber() > lastRedefinedLevelNumber)
         {
            addToVector = false;
         }
         else if (lastRedefinedLevelNumber > 0 &&
                  copybookParser.getFieldLevelNumber() <= lastRedefinedLevelNumber)
         {
            lastRedefinedLevelNumber = 0;
         }

         if (addToVector) {
            // Copies the selected field's properties to the item; Redefines, Thru and offset are
            // not passed on.
            item.setLevelNumber(copybookParser.getFieldLevelNumber());
            item.setName(copybookParser.getFieldName());
            item.setDataType(copybookParser.getFieldDataType());
            item.setPicture(copybookParser.getFieldPicture());
            item.setPictureProperties(copybookParser.getPictureIntegerCount(),
               copybookParser.getPictureDecimalCount(),
               copybookParser.getPictureIsSigned(),
               copybookParser.getPictureHasDecimalPoint(),
               copybookParser.getPictureHasLeadingSign(),
               copybookParser.getPictureHasTrailingSign());
            item.setOccurs(copybookParser.getFieldOccurs());
            item.setValue(copybookParser.getFieldValue());
            item.setSignClause(copybookParser.getSignClause());
            item.setSeparateClause(copybookParser.getSeparateClause());
            item.setLeadingClause(copybookParser.getLeadingClause());
            item.setTrailingClause(copybookParser.getTrailingClause());
            item.setSyncClause(copybookParser.getSyncClause());
            item.setGlobalClause(copybookParser.getGlobalClause());
            item.setExternalClause(copybookParser.getExternalClause());
            item.setLength(copybookParser.getLength());

            copybook.addField(item);
         }
      }

      // Runs after all fields are added and before the XML is created.
      copybook.validate();

      // Warnings reach the caller only when parsing and validation succeed.
      for (int i=0; i<copybookParser.warnings.size(); i++) {
         warnings.addElement(copybookParser.warnings.elementAt(i));
      }

      return copybook.createXml();
   }

   /**
    * Check to see if COBOL mode is permitted by the license key.
    *
    * @exception CachedRuntimeException if COBOL mode is not licensed
    */
   private void checkLicensed() throws CachedRuntimeException {
      // Throws CachedRuntimeException with the localized message when initLicense found no
      // license.
      if (! cobolLicensed) {
         throw CachedRuntimeException.create(
         "NdAdvisor", NdStrings.getString("CobolModeNotLicensed"));
      }
   }

   /**
    * Remember whether COBOL mode is licensed.
    */
   private void initLicense() {
      // Runs once per instance from the constructor.
      cobolLicensed = isCobolModeLicensed();
   }


   /**
    * Set by prefixDigitName; parse adds one warning when it is set and no errors were found.
    */
   private boolean hasNumericNames = false;

   private String prefixDigitName(String name) {
      // A name starting with a digit or an underscore gets one more underscore in front:
      // "1ST-NAME" becomes "_1ST-NAME" and, after normalizeName, "_1ST_NAME", while "_X" becomes
      // "__X".
      if (Character.isDigit(name.charAt(0)) || name.startsWith("_")) {
         name = "_" + name;
         hasNumericNames = true;
      }

      return name;
   }

   private void addWarning(String message) {
      // Wraps the formatted message so that main and generateXSDFromCopybook can read it back with
      // getMessage.
      warnings.addElement(new NdCopybookWarning(message));
   }

};// end of NdCobolCopybookParser
