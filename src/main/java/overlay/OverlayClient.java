package overlay;

/**
 * Client of the launcher overlay that the launcher keeps a field for (read by Launcher.accessOverlayClient).
 */
public class OverlayClient {
}
