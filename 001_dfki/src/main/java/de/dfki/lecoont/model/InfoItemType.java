package de.dfki.lecoont.model;

/**
 * This enumeration represents the type of an infoitem in the infoitemlist.
 * 
 *
 */
public enum InfoItemType {

	mainItem,
	subsidiaryItem;
}
