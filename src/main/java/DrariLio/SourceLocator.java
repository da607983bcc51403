package DrariLio;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

/**
 * Apache HBase 프로비더의 소스 엔진을 사용하는 클라이언트와 DataAccess 사이의 인터페이스
 * 스크립트 소스의 위치를 지정하고 실행에 필요한 리퀘스트 핸들을 생성 및 접근하기 위한 API
 */
public class SourceLocator {
	/**
	 * locateObject(), listObjects()에서 로컬 파일 시스템(local file system)을 원하면 이 값을 매개 변수로 지정한다.
	 * @category locator
	 */
	public static final int SEARCH_LOCAL_FILES = 0x0001;
	/**
	 * locateObject(), listObjects()에서 스크립트 매니저(script manager)에서 설치된 내장형 스크립트를 원하면 이 값을 매개 변수로 지정한다.
	 * @category locator
	 */
	public static final int SEARCH_EMBEDDED = 0x0002;
	/**
	 * locateObject(), listObjects()에서 사용자 정의(customized) 스크립트 저장소를 원하면 이 값을 매개 변수로 지정한다.
	 * @category locator
	 */
	public static final int SEARCH_CUSTOM = 0x0004;
	/**
	 * 기본 검색 위치 - SEARCH_LOCAL_FILES
	 * @category locator
	 */
	public static final int SEARCH_DEFAULT = SEARCH_LOCAL_FILES;

	//--------------------------------------------------------------------------------------

	private Object lock = new Object();					// 동기화를 위한 lock 객체
	private volatile ScriptEngine engine;							// 리퀘스트 핸들을 생성하는 엔진
	private ScriptManager scriptManager;		// Script manager
	private SchemaProvider connection;
	private ProviderSettings settings;				// 접속 설정
	private DataAccessType dataAccess;						// 현재 DataAccess
	private String basePath;			// 최종 소스 파일 조회를 위한 base path
	private TraceLogger logger;
	private String cachedScriptText;		// 캐시된 스크립트 텍스트
	private Script cachedScript;	// 캐시된 스크립트

	//--------------------------------------------------------------------------------------

	public SourceLocator(SchemaProvider connection, DataAccessType dataAccess) {
		//----------------------------------------------------------------------------------------
		this.connection = connection;
		this.settings = this.connection.getSettings();
		this.dataAccess = dataAccess;
		this.logger = (this.settings == null) ? null : this.settings.getLogger();
	}

