/*
 * Reads variable and action definitions out of a parsed FSML document and answers queries about
 * them. parseFsml tells two layouts apart: a DATA-DICTIONARY child holding VARIABLE and ACTIONS
 * entries, or a DecisionArea child whose NumericKey, AlphaNumericKey and CategoricalKey entries
 * are variables and whose Scenario entries are actions. Registration fills tables keyed by name:
 * ordered name vectors, the DOM nodes and the type strings. The getters then read attributes from
 * those stored nodes, and the format flag picks attribute names and fallbacks. A missing name, a
 * missing or unknown type, or no variables at all marks the source invalid with a reason.
 */
package com.ellelin.decmethod.fsml;

import java.net.URI;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Bridge between a FSML data source and an Object model.
 */
public class FSMLObjectModelSource extends FSMLBaseSource {

    // ////////////////////////////////////////////////////////////
    // public interface
    // ////////////////////////////////////////////////////////////
    // -------------------------- Variable specific
    public String[] getAllVariables() {
        // Copies names in registration order; a name registered twice appears twice.
        String variables[] = new String[variableNames.size()];
        variableNames.copyInto(variables);
        return variables;
    }

    public boolean hasCategories(String variable) {
        // True only when buildVariableCategories finds at least one CATEGORY and every one of them
        // has a Value.
        if (getVariableCategories(variable).length > 0) {
            return true;
        }
        return false;
    }

    public String[] getVariableCategories(String variable) {
        Vector result = buildVariableCategories(variable);
        // convert Vector to array
        String categories[] = new String[result.size()];
        result.copyInto(categories);
        return categories;
    }

    public String getVariableMinValue(String variable) {
        String result = null;
        result = getRawMinValue(variable);
        // if value not present set LOW, or the empty string
        // as lowest lexicographically if alpha
        if (result == null) {
            if (isAlphaNumVariable(variable)) {
                result = "";
            } else {
                result = FSMLObjectModelSource.LOW_VALUE;
            }
        }
        return result;
    }

    public String getVariableMaxValue(String variable) {
        String result = null;
        result = getRawMaxValue(variable);
        // if value not present set HIGH
        if (result == null) {
            // Alphanumeric variables fall back to "ZZZZ" as their top bound; all other types get
            // the HIGH marker.
            if (isAlphaNumVariable(variable)) {
                result = "ZZZZ";
            } else {
                result = FSMLObjectModelSource.HIGH_VALUE;
            }
        }
        return result;
    }

    public boolean isVariableRangeUniversal(String variable) {
        // True when both bounds come out as the markers. A numeric variable with no range yields
        // LOW and HIGH and counts as universal, while an alphanumeric one with no range yields ""
        // and "ZZZZ" and does not. Raw attribute values literally equal to LOW and HIGH also
        // count.
        if (getVariableMinValue(variable).equals(LOW_VALUE)
                && getVariableMaxValue(variable).equals(HIGH_VALUE)) {
            return true;
        }
        return false;
    }

    public boolean isVariableRangeDefined(String variable) {
        boolean result = true;
        // A range counts as defined if either raw bound is present, so a variable with only a
        // maximum still returns true.
        if ((getRawMinValue(variable) == null) && (getRawMaxValue(variable) == null)) {
            result = false;
        }
        return result;
    }

    public String getVariableMaxLength(String variable) {
        return readMaxLength(variable);
    }

    public String getVariableDescription(String variable) {
        return readDescription(variable);
    }

    public String getVariableIncrement(String variable) {
        return readIncrement(variable);
    }

    public String getVariableLongName(String variable) {
        return readLongName(variable);
    }

    public String getVariableId(String variable) {
        return readId(variable);
    }

    public String getVariableColor(String variable) {
        return readColor(variable);
    }

    public URI getVariableURI(String variable) {
        return readPropertyUrl(variable);
    }

    public String getVariableType(String variable) {
        // Returns the stored type string, which is "" when none was read and null for a name never
        // registered.
        return (String) variableTypes.get(variable);
    }

