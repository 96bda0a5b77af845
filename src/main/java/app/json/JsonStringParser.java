/*
 * Turns a JSON string into an object of type T.
 */
package app.json;

public interface JsonStringParser<T>
{
    T parse(String jsonStr);
}
