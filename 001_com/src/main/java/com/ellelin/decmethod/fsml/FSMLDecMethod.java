package com.ellelin.decmethod.fsml;

import com.ellelin.decmethod.DecMethodActionArea;
import com.ellelin.decmethod.DecMethodDecisionArea;
import com.ellelin.decmethod.DecMethodEntity;
import com.ellelin.decmethod.DecMethodHeader;
import com.ellelin.decmethod.LeveledDAGDecMethod;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.VectorAttribute;
import com.ellelin.decmethod.dag.DAGException;
import com.ellelin.decmethod.dag.Level;
import com.ellelin.decmethod.dag.LeveledDAG;
import com.ellelin.decmethod.dag.RangeConditionLevel;
import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.type.EnumeratedItemType;
import com.ellelin.decmethod.type.EnumeratedType;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * FSML implementation of the DecMethod interface
 * Wraps the strategy and its parts.
 */
public class FSMLDecMethod implements LeveledDAGDecMethod {

    private DecMethodDecisionArea decisionArea;
    private DecMethodHeader header;
    private DecMethodActionArea actionArea;
    private String label;
    private Set actions;
    private LeveledDAG leveledDAG;
    private int maxLevelsNum;
    /**
    * Cached strategy Description
    */
    private String strategyDescription;
    
    /**
	* Cached number of strategies
	*/
    private int numberOfStrategies;
    
    public static final String COLOR = "Color";
    public static final String CATEGORY = "Category";

    /**
     * Only a factory in this package can construct this, and the decision area is the one part it
     * requires. Every other part starts null (or empty or zero) until the package's protected
     * setters fill it in.
     */
    FSMLDecMethod(DecMethodDecisionArea dictionary) {
        // A null area is rejected here because getConditionLevelNames and findDecisionKey
        // dereference it without checking.
        if (dictionary == null) throw new IllegalArgumentException("dictionary arg needs to be a valid DecMethodDecisionArea object");
        this.decisionArea = dictionary;
        this.header = null;
        this.actionArea = null;
        this.label = null;
        this.actions = null;
        this.leveledDAG = null;
        this.maxLevelsNum = 0;
        this.strategyDescription = "";
        this.numberOfStrategies = 0;
    }

    /* (non-Javadoc)
    * @see com.ellelin.decmethod.DecisionMethod#getHeader()
    */
    @Override
    public DecMethodHeader getHeader() {
        return header;
    }

    /* (non-Javadoc)
    * @see com.ellelin.decmethod.DecisionMethod#getDecisionArea()
    */
    @Override
    public DecMethodDecisionArea getDecisionArea() {
        return decisionArea;
    }

    /* (non-Javadoc)
    * @see com.ellelin.decmethod.DecisionMethod#getActionArea()
    */
    @Override
    public DecMethodActionArea getActionArea() {
        return actionArea;
    }

    /* (non-Javadoc)
    * @see com.ellelin.decmethod.DecisionMethod#getLabel()
    */
    @Override
    public String getLabel() {
        return label;
    }

    /* (non-Javadoc)
    * @see com.ellelin.decmethod.DecisionMethod#getActions()
    */
    @Override
    public Set getActions() {
        return actions;
    }
    
    /* (non-Javadoc)
	* @see com.ellelin.decmethod.DecMethodEntity#getSourceLocation()
	*/
    @Override
    public SourceLocation getSourceLocation() {
        return null;
    }
	
	/* (non-Javadoc)
	* @see com.ellelin.decmethod.DecMethodEntity#getEntityId()
	*/
	@Override
	public int getEntityId() {
		// A fixed entity id for the decision method itself; the decision area uses 40 and the
		// action area uses 41.
		return DECMETHOD_LDAG_DECISION_METHOD;
	}
	
	/* (non-Javadoc)
	* @see com.ellelin.decmethod.DecMethodEntity#getParent()
	*/
	@Override
	public DecMethodEntity getParent() {
		return null;
	}
	
