/*
 * Four levels of HTTP logging, declared in order from NONE to BODY.
 */
package unnamed;

public enum HttpLoggingLevel
{
    NONE, 
    BASIC, 
    HEADERS, 
    BODY;
}
