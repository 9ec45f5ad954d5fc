package com.quarilix.objects.base;

import com.quarilix.util.NdBaseObject;

/**
 * A base class for an option that affects a boolean property of a
 * named class member.
 *
 * @invariant option == 0 || option == 1 || option == 2.
 */
public abstract class ClassMemberBooleanOption {

        /**
         * Constructs a ClassMemberBooleanOption: the option is
         * initialized to 0 (no override).
         **/
        public ClassMemberBooleanOption() {
                super();
                option = 0;
        }

        /**
         * Applies the option given the current value of the boolean property.
         *
         * @param aFlag The flag that should be affected.
         */
        protected boolean applyOption(boolean aFlag) {
                boolean result = aFlag;
                // setOption keeps option in 0..2, so the default branch can be reached only if
                // that invariant is broken.
                switch(option) {
                    case 0:
                            break;
                    case 1:
                            result = true;
                            break;
                    case 2:
                            result = false;
                            break;
                    default:
                            throw new IllegalArgumentException(NdStrings.formatWith1("UnsupportedClassMemberMappingOption", Integer.toString(this.option)));
                }
                return result;
        }

        /**
         * Sets how to affect a boolean property flag given its value.
         *
         * @param option 0 leaves the flag unchanged, 1 forces it to true,
         *        2 forces it to false.
         **/
        public void setOption(int option) {
                // The value is checked before being stored, so a rejected call leaves the earlier
                // option in place.
                switch(option) {
                    case 0:
                    case 1:
                    case 2:
                            break;
                    default:
                            throw new IllegalArgumentException(NdStrings.formatWith1("UnsupportedClassMemberMappingOption", Integer.toString(option)));
                }
                this.option = option;
        }

        /**
         * Returns how to affect a boolean property flag given its value.
         *
         * @return 0, 1 or 2 as described for setOption.
        **/
        public int getOption() {
                return option;
        }

        /**
         * Returns the name of the member that this ClassMemberBooleanOption applies to.
         **/
        public abstract String getMemberName();

        /**
         * Determines if this option has the same member name and option value
         * as a given one.
         *
         * @param otherBooleanOption The option to compare to.
         * @return boolean Indicates whether the two classes map in the same manner.
         */
        public boolean isSameMapping(ClassMemberBooleanOption otherBooleanOption) {
            // Null never matches, the same instance always does, and otherwise member name and
            // option value must both be equal.
            return (otherBooleanOption == null ?
 false : otherBooleanOption == this ?
 true : (NdBaseObject.areEqual(getMemberName(), otherBooleanOption.getMemberName()) ? (option == otherBooleanOption.option ? true : false) : false));
        }

        private int option;
}
