/*
 * Holds process-wide custom settings read from customconfig.xml: two privilege timeouts, Excel
 * export adjustments, widget flags, a report path prefix, and dialect and hidden-page switches.
 * getInstance lazily builds one shared instance and fills it with the inherited readXMLFile, and
 * readXML maps known child tags onto fields. An environment-change listener clears the shared
 * instance, so the next getInstance builds a new one and reads the file again. Setters change only
 * the in-memory instance, and writeXML emits just two of the flags.
 */
package com.fr.file;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import org.apache.commons.lang3.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class CustomConfigManager extends XMLFileManager {
    /**
     * Fallback used both as the field's starting value and when a privilegeTimeout tag lacks the
     * digitalPrivilegeTimeout attribute.
     */
    private static final long DEFAULT_DIGITAL_PRIVILEGE = 90000L;

    /**
     * Same role for the usernamePrivilegeTimeout attribute.
     */
    private static final long DEFAULT_USERNAME_PRIVILEGE = 1200000L;
    /**
     * Element and attribute names that readXML recognises; REPORT_PREFIX and DROP_HIDDEN are
     * public.
     */
    private static final String PRIVILEGE_TIMEOUT_XML = "privilegeTimeout";
    private static final String DIGITAL_PRIVILEGE_XML = "digitalPrivilegeTimeout";
    private static final String USERNAME_PRIVILEGE_XML = "usernamePrivilegeTimeout";
    private static final String EXPORT_FULL_IMAGE = "exportFullImage";
    private static final String EXCEL_ADJUST = "excelAdjust";
    public static final String REPORT_PREFIX = "reportPrefix";
    public static final String DROP_HIDDEN = "dropHidden";

    private long digitalPrivilegeTimeout = DEFAULT_DIGITAL_PRIVILEGE;
    private long usernamePrivilegeTimeout = DEFAULT_USERNAME_PRIVILEGE;
    private boolean exportFullImg4Excel = false;
    /**
     * These starting values equal the defaults readXML applies when an excelAdjust tag omits
     * height or width, so an omitted attribute gives the same result as no tag at all.
     */
    private float excelAdjustHeight = 20.1f;
    private double excelAdjustWidth = 34.742;
    private boolean importDoubleDir = false;
    /**
     * Starts false, yet a CheckWidget tag without a check attribute reads as true, and writeXML
     * emits that tag only while this flag is false.
     */
    private boolean checkWidget = false;
    private boolean printWidget = false;
    /**
     * When loaded from the file this is either empty or starts with a slash, with one trailing
     * slash removed; setReportPrefix stores its argument unchanged.
     */
    private String reportPrefix = "";//<reportPrefix prefix="/aa"></>

    private boolean readDialectAgain = false;//<Dialect readDialectAgain="true">
    private boolean dropHidden = false; //<dropHidden page="true">

    /**
     * Shared instance; null until the first getInstance call and again after each environment
     * change.
     */
    private static CustomConfigManager configManager = null;

    static {
        // Registered once, when the class is initialised, so every later environment switch drops
        // the cached settings.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                CustomConfigManager.envChanged();
            }
        });
    }

    /**
     * Synchronised on the class, like envChanged, so a reset cannot interleave with construction,
     * and two callers never both build an instance and read the file.
     */
    public synchronized static CustomConfigManager getInstance() {
        if (configManager == null) {
            configManager = new CustomConfigManager();
            configManager.readXMLFile();
        }
        return configManager;
    }

    /**
     * Clears only the reference. Callers already holding the old instance keep its values, and the
     * file is read again on the next getInstance.
     */
    private synchronized static void envChanged() {
        configManager = null;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private CustomConfigManager() {

    }

    public long getUsernamePrivilegeTimeout() {
        return usernamePrivilegeTimeout;
    }

    public void setUsernamePrivilegeTimeout(long timeout) {
        this.usernamePrivilegeTimeout = timeout;
    }

    public long getDigitalPrivilegeTimeout() {
        return digitalPrivilegeTimeout;
    }

    public void setDigitalPrivilegeTimeout(long timeout) {
        this.digitalPrivilegeTimeout = timeout;
    }

    public boolean isExportFullImg4Excel() {
        return exportFullImg4Excel;
    }

    public void setExportFullImg4Excel(boolean exportFullImg4Excel) {
        this.exportFullImg4Excel = exportFullImg4Excel;
    }

    public float getExcelAdjustHeight() {
        return excelAdjustHeight;
    }

    public void setExcelAdjustHeight(float excelAdjustHeight) {
        this.excelAdjustHeight = excelAdjustHeight;
    }

    public double getExcelAdjustWidth() {
        return excelAdjustWidth;
    }

    public void setExcelAdjustWidth(double excelAdjustWidth) {
        this.excelAdjustWidth = excelAdjustWidth;
    }

    public boolean isDropHidden() {
        return dropHidden;
    }

    public void setDropHidden(boolean dropHidden) {
        this.dropHidden = dropHidden;
    }

    public boolean isImportDoubleDir() {
        return importDoubleDir;
    }

    public void setImportDoubleDir(boolean importDoubleDir) {
        this.importDoubleDir = importDoubleDir;
    }

    public boolean isCheckWidget() {
        return checkWidget;
    }

    public void setCheckWidget(boolean checkWidget) {
        this.checkWidget = checkWidget;
    }

    public boolean isPrintWidget() {
        return printWidget;
    }

    public void setPrintWidget(boolean printWidget) {
        this.printWidget = printWidget;
    }

    public String getReportPrefix() {
        return reportPrefix;
    }

    public void setReportPrefix(String reportPrefix) {
        this.reportPrefix = reportPrefix;
    }

    public boolean isReadDialectAgain() {
        return readDialectAgain;
    }

    public void setReadDialectAgain(boolean readDialectAgain) {
        this.readDialectAgain = readDialectAgain;
    }

    @Override
    public String fileName() {
        return "customconfig.xml";
    }

    /**
     * Handles one child element per call and ignores unknown tags, so a tag absent from the file
     * leaves its field at its current value. When a known tag lacks an attribute, the default
     * passed to the reader applies, and that default is false for every flag except CheckWidget.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals(PRIVILEGE_TIMEOUT_XML, tagName)) {
                this.setDigitalPrivilegeTimeout(reader.getAttrAsLong(DIGITAL_PRIVILEGE_XML, DEFAULT_DIGITAL_PRIVILEGE));
                this.setUsernamePrivilegeTimeout(reader.getAttrAsLong(USERNAME_PRIVILEGE_XML, DEFAULT_USERNAME_PRIVILEGE));
            } else if (ComparatorUtils.equals(EXPORT_FULL_IMAGE, tagName)) {
                this.setExportFullImg4Excel(reader.getAttrAsBoolean("excel", false));
            } else if (ComparatorUtils.equals(EXCEL_ADJUST, tagName)) {
                this.setExcelAdjustHeight(reader.getAttrAsFloat("height", 20.1f));
                this.setExcelAdjustWidth(reader.getAttrAsDouble("width", 34.742));
            } else if (tagName.equals("PrintWidget")) {
            	this.setPrintWidget(reader.getAttrAsBoolean("print", false));
            } else if (tagName.equals("CheckWidget")) {
                this.setCheckWidget(reader.getAttrAsBoolean("check", true));
            } else if (tagName.equals("ImportDoubleDir")) {
            	this.setImportDoubleDir(reader.getAttrAsBoolean("doubledir", false));
            } else if (ComparatorUtils.equals(REPORT_PREFIX, tagName)){
                // Backslashes become slashes, a leading slash is added to a non-empty value, and
                // one trailing slash is removed. For example, "aa\bb/" becomes "aa/bb/", then
                // "/aa/bb/", then "/aa/bb". A lone "/" ends up empty, and "/a//" ends up "/a/".
                String prefix = reader.getAttrAsString("prefix", "").replaceAll("\\\\", "/");
                if (!StringUtils.isEmpty(prefix) && !prefix.startsWith("/")) {
                    prefix = "/" + prefix;
                }
                if (prefix.endsWith("/")) {
                    prefix = prefix.substring(0, prefix.length() - 1);
                }
                this.setReportPrefix(prefix);
            } else if ("Dialect".equals(tagName)){
                this.setReadDialectAgain(reader.getAttrAsBoolean("readDialectAgain", false));
            } else if (DROP_HIDDEN.equals(tagName)) {
                this.setDropHidden(reader.getAttrAsBoolean("page", false));
            }
        }
    }

    /**
     * Emits CheckWidget only when that flag is false, and ImportDoubleDir only when that flag is
     * true. No other setting is written by this method.
     */
    public void writeXML(XMLPrintWriter writer) {
    	if(!this.isCheckWidget()){
    		writer.startTAG("CheckWidget").attr("check", false).end();
    	}
    	if(this.isImportDoubleDir()){
    		writer.startTAG("ImportDoubleDir").attr("doubledir", true).end();
    	}
    }
}
