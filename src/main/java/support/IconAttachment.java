package support;

/**
 * An extra item an icon may carry beside its own drawable; ItemIcon keeps one per icon.
 */
public class IconAttachment {
}
