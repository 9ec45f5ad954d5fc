/*
 * A range defined by an explicit list of admitted elements.
 */
package com.ellelin.decmethod.range;

import java.util.List;

public interface CategoricalRange extends Range {
    public List getElements();
}
