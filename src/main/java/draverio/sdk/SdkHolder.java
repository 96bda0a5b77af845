package draverio.sdk;

/**
 * Holds the single DraveRioManager built when this class is first loaded.
 */
public abstract class SdkHolder {
    public static final DraveRioManager INSTANCE = new DraveRioManager();
}
