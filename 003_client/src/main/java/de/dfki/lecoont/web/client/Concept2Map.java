/*
 * Plain mutable holder pairing a URI string with a C2PRelatype value.
 */
package de.dfki.lecoont.web.client;

import de.dfki.lecoont.db.C2PRelatype;

public class Concept2Map {

	public String uri;
	
	public C2PRelatype c2p;

}
