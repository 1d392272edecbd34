/*
 * Points the library at example/env, prints some values read by the settings and plug-in managers,
 * then runs one cube query and prints its table. The environment folder is set before any
 * getInstance call, so every manager reads its files from example/env. The query asks the package
 * "sales" for the targets amount and count grouped by region and product, through the connection
 * named "cube". The condition keeps only rows whose region equals the value of the parameter area,
 * here "north". The column names are printed first, then each row as one array, read cell by cell
 * through the model's row and column counts.
 */
package example;

import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDataModel;
import com.fr.file.CustomConfigManager;
import com.fr.file.ExtraClassManager;
import com.fr.general.GeneralContext;
import com.fr.stable.ParameterProvider;
import com.fr.stable.fun.EmailProvider;
import com.fr.stable.fun.JavaScriptChanger;
import com.fr.stable.fun.Service;

import java.util.Arrays;

/**
 * Reads the settings and plug-ins of example/env, then prints one cube query answered by the
 * stand-in BI server through the connection "cube" of example/env/datasource.xml.
 */
public class Example {
    // The plug-in that example/env/extra.xml names.
    public static class Plugin implements EmailProvider, JavaScriptChanger, Service {
        /**
         * Answers the same name that main passes to getJSChanger, so a lookup for report.js can
         * find this plug-in.
         */
        public String getFileName() {
            return "report.js";
        }
    }

    public static void main(String[] args) throws Exception {
        // Must run before the getInstance calls so they read this folder; setting it also tells
        // every registered env listener, such as DatasourceManager, to drop what it read before.
        GeneralContext.setEnvPath("example/env");
        CustomConfigManager config = CustomConfigManager.getInstance();
        System.out.println("reportPrefix: " + config.getReportPrefix() + ", checkWidget: " + config.isCheckWidget()
                + ", digitalPrivilegeTimeout: " + config.getDigitalPrivilegeTimeout());
        ExtraClassManager extra = ExtraClassManager.getInstance();
        System.out.println("emailProvider: " + extra.getEmailProvider() + ", services: " + Arrays.toString(extra.getServices())
                + ", changer of report.js: " + extra.getJSChanger("report.js") + ", dialects: " + extra.getDialectMap());

        // Only the rows of the region that the parameter "area" gives.
        XMLATreeNodeField condition = new XMLATreeNodeField("region", Arrays.asList("$area"));
        // createSelectConditions replaces the value "$area" with this parameter's value, so the
        // condition selects region "north".
        ParameterProvider area = new ParameterProvider() {
            public String getName() {
                return "area";
            }

            public Object getValue() {
                return "north";
            }
        };
        // Column names come out targets first, then dimensions: amount, count, region, product.
        FineBiCubeDataModel model = new FineBiCubeDataModel("sales", "region,product", "amount,count", condition, "cube",
                new ParameterProvider[]{area});
        System.out.println("columns: " + Arrays.toString(model.getColumNames()));
        for (int row = 0; row < model.getRowCount(); row++) {
            // A fresh array for each row, sized by the model's column count.
            Object[] values = new Object[model.getColumnCount()];
            for (int column = 0; column < values.length; column++) {
                // getValueAt may throw TableDataException; main passes it on and the program ends.
                values[column] = model.getValueAt(row, column);
            }
            System.out.println(Arrays.toString(values));
        }
    }
}
