package de.dfki.lecoont.ontology;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;

import de.dfki.lecoont.model.ConceptGraph;

/**
 * SkillOntology
 * Maps a skill hierarchy model onto a concept graph.
 *
 */
public final class SkillOntology {
  
  private final static String NAMESPACE = "http://km.example/model/org#";
  private final static String PART_OF_SKILL = "partOfSkill";
  private final static String NAME_OF_SKILL = "name";
  
  private final Property partOfSkill;
  private final Property nameOfSkill;

  private final OntModel oldModel;


  /**
   * @param tempModel jenaModel
   */
  public SkillOntology(OntModel tempModel) {

    oldModel = tempModel;
    // Both properties are looked up by namespace and local name in the source model.
    partOfSkill = oldModel.getProperty(NAMESPACE, PART_OF_SKILL);
    nameOfSkill = oldModel.getProperty(NAMESPACE, NAME_OF_SKILL);
  }

  /**
   * @return ConceptGraph a concept graph
   */
  public ConceptGraph map() {
  	
  	ConceptGraph model = new ConceptOntology();
  	
    ResIterator iterator = oldModel.listSubjects();
    Resource res;

    // Only top-level skills start a mapping. Sub-skills are reached through the recursive map
    // below.
    while(iterator.hasNext()) {
      res = iterator.nextResource();
      // a skill has a name; the schema's own resources in the namespace have none
      if (!res.hasProperty(partOfSkill)&&NAMESPACE.equals(res.getNameSpace())&&res.hasProperty(nameOfSkill)) {
        map(res, model);
      }
    }
    return model;
  }


  /**
   * 
   * @param skill
   * @param model
   * @return Resource a concept
   */
  private final Resource map(Resource skill, ConceptGraph model){

    //add skill to the model
  	String skillName = skill.getProperty(nameOfSkill).getString();
    String localName = skill.getLocalName();
    // The concept URI is the skill's local name, not its full URI.
    Resource concept = model.addConcept(localName, skillName, null);
    
    //iterate over possible subgraphs
    ResIterator iterator = oldModel.listSubjectsWithProperty(partOfSkill, skill);
    Resource subSkill;
    while(iterator.hasNext()) {
      subSkill = iterator.nextResource();
      // A cycle in partOfSkill would recurse without end. A skill under two parents is mapped once
      // per parent.
      Resource subConcept = map(subSkill, model);
      // Each pair is linked both ways: parent is-hyperonym of child, and child is-hyponym of
      // parent.
      model.addRelation(concept, subConcept, ConceptOntology.REL_HYPERONYM);
      model.addRelation(subConcept, concept, ConceptOntology.REL_HYPONYM);
    }
    
    return concept;

  }

}
