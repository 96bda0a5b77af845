package appconfig;

/**
 * State of the app configuration that the load manager holds.
 */
public class AppConfigState {
}