	/**
	 * 엔진이 아직 초기화되지 않았다면 초기화하고 리퀘스트 핸들을 생성한다.
	 * 쿼리 실행에 필요한 컨텍스트와 입력 속성을 RequestBuilder에 설정한다.
	 *
	 * @param req 리퀘스트 객체, null이면 요청 관련 컨텍스트를 설정하지 않는다.
	 * @param listener 결과 수집 리스너, null이면 등록하지 않는다.
	 * @category locator
	 */
	public RequestHandle prepareRequest(QueryRequest req, ResultCollector listener) throws ProviderException {
		//-------------------------------------------------------------------------
		RequestHandle rh = null;
		if (engine == null) {
			synchronized (lock) {
				if (engine == null) {
					final ScriptEngine engine = createEngine(settings);		// 첫 리퀘스트를 만든 뒤에 필드로 공개한다
					rh = engine.createFirstRequest();
					engine.initialRequest = null;
					this.engine = engine;
				}
			}
		}
		if (rh == null) {
			rh = engine.createRequest();
		}
		final RequestBuilder b = ((RequestResult)rh).getBuilder();
		// RB에 활성시킨다
		b.options.useContext = true; b.options.useInputs = true;

		// 쿼리 실행을 위한 컨텍스트를 설정한다.
		if (settings.getBoolean(ProviderProperty.UseICoreConnectionInProvider, false)) {
			// connection으로 SchemaProvider 객체를 설정한다.
			b.setContext("connection", connection);
		}
		else {
			// connection으로 접속 설정 객체를 설정한다.
			b.setContext("connection", settings);
		}
		b.setContext("dataaccess", dataAccess);
		final TraceLogger requestLogger = (settings == null) ? null : settings.getLogger();
		b.setContext("logger", requestLogger);
		b.setContext("apicalllimiter", settings.getApiCallLimiter());
		b.setContext("statestore", new StateStore(requestLogger));
		if (null != req) {
			b.setContext("statement", req.getStatement());
			final ResponseHandler handler = req.getHandler();
			final QueryDefinition handlerClone = (handler != null) ? handler.getQuery().clone() : null;
			b.setContext("query", handlerClone);
			b.setContext("parameters", req.getParameters());
			b.setContext("behavior", Integer.valueOf(req.getBehavior()));
			b.setContext("queryid", (handler != null) ? handler.getQueryId() : "");

			// 클라이언트로부터 전달되는 쿼리 실행에 필요한 요소를 RB에 등록
			ModuleRegistry.register(b, new EngineModule[] {
				new QueryEngine(this.getSettings()),
				new ResultStore(handlerClone, req.getParameters(), req.getBehavior())
			});
		}
		// 쿼리 리스너 등록
		if (listener != null) {
			b.addListener(new CollectorListener(listener));
		}
		Hashtable attrs = (req == null) ? null : req.getAttributes();
		if (attrs == null) {
			attrs = new Hashtable();
		}
		// 메소드 설정
		if (req != null) {
			switch (req.getHttpMethod()) {
				case 0:
					attrs.put("@x-http-method", "GET");
					break;
				case 1:
					attrs.put("@x-http-method", "POST");
					break;
				case 2:
					attrs.put("@x-http-method", "MERGE");
					break;
				case 3:
					attrs.put("@x-http-method", "DELETE");
					break;
				case 4:
					attrs.put("@x-http-method", "GETDELETED");
					break;
			}
		}

		// 입력 속성 설정
		ConnectionManager.applyInputs(b, attrs);

		return rh;
	}

	/**
	 * 생성할 때 지정한 dataAccess 객체를 리턴한다.
	 * @category locator
	 */
	public DataAccessType getDataAccess(){
		return dataAccess;
	}

	/**
	 * 접속 설정 객체를 리턴한다.
	 * @category locator
	 */
	public ProviderSettings getSettings(){
		return settings;
	}

	/**
	 * 접속 설정 객체를 통해 스크립트에서 사용되는 스키마가 적합한지 확인한다.
	 * script manager가 등록되지 않았다면 예외를 던진다.
	 * @category locator
	 */
	public void validateSchema() throws ProviderException{
		//-------------------------------------------------------------------------
		if(scriptManager == null){
			String schemaName;
			if(settings.isEnabled(ProviderProperty.SupportsMultipleSchemas)){
				schemaName = "ApacheHBase";
				// 스키마 지정이 필요하지 않음
			}
			else{
				schemaName = getSettings().getSchema();
				if (StringUtils.isEmpty(schemaName)
					|| StringUtils.equalsIgnoreCase(schemaName, getSettings().getProperty("CustomizedDefaultSchemaName"))) schemaName = "ApacheHBase";
			}

			if(connection.getBoolean(ProviderProperty.EnableScriptManagerValidation, true) && !ScriptManager.isRegistered(schemaName))
				throw ErrorFactory.create(ErrorCategory.RSB,"Script manager is not registered for schema '{0}'. Please check whether the schema is valid.", new Object[] { schemaName });
		}
	}

	/**
	 * Script Manager 객체를 리턴한다.
	 * @category locator
	 */
	public ScriptManager getScriptManager() throws ProviderException {
		//-------------------------------------------------------------------------
		if (this.scriptManager == null) {
			synchronized (lock) {
				if (this.scriptManager == null) {
					// script manager에서 사용되는 스키마를 지정해야 하는 경우
					String schema;
					if(settings.isEnabled(ProviderProperty.SupportsMultipleSchemas)){
						schema = "ApacheHBase";
						// 스키마 지정이 필요하지 않음
					}
					else{
						schema = getSettings().getSchema();
						if (StringUtils.isEmpty(schema)
							|| StringUtils.equalsIgnoreCase(schema, getSettings().getProperty("CustomizedDefaultSchemaName"))) schema = "ApacheHBase";
					}
					this.scriptManager = ScriptManager.forSchema(schema);
				}
			}
		}
		return this.scriptManager;
	}

