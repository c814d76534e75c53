/*
 * Checked exception thrown by resource repositories. Its three constructors take a message, a
 * cause, or both, and hand them to Exception.
 */
package de.dfki.util.resource;

/**
 * Error of a resource repository.
 */
public class RepositoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public RepositoryException(String message) {
        super(message);
    }

    public RepositoryException(Throwable cause) {
        super(cause);
    }

    public RepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
