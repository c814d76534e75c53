/*
 * Writes concept records into a Sesame repository, reached over HTTP, as SKOS-style RDF triples,
 * and offers a console loop for listing or emptying that repository. init must run first, because
 * it opens the connection held in conn and builds the class and label URIs that exportConcept
 * uses. exportConcept types each concept, stores its label, alternative label and split
 * translations as labels, and links related concepts through relation URIs. Relation names are
 * normalized by unifyRelation, and their URIs are cached in relationUris. printTriples serializes
 * the stored statements as RDF/XML, cleanup removes them, and shutdown commits and closes the
 * connection.
 */
package de.dfki.lecoont.web.classification.export;

import de.dfki.lecoont.web.model.PlainConceptInfo;
import de.dfki.lecoont.web.model.RelatedConceptContainer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.openrdf.model.Literal;
import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.vocabulary.RDF;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.http.HTTPRepository;
import org.openrdf.rio.rdfxml.RDFXMLWriter;

public class RDFExporter {
	
  public static final String SKOS_NAMESPACE = "http://www.w3.org/2004/02/skos/core#";
  public static final String SKOS_CONCEPT_CLASS_URI =  SKOS_NAMESPACE + "Concept";
  public static final String SKOS_RELATED_PROPERTY_URI =  SKOS_NAMESPACE + "related";
  public static final String SKOS_LABEL_PROPERTY_URI = SKOS_NAMESPACE + "prefLabel";
  public static final String SKOS_ALT_LABEL_PROPERTY_URI = SKOS_NAMESPACE + "altLabel";

  public static final String LECOONT_NAMESPACE = "http://ontology.example/2008/rdf#";
  public static final String LECOONT_RELATION_NAMESPACE = "http://ontology.example/2008/rdf/relation#";
  public static final String LECOONT_CONCEPT_CLASS_URI =  LECOONT_NAMESPACE + "Concept";
  public static final String LECOONT_PERSON_CLASS_URI =  LECOONT_NAMESPACE + "Person";
  public static final String LECOONT_ORGANIZATION_CLASS_URI =  LECOONT_NAMESPACE + "Organisation";
  public static final String LECOONT_TASK_TYPE_CLASS_URI =  LECOONT_NAMESPACE + "TaskType";
  
  
  /**
   * These stay null until init fills them, and exportConcept passes them straight to conn.add.
   */
  protected URI conceptClassURI = null;
  protected URI labelPropertyURI = null;
  protected URI altLabelPropertyURI = null;
  protected URI lecoontConceptClassURI = null;
  
  
  /**
   * A single connection is shared by export, listing, cleanup and shutdown, and it is null until
   * init runs.
   */
  protected RepositoryConnection conn = null;

  /**
   * Holds relation URIs by normalized name, so each distinct name builds its URI once per
   * exporter; the plain HashMap has no synchronization.
   */
  protected HashMap<String,URI> relationUris = new HashMap<String,URI>();

  public RDFExporter()
  {
  }

  public void init(String serverUrl, String repositoryId) throws Exception {
    // create a Repository to access the sesame server
    Repository repos = new HTTPRepository(serverUrl, repositoryId);
    // The repository must be initialized before getConnection is called on it.
    repos.initialize();
    //connect
    conn = repos.getConnection();
    
    //create URI objects
    ValueFactory f = conn.getRepository().getValueFactory();
    conceptClassURI = f.createURI(SKOS_CONCEPT_CLASS_URI);
    lecoontConceptClassURI = f.createURI(LECOONT_CONCEPT_CLASS_URI);
    labelPropertyURI = f.createURI(SKOS_LABEL_PROPERTY_URI);
    altLabelPropertyURI = f.createURI(SKOS_ALT_LABEL_PROPERTY_URI);
  }

  public void exportConcept(PlainConceptInfo ci) throws Exception
  {
    // A concept without a label is skipped entirely, so not even its type statements are written.
    if(ci.getLabel() == null)
      return;
    
    //get the factory
    ValueFactory f = conn.getRepository().getValueFactory();
    
    //create the concept URI
    Resource res = f.createURI(ci.getUrl());
    
    //add statement uri conceptClassURI
    conn.add(res, RDF.TYPE, conceptClassURI);
    // Each concept gets two rdf:type statements: the SKOS concept class and the LeCoOnt concept
    // class.
    conn.add(res, RDF.TYPE, lecoontConceptClassURI);
    
    Literal label = f.createLiteral(ci.getLabel());
    //add name
    conn.add(res, labelPropertyURI, label);
    //alternative name as label again
    conn.add(res, altLabelPropertyURI, label);
    Literal altLabel = null;
    if(ci.getAltLabel() != null)
    {
      altLabel = f.createLiteral(ci.getAltLabel());
      conn.add(res, altLabelPropertyURI, altLabel);
    }
    
    //now Parse the translations and add them as the alt labels
    if(ci.getTranslations() != null)
    {
      // The delimiters are ";:,." but not spaces, so "Haus;house,maison" yields three altLabels
      // and tokens keep any surrounding spaces; empty tokens between adjacent delimiters are
      // skipped.
      StringTokenizer st = new StringTokenizer(ci.getTranslations(), ";:,.");
      while(st.hasMoreTokens())
      {
        altLabel = f.createLiteral(st.nextToken());
        conn.add(res, altLabelPropertyURI, altLabel);
      }
    }
    
    
    
    //add related concepts - predicates
    RelatedConceptContainer[] relCo = ci.getNearestConcepts();
    if(relCo != null)
    {
      for(int i = 0 ; i < relCo.length ; i++)
      {
        RelatedConceptContainer container = relCo[i];
        
        //get the relation name 
        String relation = unifyRelation(container.getRelationName());
        //create a URI
        URI relationUri = relationUris.get(relation);
        if(relationUri == null)
        {
          // The two-argument createURI joins namespace and name, so "is-a" becomes the relation
          // namespace followed by "is-a".
          relationUri = f.createURI(LECOONT_RELATION_NAMESPACE, relation);
          relationUris.put(relation, relationUri);
        }
        
        //get the related concepts
        PlainConceptInfo[] cos = container.getConcepts();
        // getConcepts must not return null here, while an empty array simply adds no links.
        for(int j = 0 ; j < cos.length ; j++)
        {
          String uri = cos[j].getUrl();
          
          
          // A FROM container makes this concept the subject; any other direction value makes the
          // related concept the subject.
          URI conceptUri = f.createURI(uri);
          //direction 0: this concept is the subject of the relation
          if(container.getDirection() == RelatedConceptContainer.FROM)
            conn.add(res, relationUri, conceptUri);
          else
            conn.add(conceptUri, relationUri, res);
        }
      }
    }
    
    
    updateIDocumentKB(ci);
  }
  
