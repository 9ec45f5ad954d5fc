package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.Attribute;
import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.range.Range;
import com.ellelin.decmethod.type.Type;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * A decision key is a variable object that can be used inside the method expressions. It has an attribute list,
 * and maintains two strings about the variable: name and long name.
 *
 */
class DecisionKeyImpl extends DecMethodEntityImpl implements DecisionKey {
    private final Variable variable;
    private Map attributes; // map of attributes indexed by name
    private final URI propertyUrl;    // the property URL of the variable
    private String name;      // the name of the variable
    private final String longName;    // the long name of the variable

    DecisionKeyImpl(Variable var, String name, String longName, URI propertyUrl, SourceLocation sl) {
        super(DECMETHOD_DECISION_KEY, sl);
        // The variable is this key's only child; the attribute map starts empty and only
        // setAttribute fills it.
        addChild(var);
        this.variable = var;
        this.name = name;
        this.longName = longName;
        attributes = new HashMap();
        this.propertyUrl = propertyUrl;
    }

    @Override
    public boolean isDefined() {
        // Definedness, type and range all come from the wrapped variable, not from the key.
        return variable.isDefined();
    }

    @Override
    public String getLongName() {
        return longName;
    }

    @Override
    public Attribute getAttribute(String key) {
        return (Attribute) attributes.get(key);
    }

    @Override
    public URI getPropertyURL() {
        return propertyUrl;
    }

    @Override
    public Type getType() {
        return variable.getType();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Variable getVariable() {
        return variable;
    }

    @Override
    public void rename(String newName) {
        this.name = newName;
        // The key and its variable are renamed together, so both keep the same name.
        variable.rename(newName);
    }

    @Override
    public Range getRange() {
        return variable.getRange();
    }

    Range replaceRange(Range range) {
        // The old range is read before it is replaced so the caller gets it back; the cast means
        // only VariableImpl variables are supported.
        Range r = getRange();
        ((VariableImpl) variable).setRange(range);
        return r;
    }

    @Override
    public String toString() {
        // For example, a key named "k" prints as "k " followed by the variable's own text.
        return name + " " + variable.toString();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            result = true;
        } else {
            // Equality looks at the name only, so keys over different variables but with the same
            // name are equal, and hashCode matches this.
            result = (o != null) && (o instanceof DecisionKey);
            if (result) {
                DecisionKey that = (DecisionKey) o;
                result = this.name.equals(that.getName());
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    protected void setAttribute(Attribute attribute) {
        // An attribute with a name already present replaces the earlier one.
        attributes.put(attribute.getName(), attribute);
    }

}
