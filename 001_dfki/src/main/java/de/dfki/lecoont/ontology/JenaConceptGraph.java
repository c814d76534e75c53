/*
 * Gives ConceptGraph implementations a Jena model field, null until a subclass sets it.
 */
package de.dfki.lecoont.ontology;

import com.hp.hpl.jena.ontology.OntModel;

import de.dfki.lecoont.model.ConceptGraph;

public abstract class JenaConceptGraph implements ConceptGraph{
	protected OntModel m_model = null;
	
	@Override
	public OntModel getModel(){
		return m_model;
	}
}