  /**
   * Hook for updating the iDocument knowledge base; currently does nothing.
   * 
   * @param ci
   * @throws Exception 
   */
  private void updateIDocumentKB(PlainConceptInfo ci) throws Exception
  {
  }

  /**
   * Maps spelling variants of a relation to one name; for example, " Is A " lowercases and trims
   * to "is a", strips to "isa", and returns "is-a".
   */
  private String unifyRelation(String relationName) {
    //lower case and trim the name
    String origName = relationName.toLowerCase().trim();
    //remove whitespaces and other non-word characters
    relationName = origName.replaceAll("[\\s\\W]", "");
    // The comparisons use the stripped name, so variants that differ only in spaces or punctuation
    // match the same branch.
    if(relationName.equals("isa") || relationName.equals("istein"))
      return "is-a";
      //hierarchy
    else if(relationName.equals("haspart"))
      return "has-part";
    else if(relationName.equals("subtaskof") || relationName.equals("subtask"))
      return "subtask-of";
      //order
    else if(relationName.equals("before") || relationName.equals("predecessor") || relationName.equals("predecessorof"))
      return "predecessor-of";
    else if(relationName.equals("depends") || relationName.equals("dependson"))
      return "depends-on";
      //loose connections
    else if(relationName.equals("related-to") || relationName.equals("related") || relationName.equals("relates"))
      return "related-to";
    
    
    // Unmatched names fall back to origName, where each whitespace or non-word character becomes a
    // hyphen rather than being removed, so "works for" gives "works-for".
    return origName.replaceAll("[\\s\\W]","-");
  }

  /**
   * The null subject, predicate and object act as wildcards, so every statement matched, inferred
   * ones included, is removed.
   */
  public void cleanup() throws Exception {
    //delete
    conn.remove(conn.getStatements(null, null, null, true));
  }

  public String printTriples() throws Exception {
    StringWriter sw = new StringWriter();
    
    
    // Passing a null context limits the export to context-less statements, which is where
    // exportConcept's add calls put them; false leaves out inferred statements.
    conn.exportStatements(null, null, null, false, new RDFXMLWriter(sw), (Resource)null);

      sw.flush();
      
      return sw.toString();
  }
  

  

  public RepositoryConnection getConn() {
    return conn;
  }
  /**
   * commit runs before close so that pending additions are kept.
   */
  public void shutdown() throws Exception {
    //don't forget to close the repository connection
    conn.commit();
    conn.close();
  }
  
  
  /**
   * Reads the server URL and repository id from the "sesame" resource bundle, then loops on
   * commands until "quit" or end of input.
   */
  public static void main(String args[]) throws Exception
  {
    if(args.length == 0)
      System.out.println("Specify repository path in the command line ...");
    
    RDFExporter exporter = new RDFExporter();
    
    ResourceBundle bundle = ResourceBundle.getBundle("sesame");
    exporter.init(bundle.getString("repository.url"), bundle.getString("repository.id"));
    
    
    
    while(true)
    {
      System.out.println("Choose the command:");
      System.out.println("list: list the repository");
      System.out.println("delete: empty the repository");
      System.out.println("quit: Quit the program");
      System.out.print("command >");
      //read the input
      byte buffer[] = new byte[80];
      String input = "";
      int read = -1;
      do
      {
        try
        {
          // Input is read up to 80 bytes at a time and appended until the text ends with the
          // platform line separator; end of stream exits the program.
          read = System.in.read(buffer, 0, 80);
          if(read == -1)
            System.exit(0);
          input += new String(buffer, 0, read);
        }
        catch(IOException e)
        {
          e.printStackTrace();
          System.exit(1);
        }
      }
      while(!input.endsWith(System.getProperty("line.separator")));
      //trim
      input = input.trim();
      // Commands match exactly and are case-sensitive, after surrounding whitespace has been
      // trimmed.
      if(input.equals("quit"))
        System.exit(0);
      else if(input.equals("list"))
        System.out.println(exporter.printTriples());
      else if(input.equals("delete"))
        exporter.cleanup();
      else
        System.out.println("Wrong command");
    }
    
  }
  
}
