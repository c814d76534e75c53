package de.dfki.lecoont.web.model;

/**
 * meant to be a folder in Concept Map Explorer
 */
public class CMFolder {
	
	/**
	 * id of the folder
	 */
	private int id;
	
	/**
	 * concept held by the folder
	 */
	private PlainConceptInfo concept;
	
	private String conceptUri;
	
	/**
	 * Parent Folder aka parent concept
	 */
	private CMFolder parentFolder;
	
	private int parentFolderID;
	
	
	public CMFolder(){
		id = -1;
		parentFolderID = -1;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public PlainConceptInfo getConcept() {
		return concept;
	}

	public void setConcept(PlainConceptInfo concept) {
		this.concept = concept;
	}

	public CMFolder getParentFolder() {
		return parentFolder;
	}

	public void setParentFolder(CMFolder parentFolder) {
		this.parentFolder = parentFolder;
	}

	public String getConceptUri() {
		return conceptUri;
	}

	public void setConceptUri(String conceptUri) {
		this.conceptUri = conceptUri;
	}

	public int getParentFolderID() {
		return parentFolderID;
	}

	public void setParentFolderID(int parentFolderID) {
		this.parentFolderID = parentFolderID;
	}

	

}
