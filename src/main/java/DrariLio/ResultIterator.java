/*
 * Runs each query from a QueryIterator as a FetchTask on a TaskQueue and collects the returned
 * rows for callers that pull them through fetchRows. For each runner, executeQuery stores a
 * FetchContext holding a prepared request handle. Before each task runs, addQueryParams sets that
 * task's query on the handle. FetchTask.execute then runs a QueryExecutor, and handleResults
 * splits schema rows from data rows and appends the data rows to a shared pending list. The
 * pending list and the error list are shared with the runner threads and are touched only while
 * holding lock.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class ResultIterator extends RequestTask implements ResultFetcher {
    /**
     * Per-runner state written once by executeQuery and read by addQueryParams and by
     * FetchTask.execute for every task on that runner.
     */
    class FetchContext {
    	int index;
		Object principal;
    	Hashtable properties;
    	RequestHandle result;
    	RequestSpec request;
    	DriverConnection connectionConfig;
        LocatorBase executorRef;
    }

    class FetchTask implements Task {
    	private QueryInfo query;
    	private List<RequestParam> rows;
    	public int index;

    	public FetchTask(int index, QueryInfo query) {
    		this.query = query;
    		this.index = index;
    	}

    	public QueryInfo getQuery() {
    		return query;
    	}
        
        @Override
        public String getId() {
            return query.getId();
        }

    	@Override
    	public void execute(TaskRunner runner) throws Exception {
            // The context comes from executeQuery on the same runner. rows stays null until
            // execution finishes, and handleResults treats null as no rows.
            FetchContext context = (FetchContext) runner.getContext();
            ExecutionContext execContext = new ExecutionContext(context.executorRef, context.result, context.principal, context.properties);
            
    		Execution execution = new QueryExecutor(context.connectionConfig, execContext);
            execution.run();
            this.rows = execution.getResults();
    	}
        
		public List<RequestParam> getRows() {
			return rows;
		}
    }
    
	private QueryIterator source;
	private final Transport transport;
	private final DriverConnection connection;
	private LocatorFactory executor;
	private RequestSession session;
	private QueryParameters parameters;
	private int batchSize;
	private int fetchOptions;
	private Object principal;
	private Hashtable properties;
	private int nextIndex;
	private List<RequestParam> schemaRows;
	private List<RequestParam> pendingRows;
	private final List<Exception> errors = new ArrayList<Exception>();
	private TaskQueue requestQueue;
	private int timeoutSeconds;
	private Object lock = new Object();

	public ResultIterator(LocatorFactory executor, DriverConnection connection, QueryIterator source, RequestSession session, QueryParameters parameters, int batchSize, int fetchOptions, Object principal, Hashtable properties) {
		super(false);
		this.principal = principal;
		this.batchSize = batchSize;
		this.fetchOptions = fetchOptions;
		this.properties = properties;
		this.session = session;
		this.parameters = parameters;
		this.executor = executor;
		this.source = source;
		this.connection = connection;
		// Without a session, the transport is derived from the connection alone.
		this.transport = session == null ? Transport.forConnection(connection) : session.getTransport();
    }
	
	@Override
	public void executeQuery(TaskRunner runner) {
        FetchContext context = new FetchContext();
        context.principal = this.principal;
        context.properties = this.properties;
        context.connectionConfig = this.connection;
        
        context.executorRef = this.executor.getLocator();
        context.request = new RequestSpec(this.session, null, this.parameters, batchSize, principal, fetchOptions, RequestType.CALL_TABLE_DATA, properties);

        try {
            // If preparing fails, the error is recorded and context.result stays null, but the
            // context is still installed on the runner below.
            context.result = context.executorRef.prepareRequest(context.request, null);
        }
        catch(JsonException ex) {
       		synchronized(lock) {
           		errors.add(ex);
       		}
        }
        runner.setContext(context);
	}
	
	@Override
	public void addQueryParams(TaskRunner runner, Task task) {
    	FetchTask fetchTask = (FetchTask) task;
    	FetchContext context = (FetchContext) runner.getContext();
    	QueryInfo info = fetchTask.getQuery();
        // The statement is cloned so each task sets its own copy on the shared handle. A null
        // QueryInfo sends a null query and an empty queryid.
        SqlStatement query = info == null ? null : (SqlStatement) info.getQuery().clone();

		try {
            context.result.setParameter("query", query);
			context.result.setParameter("queryid", info == null ? "" : info.getId());
		}
        catch (JsonException ex) {
        	synchronized(lock) {
           		errors.add(ex);
       		}
		}
	}
	
	@Override
	public void handleResults(TaskRunner runner, Task task) {
        List<RequestParam> rows = ((FetchTask)task).getRows();
		List<RequestParam> newRows = null;
		
		if(rows != null) {
			try {
				// schema rows are kept only from the first result that carries them
				if(schemaRows == null) {
					// A row counts as schema only when its @isschema value is true; hasSchemaRows
					// just checks that the key exists. For example, rows flagged "true", "false"
					// and unflagged yield one schema row and two data rows.
					if(hasSchemaRows(rows)) {
						schemaRows = new ArrayList<RequestParam>();
						newRows = new ArrayList<RequestParam>();
	
						for(int i = 0; i < rows.size(); i++) {
							RequestParam row = rows.get(i);
							
							if(StringUtils.toBoolean(row.getValue("@isschema"), false))
								schemaRows.add(row);
							else
								newRows.add(row);
						}
					}
					else {
						newRows = new ArrayList<RequestParam>();

						for(int i = 0; i < rows.size(); i++) {
							RequestParam row = rows.get(i);
							
							if(!StringUtils.toBoolean(row.getValue("@isschema"), false))
								newRows.add(row);
						}
					}
				}
				else {
					newRows = new ArrayList<RequestParam>();

					for(int i = 0; i < rows.size(); i++) {
						RequestParam row = rows.get(i);
						
						if(!StringUtils.toBoolean(row.getValue("@isschema"), false))
							newRows.add(row);
					}
				}
			}
			catch(JsonException ex) {
				synchronized(lock) {
					errors.add(ex);
				}
			}
		}
		
		// Runs even when newRows is null; addRows then leaves the pending list unchanged.
		addRows(newRows);
	}
	
	@Override
	public void handleError(TaskRunner runner, Task task, Exception e) {
    	synchronized(lock) {
       		errors.add(e);
       	}
	}
	
	@Override
	public void logMessage(String message) {
    	connection.log(5, LogCategory.FETCH, message);
	}

	@Override
	public void close() throws Exception {
		if(requestQueue != null)
			requestQueue.close();
	}

	@Override
	public boolean hasMore() throws Exception {
		// Buffered rows mean more is available. Otherwise the queue's pending count is compared
		// with nextIndex, the number of tasks queued so far. When neither holds, the queue is
		// closed and dropped, so the next fetchRows starts a new one.
		if(pendingRows != null && pendingRows.size() > 0)
			return true;
		else if(requestQueue != null && requestQueue.getPendingCount() < nextIndex)
			return true;
		
		if(requestQueue != null)
			requestQueue.close();
		requestQueue = null;

        return false;
    }

	@Override
	public String getQueryId() throws Exception {
		return null;
	}

	@Override
	public List<RequestParam> fetchRows() throws Exception {
		// Created lazily on the first fetch.
		if(requestQueue == null)
			requestQueue = new TaskQueue(this, transport.getQueue());
		
		// Zero marks the timeout as not yet loaded, so the transport is asked only once.
		if(timeoutSeconds == 0)
			timeoutSeconds = transport.getTimeout(60);


		// Drains the whole source on each call, and task indexes continue from the previous call.
		while(source.hasNext()) {
			FetchTask task = new FetchTask(this.nextIndex, source.next());
			requestQueue.add(task);			
			nextIndex++;
		}

		List<RequestParam> results = null;
		// With a 60 second timeout, endTime is the current time plus 60000 ms.
		long endTime = System.currentTimeMillis() + (timeoutSeconds * 1000);
		
		// poll for collected rows until some arrive, the timeout passes or no work is left
		do {
			// Returns the first batch found. Between checks it waits up to 20 ms on lock. If
			// hasMore turns false first, the result is null.
			results = this.takeRows();
			
			if(results != null || endTime < System.currentTimeMillis())
				break;
			
	    	synchronized(lock) {
	    		ThreadUtils.waitOn(lock, 20);
	    	}
		}
		while(hasMore());
		
		return results;
	}

	@Override
	public List<RequestParam> getSchemaRows() throws Exception {
		return schemaRows;
	}

	@Override
	public ResultMetadata getMetadata() throws Exception {
        return null;
	}

	@Override
	public Exception getLastError() {
		// Only the most recent error is exposed, and earlier ones stay in the list.
		if(errors.isEmpty())
			return null;
		else
			return errors.get(errors.size()-1);
	}

	private boolean hasSchemaRows(List<RequestParam> rows) {
		if(rows != null && rows.size() > 0) {
			// Returns true on the first row that has an @isschema key at all. Rows whose lookup
			// throws are skipped.
			for(int i = 0; i < rows.size(); i++) {
				RequestParam row = rows.get(i);
				
				try {
					if(row.getValue("@isschema") != null)
						return true;
				}
				catch(JsonException ee) {
				}
			}	
		}
	
		return false;
	}

	private List<RequestParam> takeRows() {
		synchronized(lock) {
			// Swapped out under the lock so each batch is handed to exactly one caller.
			List<RequestParam> rows = pendingRows;
			pendingRows = null;
			return rows;
		}
	}


	private void addRows(List<RequestParam> rows) {
		synchronized(lock) {
			// The first non-null list becomes the pending list itself, and later batches are
			// appended to it.
			if(pendingRows == null)
				pendingRows = rows;
			else if(rows != null)
				pendingRows.addAll(rows);
		}
	}
}
