package search;

/**
 * Search controller that the launcher holds (Launcher.accessSearchController / accessSetSearchController).
 */
public class SearchController {
}
