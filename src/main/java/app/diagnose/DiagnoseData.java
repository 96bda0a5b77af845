package app.diagnose;

/**
 * A record of the launcher's self-diagnosis (memory, items, icons); the data check reports it
 * through its toString.
 */
public interface DiagnoseData {
    /**
     * Redeclared to mark toString as the report text. Object's version still satisfies it, so an
     * implementation that does not override it reports nothing useful.
     */
    @Override
    String toString();
}
