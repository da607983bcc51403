package DrariLio;

import java.util.Hashtable;

/**
 * 
 * Repository for locating functions by their names.
 *
 */
public class ClassRegistry implements ClassResolver {
	private static ClassResolver instance = null;
	private static volatile Hashtable<String,Class> classMap;
	
	/**
	 * Returns the shared instance, creating it on first use.
	 * @return the shared instance.
	 */
	public static ClassResolver getInstance() {
		if (instance == null) instance = new ClassRegistry();
		return instance;
	}
		
	private ClassRegistry() {
	}
	
	/**
	 * Loads a class by name. The name is first looked up with the 'RSSBUS.' prefix
	 * (unless it already has it), then as given.
	 *
	 * @param name the function or class name to resolve.
	 * @return the class found, or null.
	 */
	@Override
	public Class loadClass(String name) throws JsonException {
		
		// Load registry on first request
	    	if (classMap == null) {
	    		synchronized (instance) {
	    			if (classMap == null) {
	    				// filled here, then published: other threads skip the lock once classMap is set
	    				Hashtable<String,Class> classMap = new Hashtable<String,Class>();
	    				// load known functions from our repository
	       			classMap.put("RSSBUS.COREOPS.PSEUDOTABLESELECT", ForwardingHandler.class);
	       			classMap.put("RSSBUS.COREOPS.PSEUDOTABLEINSERT", PseudoTableInsertOp.class);
	       			classMap.put("RSSBUS.COREOPS.PSEUDOTABLEUPDATE", PseudoTableUpdateOp.class);
	       			classMap.put("RSSBUS.COREOPS.PSEUDOTABLEDELETE", PseudoTableDeleteOp.class);
	       			classMap.put("RSSBUS.COREOPS.EXECOPERATION", ExecOperationOp.class);
	       			classMap.put("RSSBUS.COREOPS.INSTALLLICENSE", InstallLicenseOp.class);
	       			classMap.put("RSSBUS.COREOPS.CLEARMETADATACACHE", ClearMetadataCacheOp.class);
	       			classMap.put("RSSBUS.COREOPS.LISTINDEXES", ListIndexesOp.class);
	       			ClassRegistry.classMap = classMap;
	    			}
	    		}
	    	}	    	
	    	
	    	Class t = null;
	    	// Prefixed rssbus name
	    	if (!StringUtils.startsWith(name, "RSSBUS.", true))
	    		t = ClassRegistry.resolveClass("RSSBUS." + name);

	    	// Raw name as given
    	    	if (t == null) t = ClassRegistry.resolveClass(name);

		return t;
	}
	
	private static Class resolveClass(String name) {
		if (FunctionTable.registered.containsKey(name))
			return FunctionTable.registered.get(name);
		else if (classMap.containsKey(name))
			return classMap.get(name);
		return ClassLookup.find(name);
	}
	
	/**
	 * Objects are not resolved by this registry; always returns null.
	 */
	@Override
	public Object lookupObject(String key) throws JsonException
	{
	    return null;
	}
}
