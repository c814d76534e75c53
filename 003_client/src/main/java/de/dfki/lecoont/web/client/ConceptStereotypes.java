/*
 * Enumerates concept node stereotypes, each carrying a fixed integer key that getKey returns; the
 * keys are written out so they do not depend on declaration order.
 */
package de.dfki.lecoont.web.client;

/**
 * Different stereotypes for conceptnodes in concept maps
 */
public enum ConceptStereotypes {
	Concept(0),
	SemanticProcessType(1),
	Person(2),
	Role(3),
	Department(4),
	Organization(5),
	ProcessTypeInstance(6),
	Project(7),
	Risk(8),
	Building(9),
	City(10),
	Sight(11),
	Event(12),
	Order(13),
	Season(14),
	CalendarWeek(15),
	/**
	 * Keys jump from 15 to 200 here, so Category's ordinal is 16 but its key is 200; use getKey,
	 * not ordinal().
	 */
	Category(200),
	Product(201),
	Component(202),
	ServiceRequest(203),
	Alarm(204);
	
	private final int key;
	ConceptStereotypes(int key) {
		this.key = key;
	}
	
	public int getKey() {
		return key;
	}
}
