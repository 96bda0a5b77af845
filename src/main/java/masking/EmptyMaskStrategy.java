/*
 * Masking strategy that discards any input and always returns an empty string.
 */
package masking;

public class EmptyMaskStrategy extends MaskStrategy {
    @Override
    public String mask(String data) {
        return "";
    }
}