    public boolean isIntegerVariable(String variable) {
        // Null or empty names return false before the type table is consulted; the stored type is
        // compared case-sensitively.
        if ((variable == null) || (variable.length() == 0))
            return false;
        if (variableTypes.get(variable).equals(INTEGER_TYPE))
            return true;
        return false;
    }

    public boolean isRealVariable(String variable) {
        if ((variable == null) || (variable.length() == 0))
            return false;
        if (variableTypes.get(variable).equals(_FLOAT))
            return true;
        return false;
    }

    public boolean isStringVariable(String variable) {
        if ((variable == null) || (variable.length() == 0))
            return false;
        if (variableTypes.get(variable).equals(STRING_TYPE))
            return true;
        return false;
    }

    public boolean isAlphaNumVariable(String variable) {
        if ((variable == null) || (variable.length() == 0))
            return false;
        // Both the AlphaNumericKey type and triad-categories count as alphanumeric, so both get
        // the "" and "ZZZZ" default bounds.
        if ((variableTypes.get(variable).equals(ALPHA_NUMERIC_TYPE))
                || (variableTypes.get(variable).equals(TRIAD_CATEGORIES_TYPE)))
            return true;
        return false;
    }

    public boolean isCategoricalVariable(String variable) {
        if ((variable == null) || (variable.length() == 0))
            return false;
        if (variableTypes.get(variable).equals(CATEGORICAL_TYPE))
            return true;
        return false;
    }

    // -------------------------- Action specific
    public String[] getActions() {
        String actions[] = new String[actionNames.size()];
        actionNames.copyInto(actions);
        return actions;
    }

    // ////////////////////////////////////////////////////////////
    // Inherited
    // ////////////////////////////////////////////////////////////
    protected void parseFsml() {
        Node[] dataDictionaries;
        // Read all Data Dictionary Definition nodes
        // from top of document: if it exists then
        // this is a Data Dictionary FSML format
        // else it is a Decision Method Area FSML format
        Node documentTop = getTopOfDocument();
        // With no top element, parsing stops here and the validity flag is not touched.
        if (documentTop == null) {
            return;
        }
        if (documentTop.hasChildNodes()) {
            // Only the first DATA-DICTIONARY (or DecisionArea) child is read; any further ones are
            // ignored.
            dataDictionaries = getNamedChildren(documentTop, "DATA-DICTIONARY");
            if (dataDictionaries.length > 0) {
                // this is a Data Dictionary FSML format
                setDataDictionaryFormat(true);
                // The format flag is set before registering because readDataType and the later
                // attribute readers choose what to read from it.
                registerVariables(dataDictionaries[0], "VARIABLE", "Label");
                addActions(dataDictionaries[0], "ACTIONS", "Label");
            } else {
                // check if this is a Decision Method format
                dataDictionaries = getNamedChildren(documentTop, "DecisionArea");
                if (dataDictionaries.length > 0) {
                    // In this layout variable types come from element names, so the three key
                    // kinds are registered in turn: numeric, then alphanumeric, then categorical.
                    setDataDictionaryFormat(false);
                    registerVariables(dataDictionaries[0], "NumericKey", "ShortName");
                    registerVariables(dataDictionaries[0], "AlphaNumericKey", "ShortName");
                    registerVariables(dataDictionaries[0], "CategoricalKey", "ShortName");
                    addActions(dataDictionaries[0], "Scenario", "Name");
                }
            }
        }
        // check that there is data present
        if (getAllVariables().length == 0) {
            // Reached when neither layout was found or the layout held no variable entries.
            setFsmlValid(false);
            setInvalidReason("No Data Definitions");
        } else {
            // go through each variable: check for undefined item
            String variables[] = getAllVariables();
            for (int i = 0; i < variables.length; i++) {
                // Checks each registered variable's type against the six accepted names, including
                // a variable registered under an empty name.
                if (!isValidDataType(getVariableType(variables[i]))) {
                    setFsmlValid(false);
                    setInvalidReason("Invalid Data Type: " + getVariableType(variables[i])
                            + " - For variable: " + variables[i]);
                }
            }
        }
    }

