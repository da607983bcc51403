/*
 * Contract for storing RequestParam records one by one, counting them, reading all back, and
 * flushing.
 */
package DrariLio;

import java.util.Collection;

public interface RecordSource
{
    void write(RequestParam record) throws Exception;
    
    int size();
    
    Collection<RequestParam> readAll() throws Exception;
    
    void flush();
}
