package com.fr.stable.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads one element of a parsed XML document.
 */
public class XMLableReader {
    private Element element;
    private boolean childNode;

    public XMLableReader(Element element, boolean childNode) {
        this.element = element;
        this.childNode = childNode;
    }

    public String getTagName() {
        return element.getTagName();
    }

    /**
     * False for the element that readXMLObject was called on, true for its child elements.
     */
    public boolean isChildNode() {
        return childNode;
    }

    /**
     * Each getAttrAs method gives the default when the element has no such attribute.
     */
    public String getAttrAsString(String name, String defaultValue) {
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public long getAttrAsLong(String name, long defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public float getAttrAsFloat(String name, float defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null ? defaultValue : Float.parseFloat(value);
    }

    public double getAttrAsDouble(String name, double defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null ? defaultValue : Double.parseDouble(value);
    }

    /**
     * Calls readXML once on this element itself, then once for each child element in document
     * order.
     */
    public void readXMLObject(XMLable xmlable) {
        xmlable.readXML(new XMLableReader(element, false));
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                xmlable.readXML(new XMLableReader((Element) node, true));
            }
        }
    }
}
