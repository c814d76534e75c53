package de.dfki.lecoont.model;

import de.dfki.lecoont.db.ConceptDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class D2CRelationTypeFactory {
 
  /** singleton instance */
  static private D2CRelationTypeFactory m_instance = null;
  
  private HashMap<Integer, D2CRelationType> m_d2cTypesMap = null;
  
  private HashMap<String, D2CRelationType> m_d2cTypesStringMap = null;
  
  private TreeSet<D2CRelationType> m_d2cTypes = null;
  
  /** whether the caches must be reloaded from the data base */
  private boolean m_reload = true;
  
  /**
   * create a new instance and initialize internal data stuctures
   */
  private D2CRelationTypeFactory(){
    m_d2cTypesMap = new HashMap<Integer, D2CRelationType>();
    m_d2cTypesStringMap = new HashMap<String,D2CRelationType>();
    m_d2cTypes = new TreeSet<D2CRelationType>();
  }
  /**
   * static singleton accessor
   * @return an instance
   */
  static public D2CRelationTypeFactory getInstance(){
    if(m_instance == null)
      m_instance = new D2CRelationTypeFactory();
    return m_instance;
  }
  
  /**
   * @return all d2c relation types from the data base
   * @throws Exception 
   */
  public ArrayList<D2CRelationType> getAlld2cTypes() throws Exception{
    if(m_reload)
      reload();
    ArrayList<D2CRelationType> result = new ArrayList<D2CRelationType>();
    result.addAll(m_d2cTypes);
    return result;
  }
  
  /**
   * @param id the identifier to look up
   * @return the corresponding relation type or null if nothing is found
   * @throws Exception
   */
  public D2CRelationType getById(int id) throws Exception{
    if(m_reload)
      reload();
    return m_d2cTypesMap.get(id);
  }
  
  /**
   * @param name the name to look up
   * @return the corresponding relation type or a new one with the given name if nothing is found
   * @throws Exception
   */
  public D2CRelationType getByName(String name) throws Exception{
    if(m_reload)
      reload();
    
    D2CRelationType type = m_d2cTypesStringMap.get(name);
    if(type == null){
      type = new D2CRelationType();
      type.setName(name);
    }
    
    return type;
  }
  
  /**
   * reload the d2c types from the data base
   * @throws Exception
   */
  private void reload() throws Exception{
    m_d2cTypes.clear();
    m_d2cTypesMap.clear();
    m_d2cTypesStringMap.clear();
    m_d2cTypes =  ConceptDBManager.getD2CRelationTypes();
    //set up maps
    Iterator iter = m_d2cTypes.iterator();
    while(iter.hasNext()){
      D2CRelationType type = (D2CRelationType)iter.next();      
      m_d2cTypesMap.put(type.getId(), type);
      m_d2cTypesStringMap.put(type.getName(), type);
      
    }
    
    m_reload = false;
  }

  /**
   * @return the reload
   */
  public boolean isReload()
  {
    return m_reload;
  }

  /**
   * @param reload the reload to set
   */
  public void setReload( boolean reload )
  {
    m_reload = reload;
  }
  
}
