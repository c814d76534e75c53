/*
 * Maps relative paths to files, using the servlet context's real-path mapping once setContext
 * stores a context, otherwise the working directory.
 */
package de.dfki.lecoont.web.util;

import java.io.File;

import javax.servlet.ServletContext;

public class FileUtils {

    /**
     * Static and shared by all callers, so the last context set applies everywhere.
     */
    public static ServletContext context = null;

    public static File getRelativeFile(String relativePath) {
        if (context == null) {
            return new File(relativePath);
        } else {
            return new File(context.getRealPath(relativePath));
        }
    }

    public static ServletContext getContext() {
        return context;
    }

    public static void setContext(ServletContext context) {
        FileUtils.context = context;
    }
}
