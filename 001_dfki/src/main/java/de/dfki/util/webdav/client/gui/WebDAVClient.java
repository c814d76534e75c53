/*
 * Starts the WebDAV GUI: the repository code comes from the first argument or "default", and the
 * broker's repository must be a WebDAV document repository before the path form is shown.
 */
package de.dfki.util.webdav.client.gui;

import de.dfki.util.resource.RepositoryBroker;
import de.dfki.util.resource.RepositoryException;
import de.dfki.util.resource.ResourceRepository;
import de.dfki.util.webdav.WebDAVDocumentRepository;

public class WebDAVClient
{
	public static void main(String[] args)
	{
		try 
		{
			String repCode = "default";
			if (args.length > 0)
				repCode = args[0];
			ResourceRepository rr = RepositoryBroker.getResourceRepository(repCode);
			// Any failure, including this one, only prints a stack trace.
			if (!(rr instanceof WebDAVDocumentRepository))
				throw new RepositoryException(
					"Invalid repository type");
			WebDAVPathForm frame = new WebDAVPathForm((WebDAVDocumentRepository)rr);
			frame.show();
		}
		catch(Exception e) { e.printStackTrace(System.err);	}
	}
}