    /**
     * Replaces every table and clears the format flag after the base reset, discarding anything
     * gathered from an earlier document.
     */
    protected void reset() {
        super.reset();
        variableNames = new Vector();
        actionNames = new Vector();
        actionNodes = new Hashtable();
        actionIds = new Hashtable();
        idToAction = new Hashtable();
        variableNodes = new Hashtable();
        variableTypes = new Hashtable();
        dataDictionaryFormat = false;
    }

    // ////////////////////////////////////////////////////////////
    // public interface for Inheriters
    // ////////////////////////////////////////////////////////////
    protected void setVariableType(String variable, String newType) {
        // Hashtable rejects null values, so a missing type is stored as the empty string, which
        // isValidDataType then refuses.
        variableTypes.put(variable, (newType == null) ? "" : newType);
    }

    protected Node getVariableFromName(String variableName) {
        return (Node) variableNodes.get(variableName);
    }

    /**
     * Registers an action once by name: a repeated name keeps the first node and ID, and an empty
     * or missing name marks the source invalid. The name is returned in every case, null included,
     * and the ID is mapped both ways only when it is non-empty.
     */
    protected String addAction(Node actionEntry, String actionQualifier) {
        String actionName = getNamedAttributeValue(actionEntry, actionQualifier);
        if ((actionName == null) || (actionName.length() == 0)) {
            setInvalidReason("No Action value defined for leaf node");
            setFsmlValid(false);
        } else {
            if (!actionNames.contains(actionName)) {
                actionNames.addElement(actionName);
                actionNodes.put(actionName, actionEntry);
                String actionID = getNamedAttributeValue(actionEntry, "ID");
                if ((actionID != null) && (actionID.length() != 0)) {
                    actionIds.put(actionName, actionID);
                    idToAction.put(actionID, actionName);
                }
            }
        }
        return actionName;
    }

    protected String getActionID(String action) {
        if (action == null) {
            return null;
        }
        return (String) actionIds.get(action);
    }

    protected String getActionColor(String action) {
        if (action == null) {
            return null;
        }
        // Reads the Color attribute of the action's node, giving "0" when the attribute is absent
        // or the action is unknown.
        return readActionColor(action);
    }

    // ////////////////////////////////////////////////////////////
    // private
    // ////////////////////////////////////////////////////////////
    private boolean isDataDictionaryFormat() {
        return dataDictionaryFormat;
    }

    private void setDataDictionaryFormat(boolean yes) {
        dataDictionaryFormat = yes;
    }

    private void registerVariables(Node parentNode, String childType, String nameQualifier) {

        Node children[] = getNamedChildren(parentNode, childType);
        for (int i = 0; i < children.length; i++) {
            registerVariable(children[i], nameQualifier);
        }
    }

    /**
     * An unnamed item marks the source invalid yet is still registered under an empty name.
     */
    private void registerVariable(Node dataItem, String qualifier) {
        // Names are not checked for repeats: a second entry with the same name is appended to
        // variableNames again, while its node and type replace the earlier ones in the tables.
        if (dataItem == null) {
            return;
        }
        String variableName = getNamedAttributeValue(dataItem, qualifier);
        if ((variableName == null) || (variableName.length() == 0)) {
            setInvalidReason("A " + dataItem.getNodeName() + " item has no " + qualifier
                    + ". A Data Item must be named.");
            setFsmlValid(false);
            variableName = "";
        }
        variableNames.addElement(variableName);
        variableNodes.put(variableName, dataItem);
        // The type is read after the node is stored, and readDataType may itself mark the source
        // invalid.
        setVariableType(variableName, readDataType(dataItem));
    }

