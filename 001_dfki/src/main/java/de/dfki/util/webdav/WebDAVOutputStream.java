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
	private String resourceName;

	/*
	 * Creates new output stream bound to a specified
	 * temporary file
	 */
	public WebDAVOutputStream(File file, WebdavResource resource,
			String resourceName) throws FileNotFoundException {
		super(file);
		this.file = file;
		this.resource = resource;
		this.resourceName = resourceName;
	}

	/*
	 * Uploads data to the WebDAV resource specified in
	 * constructor.
	 */
	public void close() throws IOException {
		super.close();
		if (resource.isCollection()) {
			resource.putMethod(resource.getPath() + "/" + resourceName, file);
		} else {
			resource.putMethod(file);
		}
	}
}
