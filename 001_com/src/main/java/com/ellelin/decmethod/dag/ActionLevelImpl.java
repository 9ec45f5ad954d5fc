/*
 * Level that carries a decision key, reports itself only as an action level, and compares by id.
 * Both constructors store the key and pass it to addChild, and getActionType() reads the type from
 * that key.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.type.Type;

class ActionLevelImpl extends LevelImpl implements ActionLevel
{
    private final DecisionKey decisionKey;
    
    ActionLevelImpl(DecisionKey decisionKey, String name, SourceLocation location)
    {
        // No id is passed here, so LevelImpl's id-less constructor sets it.
        super(DECMETHOD_DAG_ACTION_LEVEL, name, location);
        this.decisionKey = decisionKey;
        addChild(decisionKey);
    }
    
    ActionLevelImpl(int id, DecisionKey decisionKey, String name, SourceLocation location)
    {
        // Explicit id, which equals and hashCode both depend on.
        super(DECMETHOD_DAG_ACTION_LEVEL, id, name, location);
        this.decisionKey = decisionKey;
        addChild(decisionKey);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.ActionLevel#getActionType()
     */
    public Type getActionType()
    {
        // The type is not stored separately; it always comes from the key's current getType().
        return decisionKey.getType();
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.ActionLevel#getDecisionKey()
     */
    public DecisionKey getDecisionKey()
    {
        return decisionKey;
    }

    public boolean isActionLevel()
    {
        return (true);
    }

    public boolean isRootLevel()
    {
        return (false);
    }

    public boolean isConditionLevel()
    {
        return (false);
    }

    public boolean isRootNode()
    {
        return (false);
    }

    public boolean isActionNode()
    {
        return (false);
    }

    /* (non-Javadoc)
     * @see com.ellelin.decmethod.dag.LevelImpl#setName(java.lang.String)
     */
    public void setName(String name)
    {
        super.setName(name);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o)
    {
        boolean result;
        
        if (o == this)
        {
            result = true;
        }
        else if ((o != null) && (o instanceof ActionLevel))
        {
            // Equality is by id alone and works across any ActionLevel implementation; hashCode
            // uses the same id, so equal levels hash alike.
            result = (getId() == ((ActionLevel)o).getId());
        }
        else
        {
            result = false;
        }
        
        return (result);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        return (super.getId());
    }
}