    /**
     * Example: CATEGORY Values A, B, C give [A, B, C], while A, (empty), C give an empty vector,
     * because the first unlabeled entry discards everything collected so far. An unknown variable
     * also yields an empty vector.
     */
    private Vector buildVariableCategories(String variable) {
        Vector result = new Vector();
        Node varNode = (Node) variableNodes.get(variable);
        if (varNode == null) {
            return result;
        }
        Node categoryNodes[] = getNamedChildren(varNode, "CATEGORY");
        if (categoryNodes.length > 0) {
            for (int i = 0; i < categoryNodes.length; i++) {
                String theName = getNamedAttributeValue(categoryNodes[i], "Value");
                if ((theName == null) || (theName.length() == 0)) {
                    // category with no label: report as uncategorized
                    result = new Vector();
                    break;
                } else {
                    result.addElement(theName);
                }
            }
        }
        return result;
    }

    // -------------------------------- Range Support
    private String getRawMinValue(String variable) {
        String result = null;
        // Data Dictionary variables carry MinValue directly on their node; Decision Method
        // variables keep their bounds on a child range element.
        if (isDataDictionaryFormat()) {
            String readResult = readAttribute(variable, "MinValue", variableNodes);
            if (readResult != null)
                result = readResult;
        } else {
            String readResult = findRangeValue(variable, false);
            if (readResult != null)
                result = readResult;
        }
        return result;
    }

    private String getRawMaxValue(String variable) {
        String result = null;
        if (isDataDictionaryFormat()) {
            String readResult = readAttribute(variable, "MaxValue", variableNodes);
            if (readResult != null)
                result = readResult;
        } else {
            String readResult = findRangeValue(variable, true);
            if (readResult != null)
                result = readResult;
        }
        return result;
    }

    /**
     * Integer and float variables read minValue/maxValue from NumericRange children, and all other
     * types read LowValue/HighValue from AlphaNumRange children. Only the first range element is
     * consulted, and null comes back when the variable, the range or the attribute is missing.
     */
    private String findRangeValue(String variable, boolean maxRange) {
        Node rootNode = (Node) variableNodes.get(variable);
        if (rootNode == null) {
            return null;
        }
        String result = null;
        Node ranges[] = null;
        String qualifier = null;
        if (isNumericVariable(variable)) {
            ranges = getNamedChildren(rootNode, "NumericRange");
            qualifier = "minValue";
            if (maxRange) {
                qualifier = "maxValue";
            }
        } else {
            ranges = getNamedChildren(rootNode, "AlphaNumRange");
            qualifier = "LowValue";
            if (maxRange) {
                qualifier = "HighValue";
            }
        }
        if (ranges.length > 0) {
            for (int i = 0; i < 1; i++) {
                result = getNamedAttributeValue(ranges[i], qualifier);
            }
        }
        return result;
    }

    // ---------------------------------- Attribute readers
    private String readMaxLength(String var) {
        return readAttribute(var, "MaxLength", variableNodes);
    }

    private String readDescription(String var) {
        Node rootNode = (Node) variableNodes.get(var);
        if (rootNode == null) {
            return null;
        }
        return getDescription(rootNode);
    }

    /**
     * A missing Increment gives "1", and so does an unknown variable, since readAttribute returns
     * null for it.
     */
    private String readIncrement(String var) {
        String result = readAttribute(var, "Increment", variableNodes);
        if (result == null)
            result = "1";
        return result;
    }

    private String readLongName(String var) {
        // Data Dictionary entries use their description as the long name and Decision Method
        // entries use their LongName attribute; in both layouts the variable's own name is the
        // last fallback.
        String result = null;
        if (isDataDictionaryFormat()) {
            result = readDescription(var);
        } else {
            result = readAttribute(var, "LongName", variableNodes);
        }
        if (result == null)
            result = var;
        return result;
    }

    private String readId(String var) {
        // ID and Color both default to "0" when absent.
        String result = readAttribute(var, "ID", variableNodes);
        if (result == null)
            result = "0";
        return result;
    }

    private String readColor(String var) {
        String result = readAttribute(var, "Color", variableNodes);
        if (result == null)
            result = "0";
        return result;
    }

    private URI readPropertyUrl(String var) {
        String result = readAttribute(var, "PropertyURL", variableNodes);
        // URI.create throws IllegalArgumentException when the attribute is not valid URI syntax.
        if (result != null)
            return URI.create(result);
        return null;
    }

