package de.dfki.lecoont.model;

import de.dfki.lecoont.audit.AuditRecord;
import de.dfki.lecoont.audit.RecordField;

import java.util.ArrayList;
import java.util.Set;

/**
 * Collects the vertices, edges and info items touched by one user action, with one change type per
 * category. getAuditRecords turns it into audit records.
 */
public class GraphModelEvent  extends AbstractAnalyzableEvent
{
  
  /** the vertices that changed */
  private ArrayList<ConceptData> m_changedVertices;
  
  /** the edges that changed */
  private ArrayList<EdgeData> m_changedEdges;
  
  private ArrayList<ConceptInfoItem> m_changedinfos;
  
  /**
   * contains information for the possible 
   * changes on the graphModel concerning the 
   * status edges 
   */
  private LeCoOntEventType m_edgeChanges;
  
  /**
   * contains information for the possible 
   * changes on the graphModel concerning the 
   * Vertices
   */
  private LeCoOntEventType m_verticeChanges;
  
  
  private LeCoOntEventType m_infoItemChanges;
  
    
  /**
   * Creates a new GraphModelEvent without any changes.
   */
  public GraphModelEvent(){
    // Each category starts at its NoChange type, so a category that gets no items keeps reporting
    // no change.
    super();
    m_changedVertices = new ArrayList<ConceptData>();
    m_changedEdges = new ArrayList<EdgeData>();
    m_changedinfos = new ArrayList<ConceptInfoItem>();
    m_edgeChanges = LeCoOntEventType.EdgeNoChange;
    m_verticeChanges = LeCoOntEventType.VertexNoChange;
    m_infoItemChanges = LeCoOntEventType.InfoItemNoChange;
  }
  
  /**
   * returns the changed or added edges that are part of the
   * GraphModelEvent
   */
  public ArrayList<EdgeData> getChangedEdges(){
    // Returns the live list rather than a copy. The factories fill the event by adding through
    // these getters.
    return m_changedEdges;
  }
  
  /**
   * returns the changed or added Vertice that is part of the
   * GraphModelEvent
   */
  public ArrayList<ConceptData> getChangedVertices(){
    return m_changedVertices;
  }
 
  /**
   * this method returns the current status of changes concerning 
   * the edges in the graph
   */
  public LeCoOntEventType getEdgeChanges(){
    return m_edgeChanges;
  }
  
  /**
   * this method is used to declare the kind of changes made concerning
   * the Edges in the graph.
   * @param the instances of LeCoOntEventType to set as current Event-type
   */
  public void setEdgeChanges(LeCoOntEventType edgeChanges ){
    m_edgeChanges=edgeChanges;
  }
  
  /**
   * this method is used to declare the kind of changes made concerning
   * the infoitems in the graph.
   * @param the instances of LeCoOntEventType to set as current Event-type
   */
  public void setInfoChanges(LeCoOntEventType infoChanges ){
    m_infoItemChanges=infoChanges;
  }
  
  /**
   * this method returns the current status of changes concerning 
   * the verticcs in the graph
   */
  public LeCoOntEventType getVerticeChanges(){
    return m_verticeChanges;
  }
  
  /**
   * this method is used to declare the kind of changes made concerning
   * the Vertices in the graph.
   * @param the instances of LeCoOntEventType to set as current Event-type
   */
  public void setVerticeChanges(LeCoOntEventType verticeChanges ){
    m_verticeChanges=verticeChanges;
  }
  
  
  /**
   * factory method to create an GraphModelEvent based
   * on a singular 'happening'
   * @param userID the uid of the acting user
   * @param vertex the conceptData the event stems from
   * @param eventType the type of hthe event
   * @return GraphModelEvent
   */
  public static GraphModelEvent getInstance(long userID, 
                                            ConceptData vertex, 
                                            LeCoOntEventType eventType){
    // Only the vertex category gets eventType; the edge and info categories stay at NoChange.
    GraphModelEvent gme = new GraphModelEvent();
    gme.getChangedVertices().add(vertex);
    gme.setVerticeChanges(eventType);
    gme.setUserId(userID);
    return gme;
  }
  
