/*
 * Gathers the fixed values used when reading COBOL declarations and procedure text: integer codes
 * for numeric data types and declaration phrase tokens, then string spellings of keywords, picture
 * symbols, usage forms, verbs, whole clauses and generated names. Every field is an implicitly
 * public static final member of an interface with no methods, so there is no shared mutable state
 * and no call order. Each field is initialized from a literal, which makes it a compile-time
 * constant whose value is copied into every class that reads it; after changing one, those classes
 * must be rebuilt to see the new value.
 */
package com.quarilix.util.cobol;

/**
 * Defined constants used for parsing.
 *
 */
public interface NdCobolConstants 
{

	/** Numeric datatypes supported from COMP and DISPLAY usage phrases  **/
	int	DATATYPE_BINARY    	=  1;
	/**
	 * The six datatype codes are distinct and run 1 through 6, but they reuse the integers of the
	 * token codes below (1 is both DATATYPE_BINARY and LEVEL_NUMBER_TOKEN), so an int holding one
	 * means something only once it is known which set it came from.
	 */
	int DATATYPE_PACKED		=  2;
	int DATATYPE_FLOAT      =  3;
	int DATATYPE_DOUBLE     =  4;
	int DATATYPE_STRING     =  5;
	int DATATYPE_DISPLAY	=  6;
	
