package de.dfki.util.webdav;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.webdav.lib.WebdavResource;

/**
 * Extension of FileOutputStream that
 * automatically uploads the file data
 * to a WebDAV resource after file is 
 * closed. Used to upload data to WebDAV 
 * as resource output stream.
 */
public class WebDAVOutputStream extends FileOutputStream {
	private WebdavResource resource;
	private File file;
	private String path;

	/*
	 * Creates new output stream bound to a specified
	 * temporary file; the target path is taken now, as the
	 * repository's resource may move before the stream is closed
	 */
	public WebDAVOutputStream(File file, WebdavResource resource,
			String resourceName) throws FileNotFoundException {
		super(file);
		this.file = file;
		this.resource = resource;
		// For a collection, resourceName is appended as a child path. For a document, its own path
		// is the target and resourceName is ignored.
		this.path = resource.isCollection() ? resource.getPath() + "/" + resourceName : resource.getPath();
	}

	/*
	 * Uploads data to the WebDAV path specified in
	 * constructor.
	 */
	public void close() throws IOException {
		// The local file is closed first so its data is complete before the PUT reads it. The file
		// itself is not deleted here.
		super.close();
		if (!resource.putMethod(path, file)) {
			throw new IOException("Upload to " + path + " failed: " + resource.getStatusMessage());
		}
	}
}
