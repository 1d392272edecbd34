package com.fr.stable;

public enum Primitive {
    // The value of a cell that holds no value.
    NULL
}
