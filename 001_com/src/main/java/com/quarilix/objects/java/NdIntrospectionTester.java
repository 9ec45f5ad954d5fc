/*
 * Checks that java.beans.Introspector derives the expected properties from this class's own
 * accessor methods. The instance accessors exist only to be introspected, and are all backed by
 * two shared fields. They cover a read/write property, a setter-only property, indexed properties
 * with and without whole-array accessors, and setter-only indexed ones. testIntrospection gets
 * this class's descriptors, runs checkProperty once per expected property into one message list,
 * and wraps the outcome in an NdIntrospectionTestResult, whose text main prints.
 */
package com.quarilix.objects.java;

import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.beans.IndexedPropertyDescriptor;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * A class that tests whether the Java introspector supports a sufficient definition of
 * simple properties, indexed properties, and writeonly properties.
 */
public class NdIntrospectionTester {

    /**
     * Backs both simpleProperty and simpleWriteonlyProperty, so a write through either setter is
     * seen by getSimpleProperty.
     */
    private int simpleProperty;

    public int getSimpleProperty() {
        return simpleProperty;
    }

    public void setSimpleProperty(int value) {
        simpleProperty = value;
    }

    /**
     * A setter with no matching getter is what should make the introspector report
     * simpleWriteonlyProperty with a write method and no read method.
     */
    public void setSimpleWriteonlyProperty(int value) {
        simpleProperty = value;
    }

    /**
     * Reads the array shared by every indexed accessor, so indexes outside its current bounds (0
     * to 2 for the initial array) throw ArrayIndexOutOfBoundsException. With only an indexed
     * setter beside it, indexedProperty has no whole-array accessors.
     */
    public double getIndexedProperty(int index) {
        return indexedValues[index];
    }

    public void setIndexedProperty(int index, double value) {
        indexedValues[index] = value;
    }

    public void setWriteonlyIndexedProperty(int index, double value) {
        indexedValues[index] = value;
    }

    /**
     * With the indexed setter and the whole-array getter and setter below, this makes
     * arrayIndexedProperty both indexed and array typed: element type double, property type
     * double[].
     */
    public double getArrayIndexedProperty(int index) {
        return indexedValues[index];
    }

    public void setArrayIndexedProperty(int index, double value) {
        indexedValues[index] = value;
    }

    public double[] getArrayIndexedProperty() {
        return indexedValues;
    }

    /**
     * Replaces the shared array itself, so afterwards every indexed accessor, including those of
     * the other indexed properties, uses the new array and its bounds.
     */
    public void setArrayIndexedProperty(double[] values) {
        indexedValues = values;
    }

    /**
     * Only setters exist for writeonlyArrayIndexedProperty, indexed and whole-array, so its
     * descriptor should carry write methods of both kinds and no read methods.
     */
    public void setWriteonlyArrayIndexedProperty(int index, double value) {
        indexedValues[index] = value;
    }

    public void setWriteonlyArrayIndexedProperty(double[] values) {
        indexedValues = values;
    }

    private double[] indexedValues = { 1.1, 2.2, 3.3 };

    /**
     * Immutable outcome of testIntrospection: a pass carries no messages and no throwable; a
     * failure carries the collected messages, or null when none were gathered, and the throwable
     * that stopped the test, if any.
     */
    public static class NdIntrospectionTestResult {

        public final boolean isIntrospectionOk;

        public final String[] failureMessages;

        public final Throwable failureThrowable;

        private NdIntrospectionTestResult(boolean isIntrospectionOk, String[] failureMessages,
                Throwable failureThrowable) {
            this.isIntrospectionOk = isIntrospectionOk;
            this.failureMessages = failureMessages;
            this.failureThrowable = failureThrowable;
        }

        public NdIntrospectionTestResult() {
            this(true, null, null);
        }

        public NdIntrospectionTestResult(String[] failureMessages, Throwable failureThrowable) {
            this(false, failureMessages, failureThrowable);
        }

