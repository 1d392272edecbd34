package com.fr.data.condition;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a condition tree: a field, the values selected for it, and the nodes below it.
 */
public class XMLATreeNodeField {
    private String fieldName;
    private List<String> values;
    private List<XMLATreeNodeField> children = new ArrayList<XMLATreeNodeField>();

    public XMLATreeNodeField(String fieldName, List<String> values) {
        this.fieldName = fieldName;
        this.values = values;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<String> getValues() {
        return values;
    }

    public List<XMLATreeNodeField> getChildren() {
        return children;
    }
}