	/**
	 * locateObject(name, SEARCH_LOCAL_FILES|SEARCH_EMBEDDED|SEARCH_CUSTOM)과 같다.
	 * @category locator
	 */
	public ObjectInfo locateObject(String name) throws ProviderException {
		return locateObject(name, 7);
	}

	/**
	 * 실행하려는 스크립트를 사용자 정의 저장소, 로컬 파일, 내장형 스크립트 순서로 찾는다.
	 * 찾지 못하면 null을 리턴한다.
	 * @param name 스크립트 이름
	 * @param mode 스크립트 위치 레벨, SourceLocator.SEARCH_* 값
	 * @category locator
	 */
	public ObjectInfo locateObject(String name, int mode) throws ProviderException {
		//-------------------------------------------------------------------------
		if (StringUtils.isEmpty(name)) return null;

		final ObjectInfo info = new ObjectInfo();
		try {
			File file = new File(name);
			info.name = file.getName();
			String parent = file.getParent();
			if (StringUtils.isEmpty(parent))
				info.directory = getBasePath();
			else if (file.isAbsolute())
				info.directory = parent;
			else
				info.directory = StringUtils.joinPath(getBasePath(), parent);
		} catch (Exception e) {
			return null;
		}
		// Custom repository
		if ((mode & SEARCH_CUSTOM) > 0) {
			ScriptRepository repo = settings.getCustomRepository();
			if (repo != null) {
				try {
					String script = repo.getScript(info.name);
					if (!StringUtils.isEmpty(script)) {
						// 찾은 경우
						info.directory = null;
						info.source = SEARCH_CUSTOM;
						info.script = script;
						return info;
					}
				} catch (Exception e) {
					if (logger != null)
						logger.log(5, TraceCategory.ROOT.get("Engine"),
							MessageFormatter.format("Warning: {0}",
								new Object[] {
									StringUtils.messageOf(e) }));
				}
			}
		}
		// 로컬 파일인 static file
		if ((mode & SEARCH_LOCAL_FILES) > 0) {
			StaticFileSystem sfs = settings.getStaticFileSystem();
			try {
				if (sfs != null) {
					String script = sfs.readScript(info.name, false);
					if (!StringUtils.isEmpty(script)) {
						// 찾은 경우
						info.filePath = null;
						info.script = script;
						info.source = SEARCH_LOCAL_FILES;
						return info;
					}
				}
				else {
					String script = StringUtils.joinPath(info.directory, info.name);
					if (StringUtils.fileExists(script)) {
						// 찾은 경우
						info.filePath = script;
						info.script = null;
						info.source = SEARCH_LOCAL_FILES;
						return info;
					}
				}
			} catch (Exception e) {
				if (logger != null)
					logger.log(5, TraceCategory.ROOT.get("Engine"),
						MessageFormatter.format("Warning: {0}",
							new Object[] {
								StringUtils.messageOf(e) }));
			}
		}
		// 내장된 script resource item
		if ((mode & SEARCH_EMBEDDED) > 0) {
			validateSchema();
			String script = getScriptManager().getScript(info.name);
			if (!StringUtils.isEmpty(script)) {
				// 찾은 경우
				info.filePath = null;
				info.script = script;
				info.source = SEARCH_EMBEDDED;
				return info;
			}
		}
		// show detailed error message
		if (logger != null) {
			String file = null;
			try {
				file = StringUtils.toCanonicalPath(info.name);
			} catch (IOException e) {
				file = info.name;
			}
			logger.log(5, TraceCategory.ROOT.get("Engine"),
				MessageFormatter.format("Invalid object name '{0}'", new Object[] { file }));
		}
		return null;
	}

	/**
	 * listObjects(SEARCH_LOCAL_FILES|SEARCH_EMBEDDED|SEARCH_CUSTOM)와 같다.
	 * @category locator
	 */
	public List<RequestParam> listObjects() throws Exception {
		return listObjects(7);
	}

