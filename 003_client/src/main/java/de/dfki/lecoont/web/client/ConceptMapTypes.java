package de.dfki.lecoont.web.client;

/**
 * Different types of concept maps
 */
public enum ConceptMapTypes {
	ConceptMap,
	Organigram,
	WorkBreakdownStructure,
	RiskBreakdownStructure,
	CompetencyMap;	
}
