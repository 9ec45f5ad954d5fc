package com.quarilix.objects.base;

/**
 * A formatter for extracting the information from TypeDescriptors.
 * It is possible to generate simple strings to describe various descriptors.
 *
 */
public class TypeDescriptorFormatter {

        /**
         * Return a string describing the class provider name of a descriptor.
         *
         * @param descriptor The descriptor involved.
         * @return String the describing string.
         */
        public static String describeProvider(NdExternalTypeDescriptor descriptor) {
                return descriptor.getClassProviderName();
        }

        /**
         * Return a string describing the type name of an external type description.
         *
         * @param descriptor The descriptor involved.
         * @return String the describing string.
         */
        public static String describeTypeName(NdExternalTypeDescriptor descriptor) {
                return descriptor.getTypeName();
        }

        /**
         * Return a string describing an external type description, including
         * the contained and key types of collections.
         *
         * @param descriptor The descriptor involved.
         * @return String the describing string.
         */
        public static String describeType(NdExternalTypeDescriptor descriptor) {
            // Gives "provider:typeName", followed by an optional collection suffix.
            StringBuffer sb = new StringBuffer(describeProvider(descriptor));
            sb.append(":");
            sb.append(describeTypeName(descriptor));
            if (descriptor instanceof NdExternalCollectionTypeDescriptor) {
                NdExternalCollectionTypeDescriptor coll = (NdExternalCollectionTypeDescriptor)descriptor;
                NdExternalTypeDescriptor contained = coll.getContainedTypeDescriptor();
                sb.append(" ").append(NdStrings.getString("CollectionOf"));
                // Recurses into the contained type, so nested collections give nested parentheses.
                // A null contained descriptor would fail on the recursive call.
                sb.append(" (").append(describeType(contained)).append(")");
                NdExternalTypeDescriptor key = coll.getKeyTypeDescriptor();
                // Only keyed collections such as maps have a key type; other collections leave out
                // the "keyed by" part.
                if (key != null) {
                    sb.append(" ").append(NdStrings.getString("KeyedBy"));
                    sb.append(" (").append(describeType(key)).append(")");
                }
            }
            return sb.toString();
        }

        /**
         * Return a string representation of an external type conversion descriptor.
         *
         * @param descriptor The descriptor involved.
         * @return String the describing string.
         */
        public static String describeConversion(NdExternalTypeConversionDescriptor descriptor) {
            StringBuffer sb = new StringBuffer(describeType(descriptor.getSourceType()));
            // Gives "source -> destination", with each side formatted in full by describeType.
            sb.append(" -> ").append(describeType(descriptor.getDestinationType()));
            return sb.toString();
        }

}
