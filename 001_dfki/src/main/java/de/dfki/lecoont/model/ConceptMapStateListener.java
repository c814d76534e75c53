package de.dfki.lecoont.model;

/**
 * Defines a listener class for ConceptMap-instances.
 * The implementing class will react when the map /was/ loaded or cleared.
 * For reacting to change within the data in the ConceptMap use CMChangeListener
 * instead.
 * 
 *
 */
public interface ConceptMapStateListener {
public void modelClosed();
public void modelLoaded();
}