	/* (non-Javadoc)
	* @see com.ellelin.decmethod.DecMethodEntity#getChildren()
	*/
	@Override
	public List getChildren() {
		// The method reports no children, so callers that walk getChildren must allow for a null
		// result.
		return null;
	}

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.LeveledDAGDecMethod#getLeveledDAG()
     */
    @Override
    public LeveledDAG getLeveledDAG() {
        return leveledDAG;
    }
    /* (non-Javadoc)
     * @see com.ellelin.decmethod.LeveledDAGDecMethod#getMaxLevelsNum()
     */
    @Override
    public int getMaxLevelsNum() {
        return maxLevelsNum;
    }
    /* (non-Javadoc)
     * @see com.ellelin.decmethod.LeveledDAGDecMethod#setMaxLevelsNum(int)
     */
    @Override
    public void setMaxLevelsNum(int maxLevelsNum) {
        // No range check is made, so zero or negative values are stored as given.
        this.maxLevelsNum = maxLevelsNum;
    }

	/**
	 * Accesses the number of strategies declared in the FSML file.
	 * @return int returns the number of strategies declared
	 */
	public int getNumberOfStrategies() {
		return this.numberOfStrategies;
	}
	
    /**
     * Returns a string array with all decision variable names.
     * A decision variable is a variable that is listed in the DecisionKeyList
     * of the decision method.
     * 
     * @return String[]
     */
    public String[] getConditionLevelNames() {
        // A null key list gives an empty array rather than null, so callers can loop over the
        // result without a null check.
        List keys = getDecisionArea().getDecisionKeyList();
        if (keys == null) {
            return new String[0];
        }
        // The array is sized from the list, so it has one entry per key, in list order.
        String[] result = new String[keys.size()];
        int strCount = 0;
        Iterator keyItr = keys.iterator();
        while (keyItr.hasNext()) {
            result[strCount] = ((DecisionKey)keyItr.next()).getName();
            strCount++;
        }
        return result;
    }
    
    /**
     * Renames a Level if there is a match with oldName
     * @param oldName the old level name
     * @param newName the new level name
     * @throws IllegalStateException if no DAG is loaded
     */
    public void renameLevel(String oldName, String newName) {
        // Renaming to the same name returns before the DAG check, so this case succeeds even when
        // no DAG is loaded.
        if (oldName.equals(newName)) {
            return;
        }
        LeveledDAG dag = this.getLeveledDAG();
        if (dag == null) {
            throw new IllegalStateException ("DAG must be loaded before levels can be renamed");
        }
        
        List levels = dag.getLevels();
        Iterator iter = levels.iterator();
        while (iter.hasNext()) {
            Level level = (Level)iter.next();
            // The root level is never renamed, even when its name matches oldName.
            if (!level.isRootLevel()) {
                if (level.getName().equals(oldName)) {
                    level.setName(newName);
                    // Only the first matching non-root level is renamed; any later levels with the
                    // same name keep oldName.
                    break;
                }
            }
        }
    }
    /**
    * Getter for cached strategy description
    * @return String
    */
    public String getStrategyDescription() {
        return strategyDescription;
    }

    /**
     * Returns the type name of the decision key with the given name,
     * or null if there is no such key.
     */
    public String getLevelTypeName(String levelVariableName) {
        DecisionKey key = findDecisionKey(levelVariableName);
        if (key == null) {
            return null;
        }
        // This assumes every decision key has a type; a key with a null type would throw here.
        return key.getType().getName();
    }

    /**
     * Returns the long name of the decision key with the given name,
     * or an empty string if there is no such key.
     */
    public String getLevelLongName(String levelVariableName) {
        DecisionKey key = findDecisionKey(levelVariableName);
        if (key == null) {
            // A missing key gives an empty string, unlike getLevelTypeName, which gives null.
            return "";
        }
        return key.getLongName();
    }

