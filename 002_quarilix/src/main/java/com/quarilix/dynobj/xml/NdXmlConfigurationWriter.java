/*
 * Saves NdConfigurationItem objects to a named file, an OutputStream or a Writer, or with no
 * destination given, by delegating to the inherited saveInternal overloads and rewrapping
 * NdDynObjConfigException as NdConfigurationException. The factories return a new writer on every
 * call, optionally bound to an existing NdDynObjConfigWriter, which is how
 * NdXmlConfiguration.writeResource obtains one.
 */
package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.dynobj.NdDynObjConfigWriter;

import java.io.OutputStream;
import java.io.Writer;

public class NdXmlConfigurationWriter extends NdAbstractXmlConfigurationWriter {
   protected NdXmlConfigurationWriter() {
      super();
   }
   
   protected NdXmlConfigurationWriter(NdDynObjConfigWriter dynobjConfigWriter) {
      super(dynobjConfigWriter);
   }
   
   public static NdXmlConfigurationWriter getXmlConfigurationWriter() {
      return new NdXmlConfigurationWriter();
   }
   
   /**
    * NdXmlConfiguration.writeResource calls this with the writer it was given and then calls
    * writeResource on the result. A new instance is made each time.
    */
   public static NdXmlConfigurationWriter getXmlConfigurationWriter(NdDynObjConfigWriter dynobjConfigWriter) {
      return new NdXmlConfigurationWriter(dynobjConfigWriter);
   }
   
   public String save(String fileName, NdConfigurationItem itemToSave) throws NdConfigurationException {
      try {        
         return saveInternal(fileName, itemToSave);
      } catch (NdDynObjConfigException exc) {
         throw new NdConfigurationException(exc);
      }      
   }

   public String save(OutputStream outputStream, NdConfigurationItem itemToSave) throws NdConfigurationException {
      try {        
         return saveInternal(outputStream, itemToSave);
      } catch (NdDynObjConfigException exc) {
         throw new NdConfigurationException(exc);
      }            
   }

   public String save(Writer writer, NdConfigurationItem itemToSave) throws NdConfigurationException {
      try {        
         return saveInternal(writer, itemToSave);
      } catch (NdDynObjConfigException exc) {
         throw new NdConfigurationException(exc);
      }            
   }
   
   /**
    * This overload takes only the item and no destination. As in the other overloads, the String
    * it returns comes straight from saveInternal.
    */
   public String save(NdConfigurationItem config) throws NdConfigurationException {
      try {
         return saveInternal(config);
      } catch (NdDynObjConfigException exc) {
         throw new NdConfigurationException(exc);
      }
   }   
}