	/* Phrase types
	/* Base COBOL Declaration Phrases */
	int LEVEL_NUMBER_TOKEN   		= 1;
    /**
     * Token codes run contiguously from 1 to 46 with no repeats, so a switch or an array sized 47
     * can index them directly; UNKNOWN_TOKEN is the single value outside that run.
     */
    int FIELD_NAME_TOKEN     		= 2;
    int PICTURE_TOKEN        		= 3;
    int DATA_TYPE_TOKEN      		= 4;
    int VALUE_TOKEN          		= 5;
    int SIGN_TOKEN   		 		= 6;
    int SEPARATE_TOKEN				= 7;
    int LEADING_TOKEN        		= 8;
    int TRAILING_TOKEN       		= 9;
    int SYNC_TOKEN           		= 10;	
    int POINTER_TOKEN        		= 11;
	int COPY_TOKEN		     		= 12;
	int PERIOD_TOKEN	     		= 13;
	int DISPLAY_TOKEN        		= 14; 
	int USAGE_TOKEN          		= 15;
	int EXTERNAL_TOKEN       		= 16;
	int BLANK_TOKEN          		= 17; 
    int GLOBAL_TOKEN         		= 18;
	int JUSTIFIED_TOKEN	     		= 19;
	int OCCURS_TOKEN         		= 20;
	int RENAMES_TOKEN        		= 21;
	int REDEFINES_TOKEN      		= 22;
	int CHARACTER_TOKEN		 		= 23;
	int IS_TOKEN             	    = 24;
	int LEFT_TOKEN           	    = 25;
	int RIGHT_TOKEN         		= 26;
	int ZERO_TOKEN			 		= 27;
	int WHEN_TOKEN           		= 28;
	int THRU_TOKEN			 		= 29;
	int INDEX_TOKEN          		= 30;
	int ASCENDING_TOKEN      		= 31;
	int DESCENDING_TOKEN     		= 32;
	int KEY_TOKEN            		= 33;
	int DEPENDING_TOKEN      		= 34;
	int ON_TOKEN             		= 35;
	int INDEXED_TOKEN        		= 36;
	int BY_TOKEN             		= 37;
	int PROCEDURE_POINTER_TOKEN  	= 38;
	int OBJECT_TOKEN         		= 39;	
	int REFERENCE_TOKEN	     		= 40;
	int VALUES_TOKEN				= 41;
	int TO_TOKEN					= 42;
	int FROM_TOKEN					= 43;
	int TIMES_TOKEN					= 44;
	int HIGH_VALUE_TOKEN			= 45;
	int LOW_VALUE_TOKEN				= 46;
	/**
	 * Placing this at 99 rather than 47 leaves room to add token codes after 46 without meeting
	 * the unknown marker.
	 */
	int UNKNOWN_TOKEN			   	= 99;
	/**
	 * Keyword values keep the mixed-case spelling shown, such as Filler and Packed-Decimal, so
	 * String.equals against source text written in upper case fails, while equalsIgnoreCase
	 * matches it.
	 */
	String COBOL_CONSTANT_FILLER 					= "Filler";
	String COBOL_CONSTANT_CHARACTER 				= "Character";
	String COBOL_CONSTANT_IS     					= "Is";
	String COBOL_CONSTANT_NOT    					= "Not";
	/**
	 * COBOL_CONSTANT_COMMENT and COBOL_CONSTANT_ASTERISK hold the same one-character string, so
	 * comparing a character against either gives the same answer and cannot by itself tell which
	 * role the character plays.
	 */
	String COBOL_CONSTANT_COMMENT 					= "*";
	String COBOL_CONSTANT_PERIOD					= ".";
    String COBOL_CONSTANT_X                       	= "X";
    String COBOL_CONSTANT_V                       	= "V";
    /**
     * Each short usage spelling, Comp and Comp-1 to Comp-5, has a long Computational spelling with
     * the same suffix, so recognizing one usage needs both strings checked.
     */
    String COBOL_CONSTANT_COMP                       	= "Comp";
    String COBOL_CONSTANT_COMP_1                       	= "Comp-1";
    String COBOL_CONSTANT_COMP_2                       	= "Comp-2";
    String COBOL_CONSTANT_COMP_3                       	= "Comp-3";
    String COBOL_CONSTANT_COMP_4                       	= "Comp-4";
    String COBOL_CONSTANT_COMP_5                       	= "Comp-5";
    String COBOL_CONSTANT_COMPUTATIONAL				= "Computational";
	String COBOL_CONSTANT_COMPUTATIONAL_1			= "Computational-1";
	String COBOL_CONSTANT_COMPUTATIONAL_2			= "Computational-2";
	String COBOL_CONSTANT_COMPUTATIONAL_3			= "Computational-3";
	String COBOL_CONSTANT_COMPUTATIONAL_4			= "Computational-4";
	String COBOL_CONSTANT_COMPUTATIONAL_5			= "Computational-5";
    /**
     * Pic and Picture are the short and long forms of one clause; in the same way Sync pairs with
     * Synchronized and Just with Justified below.
     */
    String COBOL_CONSTANT_PIC                     	= "Pic";
    String COBOL_CONSTANT_PICTURE                   = "Picture";
    String COBOL_CONSTANT_BINARY                   	= "Binary";
    String COBOL_CONSTANT_PACKED                   	= "Packed-Decimal";
    String COBOL_CONSTANT_DISPLAY                  	= "Display";
    String COBOL_CONSTANT_USAGE                     = "Usage";
    String COBOL_CONSTANT_VALUE                     = "Value";
    String COBOL_CONSTANT_VALUES                    = "Values";
    String COBOL_CONSTANT_SIGN                      = "Sign";
    String COBOL_CONSTANT_LEADING                  	= "Leading";
    String COBOL_CONSTANT_TRAILING                  = "Trailing";
    String COBOL_CONSTANT_SEPARATE					= "Separate";
    String COBOL_CONSTANT_SYNC                      = "Sync";
    String COBOL_CONSTANT_SYNCRONIZED               = "Synchronized";
    String COBOL_CONSTANT_POINTER                   = "Pointer";
    String COBOL_CONSTANT_JUSTIFIED                 = "Justified";
    String COBOL_CONSTANT_JUST                      = "Just";
    String COBOL_CONSTANT_LEFT                      = "Left";
    String COBOL_CONSTANT_RIGHT                     = "Right";
    /**
     * Zero, Zeros and Zeroes, like the singular and plural Space, Low-Value and High-Value
     * spellings that follow, are alternative forms of one figurative constant, so each form needs
     * its own comparison.
     */
    String COBOL_CONSTANT_ZERO                      = "Zero";
    String COBOL_CONSTANT_ZEROS                     = "Zeros";
    String COBOL_CONSTANT_ZEROES                    = "Zeroes";
    String COBOL_CONSTANT_SPACE     	            = "Space";
    String COBOL_CONSTANT_SPACES             		= "Spaces";
    String COBOL_CONSTANT_ALL      		        	= "All";
    String COBOL_CONSTANT_LOW_VALUE					= "Low-Value";
    String COBOL_CONSTANT_LOW_VALUES               	= "Low-Values";
    String COBOL_CONSTANT_HIGH_VALUE				= "High-Value";
    String COBOL_CONSTANT_HIGH_VALUES               = "High-Values";
    String COBOL_CONSTANT_EXTERNAL                  = "External";
    String COBOL_CONSTANT_BLANK                     = "Blank";
    String COBOL_CONSTANT_GLOBAL                    = "Global";
    String COBOL_CONSTANT_COPY       				= "Copy";
    String COBOL_CONSTANT_REPLACING     			= "Replacing";
    String COBOL_CONSTANT_OCCURS         			= "Occurs";
    String COBOL_CONSTANT_REDEFINES     			= "Redefines";
    String COBOL_CONSTANT_RENAMES               	= "Renames";
    String COBOL_CONSTANT_WHEN           			= "When";
   	String COBOL_CONSTANT_THRU        				= "Thru";
   	String COBOL_CONSTANT_THROUGH					= "Through";
   	String COBOL_CONSTANT_INDEX        				= "Index";
   	String COBOL_CONSTANT_DEPENDING               	= "Depending";
   	String COBOL_CONSTANT_ON               			= "On";
   	String COBOL_CONSTANT_ASCENDING               	= "Ascending";
   	String COBOL_CONSTANT_DESCENDING               	= "Descending";
   	String COBOL_CONSTANT_KEY   					= "Key";
   	String COBOL_CONSTANT_INDEXED          			= "Indexed";
   	String COBOL_CONSTANT_BY         				= "By";
   	String COBOL_CONSTANT_OR         				= "Or";
   	String COBOL_CONSTANT_PROCEDURE_POINTER         = "Procedure-Pointer";
   	String COBOL_CONSTANT_OBJECT             		= "Object";
   	String COBOL_CONSTANT_REFERENCE             	= "Reference";
   	String COBOL_CONSTANT_INITIALIZE   				= "Initialize";
	/**
	 * Picture-string symbols start here; DR and CR are the only two-character values among them,
	 * so a scanner reading a picture one character at a time has to look ahead to recognize them.
	 */
	String COBOL_CONSTANT_S 						= "S";
	String COBOL_CONSTANT_PLUS 						= "+";
	String COBOL_CONSTANT_MINUS 					= "-";
	String COBOL_CONSTANT_EQUALS 					= "=";
	String COBOL_CONSTANT_GREATER_THAN 				= ">";
	String COBOL_CONSTANT_9							= "9";
	/**
	 * COBOL lets either a quotation mark or an apostrophe delimit a nonnumeric literal, so both
	 * are defined; COBOL_CONSTANT_QUOTE is one character, written with a Java escape.
	 */
	String COBOL_CONSTANT_QUOTE						= "\"";
	String COBOL_CONSTANT_APOST						= "'";
	/**
	 * Parentheses carry a repeat count in a picture string: 9(8) stands for eight 9 symbols, the
	 * form used by the Pic s9(8) Binary clause further down.
	 */
	String COBOL_CONSTANT_BEGIN_PAREN 				= "(";
	String COBOL_CONSTANT_END_PAREN   				= ")";
	String COBOL_CONSTANT_TO   						= "To";
	String COBOL_CONSTANT_FROM   					= "From";
	String COBOL_CONSTANT_TIMES   					= "Times";
	String COBOL_CONSTANT_Z   						= "Z";
	String COBOL_CONSTANT_P   						= "P";
	String COBOL_CONSTANT_DR   						= "DR";
	String COBOL_CONSTANT_CR   						= "CR";
	String COBOL_CONSTANT_COMMA						=  ",";
	String COBOL_CONSTANT_0							= "0";
	String COBOL_CONSTANT_1							= "1";
	String COBOL_CONSTANT_ASTERISK					= "*";
	String COBOL_CONSTANT_$							= "$";
	String COBOL_CONSTANT_A							= "A";
	String COBOL_CONSTANT_B							= "B";
	String COBOL_CONSTANT_SLASH						= "/";
    String COBOL_CONSTANT_DEBUG		            = "D";
	/* Procedure Division Parsing */
	String COBOL_CONSTANT_PROCEDURE     = "Procedure";
	String COBOL_CONSTANT_USING         = "Using";
	String COBOL_CONSTANT_CALL          = "Call";
	String COBOL_CONSTANT_END_CALL      = "End-Call";
	String COBOL_CONSTANT_GOBACK        = "Goback";
	String COBOL_CONSTANT_PERFORM       = "Perform";
	/**
	 * This value holds two words joined by one space, so it can match only text already joined
	 * that way, never a single token; Is Common, Up By, Down By, Go To, Set address of and the
	 * other spaced values below behave the same.
	 */
	String COBOL_CONSTANT_PERFORM_VARYING       = "Perform Varying";
	String COBOL_CONSTANT_CONTINUE		= "Continue";
	String COBOL_CONSTANT_UNTIL		    = "Until";
	String COBOL_CONSTANT_END_PERFORM   = "End-perform";
	String COBOL_CONSTANT_DIVISION		= "Division";
	String COBOL_CONSTANT_ID			= "ID";
	String COBOL_CONSTANT_PROGRAM		= "Program";		
	String COBOL_CONSTANT_ISCOMMON       	= "Is Common";
	String COBOL_CONSTANT_DATA       		= "Data";
	String COBOL_CONSTANT_WORKING       	= "Working";
	String COBOL_CONSTANT_STORAGE       	= "Storage";
	String COBOL_CONSTANT_SECTION       	= "Section";
	String COBOL_CONSTANT_EXIT       		= "Exit";
	String COBOL_CONSTANT_END       		= "End";
	String COBOL_CONSTANT_IF       			= "If";
	String COBOL_CONSTANT_ELSE       		= "Else";
	String COBOL_CONSTANT_END_IF       		= "End-If";
	String COBOL_CONSTANT_MOVE       		= "Move";
	String COBOL_CONSTANT_COMPUTE       	= "Compute";
	String COBOL_CONSTANT_END_COMPUTE   	= "End-Compute";
	String COBOL_CONSTANT_ADD       		= "Add";
	String COBOL_CONSTANT_SUBTRACT      	= "Subtract";
	String COBOL_CONSTANT_SET      			= "Set";
	String COBOL_CONSTANT_UP_BY      	    = "Up By";
	String COBOL_CONSTANT_DOWN_BY      	    = "Down By";
	String COBOL_CONSTANT_ENTRY    			= "Entry";
	String COBOL_CONSTANT_EVALUATE    		= "Evaluate";
	String COBOL_CONSTANT_ROUNDED    		= "Rounded";
	String COBOL_CONSTANT_TRUE             	= "True";
	String COBOL_CONSTANT_TRUE_VALUE        = "trueValue";
	String COBOL_CONSTANT_FALSE_VALUE       = "falseValue";
	String COBOL_CONSTANT_OTHER          	= "Other";
	String COBOL_CONSTANT_LINKAGE          	= "Linkage";
	String COBOL_CONSTANT_GOTO          	= "Go To";
	String COBOL_CONSTANT_FUNCTION    		= "Function";
	String COBOL_CONSTANT_MOD    			= "Mod";
	String COBOL_CONSTANT_IN    			= "In";
	String COBOL_CONSTANT_UPPERCASE    		= "Upper-Case";
	String COBOL_CONSTANT_GETADDRESS    	= "GETADD";
	String COBOL_CONSTANT_SETADDRESSOF    	= "Set address of";
	/**
	 * Level numbers 77 and 88 are kept as text, so they match the digits exactly as written; a
	 * zero-padded 077 would not equal COBOL_CONSTANT_LEVEL_77.
	 */
	String COBOL_CONSTANT_LEVEL_77			= "77";
	String COBOL_CONSTANT_LEVEL_88    		= "88";
	/**
	 * COBOL_CONSTANT_OLDBUILTINS differs from COBOL_CONSTANT_BUILTINS further down in both
	 * spelling and capitalization, so the two values never compare equal.
	 */
	String COBOL_CONSTANT_OLDBUILTINS    	= "NdCobolBuiltins";
	String COBOL_CONSTANT_EXECUTE_AGENT		= "executeAgent";
	String COBOL_CONSTANT_NUMVAL    		= "NumVal";
	String COBOL_CONSTANT_NULL    			= "Null";
	String COBOL_CONSTANT_BOOLEAN    		= "Boolean";
	String COBOL_CONSTANT_INTEGER    		= "Integer";
	String COBOL_CONSTANT_REAL    			= "Real";
	String COBOL_CONSTANT_STRING    		= "String";
	String COBOL_CONSTANT_END_STRING    	= "End-String";
	String COBOL_CONSTANT_CONTAINS    		= "Contains";
	String COBOL_CONSTANT_GETFIRST    		= "GetFirstElementIndex";
	String COBOL_CONSTANT_GETLAST    		= "GetLastElementIndex";
	String COBOL_CONSTANT_CHECK    			= "Check";
	String COBOL_CONSTANT_CONTAINS_PRIMITIVE= "fbfncont";
	String COBOL_CONSTANT_GETFIRST_PRIMITIVE= "fbfngetf";
	String COBOL_CONSTANT_GETLAST_PRIMITIVE = "fbfngetl";
	/**
	 * These two are the only values here that begin and end with a colon, which keeps them
	 * distinct from every keyword and symbol in this interface.
	 */
	String COBOL_CONSTANT_PROGRAM_NAME      = ":ProgramName:";
	String COBOL_CONSTANT_PRIMITIVE_DEF     = ":PrimitiveDefinition:";
	/**
	 * In COBOL, == brackets pseudo-text in a COPY ... REPLACING phrase, matching the Copy and
	 * Replacing keywords defined above.
	 */
	String COBOL_CONSTANT_COPY_DELINEATOR   = "==";
	String COBOL_CONSTANT_ELEMENT_VALUE   	= "Element-Value";
	String COBOL_CONSTANT_ARRAY_ADDR   		= "Array-Addr";
	String COBOL_CONSTANT_ARRAY_COUNT   	= "Array-Count";
	String COBOL_CONSTANT_ARRAY_MOVE_COUNT  = "Array-Move-Count";
	/**
	 * Whole clauses ready to place in generated declarations; the s marks the field signed, and
	 * s9(4) gives four digit positions and s9(8) eight, with the 17- and 9-digit forms defined
	 * below.
	 */
	String COBOL_CONSTANT_PIC_S_9_8_BINARY  = "Pic s9(8) Binary";
	String COBOL_CONSTANT_PIC_S_9_4_BINARY  = "Pic s9(4) Binary";

