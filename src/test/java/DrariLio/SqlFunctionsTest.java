package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.time.LocalDate;
import org.junit.jupiter.api.Test;

/** The SQL functions found by name through ClassRegistry (until the engine calls them through JDBC). */
class SqlFunctionsTest {

    private static Object call(String name, Object... args) throws Exception {
        Object f = ClassRegistry.getInstance().loadClass(name).getDeclaredConstructor().newInstance();
        if (f instanceof AbstractFunction)
            return ((AbstractFunction) f).evaluate(new EvalContext(new TypedValue[0], null), args);
        String[] text = new String[args.length];
        for (int i = 0; i < args.length; i++)
            text[i] = String.valueOf(args[i]);
        return ((AttributeFormatter) f).evaluate(text);
    }

    private static String text(String name, Object... args) throws Exception {
        return String.valueOf(call(name, args));
    }

    @Test
    void eachFunctionForTwoInputs() throws Exception {
        assertEquals("A", call("CHAR", 65L));
        assertNull(call("char", 256));
        assertEquals(180.0, (Double) call("DEGREES", Math.PI), 1e-9);
        assertEquals(-90.0, (Double) call("DEGREES", new BigDecimal("-1.5707963267948966")), 1e-9);
        assertEquals(1024.0, call("POWER", 2L, 10L));
        assertEquals(3.0, call("POWER", "9", 0.5));
        assertEquals(1L, call("MOD", 10L, 3L));
        assertEquals(new BigDecimal("1.5"), call("MOD", new BigDecimal("10.5"), 3L));
        assertEquals("   ", call("SPACE", 3L));
        assertEquals("", call("SPACE", 0L));
        assertEquals("2024-05-01", text("DATE", "2024-05-01T10:15:00"));
        assertEquals("2019-11-02", text("DATE", new ParsedTime(2019, 11, 2, 23, 59, 0)));
        assertEquals("2024/05/01 10:15 Wednesday 122", call("DATE_FORMAT", "2024-05-01 10:15:00", "%Y/%m/%d %H:%i %W %j"));
        assertEquals("Jan 6 12:05:09 AM 00 52 2021", call("DATE_FORMAT", "2022-01-01 00:05:09", "%b %w %r %U %V %X"));
        assertEquals("2024-04-28 00:00:00", text("FDWEEK", "2024-05-01"));
        assertEquals("2024-05-05 00:00:00", text("FDWEEK", "2024-05-01 08:00:00", 1L));
        assertEquals("2024-05-04 00:00:00", text("LDWEEK", "2024-05-01"));
        assertEquals("2024-04-27 00:00:00", text("LDWEEK", "2024-05-01", -1L));
        assertEquals("2024-04-01 00:00:00", text("FDQUARTER", "2024-05-15"));
        assertEquals("2024-07-01 00:00:00", text("FDQUARTER", "2024-05-15", 1L));
        assertEquals("1582-10-15", text("FROM_DAYS", 578101L));
        assertEquals("2007-10-07", text("FROM_DAYS", "733321"));
        assertEquals(LocalDate.now().minusMonths(1) + " 00:00:00", text("LAST_MONTH"));
        assertEquals("0.7853981633974483", call("ATAN", "1"));
        assertEquals("0.0", call("ATAN", "0"));
        assertEquals("2024-02-01", call("DATEADD", "day", "1", "2024-01-31"));
        assertEquals("2024/02/29 10:00", call("DATEADD", "mm", "1", "2024-01-31 10:00:00", "yyyy/MM/dd HH:mm"));
        assertEquals("5", call("MONTH", "2024-05-01"));
        assertEquals("12", call("MONTH", "12/25/2023 10:00 PM"));
        assertEquals("2024-05-01 10:15:00", call("SMALLDATETIMEFROMPARTS", "2024", "5", "1", "10", "15"));
        assertEquals("2025-01-01 00:00:00", call("SMALLDATETIMEFROMPARTS", "2024", "13", "1", "0", "0"));
        assertTrue(text("SYSUTCDATETIME").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\+0000"));
    }

    @Test
    void argumentCountAndValueErrors() {
        assertEquals("The function CHAR takes 1 parameter(s); 2 given.", assertThrows(JsonException.class, () -> call("CHAR", 1, 2)).getMessage());
        assertEquals("The function FDWEEK takes 1 to 2 parameter(s); 0 given.", assertThrows(JsonException.class, () -> call("FDWEEK")).getMessage());
        assertEquals("You must set one parameter.", assertThrows(JsonException.class, () -> call("ATAN", "1", "2")).getMessage());
        assertEquals("You must set five parameters.", assertThrows(JsonException.class, () -> call("SMALLDATETIMEFROMPARTS", "1")).getMessage());
        assertEquals("No parameters are accepted.", assertThrows(JsonException.class, () -> call("SYSUTCDATETIME", "1")).getMessage());
        assertEquals("The value 'x' is not a valid number.", assertThrows(JsonException.class, () -> call("ATAN", "x")).getMessage());
        assertEquals("The value 'x' is not a valid number.", assertThrows(JsonException.class, () -> call("POWER", "x", 1)).getMessage());
        assertEquals("Year is not a valid value.", assertThrows(JsonException.class, () -> call("SMALLDATETIMEFROMPARTS", "y", "1", "1", "1", "1")).getMessage());
        assertEquals("The value is not a valid datetime. Provided [31/31/2024].", assertThrows(JsonException.class, () -> call("DATEADD", "d", "1", "31/31/2024")).getMessage());
        assertTrue(assertThrows(JsonException.class, () -> call("FROM_DAYS", 5L)).getMessage().startsWith("The date should not be earlier than 1582-10-15"));
        assertNull(ClassLookup.find("NO_SUCH_FUNCTION"));
    }

    @Test
    void timeValuesWithMeridianAndZone() throws Exception {
        assertEquals("00:30:00", TimeValue.parse("12:30:00 AM").toString());
        assertEquals("12:30:00.500", TimeValue.parse("12:30:00.5 PM").toString());
        assertEquals("22:00:00+05:30", TimeValue.parse("10:00:00 PM +05:30").toString());
        assertThrows(TimeFormatException.class, () -> assertTimeoutPreemptively(java.time.Duration.ofSeconds(2), () -> TimeValue.parse("10:00:00 PM 5")));
    }
}
