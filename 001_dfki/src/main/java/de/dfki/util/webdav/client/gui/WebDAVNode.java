package de.dfki.util.webdav.client.gui;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.webdav.lib.WebdavResource;

public class WebDAVNode extends DefaultMutableTreeNode {

	private boolean loaded = false;
	private WebdavResource wdr;
	
	public WebDAVNode(WebdavResource wdr) {
		super(wdr.getDisplayName());
		this.wdr = wdr;
	}
	
	public boolean isLeaf() {
		return !getWdr().isCollection();
	}
	/**
	 * @return Returns the wdr.
	 */
	public WebdavResource getWdr() {
		return wdr;
	}
	/**
	 * @return Returns the loaded.
	 */
	public boolean isLoaded() {
		return loaded;
	}
	/**
	 * @param loaded The loaded to set.
	 */
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
