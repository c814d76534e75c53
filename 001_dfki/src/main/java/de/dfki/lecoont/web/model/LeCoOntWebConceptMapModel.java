/*
 * Keeps a concept map in memory as lists of vertices and edges, and records pending changes in the
 * inherited added, removed and altered lists. Most write methods reject a read-only model with
 * ERR-0007. Adding after removing, or removing after adding, cancels the earlier entry instead of
 * recording both. Info-item edits are expressed as vertex alterations, and vertex additions and
 * alterations raise a modification event. Readers get set copies of the lists, while the setters
 * store the given lists directly.
 */
package de.dfki.lecoont.web.model;

import de.dfki.lecoont.LeCoOntException;
import de.dfki.lecoont.model.AbstractConceptMapModel;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptGraph;
import de.dfki.lecoont.model.ConceptInfoItem;
import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.model.EdgeData;
import de.dfki.lecoont.model.EdgeType;
import de.dfki.lecoont.model.GraphModelEvent;
import de.dfki.lecoont.model.LeCoOntEventType;
import de.dfki.lecoont.model.LiCartaUser;
import de.dfki.lecoont.model.SavedLayoutData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class LeCoOntWebConceptMapModel extends AbstractConceptMapModel {

	private ArrayList<ConceptData> vertices = null;
	private ArrayList<SavedLayoutData> layouts = null;
	private ArrayList<EdgeData> edges = null;

	public LeCoOntWebConceptMapModel(ConceptMap project) {
		super(project);

		vertices = new ArrayList<ConceptData>();
		edges = new ArrayList<EdgeData>();
	}

	@Override
	public void setProject(ConceptMap project) throws Exception {
		if (isReadOnly())
			throw new LeCoOntException("ERR-0007");

		super.setProject(project);
	}

	@Override
	public void touchConceptMap() throws Exception {
		if (isReadOnly())
			throw new LeCoOntException("ERR-0007");
	}

	/**
	 * Plain insertion used by addNewVertex and alterVertex; it skips a vertex already present by
	 * equals and records no change.
	 */
	@Override
	public void createVertex(ConceptData data) throws Exception {
		// no duplicates!
		if (!vertices.contains(data))
			vertices.add(data);
	}

	// === WRITE ===

	public void addNewVertex(ConceptData data, LiCartaUser user)
			throws Exception {
		if (isReadOnly())
			throw new LeCoOntException("ERR-0007");

		createVertex(data);

		// A vertex with a pending removal is restored by dropping that removal; otherwise it is
		// recorded as added, at most once.
		if (m_removedVertexList.contains(data))
			m_removedVertexList.remove(data);
		else if (!m_addedVertexList.contains(data))
			m_addedVertexList.add(data);

		setModified(true, GraphModelEvent.getInstance(user.getId(), data, LeCoOntEventType.VertexAdded));
	}

	public void removeVertex(ConceptData data) throws Exception {
		if (isReadOnly())
			throw new LeCoOntException("ERR-0007");

		// A vertex that is only a pending addition is simply forgotten, while a stored vertex is
		// removed and recorded as removed. Unknown vertices are ignored.
		if (m_addedVertexList.contains(data)) {
			m_addedVertexList.remove(data);
			vertices.remove(data);
		} else if (vertices.contains(data)) {
			vertices.remove(data);
			m_removedVertexList.add(data);
		}
	}

	public void alterVertex(ConceptData dataOld, ConceptData dataNew)
			throws Exception {
		if (isReadOnly())
			throw new LeCoOntException("ERR-0007");

		// Pending additions and alterations are replaced in place with the new data, so one vertex
		// is not listed twice. A stored vertex with no pending change becomes an alteration.
		if (m_addedVertexList.contains(dataOld)) {
			m_addedVertexList.remove(dataOld);
			m_addedVertexList.add(dataNew);
		} else if (m_alteredVertexList.contains(dataOld)) {
			m_alteredVertexList.remove(dataOld);
			m_alteredVertexList.add(dataNew);
		} else if (vertices.contains(dataOld)) {
			m_alteredVertexList.add(dataNew);
		}

		vertices.remove(dataOld);
		createVertex(dataNew);

		// The event is attributed to the user holding the project's write lock, so
		// getWriteLockedBy must return non-null here.
		setModified(
				true,
				GraphModelEvent.getInstance(m_project.getWriteLockedBy()
						.getId(), dataNew, LeCoOntEventType.VertexUpdated));
	}

	@Override
	public void addInfoItem2Vertex(ConceptData data, ConceptInfoItem vii)
			throws Exception {
		if (isReadOnly())
			throw new LeCoOntException("ERR-0007");

		// oldData is a key holding only label and URI, used to find the stored entry by equality,
		// as getVertex does with a URI-only key. data itself is then changed and passed as the new
		// value.
		ConceptData oldData = new ConceptData();
		oldData.setLabel(data.getLabel());
		oldData.setUri(data.getUri());

		data.getInfoItems().add(vii);

		this.alterVertex(oldData, data);
	}

	public void removeInfoItemFromVertex(ConceptData data, ConceptInfoItem vii)
			throws Exception {
		if (isReadOnly())
			throw new LeCoOntException("ERR-0007");

		ConceptData oldData = new ConceptData();
		oldData.setLabel(data.getLabel());
		oldData.setUri(data.getUri());

		data.getInfoItems().remove(vii);

		alterVertex(oldData, data);
	}

	public void alterInfoItem4Vertex(ConceptData data, ConceptInfoItem viiNew)
			throws Exception {
		if (isReadOnly())
			throw new LeCoOntException("ERR-0007");

		ConceptData oldData = new ConceptData();
		oldData.setLabel(data.getLabel());
		oldData.setUri(data.getUri());

		// A copy with the same info item and db_id_2 serves as the key that removes the existing
		// entry before the new one is added.
		ConceptInfoItem viiOld = new ConceptInfoItem(viiNew.getInfoItem());
		viiOld.setDb_id_2(viiNew.getDb_id_2());

		data.getInfoItems().remove(viiOld);
		data.getInfoItems().add(viiNew);

		alterVertex(oldData, data);
	}

	public void createInfoItemVertex(ConceptInfoItem infoItem,
			ConceptData vertex) throws Exception {
	}

	@Override
	public void createEdge(String firstConcept, String secondConcept,
			EdgeType edgeType) throws Exception {
		EdgeData edata = new EdgeData(firstConcept, secondConcept, edgeType);
		if (!edges.contains(edata))
			edges.add(edata);
	}

	public void addNewEdge(String firstConcept, String secondConcept,
			EdgeType edgeType) throws Exception {
		createEdge(firstConcept, secondConcept, edgeType);

		EdgeData edata = new EdgeData(firstConcept, secondConcept, edgeType);

		// Same bookkeeping as addNewVertex: a pending removal of this edge is cancelled, or else
		// the edge is recorded as added once.
		if (m_removedEdgeList.contains(edata))
			m_removedEdgeList.remove(edata);
		else if (!m_addedEdgeList.contains(edata))
			m_addedEdgeList.add(edata);
	}

	public boolean removeEdge(EdgeData edata) throws Exception {
		if (isReadOnly())
			throw new LeCoOntException("ERR-0007");

		// Returns whether a pending list changed; it returns false when the edge is neither
		// pending nor stored.
		if (m_addedEdgeList.contains(edata)) {
			edges.remove(edata);
			return m_addedEdgeList.remove(edata);
		} else if (edges.contains(edata)) {
			edges.remove(edata);
			return m_removedEdgeList.add(edata);
		}

		return false;
	}

	public void alterEdge(EdgeData oldData, EdgeData newData) throws Exception {
		if (isReadOnly())
			throw new LeCoOntException("ERR-0007");

	}

	// === READ ====

	public void setEdges(ArrayList<EdgeData> edges) {
		this.edges = edges;
	}

	/**
	 * Returns a fresh HashSet, so changes to the result do not reach the model.
	 */
	public Set getEdges() {
		return new HashSet<EdgeData>(edges);
	}

	public void setVertices(ArrayList<ConceptData> vertices) {
		this.vertices = vertices;
	}

	/**
	 * Looks up the vertex with a URI-only key via indexOf and returns null when no stored vertex
	 * equals it.
	 */
	public ConceptData getVertex(String uri) {
		ConceptData temp = new ConceptData();
		temp.setUri(uri);

		int i = vertices.indexOf(temp);

		if (i != -1)
			return vertices.get(i);

		return null;
	}

	@Override
	public Set<ConceptData> getVertices() {
		return new HashSet<ConceptData>(vertices);
	}

	@Override
	public ArrayList<ConceptData> getWriteLockedConcepts() {
		return new ArrayList<ConceptData>();
	}

	@Override
	public ConceptGraph mapGraph(ConceptGraph ontology) {
		return null;
	}

	@Override
	public void removeSetOfEdges(Set set) {

	}

	@Override
	public ArrayList<ConceptData> removeSetOfVertices(Set set) {
		return null;
	}

	@Override
	public void setLayouts(ArrayList<SavedLayoutData> layouts) {
		this.layouts = layouts;

	}

	@Override
	public ArrayList<SavedLayoutData> getLayouts() {
		// layouts stays null until setLayouts is called, because the constructor does not create
		// it.
		return layouts;
	}
}
