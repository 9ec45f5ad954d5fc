/*
 * A condition level identified by a StringConstant level key, which it also registers as a child.
 * It reports itself only as a condition level. Equality and hash code use the id alone.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.StringConstant;

public class TestConditionLevelImpl extends LevelImpl implements TestConditionLevel {
    private final StringConstant levelKey;

    public TestConditionLevelImpl(StringConstant key, String name, SourceLocation srcLocation) {
        super(DECMETHOD_DAG_TEST_CONDITION_LEVEL, name, srcLocation);
        levelKey = key;
        addChild(levelKey);
    }

    public boolean isConditionLevel() {
        return true;
    }

    public boolean isActionLevel() {
        return false;
    }

    public boolean isRootLevel() {
        return false;
    }

    public boolean isRootNode() {
        return false;
    }

    public boolean isActionNode() {
        return false;
    }


    public StringConstant getLevelKey() {
        return levelKey;
    }

    public void setName(String newName) {
        super.setName(newName);
    }

    /**
     * Only TestConditionLevel instances can be equal, so a RangeConditionLevel with the same id is
     * not equal to this level.
     */
    public boolean equals(Object rhs) {
        boolean bEqual = false;
        if (rhs == this) {
            bEqual = true;
        } else if (rhs instanceof TestConditionLevel) {
            bEqual = (this.getId() == ((TestConditionLevel) rhs).getId());
        }
        return bEqual;
    }

    public int hashCode() {
        return super.getId();
    }


}
