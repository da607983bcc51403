/*
 * One static map from name to implementing class, filled by the static block when the class loads;
 * the private constructor keeps the class from being instantiated, so the map is its only content.
 */
package DrariLio;

import java.util.Map;
import java.util.TreeMap;

/**
 * The SQL functions and the formatters by name (in any case), as ClassRegistry finds them. A SQL
 * function is an AbstractFunction; a string function or formatter an AttributeFormatter.
 */
final class FunctionTable {

	/**
	 * Keys compare through String.CASE_INSENSITIVE_ORDER, so the lower-case names below are found
	 * as FLOOR or Floor too, and putting one name twice in different case would keep a single
	 * entry with the later class. The TreeMap is mutable and unsynchronized.
	 */
	static final Map<String, Class> registered = new TreeMap<String, Class>(String.CASE_INSENSITIVE_ORDER);

	static {
		registered.put("CHAR", CharFunction.class);
		registered.put("DEGREES", DegreesFunction.class);
		registered.put("POWER", PowerFunction.class);
		registered.put("MOD", ModFunction.class);
		registered.put("SPACE", SpaceFunction.class);
		registered.put("DATE", DateFunction.class);
		registered.put("DATE_FORMAT", DateFormatFunction.class);
		registered.put("FDWEEK", FirstDayOfWeekFunction.class);
		registered.put("LDWEEK", LastDayOfWeekFunction.class);
		registered.put("FDQUARTER", FirstDayOfQuarterFunction.class);
		registered.put("FROM_DAYS", FromDaysFunction.class);
		registered.put("LAST_MONTH", LastMonthFunction.class);
		registered.put("ATAN", ArcTanFunction.class);
		registered.put("DATEADD", DateAddFunction.class);
		registered.put("MONTH", MonthFunction.class);
		registered.put("SMALLDATETIMEFROMPARTS", SmallDateTimeFromPartsFunction.class);
		registered.put("SYSUTCDATETIME", SysUtcDateTimeFunction.class);
		registered.put("floor", FloorFunction.class);
		registered.put("checksum", GsChecksumFunction.class);
		registered.put("decimal", DecimalFormatter.class);
		registered.put("currency", CurrencyFormatter.class);
		registered.put("isupper", IsUpperFormatter.class);
		registered.put("remove", RemoveFunction.class);
		registered.put("rsplit", RsplitFunction.class);
		registered.put("arraymin", ArrayMinFormatter.class);
	}

	private FunctionTable() {
	}
}
