package de.dfki.lecoont.db;

import de.dfki.lecoont.model.ConceptMap;

import java.util.logging.Logger;

/**
 * This class contains methods which produce Database commands as Strings
 * 
 */
public final class CommandSet {

	/**
	 * Constructs a SQL 'INSERT INTO' String which commands the Database to insert the values
	 * uri, label, alt_label, description and translations into the Concept table
	 * 
	 * @return
	 */
	public static final String insertConcept(String label, String uri, String altLabel,
			String description, String translations) {
		
		String[] valueArray = {
			uri,
			label,
			altLabel,
			description,
			translations};

		String[] nameArray = {
			"uri",
			"label",
			"alt_label",
			"description",
			"translations"};

		StringBuffer sb = new StringBuffer("INSERT INTO ");
		sb.append("learning_concept");
		sb.append(" ");

		sb.append(getList(nameArray, ""));
		sb.append(" VALUES ");
		sb.append(getList(valueArray, "'"));
		Logger.getLogger("de.dfki.km.teal.util").info(sb.toString());
		return sb.toString();
	}

	/**
	 * deletes the concept with the given uri from the Concept table
	 * @param uri
	 * @return
	 */
	public static final String deleteConcept(String uri) {
		StringBuffer sb = new StringBuffer("DELETE FROM ");
		sb.append("learning_concept");
		sb.append(" WHERE ");
		sb.append(getEquation("uri", uri, "'"));
		Logger.getLogger("de.dfki.lecoont.db").info(sb.toString());
		return sb.toString();
	}

	/**
	 * deletes all relations of the given concept to all other concepts
	 * @param name
	 * @return
	 */
	public static final String deleteConceptRelations(String name) {
		StringBuffer sb = new StringBuffer("DELETE FROM ");
		sb.append("c2crelation");
		sb.append(" WHERE ");
		sb.append(getEquation("concept1", name, "'"));
		sb.append(" OR ");
		sb.append(getEquation("concept2", name, "'"));
		System.out.println(sb.toString());
	
		return sb.toString();
	}

	/**
	 * deletes the relation of the given type (relationID corresponds to the id in the 
	 * dd_c2crelatype table) among the given concepts
	 * @param relationID
	 * @param firstConcept
	 * @param secondConcept
	 * @return
	 */
	public static final String deleteConceptRelation(int relationID,
			String firstConcept, String secondConcept) {
		StringBuffer sb = new StringBuffer("DELETE FROM ");
		sb.append("c2crelation");
		sb.append(" WHERE ");
		sb.append(getEquation("concept1", firstConcept, "'"));
		sb.append(" AND ");
		sb.append(getEquation("concept2", secondConcept, "'"));
		sb.append(" AND ");
		sb.append(getEquation("rela_id", String.valueOf(relationID), ""));
		Logger.getLogger("de.dfki.lecoont.db").info(sb.toString());
		return sb.toString();
	}

	/**
	 * inserts a new conceptrelation between the given concepts into the dbms
	 * @param op
	 * @param prName
	 * @param secName
	 * @param relationID
	 * @param id
	 * @return
	 */
	public static final String insertConceptRelation(
			ConceptMap op,String prName, String secName,
			int relationID, int id) {
		
		String[] nameArray = { "project_id","id",  "concept1", "concept2", "rela_id" };
		StringBuffer sb = new StringBuffer("INSERT INTO ");
		sb.append("c2crelation");
		sb.append(" ");
		sb.append(getList(nameArray, ""));
		sb.append(" VALUES (");
		sb.append(String.valueOf(op.getId()));
		sb.append(", ");
		sb.append(String.valueOf(id));
		sb.append(", '");
		sb.append(escape(prName));
		sb.append("', '");
		sb.append(escape(secName));
		sb.append("', ");
		sb.append(String.valueOf(relationID));
		sb.append(")");
		System.out.println(sb.toString());
		return sb.toString();
	}

	/**
	 * returns a SQL command which fetches the largest integer in the given column.
	 * can be used to find the largest ID currently assigned.
	 * 
	 * @param column
	 * @return
	 */
	public static final String maxInteger(String table, String column) {
		StringBuffer sb = new StringBuffer("SELECT ");
		sb.append("max(");
		sb.append(column);
		sb.append(") FROM ");
		sb.append(table);

		return sb.toString();
	}

	/**
	 * returns a SQL command which fetches all concepts, ordered by label
	 * @return
	 */
	public static final String getConcepts()  {
			return  "SELECT * FROM learning_concept  ORDER BY  label";
	}

