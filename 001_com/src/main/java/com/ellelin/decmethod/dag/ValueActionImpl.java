/*
 * Holds a named, described action whose value is a constant, and keeps that constant both as a
 * field and as a child entity.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.Constant;

/**
 * A value action maintains a constant that gives the value of the action.
 *
 */
public class ValueActionImpl extends DecMethodEntityImpl implements ValueAction {

    /**
     * Stays -1 when the id-less constructor is used, and getId widens it to long, so callers then
     * see -1L.
     */
    private int id;
    private String name;
    private Constant value;
    private String description;

    /**
     * Delegates with id -1; for example, new ValueActionImpl("a", "d", c, sl).getId() returns -1.
     */
    public ValueActionImpl(String name, String description, Constant value, SourceLocation sl) {
        this(-1, name, description, value, sl);
    }

    public ValueActionImpl(int id, String name, String description, Constant value, SourceLocation sl) {
        super(DECMETHOD_DAG_VALUE_ACTION, sl);
        this.id = id;
        this.name = name;
        this.description = description;
        this.value = value;
        addChild(value);
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Constant getValue() {
        return value;
    }
}
