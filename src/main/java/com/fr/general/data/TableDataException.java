package com.fr.general.data;

/**
 * Thrown when table data cannot be read.
 */
public class TableDataException extends Exception {
}
