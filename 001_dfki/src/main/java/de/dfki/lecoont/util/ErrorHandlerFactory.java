package de.dfki.lecoont.util;

/**
 * Hands out the error handler that every part of LeCoOnt logs its caught
 * exceptions to.
 */
public class ErrorHandlerFactory {

  private static final ErrorHandler m_handler = new ErrorHandler();

  public static ErrorHandler getErrorHandler() {
    return m_handler;
  }
}
