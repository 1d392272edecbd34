package com.fr.stable;

/**
 * A named parameter value, handed in by the library's caller.
 */
public interface ParameterProvider {
    String getName();

    Object getValue();
}