    private String readActionColor(String actionName) {
        String result = readAttribute(actionName, "Color", actionNodes);
        if (result == null)
            result = "0";
        return result;
    }

    /**
     * Null means the name has no stored node; otherwise the result of the attribute lookup is
     * returned as is.
     */
    private String readAttribute(String name, String qualifier, Hashtable knownNodes) {
        String result = null;
        Node rootNode = (Node) knownNodes.get(name);
        if (rootNode == null) {
            return result;
        }
        return getNamedAttributeValue(rootNode, qualifier);
    }

    private boolean isValidDataType(String typeName) {
        // readDataType can yield null in Data Dictionary format; setVariableType stores that as "",
        // which is not a valid type here.
        if (typeName.equalsIgnoreCase(INTEGER_TYPE) || typeName.equalsIgnoreCase(_FLOAT)
                || typeName.equalsIgnoreCase(STRING_TYPE)
                || typeName.equalsIgnoreCase(TRIAD_CATEGORIES_TYPE)
                || typeName.equalsIgnoreCase(ALPHA_NUMERIC_TYPE)
                || typeName.equalsIgnoreCase(CATEGORICAL_TYPE))
            return true;
        return false;
    }

    /**
     * In Decision Method format the element name is the type: NumericKey becomes integer, while
     * AlphaNumericKey and CategoricalKey stay as they are and match the alphanumeric and
     * categorical constants directly. Any other element name passes through and fails
     * isValidDataType later.
     */
    private String readDataType(Node dataItem) {
        String result = "";
        if (isDataDictionaryFormat()) {
            result = getNamedAttributeValue(dataItem, "DataType");
        } else {
            // get type from Name
            if (dataItem.getNodeName().equals("NumericKey")) {
                result = "integer";
            } else {
                result = dataItem.getNodeName();
            }
        }
        // In Data Dictionary format a missing DataType attribute arrives here as null.
        if ((result == null) || (result.length() == 0)) {
            setFsmlValid(false);
            setInvalidReason("No Data Type specified for variable: " + dataItem.getNodeName());
        }
        return result;
    }

    private void addActions(Node dataDictionary, String itemName, String actionQualifier) {
        Node children[] = getNamedChildren(dataDictionary, itemName);
        for (int i = 0; i < children.length; i++) {
            addAction(children[i], actionQualifier);
        }
    }

    private boolean isNumericVariable(String variable) {
        // Integer and float variables count as numeric and take their bounds from NumericRange
        // elements.
        if (isIntegerVariable(variable) || isRealVariable(variable))
            return true;
        return false;
    }

    // ////////////////////////////////////////////////////////////
    // attributes
    // ////////////////////////////////////////////////////////////
    private Vector variableNames;

    /**
     * Action names in first-registration order, without repeats.
     */
    private Vector actionNames;

    /**
     * Maps each action name to its DOM node, which the Color lookup reads.
     */
    private Hashtable actionNodes;

    /**
     * Maps action name to ID, and idToAction holds the reverse; entries exist only for actions
     * with a non-empty ID.
     */
    private Hashtable actionIds;

    private Hashtable idToAction;

    /**
     * Maps variable name to DOM node; a repeated name keeps the last node registered.
     */
    private Hashtable variableNodes;

    /**
     * Maps variable name to type string; values are never null because setVariableType maps null
     * to "".
     */
    private Hashtable variableTypes;

    private boolean dataDictionaryFormat = false;

    // constants
    protected static final String _FLOAT = "float";

    private static final String INTEGER_TYPE = "integer";

    private static final String STRING_TYPE = "string";

    private static final String TRIAD_CATEGORIES_TYPE = "triad-categories";

    private static final String ALPHA_NUMERIC_TYPE = "AlphaNumericKey";

    private static final String CATEGORICAL_TYPE = "CategoricalKey";

    /**
     * Marker bounds returned for numeric and other non-alphanumeric variables that have no stored
     * minimum or maximum; isVariableRangeUniversal compares against them.
     */
    public static final String LOW_VALUE = "LOW";

    public static final String HIGH_VALUE = "HIGH";
}
