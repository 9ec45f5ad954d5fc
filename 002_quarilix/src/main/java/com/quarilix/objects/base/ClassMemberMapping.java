package com.quarilix.objects.base;

import com.quarilix.util.NdBaseObject;

/**
 * A base class for an option that applies to a named class member.
 *
 * @invariant option == OPTION_DEFAULT || option == OPTION_DISABLED || option == OPTION_ENABLED.
 */
public abstract class ClassMemberMapping {

        /**
         * Constant for specifying that no override should be done.
         **/
        public static final int OPTION_DEFAULT = 0;
        /**
         * Constant for specifying that the specified member is disabled.
         **/
        public static final int OPTION_DISABLED = 2;
        /**
         * Constant for specifying that the specified member is enabled.
         **/
        public static final int OPTION_ENABLED = 1;
        /**
         * Constructs a ClassMemberMapping: the option is
         * initialized to OPTION_DEFAULT.
         **/
        public ClassMemberMapping() {
                super();
                option = OPTION_DEFAULT;
        }

        /**
         * Sets the option for the member.
         *
         * @param option One of the constants above.
         **/
        public void setOption(int option) {
                // The values are checked before being stored, so the class invariant holds; on a
                // bad value the old option is kept.
                switch(option) {
                    case OPTION_DEFAULT:
                    case OPTION_ENABLED:
                    case OPTION_DISABLED:
                            break;
                    default:
                            throw new IllegalArgumentException(NdStrings.formatSingle("UnsupportedClassMemberMappingOption", Integer.toString(option)));
                }
                this.option = option;
        }

        /**
         * Returns the option for the member.
         *
         * @return One of the constants above.
        **/
        public int getOption() {
                return option;
        }

        /**
         * Returns the name of the member that this ClassMemberMapping applies to.
         **/
        public abstract String getMemberName();

        /**
         * Returns whether an option other than OPTION_DEFAULT is set.
         */
        public boolean isOptionSet() {
            // Both ENABLED and DISABLED count as set; only DEFAULT means no override.
            return (option == OPTION_DEFAULT ? false : true);
        }

        /**
         * Determines if this mapping has the same member name and option
         * as a given one.
         *
         * @param otherMapping The mapping to compare to.
         * @return boolean Indicates whether the two classes map in the same manner.
         */
        public boolean isSameMapping(ClassMemberMapping otherMapping) {
            // Null never matches, and the same instance always does. Otherwise both the member
            // name (null-tolerant) and the option must match.
            return (otherMapping == null ?
 false : otherMapping == this ?
 true : (NdBaseObject.areEqual(getMemberName(), otherMapping.getMemberName()) ? (option == otherMapping.option ? true : false) : false));
        }

        private int option;
}
