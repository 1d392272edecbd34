package com.fr.file;

import com.fr.data.impl.Connection;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the connections read from datasource.xml, each under its name.
 */
public class DatasourceManager extends XMLFileManager {
    private static DatasourceManager datasourceManager;

    private Map<String, Connection> connectionMap = new HashMap<String, Connection>();

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                DatasourceManager.envChanged();
            }
        });
    }

    /**
     * Lazily creates the single manager and reads datasource.xml into it. After envChanged, the
     * next call reads the file again.
     */
    public synchronized static DatasourceManager getInstance() {
        if (datasourceManager == null) {
            datasourceManager = new DatasourceManager();
            datasourceManager.readXMLFile();
        }
        return datasourceManager;
    }

    private synchronized static void envChanged() {
        datasourceManager = null;
    }

    /**
     * Returns null when no connection has that name.
     */
    public Connection getConnection(String name) {
        return connectionMap.get(name);
    }

    public String fileName() {
        return "datasource.xml";
    }

    /**
     * Each Connection tag names the class of its connection, which then reads the tag itself. A
     * class that cannot be loaded or is no Connection is logged and skipped.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Connection".equals(reader.getTagName())) {
            String className = reader.getAttrAsString("class", "");
            if (StringUtils.isNotBlank(className)) {
                try {
                    Connection connection = (Connection) (Class.forName(className)).newInstance();
                    reader.readXMLObject(connection);
                    connectionMap.put(reader.getAttrAsString("name", ""), connection);
                } catch (Exception ex) {
                    FRLogger.getLogger().error(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Writes nothing; the connections are not written back.
     */
    public void writeXML(XMLPrintWriter writer) {
    }
}
