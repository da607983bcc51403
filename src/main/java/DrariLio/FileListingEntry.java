/*
 * Maps a listing line onto named fields: setLine splits a header line into column names, and
 * parseValues walks a value line in step with those names to fill the file name, time and size.
 * parseValues relies on the names set at construction or by a later setLine call.
 */
package DrariLio;

import java.util.StringTokenizer;
import java.util.Vector;

class FileListingEntry {
    // the column names
    private String[] columnNames = null;
    
    // the line
    private String line = null;
    
    // if we have been decoded
    private boolean parsed = false;
    
    // the values
    private long fileSize = 0L;
    private String fileTime = "";
    private String fileName = "";
    
    FileListingEntry(String definitionLine) {
        setLine(definitionLine);
    }
    
    public String getLine() {
        return this.line;
    }
    
    public void setLine(String newLine) {
        // break into column tokens
        Vector columns = new Vector();
        // Spaces and semicolons both split, and runs of them yield no empty tokens.
        StringTokenizer st = new StringTokenizer(newLine, " ;");
        while (st.hasMoreTokens()) {
            columns.add(st.nextToken().trim());
        }
        
        // save off the ones we will later need
        this.columnNames = (String[]) columns.toArray(new String[0]);
        
        this.line = newLine;
    }
    
    public boolean isParsed() {
        return this.parsed;
    }
    
    public long getFileSize() {
        return this.fileSize;
    }
    
    public String getFileTime() {
        return this.fileTime;
    }
    
    public String getFileName() {
        return this.fileName;
    }
    
    /**
     * Walks names and tokens together and stops when either runs out, so extra tokens are ignored
     * and fields with no token keep their values.
     */
    public void parseValues(String valueLine) {
        // generate the tokens
        StringTokenizer st = new StringTokenizer(valueLine, " ;");
        
        // loop and map
        for (int ii = 0;
        ii < this.columnNames.length && st.hasMoreTokens();
        ii++) {
            // get the token and the name
            String token = st.nextToken();
            String colName = this.columnNames[ii];
            
            // map over into the variable
            if (colName.equalsIgnoreCase("filename")) {
                this.fileName = token;
            } else if (colName.equalsIgnoreCase("filetime")) {
                // Tokens from several filetime columns are joined with single spaces, so tokens A
                // and B give A B.
                if (this.fileTime.length() > 0) {
                    this.fileTime += " ";
                }

                this.fileTime += token;
            } else if (colName.equalsIgnoreCase("filesize")) {
                // A non-numeric size token makes Long.parseLong throw NumberFormatException.
                this.fileSize = Long.parseLong(token);
            }
        }
        this.parsed = true;
    }
}
