/*
 * Enumerates data formats: JSON, XML, HTTP headers, key-value pairs, parameters, custom
 * delimiters.
 */
package DrariLio;

enum DataFormat
{
  JSON,  XML,  HTTP_HEADER,  KEY_VALUE,  PARAMETER,  CUSTOM_DELIMITER;
}
