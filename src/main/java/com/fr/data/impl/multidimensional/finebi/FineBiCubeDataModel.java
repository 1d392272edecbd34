/*
 * Fetches a table from a remote BI service on first use and then serves its column names, column
 * and row counts and cells from a cached copy. Each accessor holds the instance monitor and a
 * shared static lock, then calls initData. On the first call, initData builds a request from the
 * targets, the dimensions, the optional condition fields and the page, posts it to the
 * connection's path, and deserializes the reply into an EmbeddedTableData kept in data. Later
 * calls reuse that table, so setPage only has an effect if it is called before the first access.
 */
package com.fr.data.impl.multidimensional.finebi;

import com.fr.data.AbstractDataModel;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.TableDataException;
import com.fr.general.http.HttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FineBiCubeDataModel extends AbstractDataModel {
	private EmbeddedTableData data = null;
	private ParameterProvider[]parameters;
	private String connectionName=null;
	private String dimensions=null;
	private String targets=null;
	private XMLATreeNodeField fields=null;
	/**
	 * Sent as the string "-1" unless setPage runs before the first load.
	 */
	private int page=-1;
	private String packageName=null;
	public FineBiCubeDataModel(String packageName,String dimensions, String targets, XMLATreeNodeField fields,
			String connectionName,ParameterProvider[] parameters) {
		this.packageName=packageName;
		this.dimensions = dimensions;
		this.targets = targets;
		this.fields = fields;
		this.connectionName = connectionName;
		this.parameters=parameters;
	}
	public int getPage() {
	    return page;
	}
	public void setPage(int page) {
	    this.page = page;
	}
	/**
	 * Static, so every instance shares it and loads and reads are serialized across all models.
	 */
	private static Object lock = new Object();
	/**
	 * Names are matched exactly in initData's stream filter. Any value of an unlisted class, even
	 * another Number subclass, makes readObject fail, and that failure becomes a
	 * TableDataException.
	 */
	private static final List<String> TABLE_CLASSES = Arrays.asList(EmbeddedTableData.class.getName(), "java.util.ArrayList",
			"java.lang.Number", "java.lang.Double", "java.lang.Float", "java.lang.Long", "java.lang.Integer", "java.lang.Boolean");
	public synchronized int getColumnCount() throws TableDataException {
		synchronized (lock) {
			initData();
			return data.getColumnCount();
		}
	}

	public synchronized String getColumnName(int columnIndex) throws TableDataException {
		synchronized (lock) {
			initData();
			// A column index past the end returns null instead of throwing.
			if (columnIndex >= data.getColumnCount()) {
				return null;
			}
			return data.getColumnName(columnIndex);
		}
	}

	public synchronized int getRowCount() throws TableDataException {
		synchronized (lock) {
			initData();
			return data.getRowCount();
		}
	}

	public synchronized Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
		synchronized (lock) {
			initData();
			// The row index is not range-checked here.
			List row = (List)data.getRowData().get(rowIndex);
			
	        // An out-of-range column gives null, while a stored null gives Primitive.NULL, so
	        // callers can tell a missing column from an empty cell.
	        if(columnIndex>=0&&columnIndex<row.size()){
	        	Object value=row.get(columnIndex);
	        	if (value==null){
	        		return Primitive.NULL;
	        	}
	        	return value;
	        }
	        return null;
		}
	}

	public void release() throws Exception {
		
	}

	public synchronized FineBiCubeDatabaseConnection getBiCubeConnection(String name) {
		// The cast assumes the named connection is a FineBiCubeDatabaseConnection; any other type
		// throws ClassCastException.
		return (FineBiCubeDatabaseConnection)DatasourceManager.getInstance().getConnection(name);
	}

	/**
	 * Targets come first, then dimensions. For example, targets "a,b" and dimensions "c" join to
	 * "a,b,c" and split into [a, b, c].
	 */
	public synchronized String[] getColumNames() {
            StringBuffer names=new StringBuffer();
            if(targets!=null){
            	names.append(targets);
            	names.append(",");
            }
            if(dimensions!=null){
            	names.append(dimensions);
            }
		return names.toString().split(",");
	}


	private synchronized void initData() throws TableDataException {
		// Both are checked on every call, before the cache is consulted.
		boolean error=targets == null || dimensions == null;
		if (error) {
			throw new TableDataException("targets and dimensions are required");
		}
		if (data == null && !error) {
			FineBiCubeDatabaseConnection conn = getBiCubeConnection(connectionName);
			try {
				conn.createConnection();
			} catch (Exception e1) {
				FRLogger.getLogger().error(e1.getMessage());
				throw new TableDataException(e1.getMessage(), e1);
			}
			try {
				JSONArray targs=conn.createTargets(targets,packageName);
				// The dimensions known for this package and these targets are fetched, and the
				// requested names are then resolved against them.
				JSONArray allDims=conn.getAllDimensions(packageName,targets);
				JSONArray dims=conn.createDimensions(dimensions,allDims);
				JSONObject condition;
				// With no fields, an empty JSON object is sent as the condition.
				if(fields==null){
					condition=new JSONObject();
				}else{
					JSONArray allFields=conn.getAllFields(packageName);
					condition=conn.createSelectConditions(fields,allFields,parameters);
				}
				HashMap para = new HashMap();
				para.put("op", "fr_bi_third");
				para.put("fsusername",conn.getUser());
				para.put("fspassword",conn.getPassword());
				para.put("cmd", "load_data");
				para.put("sessionID", conn.getSessionID());
				para.put("dimensions",dims.toString());
				para.put("targets", targs.toString());
				para.put("condition", condition.toString());
				para.put("page", String.valueOf(page));
				HttpClient httpClient = new HttpClient(conn.getPath(), para);
				httpClient.asPost();			
				byte[] bytes= httpClient.getResponseBytes();	
				
				// The reply is decoded with the platform charset only to spot the two plain-text
				// error replies. Any other body is read as a serialized table.
				String  str=new String(bytes);
				if(ComparatorUtils.equals(str, "ERROR_LOGIN")||ComparatorUtils.equals(str, "ERROR_SESSION_TIMEOUT")){
					throw new TableDataException(str);
				}
				ByteArrayInputStream bis = new ByteArrayInputStream(bytes);  
		        // Reads only the classes that a table holds, so the answer can make no object of another class
		        ObjectInputStream ois = new ObjectInputStream(bis) {
		        	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		        		if (!TABLE_CLASSES.contains(desc.getName())) {
		        			throw new InvalidClassException(desc.getName(), "not a table data class");
		        		}
		        		return super.resolveClass(desc);
		        	}
		        };  
		        // Once data is set, later calls skip the fetch. On any failure data stays null, so
		        // the next call retries.
		        data = (EmbeddedTableData)ois.readObject();  
		        ois.close();
		        bis.close(); 
			}catch (UnsupportedEncodingException e) {
				FRLogger.getLogger().error(e.getMessage());
				throw new TableDataException(e.getMessage(), e);
			} catch (Exception e1) {
				FRLogger.getLogger().error(e1.getMessage());
				throw new TableDataException(e1.getMessage(), e1);
			}  
		}

	}

}
