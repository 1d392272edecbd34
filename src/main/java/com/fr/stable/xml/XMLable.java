package com.fr.stable.xml;

/**
 * An object that reads itself from an XML element and writes itself back.
 */
public interface XMLable extends Cloneable {
    void readXML(XMLableReader reader);

    void writeXML(XMLPrintWriter writer);
}
