/*
 * Base for strategies that each turn a raw string into a masked form.
 */
package masking;

public abstract class MaskStrategy {
    public abstract String mask(String data);
}
