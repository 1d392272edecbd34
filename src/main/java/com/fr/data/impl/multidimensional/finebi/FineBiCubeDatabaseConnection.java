package com.fr.data.impl.multidimensional.finebi;

import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.general.http.HttpClient;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A connection to a BI cube server. Its path (the server's URL), user and password come from the
 * attributes of its Connection tag in datasource.xml. Fields, targets and dimensions are JSON
 * objects {"name": ..., "package": ...}.
 */
public class FineBiCubeDatabaseConnection implements Connection {
    private String path;
    private String user;
    private String password;
    private String sessionID;

    public String getPath() {
        return path;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * Logs in and keeps the session ID that the server answers.
     */
    public void createConnection() throws Exception {
        String answer = request("login", new HashMap<String, String>());
        if (ComparatorUtils.equals(answer, "ERROR_LOGIN")) {
            throw new Exception("BI cube server refused the login of " + user);
        }
        sessionID = answer;
    }

    public JSONArray getAllFields(String packageName) throws Exception {
        Map<String, String> para = new HashMap<String, String>();
        para.put("package", packageName);
        return new JSONArray(request("get_fields", para));
    }

    /**
     * The package's fields that are not among the comma-separated targets.
     */
    public JSONArray getAllDimensions(String packageName, String targets) throws Exception {
        Map<String, String> para = new HashMap<String, String>();
        para.put("package", packageName);
        para.put("targets", targets);
        return new JSONArray(request("get_dimensions", para));
    }

    /**
     * One target a comma-separated name, in order.
     */
    public JSONArray createTargets(String targets, String packageName) {
        JSONArray targs = new JSONArray();
        for (String name : targets.split(",")) {
            targs.put(new JSONObject().put("name", name).put("package", packageName));
        }
        return targs;
    }

    /**
     * The dimensions of allDims named in the comma-separated list, in its order; a name not among
     * them is left out.
     */
    public JSONArray createDimensions(String dimensions, JSONArray allDims) {
        JSONArray dims = new JSONArray();
        for (String name : dimensions.split(",")) {
            JSONObject dim = find(allDims, name);
            if (dim != null) {
                dims.put(dim);
            }
        }
        return dims;
    }

    /**
     * Maps the field of this node and of every node below it to its values. A value "$name" is
     * replaced by the value of the parameter of that name, if there is one. Fields that allFields
     * lacks are left out.
     */
    public JSONObject createSelectConditions(XMLATreeNodeField fields, JSONArray allFields, ParameterProvider[] parameters) {
        JSONObject condition = new JSONObject();
        if (find(allFields, fields.getFieldName()) != null) {
            JSONArray values = new JSONArray();
            for (String value : fields.getValues()) {
                Object selected = value;
                for (int i = 0; parameters != null && i < parameters.length; i++) {
                    if (ComparatorUtils.equals("$" + parameters[i].getName(), value)) {
                        selected = parameters[i].getValue();
                    }
                }
                values.put(selected);
            }
            condition.put(fields.getFieldName(), values);
        }
        for (XMLATreeNodeField child : fields.getChildren()) {
            JSONObject childCondition = createSelectConditions(child, allFields, parameters);
            for (String name : childCondition.keySet()) {
                condition.put(name, childCondition.get(name));
            }
        }
        return condition;
    }

    private static JSONObject find(JSONArray fields, String name) {
        for (int i = 0; i < fields.length(); i++) {
            if (ComparatorUtils.equals(fields.getJSONObject(i).optString("name"), name)) {
                return fields.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Sends one command to the server, with the user, the password and, after login, the session.
     */
    private String request(String cmd, Map<String, String> para) throws Exception {
        para.put("op", "fr_bi_third");
        para.put("cmd", cmd);
        para.put("fsusername", user);
        para.put("fspassword", password);
        if (sessionID != null) {
            para.put("sessionID", sessionID);
        }
        HttpClient httpClient = new HttpClient(path, para);
        httpClient.asPost();
        return new String(httpClient.getResponseBytes(), "UTF-8");
    }

    /**
     * Reads path, user and password from the attributes of its own tag.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            path = reader.getAttrAsString("path", null);
            user = reader.getAttrAsString("user", null);
            password = reader.getAttrAsString("password", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
