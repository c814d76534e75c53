/*
 * Swing tree model over a WebDAV repository whose nodes load lazily: loadNode lists a collection
 * once, and reloadNode clears the loaded flag to force a fresh listing.
 */
package de.dfki.util.webdav.client.gui;

import de.dfki.util.webdav.WebDAVDocumentRepository;

import javax.swing.tree.DefaultTreeModel;

import org.apache.webdav.lib.WebdavResource;

public class WebDAVTreeModel extends DefaultTreeModel {
	protected WebDAVDocumentRepository wddr;

	public WebDAVTreeModel(WebDAVDocumentRepository wddr) {
		super(new WebDAVNode(wddr.getResource()));
		this.wddr = wddr;
	}
	
	public void reloadNode(WebDAVNode node) throws Exception {
		node.setLoaded(false);
		loadNode(node);
	}
	
	/**
	 * Replaces the children of a not yet loaded node with the
	 * resources listed from its WebDAV collection.
	 */
	public void loadNode(WebDAVNode node) throws Exception {
		if (!node.isLoaded()) {
			// Removal goes through the model so listeners are notified.
			while (node.getChildCount() > 0)
				removeNodeFromParent((WebDAVNode)node.getChildAt(0));
			WebdavResource[] wdrs = node.getWdr().listWebdavResources();
			for (int i = 0; i < wdrs.length; i++) 
				insertNodeInto(new WebDAVNode(wdrs[i]), node, 0);
			node.setLoaded(true);
		}
	}

}
