/*
 * Factory chosen by NdRegularExpression when .NET support is off and NdSystemProperties reports a
 * Java version above JAVA_VERSION_14; it builds java.util.regex-backed expressions.
 */
package com.quarilix.patterns.java;

import com.quarilix.patterns.NdNativeRegularExpressionSupportFactory;
import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NativeRegExCompileException;
import com.quarilix.patterns.NativeRegularExpression;

public class NdJavaNativeRegularExpressionSupportFactory implements NdNativeRegularExpressionSupportFactory
{
    /**
     * A public no-argument constructor is required because the factory is created reflectively
     * with Class.newInstance.
     */
    public NdJavaNativeRegularExpressionSupportFactory()
    {
    }

    public NativeRegularExpression createRegularExpression(String regExString, NdRegExOptions forOptions) throws NativeRegExCompileException {
        return new NdJavaRegularExpression(regExString, forOptions);
    }
}
