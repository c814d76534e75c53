/*
 * Mutable holder that pairs a numeric bookmark id with an info item and a flag for whether the
 * bookmark is saved. Each field is set by the constructor and can be changed through its setter.
 */
package de.dfki.lecoont.web.model;

/**
 * Bookmarks class
 */
public class Bookmark {

	private long id;
	private boolean saved;
	private PlainInfoItem pii;

	public Bookmark(long id, PlainInfoItem infoItem, boolean saved) {
		this.id = id;
		this.pii = infoItem;
		this.saved = saved;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}


	public PlainInfoItem getPii() {
		return pii;
	}

	public void setPii(PlainInfoItem pii) {
		this.pii = pii;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

}