        /**
         * A pass renders as one localized line. A failure adds one line per message, numbered from
         * 0 in array order, then the throwable's stack trace only when debug mode is enabled.
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            if (isIntrospectionOk)
                sb.append(NdStrings.getString("IntrospectionTestPassed"));
            else {
                sb.append(NdStrings.getString("IntrospectionTestFailed"));
                if (failureMessages != null) {
                    for (int i = 0; i < failureMessages.length; i++) {
                        sb.append("\n");
                        sb.append(NdStrings.formatTwo("IntrospectionFailureMessage", Integer.toString(i),
                                failureMessages[i]));
                    }
                }
                if (failureThrowable != null && NdSystemProperties.isDebugModeEnabled()) {
                    sb.append("\n");
                    sb.append(NdWrappedExceptionSupport.getStackTrace(failureThrowable));
                }
            }
            return sb.toString();
        }

    }

    /**
     * Checks every descriptor named propertyName against the expected shape. It appends one
     * localized message per mismatch and returns false if any check failed or no descriptor had
     * that name. Existing entries in errorMessages are kept, so one list gathers the findings of
     * several calls.
     */
    private static boolean checkProperty(PropertyDescriptor[] pds, NdArrayList errorMessages, String propertyName,
            Class propertyType, boolean isReadonly, boolean isWriteonly, boolean isIndexed, boolean isArray) {
        NdBaseObject.advAssert(isArray ? isIndexed : true);
        // Both ternaries reduce to requiring that isReadonly and isWriteonly are not both true;
        // either alone, or neither, passes. The line above requires isIndexed whenever isArray is
        // set.
        NdBaseObject.advAssert(isReadonly ? !isWriteonly : isWriteonly ? !isReadonly : true);
        boolean isOk = true;
        boolean hasFoundProperty = false;
        // The scan does not stop at the first match; each descriptor with the right name is
        // checked.
        for (int i = 0; i < pds.length; i++) {
            String name = pds[i].getName();
            if (propertyName.equals(name)) {
                hasFoundProperty = true;
                // Indexed checks compare the element type, for example double rather than
                // double[], and the indexed accessors; a descriptor that is not an
                // IndexedPropertyDescriptor fails outright.
                if (isIndexed) {
                    if (pds[i] instanceof IndexedPropertyDescriptor) {
                        IndexedPropertyDescriptor ipd = (IndexedPropertyDescriptor) pds[i];
                        if (!propertyType.equals(ipd.getIndexedPropertyType())) {
                            isOk = false;
                            errorMessages.addElement(NdStrings.formatThree("IntrospectionInvalidIndexedPropertyType",
                                    propertyName, ipd.getIndexedPropertyType(), propertyType));
                        }
                        // Unless write-only, an indexed getter is required, and a write-only
                        // property must have none; write access follows the same pattern with
                        // isReadonly below.
                        if (!isWriteonly) {
                            if (ipd.getIndexedReadMethod() == null) {
                                isOk = false;
                                errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidIndexedPropertyNoIndexedReadAccessor",
                                                propertyName));
                            }
                        } else {
                            if (ipd.getIndexedReadMethod() != null) {
                                isOk = false;
                                errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidWriteonlyIndexedPropertyHasIndexedReadAccessor",
                                        propertyName));
                            }
                        }
                        if (isReadonly) {
                            if (ipd.getIndexedWriteMethod() != null) {
                                isOk = false;
                                errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidReadonlyIndexedPropertyHasIndexedWriteAccessor",
                                                propertyName));
                            }
                        } else {
                            if (ipd.getIndexedWriteMethod() == null) {
                                isOk = false;
                                errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidIndexedPropertyNoIndexedWriteAccessor",
                                        propertyName));
                            }
                        }
                        // Array-indexed properties must also expose the whole array: the property
                        // type must be an array whose component type is the element type, e.g.
                        // double[] for double. The plain getter and setter follow the same
                        // write-only and read-only rules.
                        if (isArray) {
                            Class arrayType = pds[i].getPropertyType();
                            // The introspector gives a null property type when there is no
                            // whole-array accessor; this is reported with the same message as a
                            // non-array type.
                            if (arrayType == null) {
                                isOk = false;
                                errorMessages.addElement(NdStrings.formatTwo("IntrospectionInvalidArrayIndexedPropertyType",
                                                propertyName, arrayType));
                            } else if (!arrayType.isArray()) {
                                isOk = false;
                                errorMessages.addElement(NdStrings.formatTwo("IntrospectionInvalidArrayIndexedPropertyType",
                                                propertyName, arrayType));
                            } else if (!propertyType.equals(arrayType.getComponentType())) {
                                isOk = false;
                                errorMessages.addElement(NdStrings.formatThree("IntrospectionInvalidArrayIndexedPropertyComponentType",
                                                propertyName, arrayType.getComponentType(), propertyType));
                            }
                            if (!isWriteonly) {
                                if (ipd.getReadMethod() == null) {
                                    isOk = false;
                                    errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidArrayIndexedPropertyNoArrayReadAccessor",
                                                    propertyName));
                                }
                            } else {
                                if (ipd.getReadMethod() != null) {
                                    isOk = false;
                                    errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidWriteonlyArrayIndexedPropertyHasArrayReadAccessor",
                                                    propertyName));
                                }
                            }
                            if (isReadonly) {
                                if (ipd.getWriteMethod() != null) {
                                    isOk = false;
                                    errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidReadonlyArrayIndexedPropertyHasArrayWriteAccessor",
                                                    propertyName));
                                }
                            } else {
                                if (ipd.getWriteMethod() == null) {
                                    isOk = false;
                                    errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidArrayIndexedPropertyNoArrayWriteAccessor",
                                                    propertyName));
                                }
                            }
                        } else {
                            // A purely indexed property must not have gained whole-array
                            // accessors.
                            if (ipd.getReadMethod() != null) {
                                isOk = false;
                                errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidIndexedPropertyHasArrayReadAccessor",
                                        propertyName));
                            }
                            if (ipd.getWriteMethod() != null) {
                                isOk = false;
                                errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidIndexedPropertyHasArrayWriteAccessor",
                                        propertyName));
                            }
                        }
                    } else {
                        isOk = false;
                        errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidPropertyIsNotIndexed",
                                propertyName));
                    }
                } else {
                    // Non-indexed properties compare the plain type and plain getter and setter
                    // under the same read-only and write-only rules.
                    if (!propertyType.equals(pds[i].getPropertyType())) {
                        isOk = false;
                        errorMessages.addElement(NdStrings.formatThree("IntrospectionInvalidPropertyType",
                                propertyName, pds[i].getPropertyType(), propertyType));
                    }
                    if (!isWriteonly) {
                        if (pds[i].getReadMethod() == null) {
                            isOk = false;
                            errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidPropertyNoReadAccessor",
                                    propertyName));
                        }
                    } else {
                        if (pds[i].getReadMethod() != null) {
                            isOk = false;
                            errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidWriteonlyPropertyHasReadAccessor",
                                    propertyName));
                        }
                    }
                    if (isReadonly) {
                        if (pds[i].getWriteMethod() != null) {
                            isOk = false;
                            errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidReadonlyPropertyHasWriteAccessor",
                                            propertyName));
                        }
                    } else {
                        if (pds[i].getWriteMethod() == null) {
                            isOk = false;
                            errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidPropertyNoWriteAccessor",
                                    propertyName));
                        }
                    }
                    // An indexed descriptor under this name means a simple property was treated as
                    // indexed, which also fails.
                    if (pds[i] instanceof IndexedPropertyDescriptor) {
                        isOk = false;
                        errorMessages.addElement(NdStrings.formatOne("IntrospectionInvalidPropertyIsIndexed",
                                propertyName));
                    }
                }
            }
        }
        // A missing property is reported once, after the scan.
        if (!hasFoundProperty) {
            isOk = false;
            errorMessages.addElement(NdStrings.formatOne("IntrospectionPropertyNotFound", propertyName));
        }
        return isOk;
    }

    /**
     * Each check runs even after an earlier one fails, so a single run reports every problem at
     * once.
     */
    public static NdIntrospectionTestResult testIntrospection() {
        boolean isError = false;
        Throwable failureThrowable = null;
        NdArrayList errorMessages = new NdArrayList();
        try {
            // getBeanInfo with no stop class also includes properties from Object, which is where
            // the read-only property class, of type Class, comes from.
            PropertyDescriptor[] pds = Introspector.getBeanInfo(NdIntrospectionTester.class)
                    .getPropertyDescriptors();
            isError = false;
            if (!checkProperty(pds, errorMessages, "class", Class.class, true, false, false, false))
                isError = true;
            if (!checkProperty(pds, errorMessages, "simpleProperty", int.class, false, false, false, false))
                isError = true;
            if (!checkProperty(pds, errorMessages, "simpleWriteonlyProperty", int.class, false, true, false, false))
                isError = true;
            if (!checkProperty(pds, errorMessages, "indexedProperty", double.class, false, false, true, false))
                isError = true;
            if (!checkProperty(pds, errorMessages, "writeonlyIndexedProperty", double.class, false, true, true, false))
                isError = true;
            if (!checkProperty(pds, errorMessages, "arrayIndexedProperty", double.class, false, false, true, true))
                isError = true;
            if (!checkProperty(pds, errorMessages, "writeonlyArrayIndexedProperty", double.class, false, true, true,
                    true))
                isError = true;
        } catch (Throwable e) {
            // Any throwable, from getBeanInfo or from a check, makes the test fail. Its text
            // becomes the last message, and it is kept so toString can show its stack trace in
            // debug mode.
            failureThrowable = e;
            isError = true;
            errorMessages.addElement(NdStrings.formatOne("IntrospectionFailedDueToException", NdWrappedExceptionSupport
                    .toString(failureThrowable)));
        }
        NdIntrospectionTestResult r;
        if (!isError)
            r = new NdIntrospectionTestResult();
        else {
            String[] failureMessages;
            // Copies the collected messages into a plain array; an empty list yields null rather
            // than an empty array.
            if (errorMessages.size() > 0) {
                failureMessages = new String[errorMessages.size()];
                errorMessages.copyInto(failureMessages);
            } else
                failureMessages = null;
            r = new NdIntrospectionTestResult(failureMessages, failureThrowable);
        }
        return r;
    }

    /**
     * Prints the result's text: the passed line, or the failed line followed by numbered messages.
     */
    public static void main(String[] args) {
        NdIntrospectionTestResult r = testIntrospection();
        System.out.println(r);
    }

}
