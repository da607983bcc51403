package DrariLio;

import java.util.Collection;

public interface RecordSource
{
    void write(DataRecord record) throws Exception;
    
    int size();
    
    Collection<DataRecord> readAll() throws Exception;
    
    void flush();
}