	/**
	 * 사용할 수 있는 스크립트를 나열한다.
	 * 각 항목에는 "rsb:fullpath"와 "rsb:filename" 값이 설정된다.
	 * @param fetch SourceLocator.SEARCH_* 값의 조합
	 * @return 스크립트 목록을 리턴
	 * @category locator
	 */
	public List<RequestParam> listObjects(int fetch) throws Exception {
		//--------------------------------------------------------------------------------------
		NamedList list = new NamedList<RequestParam>();
		// custom repository
		if ((fetch & SEARCH_CUSTOM) != 0) {
			ScriptRepository repo = settings.getCustomRepository();
			if (repo != null) {
				for (String name : repo.listNames()) {
					if (isScriptFile(name)) {
						RequestParam p = ParamFactory.create();
						p.set("rsb:fullpath", null);
						p.set("rsb:filename", name);
						list.put(name, p);
					}
				}
			}
		}
		// 로컬 파일
		if ((fetch & SEARCH_LOCAL_FILES) != 0) {
			String path = null;
			StaticFileSystem sfs = settings.getStaticFileSystem();
			if (sfs != null) {
				for (String name : sfs.listNames()) {
					if (isScriptFile(name)) {
						RequestParam p = ParamFactory.create();
						p.set("rsb:fullpath", null);
						p.set("rsb:filename", name);
						list.put(name, p);
					}
				}
			}
			else {
				if (!StringUtils.isEmpty(settings.getSchema())) {
					path = StringUtils.normalizePath(settings.getLocation());
				}
				else {
					path = StringUtils.normalizePath(settings.getHomePath());
				}
			}
			if (!StringUtils.isEmpty(path)) {
				if (StringUtils.isJarPath(path)) {
					// Loading file names from .jar file
					for (String entry : StringUtils.listJarEntries(path)) {
						String name = new File(entry).getName();
						if (isScriptFile(name)) {
							RequestParam p = ParamFactory.create();
							p.set("rsb:fullpath",
								// .jar internal entry url
								"jar://" + entry);
							p.set("rsb:filename", name);
							list.put(name, p);
						}
					}
				}
				else {
					File[] files = new File(path).listFiles();
					if (files != null) {
						for (File f : files) {
							String name = f.getName();
							if (isScriptFile(name)) {
								RequestParam p = ParamFactory.create();
								p.set("rsb:fullpath", f.getAbsolutePath());
								p.set("rsb:filename", name);
								list.put(name, p);
							}
						}
					}
				}
			}
		}

		if ((fetch & SEARCH_EMBEDDED) != 0 && !settings.getBooleanProperty("ExcludeEmbeddedSchemas", false)) {
			for (String name : getScriptManager().listNames()) {
				if (isScriptFile(name)) {
					RequestParam p = ParamFactory.create();
					p.set("rsb:fullpath", null);
					p.set("rsb:filename", name);
					list.put(name, p);
				}
			}
		}
		return list.toList();
	}

	/**
	 * 스크립트의 set 속성을 읽어 "set:" 접두사를 붙인 이름으로 RequestParam에 담아 리턴한다.
	 * @param name 스크립트 이름
	 * @param search SEARCH_LOCAL_FILES 비트가 있을 때만 속성을 읽는다
	 * @return RequestParam 리턴
	 * @category locator
	 */
	public RequestParam readSetAttributes(String name, int search) throws ProviderException {
		//--------------------------------------------------------------------------------------
		ObjectInfo ui = locateObject(name);
		RequestParam pm = ParamFactory.create();
		if (ui != null) {
			if ((search & SEARCH_LOCAL_FILES) > 0) {
				Script sc = loadScript(ui);
				if (sc != null && sc.root != null) {
					// 루트 노드의 자식을 열거.
					for (int i = 0; i < sc.root.childCount(); ++i) {
						ScriptNode e = sc.root.child(i);
						if (e != null && e.keyword instanceof ResultKeyword) {
							// 하위에서 set 요소를 열거한다.
							for (int j = 0; j < e.childCount(); ++j) {
								ScriptNode f = e.child(j);
								if (f != null && f.keyword instanceof SetKeyword) {
									String attrName = null, attrValue = null;
									for (Object s : f.attributes) {
										if (s instanceof NodeAttribute) {
											NodeAttribute sl = (NodeAttribute)s;
											if (StringUtils.equalsIgnoreCase("attr", sl.getName())) {
												attrName = sl.getValue();
											}
											else if (StringUtils.equalsIgnoreCase("value", sl.getName())) {
												attrValue = sl.getValue();
											}
										}
									}
									if (!StringUtils.isEmpty(attrName) && attrValue != null) {
										pm.set("set:" + attrName, attrValue);
									}
								}
							}
						}
					}
				}
			}
		}

		return pm;
	}

