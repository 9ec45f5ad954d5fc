/*
 * Base for decision method entities that keeps an id, a source location and a parent-child tree;
 * addChild links both directions by setting the child's parent.
 */
package com.ellelin.decmethod;

import java.util.ArrayList;
import java.util.List;

public abstract class DecMethodEntityImpl
implements DecMethodEntity{
    /**
     * Marks the childless state; addChild compares against it by identity and swaps in a fresh
     * list on first use.
     */
    private final List emptyChildren = new ArrayList();
    
    protected SourceLocation _sourceLocation;
    protected final int _entityId;
    protected DecMethodEntity _parent;
    protected List _children;

    protected DecMethodEntityImpl(int id, SourceLocation theSourceLocation){
        _sourceLocation=theSourceLocation;
        _entityId=id;
        _children=emptyChildren;
    }
    public List getChildren(){
        return _children;
    }
    public DecMethodEntity getParent(){
        return _parent;
    }
    protected void addChild(DecMethodEntity theChild){
        if(_children==emptyChildren){
            _children=new ArrayList();
        }
        _children.add(theChild);
        ((DecMethodEntityImpl)theChild)._parent=this;
        return;
    }
    protected void removeChild(int theIndex){
        // Indexes at or past the end are ignored; negative ones still reach remove and throw.
        if(theIndex<=_children.size()-1){
            _children.remove(theIndex);
        }
    }
    protected DecMethodEntity getChild(int theIndex){
        return (DecMethodEntity)_children.get(theIndex);
    }
    protected void setChildren(List theList){
        _children=theList;
        return;
    }
    public SourceLocation getSourceLocation(){
        return _sourceLocation;
    }
    public int getEntityId(){
        return _entityId;
    }
}
