package de.dfki.lecoont.model;

import java.util.ArrayList;
import java.util.Set;
import java.util.Stack;

public interface ConceptMapModel
{
  /**
   * @return the project
   */
  public abstract ConceptMap getProject();

  /**
   * @param pdata the concept map to load
   */
  public abstract void setProject(de.dfki.lecoont.model.ConceptMap pdata)  throws Exception;

  /** 
   * sets or resets the modification's state of the map
   * @param modified
   * @param timestamp the event describing the modification
   */
  public void setModified( boolean modified, GraphModelEvent timestamp );

  /** 
   * sets or reset the modification's state of the map
   * @param modified
   */
  public void setModified( boolean modified); 

  /**
   * @return the modified
   */
  public abstract boolean isModified();

  /**
   * add a model change listener to the model
   * @param cml CMChangeListener
   */
  public abstract void addChangeListener( CMChangeListener cml );

  /**
   * remove a model change listener from the model
   * @param cml CMChangeListener
   */
  public abstract void removeChangeListener( CMChangeListener cml );

  /**
   * add a model state listener to the model
   * @param cml ConceptMapStateListener
   */
  public abstract void addStateListener( ConceptMapStateListener cml );

  /**
   * remove a model state listener from the model
   * @param cml ConceptMapStateListener
   */
  public abstract void removeStateListener( ConceptMapStateListener cml );
  /**
   * removes edges from the model
   * @param set
   */
  public abstract void removeSetOfEdges( Set set );

  /**
   * @param edgeType the relation type to add
   */
  public abstract void addRelationType(EdgeType edgeType, boolean saveToRelationTypeDb);

  
  /**
   * @return the relTypes
   */
  public abstract ArrayList<EdgeType> getRelationNames(int index);

  /**
   * loads the edge types from the database
   */
  public abstract void loadEdgeTypes()  throws Exception;

  /**
   * removes vertices from the model
   * @param set
   */
  public abstract ArrayList<ConceptData> removeSetOfVertices( Set set );
  /**
   * all changes added to the model are saved in a list of added edges
   * @return ArrayList<EdgeData>
   */
  public abstract ArrayList<EdgeData> getAddedEdgeList();

  /**
   * sets the list of added edges
   * @param addedEdgeList - list of all added edges
   */
  public abstract void setAddedEdgeList( ArrayList<EdgeData> addedEdgeList );

  /**
   * all changes added to the model are saved in a list of added vertices
   * @return ArrayList<ConceptData>
   */
  public abstract ArrayList<ConceptData> getAddedVertexList();

  /**
   * sets the list of added vertices
   * @param addedVertexList - list of all added vertices
   */
  public abstract void setAddedVertexList( ArrayList<ConceptData> addedVertexList );

  /**
   * all changes altered in the model are saved in a list of altered vertices
   * @return ArrayList<ConceptData>
   */
  public abstract ArrayList<ConceptData> getAlteredVertexList();

  /**
   * sets the list of altered vertices
   * @param alteredVertexList - list of all altered vertices
   */
  public abstract void setAlteredVertexList( ArrayList<ConceptData> alteredVertexList );

  /**
   * all changes removed from the model will be saved in a list of removed edges
   * @return ArrayList<EdgeData> 
   */
  public abstract ArrayList<EdgeData> getRemovedEdgeList();

  /**
   * sets the list of removed edges
   * @param removedEdgeList - list of all removed edges
   */
  public abstract void setRemovedEdgeList( ArrayList<EdgeData> removedEdgeList );

  /**
   * all changes removed from the model will be saved in a list of removed vertices
   * @return ArrayList<ConceptData> 
   */
  public abstract ArrayList<ConceptData> getRemovedVertexList();

  /**
   * sets the list of removed vertices
   * @param removedVertexList - list of all removed vertices
   */
  public abstract void setRemovedVertexList( ArrayList<ConceptData> removedVertexList );

  /**
   * @return the layoutGraph
   * @param g - graph to sync existing mapping-facts
   */
  public abstract ConceptGraph mapGraph( ConceptGraph g );

  /**
   * @return the vertices
   */

  public abstract Set getVertices();

  /**
   * @return the edges
   */

  public abstract Set getEdges();

  /**
   * adds an additional information-Item to a vertex
   * @param vertex - the vertex 
   * @param additionalItem - the additional ConceptInfoItem of the vertex
   */
  public abstract void addInfoItem2Vertex( ConceptData vertex, ConceptInfoItem additionalItem ) throws Exception;

  /**
   * @param cptDat - the touched vertex
   * @param userId - the id of the acting user
   */
  public abstract void touchVertex( ConceptData cptDat, long userId );

  /**
   * @return a List of all locked concepts
   */
  public abstract ArrayList<ConceptData> getWriteLockedConcepts();

  /**
   * convenient method to show in the ui-parts, which relations were the last added ones
   */
  public abstract Stack<EdgeType> getRecentlyAdded();

  /**
   * @param node
   */
  public abstract void createVertex( ConceptData node ) throws Exception;

  /**
   * @param cii the info item
   * @param cd the concept it belongs to
   */
  public abstract void createInfoItemVertex( ConceptInfoItem cii, ConceptData cd ) throws Exception;

  /**
   * @param startUri - URI of the source vertex of the relation
   * @param endUri - URI of the target vertex of the relation
   * @param relationName - type of the relation
   */
  public abstract void createEdge( String startUri, String endUri, EdgeType relationName ) throws Exception;

  /**
   * @param graphs
   */
  public abstract void setLayouts( ArrayList<de.dfki.lecoont.model.SavedLayoutData> graphs );

  /**
   * @return the savedLayouts
   */
  public abstract ArrayList<de.dfki.lecoont.model.SavedLayoutData> getLayouts();

  /**
   * @return the readOnly
   */
  public abstract boolean isReadOnly();

  /**
   * @param readOnly the readOnly to set
   */
  public abstract void setReadOnly( boolean readOnly );

  /**
   * @return the dirty
   */
  public abstract boolean isDirty();

  /**
   * @param dirty the dirty to set
   */
  public abstract void setDirty( boolean dirty );

  /**
   * sets the last modification for the current map to the current timestamp
   */
  public void touchConceptMap() throws Exception;

  /**
   * clear model: clear infoitem list and vertices, edges etc.
   */
  public abstract void close() throws Exception;

}
