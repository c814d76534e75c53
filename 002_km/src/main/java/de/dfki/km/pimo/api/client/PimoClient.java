/*
 * Defines what a client offers: six getters that each return one Pimo API accessor, plus a
 * settable Properties object for client parameters. DefaultPimoClient implements it by building
 * the accessors on the first getter call.
 */
package de.dfki.km.pimo.api.client;

import de.dfki.km.pimo.api.PimoManipulationApi;
import de.dfki.km.pimo.api.PimoQueryApi;
import de.dfki.km.pimo.api.PimoSchemaManipulationApi;
import de.dfki.km.pimo.api.PimoSchemaQueryApi;
import de.dfki.km.pimo.api.PimoSearchApi;
import de.dfki.km.pimo.api.PimoUserApi;

import java.util.Properties;

public interface PimoClient {

  PimoQueryApi getQueryApi();
  PimoManipulationApi getManipulationApi();
  PimoSchemaQueryApi getSchemaQueryApi();
  PimoSchemaManipulationApi getSchemaManipulationApi();
  PimoSearchApi getSearchApi();
  PimoUserApi getUserApi();
  
  void setParams( Properties params );
  Properties getParams();
  
}
