/*
 * Tests CustomConfigManager and ExtraClassManager by writing customconfig.xml or extra.xml into a
 * fresh temporary folder and pointing GeneralContext at it before calling getInstance. The tests
 * rely on each change of folder making the next getInstance read the new folder, so a folder
 * without the file gives the defaults. They cover reading attributes into settings, the rules for
 * the report prefix, writing settings back as XML, and loading plug-in classes by name while bad
 * entries are passed over. The last test checks that objects taken before a change of folder keep
 * what they read.
 */
package com.fr.file;

import com.fr.general.GeneralContext;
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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SettingsTest {
    /**
     * One class implementing every plug-in interface, so any plug-in tag of extra.xml can name it;
     * getFileName answers the name later passed to getJSChanger.
     */
    public static class Plugin implements AttachmentDownloader, EmailProvider, ExcelExportCellValueProvider,
            JavaScriptChanger, NoPrivilegeDirector, PrintCellValueProvider, ReportPretreatment,
            RequestParameterCollector, RequestParameterHandler, Service, WebFileImporter {
        public String getFileName() {
            return "report.js";
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Makes a new environment folder holding the file, when xml is not null. */
    private void useEnv(String fileName, String xml) throws Exception {
        // A new folder on each call, so no file from an earlier call can be read.
        File env = folder.newFolder();
        if (xml != null) {
            Files.write(new File(env, fileName).toPath(), xml.getBytes("UTF-8"));
        }
        GeneralContext.setEnvPath(env.getPath());
    }

    @Test
    public void readsSettings() throws Exception {
        // CheckWidget has no attribute yet is expected to read true, the prefix aa\bb\ is expected
        // back as /aa/bb, and the unknown tag must not stop the other settings from being read.
        useEnv("customconfig.xml", "<CustomConfig><privilegeTimeout digitalPrivilegeTimeout=\"5\" usernamePrivilegeTimeout=\"6\"/>"
                + "<exportFullImage excel=\"true\"/><excelAdjust height=\"1.5\" width=\"2.5\"/><PrintWidget print=\"true\"/>"
                + "<CheckWidget/><ImportDoubleDir doubledir=\"true\"/><reportPrefix prefix=\"aa\\bb\\\"/>"
                + "<Dialect readDialectAgain=\"true\"/><dropHidden page=\"true\"/><unknown/></CustomConfig>");
        CustomConfigManager config = CustomConfigManager.getInstance();
        assertEquals(5L, config.getDigitalPrivilegeTimeout());
        assertEquals(6L, config.getUsernamePrivilegeTimeout());
        assertTrue(config.isExportFullImg4Excel());
        assertEquals(1.5f, config.getExcelAdjustHeight(), 0);
        assertEquals(2.5, config.getExcelAdjustWidth(), 0);
        assertTrue(config.isPrintWidget());
        assertTrue(config.isCheckWidget());
        assertTrue(config.isImportDoubleDir());
        assertEquals("/aa/bb", config.getReportPrefix());
        assertTrue(config.isReadDialectAgain());
        assertTrue(config.isDropHidden());

        // The new folder has no customconfig.xml, so each setting is expected at its default, such
        // as 90000 for the timeout and 20.1 for the height.
        useEnv("customconfig.xml", null);
        config = CustomConfigManager.getInstance();
        assertEquals(90000L, config.getDigitalPrivilegeTimeout());
        assertFalse(config.isCheckWidget());
        assertEquals(20.1f, config.getExcelAdjustHeight(), 0);
        assertEquals("", config.getReportPrefix());
    }

    @Test
    public void reportPrefixFollowsItsRules() throws Exception {
        // Pairs of prefix written and prefix expected: a lone slash or nothing gives the empty
        // prefix, a missing leading slash is added, and a double slash at the end becomes one.
        String[][] cases = {{"/", ""}, {"", ""}, {"aa//", "/aa/"}, {"/aa", "/aa"}};
        for (String[] c : cases) {
            useEnv("customconfig.xml", "<CustomConfig><reportPrefix prefix=\"" + c[0] + "\"/></CustomConfig>");
            // c[0] is the assertion message, so a failure shows which written prefix gave the
            // wrong result.
            assertEquals(c[0], c[1], CustomConfigManager.getInstance().getReportPrefix());
        }
    }

    @Test
    public void writesSettings() throws Exception {
        useEnv("customconfig.xml", null);
        StringWriter out = new StringWriter();
        CustomConfigManager config = CustomConfigManager.getInstance();
        // All three writes go into one StringWriter, so the expected string is their outputs
        // joined in order; XMLPrintWriter closes a tag with nothing inside it as />.
        config.writeXML(new XMLPrintWriter(out));
        config.setCheckWidget(true);
        config.setImportDoubleDir(true);
        config.writeXML(new XMLPrintWriter(out));
        ExtraClassManager.getInstance().writeXML(new XMLPrintWriter(out));
        assertEquals("<CheckWidget check=\"false\"/><ImportDoubleDir doubledir=\"true\"/><ExtraClassManager/>", out.toString());
    }

    @Test
    public void loadsPlugins() throws Exception {
        String plugin = "class=\"" + Plugin.class.getName() + "\"/>";
        StringBuilder xml = new StringBuilder("<ExtraClassManager>");
        // WebService appears twice, so two services are expected; every other tag appears once.
        for (String tag : new String[]{"AttachmentDownloader", "EmailProvider", "ExcelExportCellValueProvider", "PrintCellValueProvider",
                "JavaScriptChanger", "WebFileImporter", "RequestParameterHandler", "RequestParameterCollector", "NoPrivilegeDirector",
                "WebService", "WebService", "ReportPretreatment"}) {
            xml.append('<').append(tag).append(' ').append(plugin);
        }
        // After the good tags come bad ones: a class that is no EmailProvider, a class that cannot
        // be loaded, a blank class, and a dialect class that cannot be loaded; the asserts expect
        // none of them to replace or add to what was loaded before.
        xml.append("<EmailProvider class=\"java.lang.String\"/><EmailProvider class=\"no.such.Provider\"/><WebService class=\" \"/>")
                .append("<CustomDialect><Dialect name=\"d\" class=\"java.lang.String\"/><Dialect name=\"e\" class=\"no.such.Dialect\"/>")
                .append("</CustomDialect></ExtraClassManager>");
        useEnv("extra.xml", xml.toString());
        ExtraClassManager extra = ExtraClassManager.getInstance();
        for (Object loaded : new Object[]{extra.getAttachmentDownLoader(), extra.getEmailProvider(), extra.getExportCellValueProvider(),
                extra.getPrintCellValueProvider(), extra.getJSChanger("report.js"), extra.getWebFileImporter(),
                extra.getRequestParameterHandler(), extra.getRequestParameterCollector(), extra.getNoPrivilegeDirector(),
                extra.getPretreatment()}) {
            assertTrue(loaded instanceof Plugin);
        }
        assertEquals(2, extra.getServices().length);
        // Each WebService tag yields its own instance, even though both name the same class.
        assertNotSame(extra.getServices()[0], extra.getServices()[1]);
        assertEquals(1, extra.getDialectMap().size());
        // The dialect map holds the class named by the tag, not an instance of it.
        assertSame(String.class, extra.getDialectMap().get("d"));
    }

    @Test
    public void environmentChangeReadsTheNewFolder() throws Exception {
        useEnv("customconfig.xml", "<CustomConfig><CheckWidget/></CustomConfig>");
        CustomConfigManager config = CustomConfigManager.getInstance();
        // This call switches to a second new folder, which holds no customconfig.xml.
        useEnv("extra.xml", "<ExtraClassManager><EmailProvider class=\"" + Plugin.class.getName() + "\"/></ExtraClassManager>");
        ExtraClassManager extra = ExtraClassManager.getInstance();
        assertTrue(extra.getEmailProvider() instanceof Plugin);

        useEnv("extra.xml", null);
        // After the change getInstance gives a new object holding defaults, while the object taken
        // earlier keeps its values; the same is checked for the plug-in manager.
        assertNotSame(config, CustomConfigManager.getInstance());
        assertFalse(CustomConfigManager.getInstance().isCheckWidget());
        assertTrue(config.isCheckWidget());
        assertEquals(null, ExtraClassManager.getInstance().getEmailProvider());
        assertTrue(extra.getEmailProvider() instanceof Plugin);
    }
}
