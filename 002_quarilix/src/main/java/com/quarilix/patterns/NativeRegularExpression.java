/*
 * Contract each regex implementation provides, to which NdRegularExpression delegates matching,
 * substitution, splitting and pattern-text retrieval; Serializable because NdRegularExpression
 * writes it with putJavaSerializable.
 */
package com.quarilix.patterns;

import java.io.Serializable;

public interface NativeRegularExpression extends Serializable {
        public abstract NdRegExMatch match(String input);

        public abstract String substitute(String input, String replacement);

        public abstract String[] split(String input);

        public abstract String getRegularExpressionString();
}
