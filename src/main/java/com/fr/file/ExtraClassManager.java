/*
 * Loads optional extension classes named in extra.xml and keeps an instance of each for other code
 * to fetch through the getters. getInstance lazily builds the shared manager and fills it with the
 * inherited readXMLFile. readXML maps each known child tag to a setter that loads the class by
 * name and calls its no-argument constructor, while CustomDialect collects dialect classes from
 * nested Dialect tags. An environment-change listener drops the shared manager so the next
 * getInstance reloads it. Load failures are logged and leave the previous value in place, and
 * writeXML emits only an empty root tag.
 */
package com.fr.file;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import org.apache.commons.lang3.StringUtils;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.fun.EmailProvider;
import com.fr.stable.fun.ExcelExportCellValueProvider;
import com.fr.stable.fun.JavaScriptChanger;
import com.fr.stable.fun.NoPrivilegeDirector;
import com.fr.stable.fun.PrintCellValueProvider;
import com.fr.stable.fun.ReportPretreatment;
import com.fr.stable.fun.RequestParameterCollector;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.WebFileImporter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtraClassManager extends XMLFileManager {
	/**
	 * Root element name that writeXML emits.
	 */
	private static final String XML_TAG = "ExtraClassManager";
	
    /**
     * Shared instance; null until first use and again after each environment change.
     */
    private static ExtraClassManager classManager;

    /**
     * Keyed by the file name each changer reports, so a second changer for the same file replaces
     * the first.
     */
    private Map<String, JavaScriptChanger> jsChangerMap = new HashMap<String, JavaScriptChanger>();
    private AttachmentDownloader attachmentDownLoader = null;
    private EmailProvider emailProvider = null;
    
    private ExcelExportCellValueProvider exportCellValueProvider = null;
    private PrintCellValueProvider printCellValueProvider = null;
    
    private RequestParameterHandler requestParameterHandler = null;
    private RequestParameterCollector requestParameterCollector = null;

    private NoPrivilegeDirector noPrivilegeDirector = null;

    /**
     * Kept in the order the WebService tags appear; the same class may be listed more than once.
     */
    private List<Service> services = new ArrayList<Service>();

    private ReportPretreatment pretreatment = null;

    /**
     * Raw map from dialect name to the loaded Class object rather than to an instance; a repeated
     * name overwrites the earlier class.
     */
    private Map dialectMap = new HashMap();
    private WebFileImporter webFileImporter = null; 
    
    static {
        // Registered once at class initialisation, so each environment change forces extra.xml to
        // be read again on the next getInstance.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ExtraClassManager.envChanged();
            }
        });
    }
    
    /**
     * Synchronised on the class together with envChanged, so a reset cannot interleave with
     * building the manager and reading the file.
     */
    public synchronized static ExtraClassManager getInstance() {
        if (classManager == null) {
        	classManager = new ExtraClassManager();        	
        	classManager.readXMLFile();
        }
        return classManager;
    }       
    
    /**
     * Code that already holds the old manager keeps its loaded instances; only later getInstance
     * calls see a fresh one.
     */
    private synchronized static void envChanged() {
    	classManager = null;
    }

    public AttachmentDownloader getAttachmentDownLoader() {
        return attachmentDownLoader;
    }

    /**
     * A blank name is ignored and keeps the current value. A missing class, a failing constructor
     * or a class of the wrong type throws an exception that is logged, and the previous instance
     * stays in place, so a bad entry never clears an earlier good one. The other single-value
     * setters below follow the same pattern.
     */
    public void setAttachmentDownLoader(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                attachmentDownLoader = (AttachmentDownloader) (Class.forName(className)).newInstance();
            } catch (Exception ex) {
                FRLogger.getLogger().error(ex.getMessage(), ex);
            }
        }
    }

    public EmailProvider getEmailProvider() {
        return emailProvider;
    }

    public void setEmailProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                emailProvider = (EmailProvider) (Class.forName(className)).newInstance();
            } catch (Exception ex) {
                FRLogger.getLogger().error(ex.getMessage(), ex);
            }
        }
    }
    
    public ExcelExportCellValueProvider getExportCellValueProvider() {
        return exportCellValueProvider;
    }
    
    public void setExportCellValueProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                exportCellValueProvider = (ExcelExportCellValueProvider) (Class.forName(className)).newInstance();
            } catch (Exception ex) {
                FRLogger.getLogger().error(ex.getMessage(), ex);
            }
        }
    }
    
    public PrintCellValueProvider getPrintCellValueProvider() {
        return printCellValueProvider;
    }
    
    public void setPrintCellValueProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                printCellValueProvider = (PrintCellValueProvider) (Class.forName(className)).newInstance();
            } catch (Exception ex) {
                FRLogger.getLogger().error(ex.getMessage(), ex);
            }
        }
    }

    public NoPrivilegeDirector getNoPrivilegeDirector() {
        return noPrivilegeDirector;
    }

    public void setNoPrivilegeDirector(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                noPrivilegeDirector = (NoPrivilegeDirector) (Class.forName(className)).newInstance();
            } catch (Exception ex) {
                FRLogger.getLogger().error(ex.getMessage(), ex);
            }
        }
    }
    
    /**
     * Returns null when no changer was registered for that file name.
     */
    public JavaScriptChanger getJSChanger(String fileName){
    	 return jsChangerMap.get(fileName);
    }

    /**
     * 服务器 JavaScript 修改器
     * @param className 类名
     */
    public void addJSChanger(String className) {
        // The cast happens before the put, so a class that is not a JavaScriptChanger is logged
        // and never stored. The map key comes from the new instance's getFileName.
        if (StringUtils.isNotBlank(className)) {
            try {
                JavaScriptChanger jsc = (JavaScriptChanger) (Class.forName(className)).newInstance();
                jsChangerMap.put(jsc.getFileName(), jsc);
            } catch (Exception ex) {
            	FRLogger.getLogger().error(ex.getMessage(), ex);
            }
        }
    }
    
    public WebFileImporter getWebFileImporter() {
		return webFileImporter;
	}

	public void setWebFileImporter(String className) {
    	 if (StringUtils.isNotBlank(className)) {
    		 try {
    			 webFileImporter = (WebFileImporter) (Class.forName(className)).newInstance();
             } catch (Exception ex) {
            	 FRLogger.getLogger().error(ex.getMessage(), ex);
             }
    	 }
	 }
    
    public RequestParameterHandler getRequestParameterHandler() {
		return requestParameterHandler;
	}

	public void setRequestParameterHandler(String className) {
		if (StringUtils.isNotBlank(className)) {
			try {
				requestParameterHandler = (RequestParameterHandler) (Class.forName(className)).newInstance();
			} catch (Exception ex) {
				FRLogger.getLogger().error(ex.getMessage(), ex);
			}
		}
	}
	
    public RequestParameterCollector getRequestParameterCollector() {
		return requestParameterCollector;
	}

	public void setRequestParameterCollector(String className) {
		if (StringUtils.isNotBlank(className)) {
			try {
				requestParameterCollector = (RequestParameterCollector) (Class.forName(className)).newInstance();
			} catch (Exception ex) {
				FRLogger.getLogger().error(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Copies the list into a new array, so callers cannot add to or remove from the stored list
	 * through the result.
	 */
	public Service[] getServices() {
        return services.toArray(new Service[services.size()]);
    }

    /**
     * Called only while reading WebService tags. Each call appends instead of replacing, so every
     * tag yields its own instance.
     */
    private void addService(String className){
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                services.add((Service)clazz.newInstance());
            } catch (Exception ex) {
            	FRLogger.getLogger().error(ex.getMessage(), ex);
            }
        }
    }

    public ReportPretreatment getPretreatment() {
        return pretreatment;
    }

    public void setPretreatment(String className){
        if (StringUtils.isNotBlank(className)) {
            try {
                pretreatment = (ReportPretreatment) (Class.forName(className)).newInstance();
            } catch (Exception ex) {
            	FRLogger.getLogger().error(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Returns the live map, so changes made by callers affect later lookups.
     */
    public Map getDialectMap() {
    	return dialectMap;
    }

    /**
     * Only loads and stores the class; no instance is created here. The check uses isEmpty, so a
     * whitespace-only class name passes it and then fails in Class.forName, which is logged.
     */
    public void addDialect(String name, String className) {
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(className)) {
            return;
        }
        try {
            Class clazz = Class.forName(className);
            dialectMap.put(name, clazz);
        } catch (Exception ex) {
            FRLogger.getLogger().error(ex.getMessage(), ex);
        }
    }
    
	public String fileName() {
		return "extra.xml";
	}

    /**
     * Tag names are compared case-sensitively and unknown tags are ignored. Each extension tag
     * reads its class attribute with an empty default, which the setters treat as blank and skip.
     * A CustomDialect tag is handed to reader.readXMLObject with a new CustomDialect, which
     * registers the Dialect children it reads.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("AttachmentDownloader")) {
                this.setAttachmentDownLoader(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("EmailProvider")) {
                this.setEmailProvider(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("ExcelExportCellValueProvider")) {
                this.setExportCellValueProvider(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("PrintCellValueProvider")) {
                this.setPrintCellValueProvider(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("JavaScriptChanger")) {
                this.addJSChanger(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("WebFileImporter")) {
                this.setWebFileImporter(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("RequestParameterHandler")) {
				this.setRequestParameterHandler(reader.getAttrAsString("class", ""));
			} else if (reader.getTagName().equals("RequestParameterCollector")) {
				this.setRequestParameterCollector(reader.getAttrAsString("class", ""));
			} else if (reader.getTagName().equals("NoPrivilegeDirector")) {
                this.setNoPrivilegeDirector(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("WebService")) {
                this.addService(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals("ReportPretreatment")){
                this.setPretreatment(reader.getAttrAsString("class", ""));
            } else if (reader.getTagName().equals(CustomDialect.XML_TAG)) {
                reader.readXMLObject(new CustomDialect());
            }
        }
    }

    /**
     * Emits only an empty root element; the loaded classes are not written back.
     */
    public void writeXML(XMLPrintWriter writer) {  
    	writer.startTAG(XML_TAG);
    	writer.end();
    }
    
    /**
     * Inner rather than static, so its readXML can call the enclosing manager's addDialect and
     * fill that manager's dialectMap.
     */
    private class CustomDialect implements XMLable {
        private static final String XML_TAG = "CustomDialect";

        public void readXML(XMLableReader reader) {
            // Needs both the name and class attributes; if either is missing, the empty default
            // makes addDialect return without storing anything.
            if (reader.isChildNode() && "Dialect".equals(reader.getTagName())) {
                String name = reader.getAttrAsString("name", "");
                String className = reader.getAttrAsString("class", "");
                addDialect(name, className);
            }
        }

        /**
         * Writes nothing, so dialect entries are only ever read in from the file.
         */
        public void writeXML(XMLPrintWriter writer) {
        }

        @Override
        public Object clone() throws CloneNotSupportedException{
            return super.clone();
        }
    }
}
