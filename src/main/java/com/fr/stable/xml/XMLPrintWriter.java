package com.fr.stable.xml;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes XML tags and attributes to a Writer.
 */
public class XMLPrintWriter {
    private PrintWriter out;
    private Deque<String> openTags = new ArrayDeque<String>();
    // True while the innermost start tag still waits for its closing ">".
    private boolean inStartTag = false;

    public XMLPrintWriter(Writer writer) {
        this.out = new PrintWriter(writer);
    }

    /**
     * A tag started inside an open tag is nested in it.
     */
    public XMLPrintWriter startTAG(String tag) {
        if (inStartTag) {
            out.print(">");
        }
        out.print("<" + tag);
        openTags.push(tag);
        inStartTag = true;
        return this;
    }

    public XMLPrintWriter attr(String name, boolean value) {
        out.print(" " + name + "=\"" + value + "\"");
        return this;
    }

    /**
     * Closes the innermost open tag: as <a/> when nothing went inside it, else with </a>.
     */
    public void end() {
        String tag = openTags.pop();
        out.print(inStartTag ? "/>" : "</" + tag + ">");
        inStartTag = false;
    }
}
