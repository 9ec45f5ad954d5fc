package com.quarilix.patterns;

/**
 * An abstract factory interface for regular
 * expression implementations.
 */
public interface NdNativeRegularExpressionSupportFactory {
    /**
     * Compiles a pattern with the given options into an engine-specific expression.
     */
    public NativeRegularExpression createRegExSupport(
        String pattern,
        NdRegExOptions options) throws com.quarilix.patterns.PatternEngineException;

} // NdNativeRegularExpressionSupportFactory
