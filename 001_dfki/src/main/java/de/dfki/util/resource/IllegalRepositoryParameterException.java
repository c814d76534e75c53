/*
 * Repository exception for illegal parameters; each constructor passes its message, cause or both
 * straight to RepositoryException.
 */
package de.dfki.util.resource;

public class IllegalRepositoryParameterException extends RepositoryException {


    public IllegalRepositoryParameterException(String message) {
        super(message);
    }

    public IllegalRepositoryParameterException(String message, Throwable cause) {
        super(message, cause);
    }

    public IllegalRepositoryParameterException(Throwable cause) {
        super(cause);
    }
}
