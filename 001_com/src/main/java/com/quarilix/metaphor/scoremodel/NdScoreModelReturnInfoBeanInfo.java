/*
 * Describes the JavaBeans properties of NdScoreModelReturnInfo for introspection, using a fixed
 * table of nine descriptors built once when the class loads. Each descriptor names its getter and,
 * where there is one, its setter; a null setter makes the property read-only to bean tools, as
 * with score, unexpectedCount and reasonSourceItems. The properties marked bound are the ones
 * whose changes NdScoreModelReturnInfo fires through its PropertyChangeSupport.
 */
package com.quarilix.metaphor.scoremodel;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/** A Bean Descriptor for the Score Model return information class.
  *
  *
  */


public class NdScoreModelReturnInfoBeanInfo extends SimpleBeanInfo {

        /**
         * The array length must match the number of slots filled below, because an unfilled slot
         * would stay null.
         */
        private static final PropertyDescriptor[] propertyDescriptors =
        new PropertyDescriptor[9];

      static
      {

        try
        {
           // Slot 0 is also the default property reported by getDefaultPropertyIndex, so moving
           // score changes which property tools pick first.
           propertyDescriptors[0] = new PropertyDescriptor("score", 
                                                           NdScoreModelReturnInfo.class, "getScore", null);
           propertyDescriptors[0].setBound(true);
           
            propertyDescriptors[1] = new PropertyDescriptor("characteristicCount", 
                                                           NdScoreModelReturnInfo.class, "getCharacteristicCount", "setCharacteristicCount");
           propertyDescriptors[1].setBound(true);

           propertyDescriptors[2] = new PropertyDescriptor("options",
                                                           NdScoreModelReturnInfo.class, "getOptions", "setOptions");
           propertyDescriptors[2].setBound(true);

           propertyDescriptors[3] = new PropertyDescriptor("scoredCharacteristics",
                                                          NdScoreModelReturnInfo.class, "getScoredCharacteristics", "setScoredCharacteristics");
           propertyDescriptors[3].setBound(true);
           

           // scoreModelName is not marked bound because setScoreModelName fires no change event.
           propertyDescriptors[4] = new PropertyDescriptor("scoreModelName", 
                                                           NdScoreModelReturnInfo.class, "getScoreModelName", "setScoreModelName");
                                                           
           propertyDescriptors[5] = new PropertyDescriptor("unexpectedCount", 
                                                           NdScoreModelReturnInfo.class, "getUnexpectedCount", null);
           propertyDescriptors[5].setBound(true);

 
                                                           
           propertyDescriptors[6] = new PropertyDescriptor("initialScore", 
                                                           NdScoreModelReturnInfo.class, "getInitialScore", "setInitialScore");
           propertyDescriptors[6].setBound(true);
                                                           
           propertyDescriptors[7] = new PropertyDescriptor("reasonSourceItems", 
                                                           NdScoreModelReturnInfo.class, "getReasonSourceItems", null);

           propertyDescriptors[8] = new PropertyDescriptor("topReasons",
                                                           NdScoreModelReturnInfo.class, "getTopReasons", "setTopReasons");
           propertyDescriptors[8].setBound(true);


         } catch (IntrospectionException e) {
           // PropertyDescriptor throws IntrospectionException when a named accessor is missing
           // from the class, so a renamed method stops this class from loading.
           throw new Error(e.toString());
       }
     }

        @Override
        public int getDefaultPropertyIndex() {
                return 0;
        }

        @Override
        public PropertyDescriptor[] getPropertyDescriptors() {
                // Every call returns the same static array.
                return propertyDescriptors;
        }
   }