	/**
	 * "@info" 입력으로 스크립트를 실행하고 수집된 결과를 리턴한다.
	 */
	public List<RequestParam> getObjectInfo(ObjectInfo objectInfo) throws Exception {
		//-------------------------------------------------------------------------
		Hashtable input = new Hashtable();
		input.put("@info", "1");
		ResultCollector listener = new ResultCollector();
		RequestHandle rh = prepareRequest(QueryRequest.create(null, input), listener);
		executeObject(rh, objectInfo);
		return listener.getResults();
	}

	/**
	 * 지정한 스크립트를 리퀘스트 핸들로 실행한다.
	 * 스크립트 텍스트가 없으면 파일 경로로 실행하고, 있으면 마지막으로 실행한 스크립트를 캐시해 재사용한다.
	 * @param handle 실행에 사용할 리퀘스트 핸들
	 * @param objectInfo 실행할 스크립트의 위치 정보
	 * @category executor
	 */
	public void executeObject(RequestHandle handle, ObjectInfo objectInfo) throws ProviderException {
		//-------------------------------------------------------------------------
		if (StringUtils.isEmpty(objectInfo.script)) {
			handle.runFile(objectInfo.filePath);
		}
		else {
			RequestBuilder rb = ((RequestResult)handle).getBuilder();
			Script script = null;
			try {
				synchronized (lock) {
					if (cachedScriptText != null && cachedScriptText.equals(objectInfo.script)) {
						script = cachedScript;
						cachedScript = null;
						cachedScriptText = null;
					}
				}
				if (script == null) {
					// 로드가 끝난 스크립트만 script에 넣는다 (finally가 로드에 실패한 스크립트를 캐시하지 않도록)
					final Script loaded = new Script(null);
					loaded.load(objectInfo.directory, objectInfo.name, objectInfo.script, null, null);
					script = loaded;
				}
				script.execute(rb);
			}
			finally {
				synchronized (lock) {
					if (cachedScript == null) {
						if (script != null) {
							cachedScript = script;
							cachedScriptText = objectInfo.script;
						}
						else {
							cachedScript = null;
							cachedScriptText = null;
						}
					}
				}
			}
		}
	}

	/**
	 * executeObject()와 같지만 추가로 parameters를 입력 속성으로 설정한다.
	 * @param parameters 입력 속성, null이면 설정하지 않는다.
	 * @category executor
	 */
	public void executeObject(RequestHandle handle, ObjectInfo objectInfo, Hashtable parameters) throws ProviderException {
		//-------------------------------------------------------------------------
		if (parameters != null) {
			ConnectionManager.applyInputs(((RequestResult)handle).getBuilder(), parameters);
		}
		executeObject(handle, objectInfo);
	}

	/**
	 * 리퀘스트 핸들로 요청을 실행한다.
	 *
	 * @param handle 실행할 리퀘스트 핸들.
	 * @param p 실행할 요청.
	 * @category executor
	 */
	public void run(RequestHandle handle, RequestType p) throws ProviderException {
		//-------------------------------------------------------------------------
		handle.run(p);
	}

	/**
	 * run()과 같지만 추가로 parameters를 입력 속성으로 설정한다.
	 * @category executor
	 */
	public void run(RequestHandle handle, RequestType p, Hashtable parameters) throws ProviderException {
		//-------------------------------------------------------------------------
		if (parameters != null) {
			ConnectionManager.applyInputs(((RequestResult)handle).getBuilder(), parameters);
		}
		run(handle, p);
	}