    /**
     * Returns the categorical values of the decision key with the given name:
     * the enumeration items for enumerated types, or the "Category" attribute
     * values for primitive types.
     */
    public String[] getLevelCategoricalValues(String levelVariableName) {
        String[] values = new String[0];
        DecisionKey key = findDecisionKey(levelVariableName);
        if (key == null) {
            return values;
        }
        // Enumerated types take precedence. The Category attribute is read only for primitive
        // types, and any other type gives an empty array.
        if (key.getType().isEnumerated()) {
            List enumItems = ((EnumeratedType)key.getType()).getItems();
            Iterator itr = enumItems.iterator();
            values = new String[enumItems.size()];
            int cnt = 0;
            while (itr.hasNext()) {
                EnumeratedItemType item = (EnumeratedItemType)itr.next();
                values[cnt] = item.getName();
                cnt++;
            }
        } else if (key.getType().isPrimitive()) {
            // The cast assumes a Category attribute, when present, is always a VectorAttribute.
            VectorAttribute vCategory = (VectorAttribute)key.getAttribute(CATEGORY);
            if (vCategory != null) {
                Vector vItems = (Vector)vCategory.getValue();
                if (vItems != null) {
                    values = new String[vItems.size()];
                    // copyInto throws if any element of the vector is not a String.
                    vItems.copyInto(values);
                }
            }
        }
        return values;
    }
    /**
     * Removes every range-condition level that has no nodes, and throws IllegalStateException if
     * no DAG is loaded.
     */
    public void removeUnusedLevels() {
        LeveledDAG dag = this.getLeveledDAG();
        if (dag == null) {
            throw new IllegalStateException ("DAG must be loaded before levels can be renamed");
        }
        
        List levels = dag.getLevels();
        Iterator iter = levels.iterator();
        
        Vector unusedLevels = new Vector();
        int levelIdx = 0;
        while (iter.hasNext()) {
            Level level = (Level)iter.next();
            if (level instanceof RangeConditionLevel &&
                (level.getNodes().isEmpty())) {
                // Indexes are collected first and levels removed afterwards, because removing a
                // level while iterating would break the iterator.
                unusedLevels.addElement(new Integer(levelIdx));
            }
            levelIdx++;
        }
        
        try {
            if (unusedLevels.size() > 0) {
                // Removal runs from the highest index down, so each removal leaves the lower
                // indexes still pointing at the right levels. For example, unused indexes 1 and 3
                // are removed as 3 then 1.
                for (int i = unusedLevels.size()-1; i > -1; i--) {
                    levelIdx = ((Integer)unusedLevels.elementAt(i)).intValue();
                    this.getLeveledDAG().removeLevel(levelIdx);
                }
            }
        } catch (DAGException ex) {
            throw new IllegalStateException("Cannot remove level from DAG: "
                + "Level "
                + levels.get(levelIdx), ex);
        }

    }

    protected void setHeader(DecMethodHeader header) {
        this.header = header;
    }

    protected void setActionArea(DecMethodActionArea actionArea) {
        this.actionArea = actionArea;
    }

    protected void setActions(Set actions) {
        this.actions = actions;
    }

    protected void setLeveledDAG(LeveledDAG leveledDAG) {
        this.leveledDAG = leveledDAG;
    }

    protected void setLabel(String label) {
        this.label = label;
    }

    /**
    * Setter for cached strategy description
    */
    protected void setStrategyDescription(String strategyDescription) {
        this.strategyDescription = strategyDescription;
    }
    
    /**
	* Setter for cached number of strategies
	*/
    protected void setNumberOfStrategies(int numberOfStrategies) {
        this.numberOfStrategies = numberOfStrategies;
	}    
    /**
     * Search decision key in decision area key list
     * @param name variable name
     * @return DecisionKey found or null if not found.
     */
    private DecisionKey findDecisionKey(String name) {
        DecisionKey keyFound = null;
        // A null or empty name never matches any key.
        if (name == null || name.length() == 0) {
            return keyFound;
        }
        List keys = this.getDecisionArea().getDecisionKeyList();
        if (keys == null) {
            return keyFound;
        }
        Iterator keyItr = keys.iterator();
        while (keyItr.hasNext()) {
            DecisionKey key = (DecisionKey)keyItr.next();
            // Names must match exactly and case-sensitively; the first match wins.
            if (name.equals((key.getName()))) {
                keyFound = key;
                break;
            }
        }
        return keyFound;
    }
   
}
