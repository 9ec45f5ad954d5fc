package com.quarilix.objects.dotnet;

/**
 * ObjectMapper2 interface.
 *
 * <p>Maps a single input object to a result.</p>
 */
public interface ObjectMapper2 {

    /**
     * Apply this mapping operation using argument as its input.
     */
    Object apply(Object o1);
}
