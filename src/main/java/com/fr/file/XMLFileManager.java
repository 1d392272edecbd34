package com.fr.file;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;

/**
 * Settings read from the file fileName() in GeneralContext's environment folder.
 */
public abstract class XMLFileManager implements XMLable {
    public abstract String fileName();

    /**
     * Hands the file's root element to readXML. A missing file leaves every field as it is; so does
     * a file that cannot be parsed, which is logged.
     */
    public void readXMLFile() {
        File file = new File(GeneralContext.getEnvPath(), fileName());
        if (!file.exists()) {
            return;
        }
        try {
            new XMLableReader(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement(), false).readXMLObject(this);
        } catch (Exception ex) {
            FRLogger.getLogger().error(ex.getMessage(), ex);
        }
    }
}
