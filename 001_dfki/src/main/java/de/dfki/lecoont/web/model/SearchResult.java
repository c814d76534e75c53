/*
 * Serializable snapshot of one page of search results: the page's weighted concepts, the paging
 * position and flags, counts per kind, a session id and a free text cargo string. Every field is
 * set on its own through a setter and none is derived from another, so whoever fills it must keep
 * the page number, page count and next/previous flags in step.
 */
package de.dfki.lecoont.web.model;

import java.io.Serializable;

public class SearchResult implements Serializable 
{

	private static final long serialVersionUID = -2780539715432283251L;
	/**
	 * Fields are package-private, so classes in this package can change them without going through
	 * the setters.
	 */
	String sessionID;
	/**
	 * Serialization works only if WeightedConceptInfo is serializable as well.
	 */
	WeightedConceptInfo[] currentPage;
	/**
	 * Defaults are -1 for the page number, 0 for the page count and every count, and false for
	 * both flags until a setter runs.
	 */
	int pageNumber = -1;
	int pageCount = 0;
	/**
	 * The filter type is kept as a String whose default is "0", not as an int.
	 */
	String filteredType = "0";
	int conceptNumber = 0;
	int taskNumber = 0;
	int personNumber = 0;
	int orgNumber = 0;

	int allConceptNumber = 0;
	int hiddenConceptNumber = 0;
	boolean hasNextPage = false;
	boolean hasPrevPage = false;
	String cargo;

	public int getTaskNumber() {
		return taskNumber;
	}

	public void setTaskNumber(int taskNumber) {
		this.taskNumber = taskNumber;
	}

	public int getPersonNumber() {
		return personNumber;
	}

	public void setPersonNumber(int personNumber) {
		this.personNumber = personNumber;
	}

	public int getOrgNumber() {
		return orgNumber;
	}

	public void setOrgNumber(int orgNumber) {
		this.orgNumber = orgNumber;
	}

	public String getSessionID()
	{
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public WeightedConceptInfo[] getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(WeightedConceptInfo[] currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getFilteredType() {
		return filteredType;
	}

	public void setFilteredType(String filteredType) {
		this.filteredType = filteredType;
	}

	/**
	 * Static, so it is read as SearchResult.getSerialVersionUID() without an instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getConceptNumber() {
		return conceptNumber;
	}

	public void setConceptNumber(int conceptNumber) {
		this.conceptNumber = conceptNumber;
	}

	public int getAllConceptNumber() {
		return allConceptNumber;
	}

	public void setAllConceptNumber(int allConceptNumber) {
		this.allConceptNumber = allConceptNumber;
	}

	public void setCargo(String text)
	{
		cargo = text;

	}

	public String getCargo()
	{
		return cargo;
	}

	public int getHiddenConceptNumber() {
		return hiddenConceptNumber;
	}

	public void setHiddenConceptNumber(int hiddenConceptNumber) {
		this.hiddenConceptNumber = hiddenConceptNumber;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public boolean isHasPrevPage() {
		return hasPrevPage;
	}

	public void setHasPrevPage(boolean hasPrevPage) {
		this.hasPrevPage = hasPrevPage;
	}

}
