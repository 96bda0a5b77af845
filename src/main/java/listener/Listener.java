package listener;

/**
 * The common type of the listeners a VIPC client is started with (VClient.initClient): a legacy
 * client takes an app.jovi.LegacyListener, a current one a client.ClientListener.
 */
public interface Listener {
}