	/**
	 * fetches all conceptrelations 
	 * see getConcepts
	 * @return
	 */
	public static final String getRelations()  {
		
		StringBuffer sb = new StringBuffer("SELECT ");
		sb.append("concept1");
		sb.append(", ");
		sb.append("concept2");
		sb.append(", ");
		sb.append("name");
		sb.append(" FROM ");
		sb.append("c2crelation");
		sb.append(", ");
		sb.append("dd_c2crelatype");
		sb.append(" WHERE ");
		sb.append(getEquation("rela_id", "id", ""));
		return sb.toString();
	}
	
	public static final String getRelationID(String relationType) {
		StringBuffer sb = new StringBuffer("SELECT ");
		sb.append("id");
		sb.append(" FROM ");
		sb.append("dd_c2crelatype");
		sb.append(" WHERE ");
		sb.append(getEquation("name", relationType, "'"));
		Logger.getLogger("de.dfki.lecoont.db").info(sb.toString());
		return sb.toString();
	}
	
	public static final String insertRelation(String relationName, int relationID){
		String[] nameArray = { "id", "name"};
		StringBuffer sb = new StringBuffer("INSERT INTO ");
		sb.append("dd_c2crelatype");
		sb.append(" ");
		sb.append(getList(nameArray, ""));
		sb.append(" VALUES (");
		sb.append(String.valueOf(relationID));
		sb.append(", '");
		sb.append(escape(relationName));
		sb.append("')");
		Logger.getLogger("de.dfki.lecoont.db").info(sb.toString());
		return sb.toString();
	}
	
	 
	public static final String alterConceptRelation(String firstConcept, String secondConcept, int oldRelaID ,int newRelaID){
		StringBuffer sb = new StringBuffer("UPDATE ");
		sb.append("c2crelation");
		sb.append(" SET ");
		sb.append(CommandSet.getEquation("rela_id", String.valueOf(newRelaID), ""));
		sb.append(" WHERE ");
		sb.append(CommandSet.getEquation("concept1", firstConcept, "'"));
		sb.append(" AND ");
		sb.append(CommandSet.getEquation("concept2", secondConcept, "'"));
		sb.append(" AND ");
		sb.append(CommandSet.getEquation("rela_id", String.valueOf(oldRelaID), ""));
		System.out.println(sb.toString());
	return sb.toString();
	}
	
	public static final String alterConceptLabel(String uri, String label, String altLabel, String description,
			String translations){
		StringBuffer sb = new StringBuffer("UPDATE ");
		sb.append("learning_concept");
		sb.append(" SET \n\r");
		sb.append(CommandSet.getEquation("label", label, "'"));
		sb.append(", \n\r");
		sb.append(CommandSet.getEquation("alt_label", altLabel, "'"));
		sb.append(", \n\r");
		sb.append(CommandSet.getEquation("description", description, "'"));
		sb.append(", \n\r");
		sb.append(CommandSet.getEquation("translations", translations, "'"));
		sb.append(" WHERE \n\r\t"); 
		sb.append(CommandSet.getEquation("uri", uri, "'"));
		Logger.getLogger("de.dfki.lecoont.db").info(sb.toString());
		return sb.toString();
	}

	/**
	 * returns a comma-separated list of the given Strings, each of which is
	 * enclosed by the specified enclosing. The list itself is enclosed by round
	 * brackets. It is appropriate for constructing the 'VALUES' part of an SQL
	 * 'INSERT INTO' statement.
	 * 
	 * @param elementArray
	 * @param enclosing
	 * @return
	 */
	public final static String getList(String[] elementArray, String enclosing) {
		StringBuffer sb = new StringBuffer("(");
		int elementArrayLength = elementArray.length;
		for (int i = 0; i < elementArrayLength; i++) {
			// prepare the string
			sb.append(enclosing);
			sb.append(escape(elementArray[i]));

			if (i < elementArrayLength - 1) {
				// if we are not at the end of the list, we append a comma.
				sb.append(enclosing);
				sb.append(", ");
			}
		}
		sb.append(enclosing);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Constructs a SQL equation,
	 * @param left
	 * @param right
	 * @param enclosing
	 * @return
	 */
	private final static String getEquation(String left, String right, String enclosing) {
		StringBuffer sb = new StringBuffer(left);
		sb.append("=");
		sb.append(enclosing);
		sb.append(escape(right));
		sb.append(enclosing);
		return sb.toString();
	}

	/**
	 * Doubles single quotes so that a value cannot end its SQL string literal.
	 */
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
