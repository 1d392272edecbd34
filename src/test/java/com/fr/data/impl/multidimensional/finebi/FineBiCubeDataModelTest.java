/*
 * Tests the cube data model and its connection against a BI cube server started once on a free
 * local port. The server's temporary folder also holds the sales CSV and a datasource.xml naming
 * two connections to that server. Before each test the environment folder is set to this folder,
 * so connection names are looked up in this datasource.xml. Some tests go the whole way from
 * connection name to cell values; others call the connection's JSON builders directly with
 * hand-made field lists and need no server.
 */
package com.fr.data.impl.multidimensional.finebi;

import bicube.BiCubeServer;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.general.GeneralContext;
import com.fr.general.data.TableDataException;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FineBiCubeDataModelTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static String path;

    /** Starts the stand-in server on the temporary folder, which also holds datasource.xml. */
    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed when the block ends,
        // leaving the port free for the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File env = folder.getRoot();
        BiCubeServer.main(new String[]{String.valueOf(port), env.getPath(), "admin", "secret", "2"});
        path = "http://localhost:" + port + "/bi";
        // Grouped by region, these rows give north amount 20 and count 7, and south amount 5 with
        // no count, since south's only row leaves count empty.
        write(env, "sales.csv", "region,product,amount,count\nnorth,pen,10,1\nsouth,pen,5,\nnorth,ink,7,2\nnorth,pen,3,4\n");
        // The two connections differ only in name and password: "cube" uses the password the
        // server was started with, "wrong" does not.
        String connection = "<Connection class=\"" + FineBiCubeDatabaseConnection.class.getName() + "\" path=\"" + path + "\" user=\"admin\" ";
        write(env, "datasource.xml", "<DatasourceManager>" + connection + "name=\"cube\" password=\"secret\"/>"
                + connection + "name=\"wrong\" password=\"guess\"/></DatasourceManager>");
    }

    private static void write(File folder, String name, String text) throws Exception {
        Files.write(new File(folder, name).toPath(), text.getBytes("UTF-8"));
    }

    private static ParameterProvider parameter(final String name, final Object value) {
        return new ParameterProvider() {
            public String getName() {
                return name;
            }

            public Object getValue() {
                return value;
            }
        };
    }

    private static JSONArray fields(String... names) {
        JSONArray fields = new JSONArray();
        for (String name : names) {
            fields.put(new JSONObject().put("name", name).put("package", "sales"));
        }
        return fields;
    }

    @Before
    public void useEnv() {
        // setEnvPath tells DatasourceManager to drop its instance, so the next lookup reads
        // datasource.xml from this folder again.
        GeneralContext.setEnvPath(folder.getRoot().getPath());
    }

    @Test
    public void readsCubeData() throws Exception {
        // Targets come first, so the columns are amount, count, region; north's sums are 10+7+3 =
        // 20 and 1+2+4 = 7, and south's empty count reads back as Primitive.NULL.
        FineBiCubeDataModel model = new FineBiCubeDataModel("sales", "region", "amount,count", null, "cube", null);
        assertEquals(3, model.getColumnCount());
        assertEquals("region", model.getColumnName(2));
        assertEquals(2, model.getRowCount());
        assertEquals(20.0, model.getValueAt(0, 0));
        assertEquals(7.0, model.getValueAt(0, 1));
        assertEquals("north", model.getValueAt(0, 2));
        assertEquals(Primitive.NULL, model.getValueAt(1, 1));

        model = new FineBiCubeDataModel("sales", "region,product", "amount", null, "cube", null);
        // Grouping by region and product gives three rows; page 1 is expected to hold just one,
        // north and ink, with product in column 2 after amount and region.
        model.setPage(1);
        assertEquals(1, model.getRowCount());
        assertEquals("ink", model.getValueAt(0, 2));

        // The root names no field, so it adds no key; its children select region from the
        // parameter area and product pen, leaving north's pen rows, 10 + 3 = 13.
        XMLATreeNodeField condition = new XMLATreeNodeField(null, Collections.<String>emptyList());
        condition.getChildren().add(new XMLATreeNodeField("region", Arrays.asList("$area")));
        condition.getChildren().add(new XMLATreeNodeField("product", Arrays.asList("pen")));
        model = new FineBiCubeDataModel("sales", "product", "amount", condition, "cube", new ParameterProvider[]{parameter("area", "north")});
        assertEquals(1, model.getRowCount());
        assertEquals(13.0, model.getValueAt(0, 0));
    }

    @Test
    public void columnNamesAreTargetsThenDimensions() {
        FineBiCubeDataModel model = new FineBiCubeDataModel("sales", "region,product", "amount,count", null, "cube", null);
        assertArrayEquals(new String[]{"amount", "count", "region", "product"}, model.getColumNames());
    }

    @Test
    public void findsTheConnectionByName() {
        FineBiCubeDataModel model = new FineBiCubeDataModel("sales", "region", "amount", null, "cube", null);
        assertEquals(path, model.getBiCubeConnection("cube").getPath());
        assertEquals("admin", model.getBiCubeConnection("cube").getUser());
    }

    @Test
    public void refusedLoginThrows() {
        // The model is built only to reach the "wrong" connection; the message checked below comes
        // from the branch in createConnection for a refused login.
        FineBiCubeDatabaseConnection conn = new FineBiCubeDataModel("sales", "region", "amount", null, "wrong", null).getBiCubeConnection("wrong");
        try {
            conn.createConnection();
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("refused the login"));
        }
    }

    @Test
    public void failedLoadsThrowTableDataException() {
        // Three failures are covered: a refused login, no dimensions at all, and a package the
        // server has no data for.
        for (FineBiCubeDataModel model : new FineBiCubeDataModel[]{new FineBiCubeDataModel("sales", "region", "amount", null, "wrong", null),
                new FineBiCubeDataModel("sales", null, "amount", null, "cube", null), new FineBiCubeDataModel("nosuch", "region", "amount", null, "cube", null)}) {
            try {
                model.getColumnCount();
                fail();
            } catch (TableDataException e) {
                // expected
            }
        }
    }

    @Test
    public void dimensionsKeepTheirOrderAndDropUnknownNames() {
        // nosuch is not among the known fields and is dropped; the rest follow the order of the
        // requested list, not of the field list.
        JSONArray dims = new FineBiCubeDatabaseConnection().createDimensions("product,nosuch,region", fields("region", "product"));
        assertEquals(fields("product", "region").toString(), dims.toString());
    }

    @Test
    public void conditionTakesParametersAndDropsUnknownFields() {
        // $none matches no parameter and stays as written; the child's field nosuch is not among
        // the known fields, so it adds no key.
        XMLATreeNodeField condition = new XMLATreeNodeField("region", Arrays.asList("$area", "$none", "east"));
        condition.getChildren().add(new XMLATreeNodeField("nosuch", Arrays.asList("x")));
        JSONObject json = new FineBiCubeDatabaseConnection().createSelectConditions(condition, fields("region", "product"),
                new ParameterProvider[]{parameter("area", "north")});
        assertEquals("{\"region\":[\"north\",\"$none\",\"east\"]}", json.toString());
    }
}
