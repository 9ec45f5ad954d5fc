package com.quarilix.util;

/**
 * Tag values are part of the stored format; changing one makes previously written streams
 * unreadable.
 */
public interface NdSerializationTags { 
	
    /**
     *.<b>NO CHANGE TO THESE VALUES</b><br>
     */


       /**
        *.Header identifying a binary dump.</br>
        */
       static String binaryDumpHeader = "Advisor Binary Dump";


       /**
     *.Serialization Tag.</br>
     */
       static int tagMinus1A = -1;


    /**
     *.Serialization Tag.</br>
     */
       static int tagMinus1B = -1;


    /**
     *.This is a back reference to a previously serialized object</br>
     *.object
     */
       static int tagMinus2 = -2;


    /**
     *.This is a null object.</br>
     */
       static int tagMinus3 = -3;


    /**
     *.This is logical true</br>
     */
       static int tagMinus4 = -4;


    /**
     *.This is logical false</br>
     */
       static int tagMinus5 = -5;


    /**
     *.Begin an object</br>
     *.In XML this sould be <Object><Classname>classname</Classname>. . .
     */
       static int tagMinus10 = -10;


    /**
     *.Write the object data.  This is either a single object or</br>
     *.it is a primitive data type where data follows the</br>
     *.serialization tag.</br>
     */
       static int tagMinus11 = -11;


    /**
     *.This is the XML tag that makes up the start of XML</br>
     */
       static int tagMinus12 = -12;


    /**
     *.Begins an array of serializable objects.  The array type</br>
     *.iis primitive, so a count follows.</br>
     */
       static int tagMinus13 = -13;


    /**
     *.Begins a successive iteration of a serializable type that was</br>
     *.inherited from more than one class.  This is for base class</br>
     *.ooverrides.</br>
     */
       static int tagMinus14 = -14;


    /**
    *.Used when updating the root object.</br>
    */
       static int tagMinus15 = -15;


    /**
     *.Reference to a previously serialized class object</br>
     */
       static int tagMinus16 = -16;


    /**
     *.Array of object a previously serialized </br>
     *.class object.</br>
     */
       static int tagMinus17 = -17;


    /**
     *.Indicates that a new serialized class follows</br>
     */
       static int tagMinus18 = -18;


    /**
     *.Used when setting the default root object of the</br>
     *.of the bitset.</br>
     */
       static int tagMinus19 = -19;


    /**
     *.Used to mark the end of a set of dymanic changes</br>
     *.in serialized data.</br>
     *.<Note>The object count will match what would have previously</br>
     *.been the deserialized object count.</Note>
     */
       static int tagMinus20 = -20;


    /**
     *.The reference of this object should be incremented</br>
     *.inat this point, and the followig serialization tag</br>
     *.ooptional.  If the object to follow has allready been</br>
     *.sserialized then this becomes a tagMinus16 indicating</br>
     *.aaback reference stream to this class.</br>
     */
       static int tagMinus21 = -21;


    /**
     *.Null string</br>
     */
       static int tagMinus25 = -25;


    /**
     *.Boolean</br>
     */
       static int tagMinus26 = -26;


    /**
     *.Char</br>
     */
       static int tagMinus27 = -27;


    /**
     *.Short</br>
     *.<Note>This is only a valid value for deversioning older streams</br>
     *.</Note>
     */
       static int tagMinus28 = -28;


    /**
     *.Integer</br>
     */
       static int tagMinus30 = -30;


    /**
     *.Long</br>
     */
       static int tagMinus31 = -31;


    /**
     *.Float</br>
     */
       static int tagMinus32 = -32;


    /**
     *.Double</br>
     */
       static int tagMinus33 = -33;


    /**
     *.Begin Byte array.</br>
     *.<Note>An int should follow and preceed the data</br>
     *.indicating the number of elements in the array.</Note>
     */
       static int tagMinus34 = -34;


    /**
     *.Begin short array</br>
     *.<Note>An int should follow and preceed the data</br>
     *.indicating the number of elements in the array.</Note>
     */
       static int tagMinus35 = -35;


    /**
     *.Begin int array</br>
     *.<Note>An int should follow and preceed the data</br>
     *.indicating the number of elements in the array.</Note>
     */
       static int tagMinus36 = -36;


    /**
     *.Begin long long array</br>
     *.<Note>An int should follow and preceed the data</br>
     *.indicating the number of elements in the array.</Note>
     */
       static int tagMinus40 = -40;


    /**
     *.Begin long double array</br>
     *.<Note>An int should follow and preceed the data</br>
     *.indicating the number of elements in the array.</Note>
     */
       static int tagMinus41 = -41;


    /**
     *.String value</br>
     *.<Note>An int should follow this header indicating the </br>
     *.iimmediate length of the string bytes to follow encoded as per </br>
     *.{code::DataOutputStream.writeUTF()} without the 
     *.length.</br>
     */
       static int tagMinus42 = -42;


    /**
     *.Indicates that a transient value follows with a length indicator.</br>
     *.ffor uids or other transient values.</br>
     *.<Note>An int should follow this header indicating the </br>
     *.iimmediate length of the string bytes to follow encoded as per </br>
     *.{code:DataOutputStream.writeUTF()} without the 
     *.length.</br>
     */
       static int tagMinus43 = -43;


    /**
     *.Serialization Tag.</br>
     *.<Note>An short should follow this header indicating the </br>
     *.iimmediate length of the 3DBox to follow.</Note>
     */
       static int tagMinus44 = -44;


    /**
     *.Serialization Tag.</br>
     */
       static int tagMinus45A = -45;


    /**
     *.Serialization Tag.</br>
     */
       static int tagMinus45B = -45;


}
