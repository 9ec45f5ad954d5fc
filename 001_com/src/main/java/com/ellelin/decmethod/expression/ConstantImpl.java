/*
 * Base for constant expressions: it stores the fixed type and type context that each subclass
 * passes in, and forwards the kind code and source location to the entity base.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.Type;
import com.ellelin.decmethod.type.TypeContext;

/**
 * An expression that gives a constant value.
 *
 */
public abstract class ConstantImpl extends DecMethodEntityImpl implements Constant {
    /**
     * Set once in the constructor; subclasses read them directly.
     */
    protected final Type _type;
    protected final TypeContext _context;

    protected ConstantImpl(int kind, TypeContext _context, Type type, SourceLocation sl) {
        super(kind, sl);
        this._type = type;
        this._context = _context;
    }

    @Override
    public Type getType() {
        return _type;
    }
}