	ScriptReader openObjectReader(RequestHandle handle, ObjectInfo objectInfo, Hashtable params, ReaderListener listener) throws ProviderException {
		//-------------------------------------------------------------------------
		RequestResult rs = (RequestResult)handle;
		if (StringUtils.isEmpty(objectInfo.script)) {
			Script sq = new Script(objectInfo.filePath);
			sq.parse();
			return ScriptReader.open(rs, sq, null, params, listener, true);
		}
		else {
			Script sq = new Script(null);
			sq.load(objectInfo.directory, objectInfo.name, objectInfo.script, null, null);
			return ScriptReader.open(rs, sq, null, params, listener, true);
		}
	}

	ScriptReader openReader(RequestHandle handle, RequestType p, Hashtable params, ReaderListener listener) throws ProviderException {
		//-------------------------------------------------------------------------
		RequestResult rs = (RequestResult)handle;
		return ScriptReader.open(rs, p, null, params, listener, true);
	}

	// 스크립트 텍스트 또는 파일(jar 포함)에서 스크립트를 로딩해 리턴
	Script loadScript(ObjectInfo objectInfo) throws ProviderException {
		//-------------------------------------------------------------------------
		Script sc = null;
		if (objectInfo != null) {
			if (objectInfo.script != null) {
				sc = new Script(null);
				sc.load(objectInfo.directory, objectInfo.name, objectInfo.script, null, null);
			}
			else if (objectInfo.filePath != null) {
				if (StringUtils.isJarPath(objectInfo.filePath)) {
					// Loading script from jar file
					String script = StringUtils.toJarUrl(objectInfo.filePath);
					sc = new Script(null);
					sc.fileBased = false;
					sc.load(null, script, UrlUtils.readText(script), null, null);
				}
				else {
					sc = new Script(objectInfo.filePath);
					sc.parse();
				}
			}
		}
		return sc;
	}

	private String getBasePath() {
		//--------------------------------------------------------------------------------------
		if (basePath == null) {
			basePath = StringUtils.toDirectory(settings.getLocation(), false);
		}
		return basePath;
	}

	private static boolean isScriptFile(String name) throws ProviderException {
		//--------------------------------------------------------------------------------------
		if (!StringUtils.endsWith(name, ".rsd", true) &&
			!StringUtils.endsWith(name, ".rsb", true))
			return false;
		if (ScriptFilter.isIgnored(name))
			return false;
		return true;
	}

	private static ScriptEngine createEngine(ProviderSettings cfg) throws ProviderException
		// 쿼리엔진 생성
		//--------------------------------------------------------------------------------------
	{
		String[] options = cfg.getStrings(ProviderProperty.DisableEngineOptimization);
		if (options != null) {
			for (String option : options) {
				if (option.equals("ITERATOR_SHALLOW_CLONE_RESULTS"))
					ConnectionSettings.setFlag(40, false);
				else if (option.equals("COMPLEX_RSBSCRIPT"))
					ConnectionSettings.setFlag(41, false);
			}
		}
		// dll path
		String dll = null;
		try {
			String home = StringUtils.normalizePath(cfg.getHomePath());
			if (!StringUtils.isEmpty(home)) {
				String bin = StringUtils.joinPath(home, "bin");
				if (StringUtils.listFiles(home, "*.dll").length != 0)
					dll = home;
				else if (StringUtils.directoryExists(bin) && StringUtils.listFiles(bin, "*.dll").length != 0)
					dll = bin;
			}
		}
		catch (Exception ex) {
		}
		// 알려진 연산 구현 생성
		Class operationsClass = (Class)cfg.getValue(ProviderProperty.RSBKnownOperations);
		ClassResolver operations;
		if (operationsClass != null) {
			try {
				operations = (ClassResolver)operationsClass.newInstance();
			}
			catch (Exception ex) {
				throw ErrorFactory.wrap(ex, ErrorCategory.RSB);
			}
		}
		else {
			operations = createDefaultOperations();
		}
		if (operations instanceof ConfigurableOperations) {
			((ConfigurableOperations)operations).configure(cfg);
		}
		return new ScriptEngine(null, dll, operations, 8);
	}

	private static ClassResolver createDefaultOperations() {
		return ClassRegistry.getInstance();
	}
}
