package de.dfki.lecoont.model;

/**
 * Represents a concept's property which is displayed in the scrolltable in the 
 * concept data tab.
 * 
 *
 */
public class ConceptProperty{
  
  public String propName;
  
  public String propValue;

}
