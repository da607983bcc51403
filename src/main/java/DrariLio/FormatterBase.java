package DrariLio;

/**
 * The base class of the string functions and formatters (AttributeFormatter).
 */
abstract class FormatterBase implements AttributeFormatter {
}
