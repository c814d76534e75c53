package de.dfki.lecoont.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs caught exceptions through java.util.logging; it never throws.
 * error_log is for unexpected errors, error_log_quiet for tolerated ones.
 */
public class ErrorHandler {

  private static final Logger m_logger = Logger.getLogger("de.dfki.lecoont");

  public void error_log(Exception e) {
    m_logger.log(Level.SEVERE, String.valueOf(e), e);
  }

  public void error_log_quiet(Exception e) {
    m_logger.log(Level.WARNING, String.valueOf(e), e);
  }

  public void error_log_quiet(Throwable e, String message) {
    m_logger.log(Level.WARNING, message, e);
  }
}
