/*
 * Stand-in for DFKI's PIMO-on-Virtuoso server (de.dfki.pimo.virt.impl), which
 * can not be had: the PIMO API on an in-memory Jena RDF store. The store holds
 * the RDF of the file that the system property de.dfki.pimo.virt.store names
 * (read at the first use), else the example pimo-example.ttl beside this class.
 */
package de.dfki.pimo.virt.impl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import de.dfki.km.pimo.api.PimoLabel;
import de.dfki.km.pimo.api.PimoLiteral;
import de.dfki.km.pimo.api.PimoManipulationApi;
import de.dfki.km.pimo.api.PimoQueryApi;
import de.dfki.km.pimo.api.PimoResource;
import de.dfki.km.pimo.api.PimoSchemaManipulationApi;
import de.dfki.km.pimo.api.PimoSchemaQueryApi;
import de.dfki.km.pimo.api.PimoSearchApi;
import de.dfki.km.pimo.api.PimoUserApi;

public class VirtuosoOntoService implements PimoQueryApi, PimoManipulationApi, PimoSchemaQueryApi,
    PimoSchemaManipulationApi, PimoSearchApi, PimoUserApi {

  public static final String STORE_PROPERTY = "de.dfki.pimo.virt.store";

  private static Model store;

  static synchronized Model getStore() throws Exception {
    if (store == null) {
      Model model = ModelFactory.createDefaultModel();
      String file = System.getProperty(STORE_PROPERTY);
      InputStream in = file != null ? new FileInputStream(file)
          : VirtuosoOntoService.class.getResourceAsStream("pimo-example.ttl");
      try {
        model.read(in, null, file != null && file.endsWith(".rdf") ? "RDF/XML" : "TURTLE");
      } finally {
        in.close();
      }
      store = model;
    }
    return store;
  }

  // ---- sessions

  public String createSession(String login, String password) throws Exception {
    return VirtuosoSessionManager.getInstance().createSession(login);
  }

  public boolean validateSession(String sessionId) throws Exception {
    return VirtuosoSessionManager.getInstance().isSession(sessionId);
  }

  public void destroySession(String sessionId) {
    VirtuosoSessionManager.getInstance().destroySession(sessionId);
  }

  // ---- queries

  public PimoResource getResource(String sessionId, String uri, boolean withLabels, boolean withTypes)
      throws Exception {
    Model model = getStore();
    Resource res = model.createResource(uri);
    if (!model.contains(res, null, (RDFNode) null))
      throw new Exception("Resource " + uri + " does not exist");
    return toPimo(res);
  }

  public PimoResource[] getTypes(String sessionId, String uri, int offset, int limit) throws Exception {
    Set<Resource> result = new LinkedHashSet<Resource>();
    for (RDFNode node : getStore().listObjectsOfProperty(getStore().createResource(uri), RDF.type).toList())
      if (node.isURIResource())
        result.add(node.asResource());
    return page(result, offset, limit);
  }

  public PimoLabel[] getLabels(String sessionId, String uri, int offset, int limit) throws Exception {
    List<PimoLabel> labels = new ArrayList<PimoLabel>();
    for (RDFNode node : getStore().listObjectsOfProperty(getStore().createResource(uri), RDFS.label).toList())
      if (node.isLiteral())
        labels.add(new PimoLabel(new PimoLiteral(node.asLiteral().getString())));
    return page(labels, offset, limit).toArray(new PimoLabel[0]);
  }

  public PimoResource[] getThingsOfType(String sessionId, String typeUri, int offset, int limit) throws Exception {
    Set<Resource> result = new LinkedHashSet<Resource>(
        getStore().listSubjectsWithProperty(RDF.type, getStore().createResource(typeUri)).toList());
    return page(result, offset, limit);
  }

  public PimoResource[] getOutgoingProperties(String sessionId, String uri, boolean inferred, int offset, int limit)
      throws Exception {
    Set<Resource> result = new LinkedHashSet<Resource>();
    for (Statement st : getStore().listStatements(getStore().createResource(uri), null, (RDFNode) null).toList())
      if (st.getObject().isURIResource() && !st.getPredicate().equals(RDF.type))
        result.add(st.getPredicate());
    return page(result, offset, limit);
  }

  public PimoResource[] getIncomingProperties(String sessionId, String uri, int offset, int limit) throws Exception {
    Set<Resource> result = new LinkedHashSet<Resource>();
    for (Statement st : getStore().listStatements(null, null, getStore().createResource(uri)).toList())
      if (!st.getPredicate().equals(RDF.type))
        result.add(st.getPredicate());
    return page(result, offset, limit);
  }

  public PimoResource[] getPropertyObjects(String sessionId, String subjectUri, String propertyUri, int offset,
      int limit) throws Exception {
    Set<Resource> result = new LinkedHashSet<Resource>();
    for (RDFNode node : getStore().listObjectsOfProperty(getStore().createResource(subjectUri),
        getStore().createProperty(propertyUri)).toList())
      if (node.isURIResource())
        result.add(node.asResource());
    return page(result, offset, limit);
  }

  public PimoResource[] getPropertySubjects(String sessionId, String objectUri, String propertyUri, int offset,
      int limit) throws Exception {
    Property property = getStore().createProperty(propertyUri);
    Set<Resource> result = new LinkedHashSet<Resource>(
        getStore().listSubjectsWithProperty(property, getStore().createResource(objectUri)).toList());
    return page(result, offset, limit);
  }

  // ---- search

  public PimoResource[] searchForResourcesWithLabelLike(String sessionId, String label, int offset, int limit)
      throws Exception {
    return searchForThingsOfTypeWithLabelLike(sessionId, label, null, offset, limit);
  }

  /** Resources (of the type, where one is given) one of whose labels begins with the text, ignoring case. */
  public PimoResource[] searchForThingsOfTypeWithLabelLike(String sessionId, String label, String typeUri,
      int offset, int limit) throws Exception {
    Model model = getStore();
    String prefix = label.replace("*", "").toLowerCase();
    Set<Resource> result = new LinkedHashSet<Resource>();
    for (Statement st : model.listStatements(null, RDFS.label, (RDFNode) null).toList()) {
      Resource subject = st.getSubject();
      if (st.getObject().isLiteral() && st.getString().toLowerCase().startsWith(prefix)
          && (typeUri == null || model.contains(subject, RDF.type, model.createResource(typeUri))))
        result.add(subject);
    }
    return page(result, offset, limit);
  }

  // ---- helpers

  private PimoResource[] page(Set<Resource> resources, int offset, int limit) throws Exception {
    List<PimoResource> result = new ArrayList<PimoResource>();
    for (Resource res : page(new ArrayList<Resource>(resources), offset, limit))
      result.add(toPimo(res));
    return result.toArray(new PimoResource[0]);
  }

  /** The part of the list from offset on, at most limit long; 0 and 0 stand for all. */
  private static <T> List<T> page(List<T> list, int offset, int limit) {
    int from = Math.min(offset, list.size());
    int to = limit > 0 ? Math.min(from + limit, list.size()) : list.size();
    return list.subList(from, to);
  }

  /** The resource with the first of its labels in alphabetical order, else its local name. */
  private PimoResource toPimo(Resource res) throws Exception {
    String label = null;
    for (Statement st : res.inModel(getStore()).listProperties(RDFS.label).toList())
      if (st.getObject().isLiteral() && (label == null || st.getString().compareTo(label) < 0))
        label = st.getString();
    return new PimoResource(res.getURI(), label != null ? label : res.getLocalName());
  }
}
