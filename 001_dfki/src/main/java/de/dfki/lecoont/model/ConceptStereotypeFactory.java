package de.dfki.lecoont.model;

import com.ibm.icu.util.StringTokenizer;

import de.dfki.lecoont.util.ErrorHandlerFactory;

import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * This class creates and maintains all types of stereotypes of Concepts
 * which are defined in the corresponding properties-file
 *
 */
public class ConceptStereotypeFactory {

  /**
   * name of the stereotypes properties
   */
  public static final String STEREOTYPE_CLASS = "de.dfki.lecoont.properties.stereotype";

  /**
   * name of the stereotypes native_2_ascii properties
   */
  public static final String STEREOTYPE_NAMES_CLASS = "de.dfki.lecoont.properties.stereotype_names";

  /**
   * prefix of the stereotype keys
   */
  public static final String STEREOTYPE = "stereotype";

  /**
   * name of the stereotype names properties
   */
  public static final String STEREOTYPE_NAMES = "stereotype_names";

  /**
   * key for the stereotype list
   */
  public static final String STEREOTYPE_LIST = "stereotype.list";

  /**
   * map of all stereotypes used in the application
   */
  private static TreeMap<Integer, ConceptStereotype> m_stereotypes;

  /**
   * static initializer
   */
  static {
    try {
      m_stereotypes = new TreeMap<Integer, ConceptStereotype>();
 
      /** load the resource bundles */
      ResourceBundle bundle = ResourceBundle
          .getBundle(ConceptStereotypeFactory.STEREOTYPE_CLASS);
      ResourceBundle localBundle = ResourceBundle
          .getBundle(ConceptStereotypeFactory.STEREOTYPE_NAMES_CLASS);

      /** retrieve a list containing all the stereotype type titles from properties */
      String list = bundle.getString(ConceptStereotypeFactory.STEREOTYPE_LIST);

      StringTokenizer st = new StringTokenizer(list, ",");

      while (st.hasMoreTokens()) {

        ConceptStereotype stereotype = new ConceptStereotype();
     
        String title = st.nextToken();
        
        stereotype.setTitle(title);
        
        try {
          // retrieve the stereotype id property
          int typeId = Integer.parseInt(bundle
              .getString(ConceptStereotypeFactory.STEREOTYPE + "." + title + ".id"));

          // set id field in concept stereotype
          stereotype.setId(typeId);

          // retrieve the local display name property
          stereotype.setLocalTitle(localBundle
              .getString(ConceptStereotypeFactory.STEREOTYPE + "." + title
                  + ".displayname"));
          
          // remember it for ordered access and type lookup
          m_stereotypes.put(typeId, stereotype);
        }
        catch (Exception e) {
          ErrorHandlerFactory.getErrorHandler().error_log_quiet(e);
        }
      }
    }
    catch (Exception e) {
      ErrorHandlerFactory.getErrorHandler().error_log_quiet(e);
    }
  }

  /**
   * returns the registered stereotype for the id or creates a new custom one.
   * 
   * @param id
   *          the id of the type to look up
   * @return the registered stereotype or a new custom one
   */
  public static ConceptStereotype getStereotype ( Integer id )
  {
    if( m_stereotypes.containsKey( id ) )
    {
      return m_stereotypes.get( id );
    }

    ConceptStereotype cs = new ConceptStereotype();
    cs.setId( id );    
    cs.setLocalTitle("Custom concept");
    return cs;
  }

  /**
   * method used to retrieve all stereotypes at once
   * @return the stereotypes registered in the properties file
   */
  public static TreeMap<Integer, ConceptStereotype> getStereotypes()
  {
    return m_stereotypes;
  }
}