	String COBOL_CONSTANT_LINK_RETURN_CODE			= "Link-Return-Code";
	String COBOL_CONSTANT_LINK_RETURN_CODE_OK		= "Link-Return-Code-OK";
	String COBOL_CONSTANT_LINK_ERROR_DETAILS		= "Link-Error-Details";
	String COBOL_CONSTANT_EXCEPTIONRECORD           = "ExceptionRecord";
	/**
	 * Both extensions begin with a hyphen, so appending one to a name produces a hyphenated
	 * COBOL-style word, for example Calc plus -Init gives Calc-Init.
	 */
	String COBOL_CONSTANT_API_EXTENSION		        = "-API";
	String COBOL_CONSTANT_INIT_EXTENSION	        = "-Init";
	
	String  COBOL_CONSTANT_ON_SIZE_ERROR            = "On Size Error";
	String COBOL_CONSTANT_DELIMITED_BY_SIZE			= "Delimited By Size";
	String COBOL_CONSTANT_INTO						= "Into";
	/**
	 * COBOL_CONSTANT_STRING_0 is three characters long, the digit inside double quotes, unlike the
	 * one-character COBOL_CONSTANT_0, so it reads as a quoted literal; the same holds for
	 * COBOL_CONSTANT_STRING_1.
	 */
	String COBOL_CONSTANT_STRING_0  				= "\"0\"";
	String COBOL_CONSTANT_STRING_1  				= "\"1\"";
	String COBOL_CONSTANT_PIC_S_9_17_BINARY  		= "Pic s9(17) Binary";
	String COBOL_CONSTANT_PIC_X						= "Pic x";
	String COBOL_CONSTANT_PIC_S_9_9_BINARY          = "Pic s9(9) Binary";
	String  COBOL_CONSTANT_RULEFLOW_RETURNVALUE_BOOLEAN = "ruleFlowBooleanReturnValue";
	
