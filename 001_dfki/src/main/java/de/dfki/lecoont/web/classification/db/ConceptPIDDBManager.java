/*
 * Stores and reads concept relations, crawler job bookkeeping, and the concepts and concept maps
 * assigned to contexts, together with user feedback on them. Most public methods take a connection
 * from DBConnectionProxy and close it in a finally block through ConceptDBManager.closeConnection;
 * getNextId and setConceptWeights instead work on a connection the caller passes in. Two in-memory
 * caches hold context concepts per user and context, and concept maps per context. The writing
 * methods evict the affected cache entries before they change rows. A crawl runs startCrawlerJob,
 * then identifyChangedConcepts or identifyAllConcepts to fill the job's lists, then
 * finishCrawlerJob to mark audit records exported and log the end time.
 */
package de.dfki.lecoont.web.classification.db;

import de.dfki.lecoont.data.DataCenter;
import de.dfki.lecoont.db.ConceptDBManager;
import de.dfki.lecoont.db.DBConnectionProxy;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.model.ConceptStereotypeFactory;
import de.dfki.lecoont.web.classification.crawler.CrawlerJob;
import de.dfki.lecoont.web.concept.service.ConceptService;
import de.dfki.lecoont.web.model.PlainConceptInfo;
import de.dfki.lecoont.web.model.RelatedConceptContainer;
import de.dfki.lecoont.web.model.WeightedConceptInfo;
import de.dfki.lecoont.web.service.util.LeCoOnt2POJOConvertor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class ConceptPIDDBManager {

	protected HashMap<String, Integer> userMap = new HashMap<String, Integer>();

	/**
	 * Cache of assigned concepts keyed "userID_contextID". Every access synchronizes on the map
	 * itself, and removeFromCache drops the entries of one context for all users.
	 */
	protected HashMap<String, ArrayList<WeightedConceptInfo>> contextUserTagMap = new HashMap<String, ArrayList<WeightedConceptInfo>>();
	/**
	 * Cache of concept maps keyed by context id, guarded by synchronizing on the map.
	 * addCMs2Context and removeCMsFromContext drop the entry of their context.
	 */
	protected HashMap<String, ArrayList<ConceptMap>> contextCMMap = new HashMap<String, ArrayList<ConceptMap>>();
	
	/**
	 * Created lazily by getInstance and then reused.
	 */
	private static ConceptPIDDBManager instance = null;

	/**
	 * Bit flags parsed from binary: 100 is 4, 010 is 2 and 001 is 1. setConceptWeights ORs them
	 * into the cargo string, so a cargo of 7 carries all three.
	 */
	public static final int UP_ENABLED = Integer.parseInt("100", 2);
	public static final int DN_ENABLED = Integer.parseInt("010", 2);
	public static final int DEL_ENABLED = Integer.parseInt("001", 2);

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static ConceptPIDDBManager getInstance() {
		if (instance == null) {
			instance = new ConceptPIDDBManager();
		}
		return instance;
	}

	public static void main(String[] args) {
	}

	public List<RelatedConceptContainer> loadNearestConcepts(String sessionID, ConceptData data) throws Exception {
		// direction 2: both outgoing and incoming relations
		return loadNearestConcepts(sessionID, data, null, null, 2);
	}

	/**
	 * Runs up to two queries, FROM first and TO second, and appends their containers to one list
	 * in that order. Any other direction value returns an empty list. The optional filters are
	 * spliced into both queries as SQL fragments, and the connection is closed even when a query
	 * fails.
	 */
	public List<RelatedConceptContainer> loadNearestConcepts(String sessionID, ConceptData data, String conceptTypeFilter, String relationTypeFilter, int direction)
			throws Exception {
		ArrayList<RelatedConceptContainer> relConceptContainers = new ArrayList<RelatedConceptContainer>();
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			PreparedStatement ps = null;
			// 0: outgoing, 1: incoming, 2: both
			if (direction == RelatedConceptContainer.BOTH||direction==RelatedConceptContainer.FROM) {
				// Outgoing case: the given uri is concept1 and the neighbour is concept2. Ordering
				// by relation name is required because loadDirectionalNeighbourConcepts groups
				// only consecutive rows; unsorted rows would split one relation into several
				// containers. Each non-empty filter fragment ends in a space, so "order by" stays
				// separated.
				ps = conn.prepareStatement("select ddc2c.name, lc.uri from learning_concept as lc, c2crelation as c2c, dd_c2crelatype as ddc2c where c2c.concept1 = ? and lc.uri = c2c.concept2 and c2c.rela_id = ddc2c.id " + generateConceptTypeFilterClause(conceptTypeFilter)
						+ generateRelationTypeFilterClause(relationTypeFilter) + "order by ddc2c.name");
				ps.setString(1, data.getUri());
				this.loadDirectionalNeighbourConcepts(sessionID, relConceptContainers, ps, RelatedConceptContainer.FROM, conn);
				ps.close();
			}
			if (direction == RelatedConceptContainer.BOTH||direction==RelatedConceptContainer.TO) {
				// Incoming case, mirroring the query above: the given uri is concept2 and the
				// neighbour comes from concept1.
				ps = conn.prepareStatement("select ddc2c.name, lc.uri from learning_concept as lc, c2crelation as c2c, dd_c2crelatype as ddc2c where c2c.concept2 = ? and lc.uri = c2c.concept1 and c2c.rela_id = ddc2c.id " + generateConceptTypeFilterClause(conceptTypeFilter)
						+ generateRelationTypeFilterClause(relationTypeFilter) + "order by ddc2c.name");
				ps.setString(1, data.getUri());
				this.loadDirectionalNeighbourConcepts(sessionID, relConceptContainers, ps, RelatedConceptContainer.TO, conn);
				ps.close();
			}
		} finally {
			ConceptDBManager.closeConnection(conn);
		}

		return relConceptContainers;
	}

	/**
	 * Builds an extra condition on relation names from a ';'-separated list. Single quotes are
	 * doubled so each token stays one SQL literal: "a;b's" gives " and ddc2c.name in ('a','b''s')
	 * ". A null input returns "", and so does an input like ";;", because StringTokenizer skips
	 * empty tokens.
	 */
	private String generateRelationTypeFilterClause(String relationTypeFilter) {
		if (relationTypeFilter == null)
			return "";

		StringTokenizer st = new StringTokenizer(relationTypeFilter, ";");

		StringBuffer sb = new StringBuffer();

		// A single name gives an equality test instead of an IN list.
		if (st.countTokens() == 1) {
			try {
				String token = st.nextToken();
				sb.append(" and ddc2c.name = '");
				sb.append(token.replace("'", "''"));
				sb.append("' ");
				return sb.toString();
			} catch (Exception e) {
				return "";
			}
		} else if (st.countTokens() > 1) {
			sb.append(" and ddc2c.name in (");
			// The count is read once before the loop because countTokens reports only the tokens
			// still remaining, so it shrinks as tokens are consumed.
			int cnt = st.countTokens();
			for (int i = 0; i < cnt; i++) {
				try {
					String token = st.nextToken();
					if (i != 0) {
						sb.append(",");
					}
					sb.append("'");
					sb.append(token.replace("'", "''"));
					sb.append("'");
				} catch (Exception e) {

				}
			}

			sb.append(") ");

			return sb.toString();
		} else {
			return "";
		}

	}

	/**
	 * Builds an extra condition on concept type ids from a ','-separated list. Tokens that fail
	 * Integer.parseInt are dropped, so "3,5,x" gives " and lc.type_id in (3,5) ". A single
	 * non-numeric token, or null, gives "".
	 */
	private String generateConceptTypeFilterClause(String conceptTypeFilter) {
		if (conceptTypeFilter == null)
			return "";

		StringTokenizer st = new StringTokenizer(conceptTypeFilter, ",");

		StringBuffer sb = new StringBuffer();

		if (st.countTokens() == 1) {
			try {
				String token = st.nextToken();
				// only numeric type ids are accepted
				Integer.parseInt(token);
				sb.append(" and lc.type_id = ");
				sb.append(token);
				sb.append(" ");
				return sb.toString();
			} catch (Exception e) {
				return "";
			}
		} else if (st.countTokens() > 1) {
			sb.append(" and lc.type_id in (");
			// Read once for the same reason as in the relation filter: countTokens decreases as
			// tokens are taken.
			int cnt = st.countTokens();
			for (int i = 0; i < cnt; i++) {
				try {
					String token = st.nextToken();
					// only numeric type ids are accepted
					Integer.parseInt(token);
					if (i != 0) {
						sb.append(",");
					}
					sb.append(token);
				} catch (Exception e) {

				}
			}

			sb.append(") ");

			return sb.toString();
		} else {
			return "";
		}

	}

	/**
	 * Turns rows of (relation name, neighbour uri) into one container per run of equal names. For
	 * rows (partOf,a), (partOf,b), (uses,c) it produces partOf[a,b] and uses[c]. Each uri is
	 * resolved through ConceptService.getFilteredConceptDataInt, and null results are left out, so
	 * a container can end with an empty array. Info items are attached afterwards on the caller's
	 * open connection.
	 */
	private void loadDirectionalNeighbourConcepts(String sessionID, ArrayList<RelatedConceptContainer> relConceptContainers, PreparedStatement ps, int direction, Connection conn)
			throws Exception {
		ArrayList<WeightedConceptInfo> allConcepts = new ArrayList<WeightedConceptInfo>();
		ResultSet rs = ps.executeQuery();
		RelatedConceptContainer container = null;
		ArrayList<PlainConceptInfo> relConcepts = null;

		while (rs.next()) {
			String relaName = rs.getString(1);
			// A new group starts on the first row or whenever the name changes. The finished
			// container is added to the list before its array is set; that works because the list
			// holds the same object.
			if (container == null || !container.getRelationName().equals(relaName)) {
				if (container != null) {
					relConceptContainers.add(container);
					container.setConcepts(relConcepts.toArray(new PlainConceptInfo[0]));
				}
				container = new RelatedConceptContainer();
				container.setRelationName(relaName);
				container.setDirection(direction);
				relConcepts = new ArrayList<PlainConceptInfo>();
			}

			WeightedConceptInfo wci = new ConceptService().getFilteredConceptDataInt(sessionID, rs.getString(2), null, null, null, direction, false);
			if (wci != null) {
				relConcepts.add(wci);
				allConcepts.add(wci);
			}
		}
		// Flushes the last group. When there were no rows, no container is added.
		if (container != null) {
			relConceptContainers.add(container);
			container.setConcepts(relConcepts.toArray(new PlainConceptInfo[0]));
		}
		rs.close();

		// Runs only after the result set is closed. An exception for one concept is caught, so the
		// remaining concepts still get their info items.
		for (WeightedConceptInfo ci : allConcepts) {
			try {
				LeCoOnt2POJOConvertor.addAttachedInfoContainers(ci, ConceptDBManager.loadInfoItemsForConcept(ci.getUrl(), conn));
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Collects unexported audit records whose field is 'id', reading new_value as the concept uri.
	 * The VertexAdded query must run first: updated uris are kept only if they are not already in
	 * the added list and not already in the updated list. Added uris are not deduplicated.
	 */
	public void identifyChangedConcepts(CrawlerJob job) throws Exception {
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			ArrayList<String> addedUriList = new ArrayList<String>();

			ArrayList<String> updatedUriList = new ArrayList<String>();

			ArrayList<Integer> exportedRecordIds = new ArrayList<Integer>();

			PreparedStatement st = conn.prepareStatement("select old_value, new_value, record_id from audit_record, audit_record_data "
					+ " where audit_record.id = audit_record_data.record_id and "
					+ " audit_record.type = ? and exported = 0 and field_name = 'id' ");
			st.setString(1, "VertexAdded");
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				addedUriList.add(rs.getString(2));
				exportedRecordIds.add(Integer.valueOf(rs.getInt(3)));
			}
			rs.close();

			// Reuses the same prepared statement with only the type parameter changed.
			st.setString(1, "VertexUpdated");
			rs = st.executeQuery();
			while (rs.next()) {
				String uri = rs.getString(2);
				if (!addedUriList.contains(uri) && !updatedUriList.contains(uri))
					updatedUriList.add(uri);
				// The record id is kept even when its uri was skipped as a repeat, so
				// finishCrawlerJob marks every matched record as exported.
				exportedRecordIds.add(Integer.valueOf(rs.getInt(3)));
			}

			rs.close();
			st.close();

			job.insertedConcepts = addedUriList;
			job.updatedConcepts = updatedUriList;
			job.exportedRecords = exportedRecordIds;
		} finally {
			ConceptDBManager.closeConnection(conn);
		}
	}

	/**
	 * Full crawl: every concept uri counts as inserted. With no updates and no audit records,
	 * finishCrawlerJob then only writes the end time.
	 */
	public void identifyAllConcepts(CrawlerJob job) throws Exception {
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			ArrayList<String> addedUriList = new ArrayList<String>();

			PreparedStatement st = conn.prepareStatement("select uri from learning_concept");
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				addedUriList.add(rs.getString(1));
			}
			rs.close();
			st.close();

			ArrayList<String> updatedUriList = new ArrayList<String>();
			ArrayList<Integer> exportedRecordIds = new ArrayList<Integer>();

			job.insertedConcepts = addedUriList;
			job.updatedConcepts = updatedUriList;
			job.exportedRecords = exportedRecordIds;
		} finally {
			ConceptDBManager.closeConnection(conn);
		}

	}

	/**
	 * The job id is one above the largest existing id, through getNextId. The start row is
	 * inserted before the job is returned, so finishCrawlerJob can later update it by that id.
	 */
	public CrawlerJob startCrawlerJob() throws Exception {
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			CrawlerJob job = new CrawlerJob();
			job.jobId = getNextId(conn, "crawler_job_log", "id");
			job.startDate = new Date();

			PreparedStatement st = conn.prepareStatement("insert into crawler_job_log (id, start_time) values(?, ?)");
			st.setInt(1, job.jobId);
			st.setDate(2, new java.sql.Date(job.startDate.getTime()));
			st.executeUpdate();
			st.close();
			return job;
		} finally {
			ConceptDBManager.closeConnection(conn);
		}
	}

	/**
	 * Expects a job whose exportedRecords were filled by identifyChangedConcepts or
	 * identifyAllConcepts. It runs one update per record id and then stores the end time on the
	 * row created by startCrawlerJob.
	 */
	public void finishCrawlerJob(CrawlerJob job) throws Exception {
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			PreparedStatement st = conn.prepareStatement("update audit_record set exported = 1 where id = ?");
			for (Integer id : job.exportedRecords) {
				st.setInt(1, id.intValue());
				st.executeUpdate();
			}

			st.close();

			st = conn.prepareStatement("update crawler_job_log set end_time = ? where id = ?");
			st.setDate(1, new java.sql.Date(new Date().getTime()));
			st.setInt(2, job.jobId);
			st.executeUpdate();

			st.close();
		} finally {
			ConceptDBManager.closeConnection(conn);
		}
	}

	/**
	 * Returns MAX(field)+1, so a largest id of 41 gives 42. On an empty table MAX is SQL NULL,
	 * which getInt reads as 0, giving 1. Table and field names are concatenated into the SQL;
	 * every caller here passes fixed names.
	 */
	public int getNextId(Connection conn, String tableName, String fieldName) throws Exception {
		int result = 0;
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery("select max(" + fieldName + ") from " + tableName);
		if (rs.next()) {
			result = rs.getInt(1) + 1;
		}
		rs.close();
		st.close();
		return result;
	}

	/**
	 * Holds the cache lock for the whole call, database work included, so callers for any key wait
	 * on each other. On a miss it loads the context's concepts through DataCenter, converts them,
	 * sets their weights and caches the list. For user -1 the cached list is empty.
	 */
	public List<WeightedConceptInfo> getAssignedConcepts4Context(long userID, String contextID) throws Exception {
		// For example, user 7 and context "abc" give "7_abc"; removeFromCache later matches it by
		// the suffix "_abc".
		String key = "" + userID + "_" + contextID;
		synchronized (contextUserTagMap) {
			ArrayList<WeightedConceptInfo> result = contextUserTagMap.get(key);
			if (result == null) {
				result = new ArrayList<WeightedConceptInfo>();

				Connection conn = DBConnectionProxy.getInstance().getConnection();
				try {
					PreparedStatement psContextConcepts = conn
							.prepareStatement("select cc.id, cc.concept_uri, lc.label, lc.alt_label, lc.description, lc.translations, lc.type_id, lc.public_visible from context_concept as cc, learning_concept as lc where cc.context_guid = ? and cc.concept_uri = lc.uri");
					psContextConcepts.setString(1, contextID);

					ResultSet rs = psContextConcepts.executeQuery();
					while (rs.next()) {
						ConceptData vd = DataCenter.getVertexData(rs.getString(2), userID);

						vd.setUri(rs.getString(2));
						vd.setLabel(rs.getString(3));
						vd.setAltLabel(rs.getString(4));
						vd.setDescription(rs.getString(5));
						vd.setTranslations(rs.getString(6));
						vd.setStereotype(ConceptStereotypeFactory.getStereotype(rs.getInt(7)));
						vd.setOwner(DataCenter.getLecoontUser(ConceptDBManager.getConceptOwnerId(rs.getString(2))));
						vd.setVisibility(ConceptDBManager.getConceptVisibility(rs.getString(2)));
						vd.setVisible(rs.getBoolean(8));

						// -1 marks a user who is not logged on
						if (userID != -1L) {
							result.add(LeCoOnt2POJOConvertor.convertVertex2POJO(vd));
						}
					}

					rs.close();
					psContextConcepts.close();

					// Weights must be computed on this open connection, before the finally block
					// closes it.
					setConceptWeights(conn, result, userID, contextID);
				} finally {
					ConceptDBManager.closeConnection(conn);
				}
				contextUserTagMap.put(key, result);
			} else {
				// Cache hit: each entry is rebuilt from DataCenter.getUnmodifiedVertexData to pick
				// up current concept data, while the cached weight and cargo are copied over. The
				// cached list itself is not replaced.
				ArrayList<WeightedConceptInfo> updatedResult = new ArrayList<WeightedConceptInfo>();
				for (WeightedConceptInfo wci : result) {
					ConceptData vd = DataCenter.getUnmodifiedVertexData(wci.getUrl());
					WeightedConceptInfo newWci = LeCoOnt2POJOConvertor.convertVertex2POJO(vd);
					newWci.setWeight(wci.getWeight());
					newWci.setCargo(wci.getCargo());
					updatedResult.add(newWci);
				}
				result = updatedResult;
			}

			return result;
		}
	}

	/**
	 * Runs one feedback query per concept and updates that concept in place. Weight is the sum of
	 * points over all users' feedback. For the requesting user, type 2 sets the DEL flag. DN is
	 * set when the weight is at least 0, and UP is always set. Example: user 7 with type 2 worth
	 * +1 plus another user's row worth -3 gives weight -2 and cargo 1|4 = "5". With no rows the
	 * result is weight 0 and cargo "6".
	 */
	public void setConceptWeights(Connection conn, ArrayList<WeightedConceptInfo> result, long userID, String contextID) throws Exception {
		PreparedStatement psWeights = conn
				.prepareStatement("select user_id, feedback_type, points from user_context_concept as ucc, feedback_type as ft where context_guid=? and concept_uri = ? and ucc.feedback_type = ft.id");
		for (WeightedConceptInfo wci : result) {
			psWeights.setString(1, contextID);
			psWeights.setString(2, wci.getUrl());

			ResultSet rsWeights = psWeights.executeQuery();
			int weight = 0;
			int cargo = Integer.parseInt("000", 2);
			int userVotes = 0;
			while (rsWeights.next()) {
				int feedbackType = rsWeights.getInt(2);
				int tcUserID = rsWeights.getInt(1);

				int points = rsWeights.getInt(3);
				weight += points;
				if (tcUserID == userID) {
					// feedback type 2: the concept was added by this user
					if (feedbackType == 2) {
						cargo |= DEL_ENABLED;
					} else {
						userVotes += points;
					}
				}
			}

			if (weight >= 0) {
				cargo |= DN_ENABLED;
			}

			cargo |= UP_ENABLED;

			wci.setCargo("" + cargo);
			wci.setWeight(weight);
			rsWeights.close();
		}
		psWeights.close();
	}

	/**
	 * Unlike getAssignedConcepts4Context, this reads several contexts without the cache. The input
	 * "'a','b'" yields ids a and b and the clause "in (?,?)". An empty or null list yields "in
	 * (null)", which matches no row.
	 */
	public List<WeightedConceptInfo> getConcepts4ContextIDList(long userID, String contextIDList) throws Exception {
		ArrayList<WeightedConceptInfo> result = new ArrayList<WeightedConceptInfo>();
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			List<String> contextIDs = splitContextIDList(contextIDList);
			StringBuffer placeholders = new StringBuffer();
			for (int i = 0; i < contextIDs.size(); i++) {
				if (i != 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
			}
			if (contextIDs.isEmpty()) {
				placeholders.append("null");
			}
			PreparedStatement psContextConcepts = conn.prepareStatement("select cc.id, cc.context_guid, cc.concept_uri, lc.label, lc.alt_label, lc.description, lc.translations, lc.type_id "
					+ "from context_concept as cc, learning_concept as lc where cc.context_guid in (" + placeholders + ") " + "and cc.concept_uri = lc.uri");
			for (int i = 0; i < contextIDs.size(); i++) {
				psContextConcepts.setString(i + 1, contextIDs.get(i));
			}

			ResultSet rsConcepts = psContextConcepts.executeQuery();
			// Overwritten on every row before use; weights are computed for the context of the row
			// where a concept first appears.
			String contextID = "-1";
			while (rsConcepts.next()) {
				String url = rsConcepts.getString(3);
				WeightedConceptInfo wci = new WeightedConceptInfo();
				contextID = rsConcepts.getString(2);
				wci.setUrl(url);

				// The check depends on WeightedConceptInfo equality, since the new object carries
				// only its url at this point.
				if (result.contains(wci))
					continue; // url already in the list, no duplicates

				wci.setLabel(rsConcepts.getString(4));
				wci.setAltLabel(rsConcepts.getString(5));
				wci.setDescription(rsConcepts.getString(6));
				wci.setTranslations(rsConcepts.getString(7));
				wci.setTypeID(rsConcepts.getInt(8));

				// -1 marks a user who is not logged on
				if (userID == -1L)
					continue;

				result.add(wci);
				// Wrapped in a one-element ArrayList because setConceptWeights needs one. It sets
				// weight and cargo on this same object, which is already in the result.
				setConceptWeights(conn, new ArrayList<WeightedConceptInfo>(Collections.singletonList(wci)), userID, contextID);
			}
			rsConcepts.close();
			psContextConcepts.close();
		} finally {
			ConceptDBManager.closeConnection(conn);
		}

		return result;
	}

	/**
	 * The concepts to which an info item with this url is attached.
	 */
	public List<WeightedConceptInfo> getConcepts4Url(String url) throws Exception {
		ArrayList<WeightedConceptInfo> result = new ArrayList<WeightedConceptInfo>();
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			// "distinct" collapses repeats when one concept is linked to several info items that
			// share this url.
			PreparedStatement ps = conn.prepareStatement("select distinct lc.uri, lc.label, lc.alt_label, lc.description, lc.translations, lc.type_id "
					+ "from info_item as ii, concept_item as ci, learning_concept as lc where ii.url = ? and ci.info_item_id = ii.id and ci.concept = lc.uri");
			ps.setString(1, url);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				WeightedConceptInfo wci = new WeightedConceptInfo();
				wci.setUrl(rs.getString(1));
				wci.setLabel(rs.getString(2));
				wci.setAltLabel(rs.getString(3));
				wci.setDescription(rs.getString(4));
				wci.setTranslations(rs.getString(5));
				wci.setTypeID(rs.getInt(6));
				result.add(wci);
			}
			rs.close();
			ps.close();
		} finally {
			ConceptDBManager.closeConnection(conn);
		}
		return result;
	}

	/**
	 * Splits on commas, trims each token and strips one pair of surrounding single quotes, undoing
	 * doubled quotes inside. So " 'x''y' , z" gives ["x'y", "z"]. A lone "'" is kept as it is, and
	 * null gives an empty list.
	 */
	private static List<String> splitContextIDList(String contextIDList) {
		ArrayList<String> ids = new ArrayList<String>();
		if (contextIDList == null)
			return ids;
		StringTokenizer st = new StringTokenizer(contextIDList, ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			if (token.length() >= 2 && token.startsWith("'") && token.endsWith("'")) {
				token = token.substring(1, token.length() - 1).replace("''", "'");
			}
			ids.add(token);
		}
		return ids;
	}

	/**
	 * Deletes the assignment and then records feedback type 3 for the user.
	 * getUserNegativeFeedback4Context later reports that type for this context.
	 */
	public void removeContextConcept(long userID, String contextID, String conceptURI) throws Exception {
		this.removeFromCache(userID, contextID);
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			PreparedStatement pst = null;

			pst = conn.prepareStatement("delete from context_concept where context_guid = ? and concept_uri = ?");
			pst.setString(1, contextID);
			pst.setString(2, conceptURI);
			pst.executeUpdate();
			pst.close();

			voteContextConcept(contextID, conceptURI, 3, conn, userID);

		} finally {
			ConceptDBManager.closeConnection(conn);
		}
	}

	/**
	 * The userID is not used in the match: for context "abc", both "7_abc" and "9_abc" are
	 * dropped. Keys of a context id such as "x_abc" also end in "_abc" and go too.
	 */
	private void removeFromCache(long userID, String contextID) {
		// the context's concepts and weights change for every user who cached them
		synchronized (this.contextUserTagMap) {
			contextUserTagMap.keySet().removeIf(key -> key.endsWith("_" + contextID));
		}
	}

	/**
	 * Holds the instance lock. If the pair already exists it returns without recording feedback,
	 * but the cache has already been evicted. Otherwise it inserts with a max+1 id and records
	 * type 2, which gives this user the DEL flag in setConceptWeights.
	 */
	public synchronized void addContextConcept(long userID, String contextID, String conceptURI) throws Exception {
		this.removeFromCache(userID, contextID);
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			PreparedStatement pst = conn.prepareStatement("select id from context_concept where context_guid = ? and concept_uri = ?");
			pst.setString(1, contextID);
			pst.setString(2, conceptURI);

			ResultSet rs = pst.executeQuery();
			if (rs.next()) {
				// already exists, stop
				rs.close();
				pst.close();
				return;
			}
			pst.close();

			int nextID = getNextId(conn, "context_concept", "id");

			pst = conn.prepareStatement("insert into context_concept(id,context_guid,concept_uri) values(?,?,?)");
			pst.setInt(1, nextID);
			pst.setString(2, contextID);
			pst.setString(3, conceptURI);
			pst.executeUpdate();
			pst.close();

			voteContextConcept(contextID, conceptURI, 2, conn, userID);
		} finally {
			ConceptDBManager.closeConnection(conn);
		}
	}

	/**
	 * Public entry that opens its own connection. addType is stored as the feedback_type.
	 */
	public void voteContextConcept(long userID, String contextID, String conceptURI, int addType) throws Exception {
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			voteContextConcept(contextID, conceptURI, addType, conn, userID);

		} finally {
			ConceptDBManager.closeConnection(conn);
		}
	}

	/**
	 * Holds the instance lock, which addContextConcept also holds, so for calls through this
	 * instance the max+1 id and its insert run without another such call in between. Eviction here
	 * makes the next getAssignedConcepts4Context recompute weights.
	 */
	private synchronized void voteContextConcept(String contextID, String conceptURI, int addType, Connection conn, long userID) throws Exception, SQLException {
		this.removeFromCache(userID, contextID);
		
		PreparedStatement pst = conn.prepareStatement("insert into user_context_concept(id, context_guid, concept_uri, user_id, feedback_time, feedback_type) values(?,?,?,?,?,?)");
		int nextFeedbackID = getNextId(conn, "user_context_concept", "id");

		pst.setInt(1, nextFeedbackID);
		pst.setString(2, contextID);
		pst.setString(3, conceptURI);
		pst.setLong(4, userID);
		pst.setDate(5, new java.sql.Date(new Date().getTime()));
		pst.setInt(6, addType);
		pst.executeUpdate();
		pst.close();
	}

	/**
	 * Concatenates two lists: this context's feedback of types 3 and 7, then the user's types 4
	 * and 5 from any context. Only the url is set on each entry, and a url found in both queries
	 * appears twice.
	 */
	public WeightedConceptInfo[] getUserNegativeFeedback4Context(long userID, String contextID) throws Exception {
		ArrayList<WeightedConceptInfo> result = new ArrayList<WeightedConceptInfo>();
		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			PreparedStatement psNegFeedbacksNotRelevantToContext = conn
					.prepareStatement("select concept_uri from user_context_concept where context_guid=? and user_id = ? and feedback_type in (3,7)");
			psNegFeedbacksNotRelevantToContext.setString(1, contextID);
			psNegFeedbacksNotRelevantToContext.setLong(2, userID);
			ResultSet rs = psNegFeedbacksNotRelevantToContext.executeQuery();
			while (rs.next()) {
				WeightedConceptInfo wci = new WeightedConceptInfo();
				wci.setUrl(rs.getString(1));
				result.add(wci);
			}
			rs.close();
			psNegFeedbacksNotRelevantToContext.close();

			PreparedStatement psNegFeedbacksNotInterestedOrKnow = conn
					.prepareStatement("select concept_uri from user_context_concept where user_id = ? and feedback_type in (4,5)");
			psNegFeedbacksNotInterestedOrKnow.setLong(1, userID);
			rs = psNegFeedbacksNotInterestedOrKnow.executeQuery();
			while (rs.next()) {
				WeightedConceptInfo wci = new WeightedConceptInfo();
				wci.setUrl(rs.getString(1));
				result.add(wci);
			}
			rs.close();
			psNegFeedbacksNotInterestedOrKnow.close();
		} finally {
			ConceptDBManager.closeConnection(conn);
		}
		return result.toArray(new WeightedConceptInfo[0]);
	}

	/**
	 * Holds the map lock during loading. On a miss, each linked project's metadata comes from
	 * DataCenter by id and gets its title from the row, in title order. The cached list object
	 * itself is returned, so changes by a caller change the cache.
	 */
	public ArrayList<ConceptMap> getAssignedCMs4Context(String contextID) throws Exception {
		synchronized (contextCMMap) {
			ArrayList<ConceptMap> result = contextCMMap.get(contextID);
			if (result == null) {
				result = new ArrayList<ConceptMap>();
				Connection conn = DBConnectionProxy.getInstance().getConnection();
				try {
					PreparedStatement ps = conn
							.prepareStatement("select p.id, p.title, p.default_namespace, p.default_prefix, p.type_id  from project as p, context_concept_map ccm  where p.id = ccm.project_id  and ccm.context_guid = ?  order by p.title");
					ps.setString(1, contextID);

					ResultSet rs = ps.executeQuery();
					while (rs.next()) {
						ConceptMap op = DataCenter.getConceptMapMetaData(rs.getLong(1));
						op.setProjectTitle(rs.getString(2));
						result.add(op);
					}

					rs.close();
					ps.close();

					contextCMMap.put(contextID, result);
				} finally {
					ConceptDBManager.closeConnection(conn);
				}
			}
			return result;
		}
	}

	/**
	 * Evicts the context's cached maps, then inserts a link with an id one above
	 * ConceptDBManager.maxNumber for the table.
	 */
	public void addCMs2Context(String contextID, int cmID) throws Exception {
		synchronized (contextCMMap) {
			contextCMMap.remove(contextID);
		}

		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			int nextID = ConceptDBManager.maxNumber("context_concept_map", "id", conn) + 1;
			PreparedStatement ps = conn.prepareStatement("insert into context_concept_map(id,context_guid,project_id) values (?,?,?)");
			ps.setInt(1, nextID);
			ps.setString(2, contextID);
			ps.setInt(3, cmID);
			ps.executeUpdate();

			ps.close();
		} finally {
			ConceptDBManager.closeConnection(conn);
		}
	}

	/**
	 * Evicts the context's cached maps, then deletes every link row for this context and project.
	 * When no row matches, nothing changes.
	 */
	public void removeCMsFromContext(String contextID, int cmID) throws Exception {
		synchronized (contextCMMap) {
			contextCMMap.remove(contextID);
		}

		Connection conn = DBConnectionProxy.getInstance().getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("delete from context_concept_map where context_guid = ? and project_id = ?");
			ps.setString(1, contextID);
			ps.setInt(2, cmID);
			ps.executeUpdate();

			ps.close();
		} finally {
			ConceptDBManager.closeConnection(conn);
		}
	}
}
