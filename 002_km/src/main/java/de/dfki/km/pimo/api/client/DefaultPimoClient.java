/*
 * Provides one-time, lazy setup for the six API accessors a client exposes: a subclass fills the
 * protected fields in initializeInt, and each getter calls initialize before returning its field.
 * The initialized flag is set only after initializeInt returns normally. A failed setup is
 * therefore logged and retried on the next getter call, and the failing call returns whatever the
 * field holds, possibly null.
 */
package de.dfki.km.pimo.api.client;

import de.dfki.km.pimo.api.PimoManipulationApi;
import de.dfki.km.pimo.api.PimoQueryApi;
import de.dfki.km.pimo.api.PimoSchemaManipulationApi;
import de.dfki.km.pimo.api.PimoSchemaQueryApi;
import de.dfki.km.pimo.api.PimoSearchApi;
import de.dfki.km.pimo.api.PimoUserApi;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DefaultPimoClient implements PimoClient {
  
  protected PimoQueryApi query = null;
  protected PimoManipulationApi mani = null;
  protected PimoSchemaQueryApi squery = null;
  protected PimoSchemaManipulationApi smani = null;
  protected PimoSearchApi search = null;
  protected PimoUserApi user = null;
  
  protected Properties params;
  
  protected boolean initialized = false;
  
  public DefaultPimoClient() {
  }
  
  public DefaultPimoClient( Properties params ) {
    this.params = params;
  }
  
  public void initialize() {
    if( !initialized )
      try {
        initializeInt();        
        initialized = true;
      } catch( Exception e ) {
        Logger.getLogger( getClass().getName() ).log( Level.SEVERE, "", e );
      }
  }
  
  /**
   * Must assign the API fields it supports; any field it leaves unset stays null for the matching
   * getter.
   */
  protected abstract void initializeInt() throws Exception;

  public PimoQueryApi getQueryApi() {
    initialize();
    return query;
  }

  public PimoManipulationApi getManipulationApi() {
    initialize();    
    return mani;
  }

  public PimoSchemaQueryApi getSchemaQueryApi() {
    initialize();    
    return squery;
  }

  public PimoSchemaManipulationApi getSchemaManipulationApi() {
    initialize();    
    return smani;
  }

  public PimoSearchApi getSearchApi() {
    initialize();    
    return search;
  }

  public PimoUserApi getUserApi() {
    initialize();    
    return user;
  }

  /**
   * Replacing the parameters after a successful initialize does not rerun initializeInt.
   */
  public void setParams( Properties params ) {
    this.params = params;        
  }

  public Properties getParams() {
    return params;
  }

}