  /**
   * factory method to create an GraphModelEvent based
   * on a singular 'happening'
   * @param userID the uid of the acting user 
   * @param changedItems the set of addtionally changed items
   * @param eventType the type of hthe event
   * @return GraphModelEvent
   */
  public static GraphModelEvent getInstance(long userID, 
      Set changedItems, 
      LeCoOntEventType eventType){
    // Takes a raw Set. Elements that are not ConceptData, EdgeData or ConceptInfoItem are skipped
    // without notice. List order follows the set's iteration order.
    GraphModelEvent gme = new GraphModelEvent();
    gme.setUserId(userID);
    boolean vertices = false;
    boolean edges =  false;
    boolean infos = false;
    for(Object object : changedItems){
      if(object instanceof ConceptData){
        gme.getChangedVertices().add((ConceptData)object);
        vertices = true;
      }
      else if(object instanceof EdgeData){
        gme.getChangedEdges().add((EdgeData)object);
        edges =  true;
      }
      else if(object instanceof ConceptInfoItem){
        gme.getChangedinfos().add((ConceptInfoItem)object);
        infos = true;
      }
        
    }
    
    // eventType is set only for categories that received at least one item. An empty set gives an
    // event with every category at NoChange.
    if(vertices)
      gme.setVerticeChanges(eventType);
    if(edges)
      gme.setEdgeChanges(eventType);
    if(infos)
      gme.setInfoChanges(eventType);
    
    return gme;
  }
  
  /**
   * factory method to create an GraphModelEvent based
   * on a singular 'happening'
   * @param userID the uid of the acting user 
   * @param edgeData the edge the event stems from
   * @param eventType the type of hthe event
   * @return GraphModelEvent
   */
  public static GraphModelEvent getInstance(long userID, 
                                            EdgeData edgeData, 
                                            LeCoOntEventType eventType){
    // Only the edge category gets eventType; the vertex and info categories stay at NoChange.
    GraphModelEvent gme = new GraphModelEvent();
    gme.getChangedEdges().add(edgeData);
    gme.setEdgeChanges(eventType);
    gme.setUserId(userID);
    return gme;
  }
  
  /* (non-Javadoc)
   * @see de.dfki.lecoont.model.AbstractAnalyzableEvent#getAuditRecords()
   */
  public ArrayList<AuditRecord> getAuditRecords(){
    // Builds one record per changed item: vertices first, then edges, then info items. Each record
    // carries this event's user, stamp and its category's change type. With no items the list is
    // empty.
    ArrayList<AuditRecord> records = new ArrayList<AuditRecord>();
    for(ConceptData obj : m_changedVertices){
      String uri = obj.getUri();
      AuditRecord record = new AuditRecord();
      record.m_userId = this.getUserId();
      record.m_stamp = this.getStamp();
      record.m_type = this.m_verticeChanges;
      RecordField rf = new RecordField();
      // For a vertex, the "id" field holds the concept URI, not a numeric id.
      rf.m_fieldName="id"; 
      rf.m_newValue = uri;
      record.m_recordFields.add(rf);
      records.add(record);
    }
    
    for(EdgeData edge : m_changedEdges){
      AuditRecord record = new AuditRecord();
      record.m_userId = this.getUserId();
      record.m_stamp = this.getStamp();      
      record.m_type = m_edgeChanges;
      RecordField rf = new RecordField();
      // An edge record stores only its two endpoints; the edge type is not written.
      rf.m_fieldName="startVertex"; 
      rf.m_newValue = edge.m_firstVertexId;
      record.m_recordFields.add(rf);
      rf = new RecordField();
      rf.m_fieldName="endVertex"; 
      rf.m_newValue = edge.m_secondVertexId;
      record.m_recordFields.add(rf);
      records.add(record);
    }
    
    for(ConceptInfoItem item : m_changedinfos){      
      AuditRecord record = new AuditRecord();
      record.m_userId = this.getUserId();
      record.m_stamp = this.getStamp();      
      record.m_type = m_infoItemChanges;
      RecordField rf = new RecordField();
      rf.m_fieldName="id"; 
      // Concatenating with "" turns the numeric id into a string. getInfoItem() must be non-null
      // for the url and title fields below.
      rf.m_newValue = "" + item.getDb_id_2();
      record.m_recordFields.add(rf);
      rf = new RecordField();
      rf.m_fieldName="url";
      rf.m_newValue = item.getInfoItem().getUrl();
      record.m_recordFields.add(rf);
      rf = new RecordField();
      rf.m_fieldName="title";
      rf.m_newValue = item.getInfoItem().getResName();
      record.m_recordFields.add(rf);
      records.add(record);
    }
    
    return records;
  }

  /**
   * @return the m_changedinfos
   */
  public ArrayList<ConceptInfoItem> getChangedinfos()
  {
    return m_changedinfos;
  }

  /**
   * @return the m_infoItemChanges
   */
  public LeCoOntEventType getInfoItemChanges()
  {
    return m_infoItemChanges;
  }

}
