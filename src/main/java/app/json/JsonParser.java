/*
 * Turns the values read in order from a JsonReader into an object of type T.
 */
package app.json;

public interface JsonParser<T>
{
    T read(JsonReader reader);
}
