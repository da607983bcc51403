/*
 * Gathers column metadata for HBase rows by repeatedly executing one HTTP protobuf request and
 * parsing each body as a CellSet. execute reads the scan settings and sets up a ColumnTypeScanner
 * for integers, longs, decimals, dates, times and booleans. It loops until a body comes back empty
 * or addRows hits the row scan depth, which it signals by clearing hasMoreRows. addRows fills the
 * shared name, encoding and type state across calls, and execute hands that state to defineColumns
 * only after the request is closed.
 */
package DrariLio;

import java.util.Hashtable;

import rssbus.apachehbaseops.HBaseProtoBuf;

/**
 * Reads HBase rows page by page as protobuf CellSet objects and collects
 * the column names, column encodings and column types found in them.
 */
public class CellSetReader extends HBaseOperationBase implements RequestType{

	private ColumnTypeScanner typeScanner;
	/**
	 * Lower-cased names already handed out, so columns differing only in case still get distinct
	 * output names.
	 */
	private Hashtable usedKeys=new Hashtable();
	private Hashtable columnNames=new Hashtable();
	private Hashtable columnEncodings=new Hashtable();
	private int rowsRead=0;
	/**
	 * Key of the last counted row; it persists between addRows calls so a key that continues into
	 * the next response is not counted again.
	 */
	private String lastKey;
	private boolean hasMoreRows=true;
	
	
	public CellSetReader() {
		super();
	}

	@Override
	public String getDescription() {
		return "";
	}
	

	@Override
	public void execute(RequestHandle handle) throws JsonException {
		
		initialize(handle);

		// Defaults are a scan depth of 100 rows and 10000 rows per request. A depth of zero or
		// less removes the row limit, since addRows only enforces it when positive.
		int rowScanDepth=StringUtils.toInt(handle.getParameter("rowscandepth"), 100);
		int rowsPerHbaseRequest=StringUtils.toInt(handle.getParameter("pagesize"), 10000);
		boolean exposeColumnTimestamp=StringUtils.toBoolean(handle.getParameter("ExposeColumnTimestamp"), false);
		
		TypeDetectionSettings scanSetting=new TypeDetectionSettings();
		scanSetting.clear();
		scanSetting.detectIntegers=true;
		scanSetting.detectLongs=true;
		scanSetting.detectDecimals=true;
		scanSetting.detectDates=true;
		scanSetting.detectTimes=true;
		scanSetting.detectBooleans=true;
	    typeScanner=new ColumnTypeScanner(scanSetting);
		
		// Build the request URL with the page size
		String hUrl=buildUrl(handle)+"?n="+rowsPerHbaseRequest;
		
		// Create the core HTTP request
		HttpRequestSettings coreRequest=new HttpRequestSettings(handle.getContext(), options);
		coreRequest.setBinary(true);
		coreRequest.setUrl(hUrl);
		coreRequest.setAccept("application/x-protobuf");
		coreRequest.setBufferResponse(true);
		
		HttpConnection request=new HttpConnection(coreRequest);
		
		try
		{
			while(hasMoreRows)
			{
				byte[] data=new WebRequestExecutor().execute(request, "get");
				// lastError is checked after each execute so a failed request stops the loop
				// before its body is parsed.
				if ( lastError!=null )
				{
					throw lastError;
				}
		
				// Have we got data?
				if ( data!=null && data.length>0 )
				{
		            HBaseProtoBuf.CellSet cs = HBaseProtoBuf.CellSet.parseFrom(data);
		
		            log(cs.toString());
		            
		            addRows(cs, rowScanDepth);				
				}
				else hasMoreRows=false;
			}
		
		}catch(Exception ex)
		{
			// The request is closed on both the failure path and the normal path below before
			// control leaves execute.
			if ( request!=null )
			{
				request.close();
			}
			throw ErrorFactory.wrap(ex);
		}
		if ( request!=null )
		{
			request.close();
		}
		
		defineColumns(handle, typeScanner, columnNames, columnEncodings, exposeColumnTimestamp);
    }
	
	private void addRows(HBaseProtoBuf.CellSet cs, int rowScanDepth) throws JsonException{
		
		String encoding=StringUtils.defaultIfEmpty(handle.getParameter("ColumnEncoding"), "None");
		String typeDetectionScheme=StringUtils.defaultIfEmpty(handle.getParameter("typedetectionscheme"), "None");
			
		int cellCount=cs.getRowsCount();
		
		for ( int i=0;i<cellCount; i++) 
		{
			// a page may hold a piece of a row: only a new key starts a row
			String key=cs.getRows(i).getKey().toStringUtf8();
			if ( !key.equals(lastKey) )
			{
				// The depth check comes before counting, so with depth 100 reading stops when the
				// 101st distinct key appears, and none of that row's cells are read.
				if ( rowScanDepth>0 && rowsRead==rowScanDepth )
				{
					hasMoreRows=false;
					break;
				}
				rowsRead++;
				lastKey=key;
			}
			// Runs of cells with the same column in one row are processed once; lastColumn starts
			// empty for every row.
			String lastColumn="";
			
			for ( int k=0;k<cs.getRows(i).getValuesCount(); k++) 
			{
				String newColumn=cs.getRows(i).getValues(k).getColumn().toStringUtf8();
				if ( !newColumn.equals(lastColumn) )
				{
					lastColumn=newColumn;
					// compile the columnNames' list
					if ( !columnNames.containsKey(newColumn))
					{
						String compareName=newColumn.toLowerCase();
						// Names are compared lower-cased. If "cf:a" is already used when "cf:A"
						// arrives, "cf:a_1" is tried next, so "cf:A" maps to "cf:A_1" and "cf:a_1"
						// becomes used.
						if ( usedKeys.containsKey(compareName))
						{
							int cc=0;
							do
							{
								cc++;
								compareName=newColumn.toLowerCase()+"_"+cc;
							}while(usedKeys.containsKey(compareName));
							
							columnNames.put(newColumn, newColumn+"_"+cc);
						}
						else columnNames.put(newColumn, newColumn);
						
						// mark as used
						usedKeys.put(compareName, "");
					}
					
					// Column encoding
					if ( StringUtils.equalsIgnoreCase(encoding, "None") ) 
					{
						// With no encoding configured, a column starts as UTF8 until any value
						// fails UTF-8 validation. BASE64 then replaces it, and the containsKey
						// check stops it from reverting.
						if ( cs.getRows(i).getValues(k).getData().isValidUtf8() ) 
						{	
							if ( !columnEncodings.containsKey(newColumn))
							{	
								columnEncodings.put(newColumn, "UTF8");
							}
						}
						else
						{	
							columnEncodings.put(newColumn, "BASE64");
						}
					}
					else
					{	
						columnEncodings.put(newColumn, encoding);
					}
					

					// Column type 
					if ( StringUtils.equalsIgnoreCase(typeDetectionScheme, "RowScan")) 
					{
						String val=cs.getRows(i).getValues(k).getData().toStringUtf8();
						typeScanner.scan(newColumn, val);
					}
					else if ( !typeScanner.hasType(newColumn) ) // data type not set yet
					{
						typeScanner.setType(newColumn, "string");						
					}
				}
			}
		}
	}
}