	String COBOL_CONSTANT_STRING_LENGTH         = "strLen";
	String COBOL_CONSTANT_RETURN_LENGTH         = "returnLen";
	String COBOL_CONSTANT_LENGTH_OF    			= "Length of";
	String COBOL_CONSTANT_ADDRESSOF    			= "Address Of";
	String COBOL_CONSTANT_CURRENT_DATE    		= "Current-Date";
	String COBOL_CONSTANT_AND    				= "And";
	String COBOL_CONSTANT_BUILTINS    			= "NdDefCobolBuiltIns";
	String COBOL_CONSTANT_BY_CONTENT    		= "By Content";
	
	/**
	 * The trailing period is part of the value, so it matches only when the period is attached to
	 * the word.
	 */
	String COBOL_CONSTANT_AUTHOR    			= "Author.";
	String COBOL_CONSTANT_GET_ADDR_COPYBOOK		= "Fbfngeta";
	
	String COBOL_CONSTANT_ONE_VALUE                 = "oneValue";
	String COBOL_CONSTANT_ZERO_VALUE                 = "zeroValue";
	String COBOL_CONSTANT_RETURN_VALUE            	= "returnValue";
	String COBOL_CONSTANT_RETURN_VALUE_LEN          = "returnValueLen";
	
	String COBOL_CONSTANT_RETURN_BOOLEAN			= "Return-Boolean";
	String COBOL_CONSTANT_RETURN_INDEX              = "Return-Index";
	String COBOL_CONSTANT_RETURN_NOT_FOUND			= "Return-Not-Found";
	String COBOL_CONSTANT_ARRAY_MAX                 = "Array-Max";
	String COBOL_CONSTANT_ARRAY_INDEX               = "Array-Index";
	String COBOL_CONSTANT_RETURN_TRUE               = "Return-True";
	String COBOL_CONSTANT_RETURN_FALSE              = "Return-False";
	
	String COBOL_CONSTANT_RETURN_VALUE_ELEMENT      = "returnValueElement";
	
	/**
	 * Both values are all upper case, unlike most keywords here, so a case-sensitive comparison
	 * against mixed-case text does not match them.
	 */
	String COBOL_CONSTANT_PROCESS					= "PROCESS";
	String COBOL_CONSTANT_AS400_LSPTRALIGN			= "LSPTRALIGN";
	

}
