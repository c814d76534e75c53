/*
 * Converts Axis2 AXIOM response trees into the client's model objects: search results, concept
 * maps, concepts, projects, edges and attached information items. The public entry points first
 * find the relevant child of the response, either by the local name "return", by an xsi:type
 * suffix, or by both. They then pass that child to element readers. deserializeWeightedConcept is
 * the central reader; it calls retrieveNearestConcepts, which calls back into it for each related
 * concept, and it also uses retrieveAttachedInfos and retrieveRelatedProject. The only shared
 * state is the TYPE_NAME QName. Parsing is lenient: unknown children are ignored, bad numbers are
 * swallowed, and a missing result gives null or an empty array.
 */
package de.dfki.lecoont.web.client;

import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.model.EdgeData;
import de.dfki.lecoont.model.EdgeType;
import de.dfki.lecoont.web.model.MultipleReturnData;
import de.dfki.lecoont.web.model.PlainConceptInfo;
import de.dfki.lecoont.web.model.PlainConceptMap;
import de.dfki.lecoont.web.model.PlainInfoItem;
import de.dfki.lecoont.web.model.RelatedConceptContainer;
import de.dfki.lecoont.web.model.RelatedInfoContainer;
import de.dfki.lecoont.web.model.SearchResult;
import de.dfki.lecoont.web.model.WeightedConceptInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;

public class AXIOMDeserializer {

	/**
	 * QName of the XML Schema instance "type" attribute, which every reader uses to select
	 * elements by their declared schema type. Values are checked with endsWith, so any namespace
	 * prefix passes; for example, "p:SearchResult" matches ":SearchResult".
	 */
	public static QName TYPE_NAME = new QName(
			"http://www.w3.org/2001/XMLSchema-instance", //$NON-NLS-1$
			"type"); //$NON-NLS-1$

	/**
	 * Reads the text of the first child named "return", in any case. Boolean.parseBoolean gives
	 * true only for "true" in any letter case, so "TRUE" gives true and "yes" gives false. The
	 * method also returns false when there is no return child.
	 */
	public static boolean deserializeBooleanResult(OMElement elem) { 

		for (Iterator iter = elem.getChildElements(); iter.hasNext();) {
			Object object = iter.next();
			if (object instanceof OMElement) {
				OMElement result = (OMElement) object;

				if (result.getLocalName().equalsIgnoreCase("return")) {
					try {
						return Boolean.parseBoolean(result.getText());
					} catch (Exception ex) {
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the text of the first "return" child, or null when the element has no such child or
	 * reading the text throws.
	 */
	public static String deserializeStringResult(OMElement elem) { 

		for (Iterator iter = elem.getChildElements(); iter.hasNext();) {
			Object object = iter.next();
			if (object instanceof OMElement) {
				OMElement result = (OMElement) object;

				if (result.getLocalName().equalsIgnoreCase("return")) {
					try {
						return result.getText();
					} catch (Exception ex) {
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Works in two passes. The first pass picks the first direct child whose xsi:type ends with
	 * ":SearchResult" and returns null when there is none. The second pass maps that node's
	 * children onto setters by case-insensitive local name.
	 */
	public static SearchResult deserializeSearchResult(OMElement node) {
		
		Iterator iter = node.getChildElements();
		OMElement searchResultNode = null;
		while (iter.hasNext()) {
			OMElement object = (OMElement)iter.next();
			OMAttribute attr = object.getAttribute( TYPE_NAME );
			// Children with no xsi:type attribute, or with a value that has no ":SearchResult"
			// suffix, are skipped.
			if ( attr == null || attr.getAttributeValue() == null || !attr.getAttributeValue().endsWith(":SearchResult"))
				continue;
			searchResultNode = object;
			break;
		}
		if( searchResultNode == null ) return null;
		
		SearchResult result = new SearchResult();
		ArrayList<WeightedConceptInfo> concepts = new ArrayList<WeightedConceptInfo>();
		
		for (iter = searchResultNode.getChildElements(); iter.hasNext();) {
			OMElement object = (OMElement)iter.next();
			if( object.getLocalName().equalsIgnoreCase("sessionid") ){
				result.setSessionID(object.getText());
			} else if( object.getLocalName().equalsIgnoreCase("pagenumber") ){
				// The empty catch leaves the field at SearchResult's default when the text is not
				// an integer. For example, "3" sets 3, while "" or "three" sets nothing.
				try{ result.setPageNumber(Integer.parseInt(object.getText())); } catch( Exception ex) {}
			} else if( object.getLocalName().equalsIgnoreCase("conceptNumber") ){
				try{ result.setConceptNumber(Integer.parseInt(object.getText())); } catch( Exception ex) {}
			} else if( object.getLocalName().equalsIgnoreCase("orgNumber") ){
				try{ result.setOrgNumber(Integer.parseInt(object.getText())); } catch( Exception ex) {}
			} else if( object.getLocalName().equalsIgnoreCase("personNumber") ){
				try{ result.setPersonNumber(Integer.parseInt(object.getText())); } catch( Exception ex) {}
			} else if( object.getLocalName().equalsIgnoreCase("taskNumber") ){
				try{ result.setTaskNumber(Integer.parseInt(object.getText())); } catch( Exception ex) {}
			} else if( object.getLocalName().equalsIgnoreCase("allConceptNumber") ){
				try{ result.setAllConceptNumber(Integer.parseInt(object.getText())); } catch( Exception ex) {}
			} else if( object.getLocalName().equalsIgnoreCase("hiddenConceptNumber") ){
				try{ result.setHiddenConceptNumber(Integer.parseInt(object.getText())); } catch( Exception ex) {}
			} else if( object.getLocalName().equalsIgnoreCase("hasNextPage") ){
				try{ result.setHasNextPage(Boolean.parseBoolean(object.getText())); } catch( Exception ex) {}
			} else if( object.getLocalName().equalsIgnoreCase("hasPrevPage") ){
				try{ result.setHasPrevPage(Boolean.parseBoolean(object.getText())); } catch( Exception ex) {}
			} else if( object.getLocalName().equalsIgnoreCase("pageCount") ){
				try{ result.setPageCount(Integer.parseInt(object.getText())); } catch( Exception ex) {}
			} else if( object.getLocalName().equalsIgnoreCase("filteredType") ){
				try{ result.setFilteredType(object.getText()); } catch( Exception ex) {}
			} else if( object.getLocalName().equalsIgnoreCase("currentPage") ){
				// Each "currentPage" child holds one concept, so repeated currentPage elements
				// build the page in document order.
				concepts.add( deserializeWeightedConcept( object ) );
			}
		}
		
		// The current page is always set, as an empty array when no currentPage child was seen.
		result.setCurrentPage( concepts.toArray( new WeightedConceptInfo[0]) );
		
		return result;
	}

	/**
	 * Accepts a child only when both conditions hold: its local name is "return" and its xsi:type
	 * ends with ":PlainConceptMap". Any exception while reading it gives null instead of a partly
	 * built map.
	 */
	public static PlainConceptMap deserializePlainConceptMapFromResponse(OMElement invokeMethod) {

		for (Iterator iter = invokeMethod.getChildElements(); iter.hasNext();) {
			Object object = iter.next();
			if (object instanceof OMElement) {
				OMElement result = (OMElement) object;

				OMAttribute attr = result.getAttribute(TYPE_NAME);
				if (attr != null
						&& attr.getAttributeValue() != null
						&& result.getLocalName().equalsIgnoreCase(
								"return")
						&& attr.getAttributeValue().endsWith(
								":PlainConceptMap")) {
					try {
						return deserializePlainConceptMap(result);
					} catch (Exception ex) {
						return null;
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * Local names are matched case-sensitively here. Every "concepts" child adds a concept. A
	 * later "project" child replaces an earlier one. Incomplete edges come back as null and are
	 * dropped.
	 */
	private static PlainConceptMap deserializePlainConceptMap(OMElement retElem) {
		PlainConceptMap pcm = new PlainConceptMap();
		ArrayList<WeightedConceptInfo> wcis = new ArrayList<WeightedConceptInfo>();
		ArrayList<EdgeData> edges = new ArrayList<EdgeData>();
		for( Iterator it = retElem.getChildElements(); it.hasNext() ; ) {
			OMElement subelem = (OMElement) it.next();
			if( subelem.getLocalName().equals("concepts") ) {
				WeightedConceptInfo wci = deserializeWeightedConcept( subelem );
				if( wci != null ) wcis.add( wci );
			} else if( subelem.getLocalName().equals("project") ) {
				ConceptMap op = retrieveRelatedProject( subelem );
				if( op != null ) pcm.setProject(op);
			} else if( subelem.getLocalName().equals("edges") ) {
				EdgeData ed = retrieveEdgeData( subelem );
				if( ed != null ) edges.add( ed );
			} else if( subelem.getLocalName().equals("readOnly") ) {
				try{ pcm.setReadOnly( Boolean.parseBoolean( subelem.getText() ) ); } catch ( Exception ex) {}
			}
		}
		// Weighted concepts can be stored in a PlainConceptInfo array because WeightedConceptInfo
		// is a PlainConceptInfo subtype.
		pcm.setConcepts( wcis.toArray(new PlainConceptInfo[0]) );
		pcm.setEdges( edges.toArray(new EdgeData[0]) );
		return pcm;
	}

	/**
	 * Builds an edge only when all three parts are present: a "type" child whose xsi:type ends
	 * with ":EdgeType", a firstVertexId and a secondVertexId. Otherwise it returns null so the
	 * caller can skip it. If several type children appear, the last one wins.
	 */
	private static EdgeData retrieveEdgeData( OMElement edgesElem ) {
		String startUri = null;
		String endUri = null;
		EdgeType eType = null;
		for( Iterator it = edgesElem.getChildElements(); it.hasNext() ; ) {
			OMElement  subelem = (OMElement) it.next();
			OMAttribute attr = subelem.getAttribute( TYPE_NAME );
			if( attr != null && attr.getAttributeValue() != null && attr.getAttributeValue().endsWith(":EdgeType") && subelem.getLocalName().equals("type")){
				eType = new EdgeType();
				// Reads the EdgeType's own fields. A non-numeric id or sameAsId is ignored, and
				// the value keeps EdgeType's default.
				for( Iterator it2 = subelem.getChildElements() ; it2.hasNext() ; ) {
					OMElement subSubElem = (OMElement)it2.next();
					if( "id".equals( subSubElem.getLocalName() ) )
						try{ eType.setId( Integer.parseInt( subSubElem.getText() ) ); } catch ( Exception ex) {}
					else if( "sameAsId".equals( subSubElem.getLocalName() ) )
						try{ eType.setSameAsId( Integer.parseInt( subSubElem.getText() ) ); } catch ( Exception ex) {}
					else if( "label".equals( subSubElem.getLocalName() ) )
						eType.setLabel( subSubElem.getText() );
					else if( "translations".equals( subSubElem.getLocalName() ) )
						eType.setTranslations( subSubElem.getText() );
				}
				
			} else if( subelem.getLocalName().equals("firstVertexId") ) {
				startUri = subelem.getText();
			} else if( subelem.getLocalName().equals("secondVertexId") ) {
				endUri = subelem.getText();
			}
		}
		if( startUri == null || endUri == null || eType == null )
			return null;
		return new EdgeData( startUri, endUri, eType);
	}

	/**
	 * Reads the first "return" child as a weighted concept. Any exception during reading gives
	 * null.
	 */
	public static PlainConceptInfo deserializeWeightedConceptFromResponse(OMElement invokeMethod) {
		
		for (Iterator iter = invokeMethod.getChildElements(); iter.hasNext();) {
			Object object = iter.next();
			if (object instanceof OMElement) {
				OMElement result = (OMElement) object;

				if (result.getLocalName().equalsIgnoreCase("return")) {
					try {
						return deserializeWeightedConcept(result);
					} catch (Exception ex) {
						return null;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Text fields are copied as-is. Only "cargo" and "typeId" are matched regardless of case. Each
	 * nearestConcepts or attachedInfos child becomes one container. Because
	 * retrieveNearestConcepts calls this method for each related concept, nesting in the XML is
	 * followed recursively to its full depth.
	 */
	public static WeightedConceptInfo deserializeWeightedConcept(OMElement node) {
		WeightedConceptInfo result = new WeightedConceptInfo();

		ArrayList<RelatedConceptContainer> containers = new ArrayList<RelatedConceptContainer>();
		ArrayList<ConceptMap> projects = new ArrayList<ConceptMap>();
		ArrayList<RelatedInfoContainer> infoContainers = new ArrayList<RelatedInfoContainer>();

		for (Iterator it = node.getChildElements(); it.hasNext();) {
			OMElement attrib = (OMElement) it.next();
			
			if ( attrib.getLocalName().equals("altLabel") ) {
				result.setAltLabel(attrib.getText());
			} else if ( attrib.getLocalName().equalsIgnoreCase("cargo") ) {
				result.setCargo(attrib.getText());
			} else if ( attrib.getLocalName().equals("label") ) {
				result.setLabel(attrib.getText());
			} else if ( attrib.getLocalName().equals("description") ) {
				result.setDescription(attrib.getText());
			} else if ( attrib.getLocalName().equals("translations") ) {
				result.setTranslations(attrib.getText());
			} else if ( attrib.getLocalName().equals("url") ) {
				result.setUrl(attrib.getText());
			} else if ( attrib.getLocalName().equals("nativeUri") ) {
				result.setNativeUri(attrib.getText());
			} else if ( attrib.getLocalName().equals("nearestConcepts")) {
				containers.add(retrieveNearestConcepts(attrib));
			} else if ( attrib.getLocalName().equals("attachedInfos")) {
				infoContainers.add( retrieveAttachedInfos(attrib));
			} else if( attrib.getLocalName().equals("projects")) {
				ConceptMap pi = retrieveRelatedProject( attrib );
				// Projects whose id reads -1 after parsing are not added.
				if( pi.getId() != -1 ) projects.add( pi );
			} else if( attrib.getLocalName().equals("weight")) {
				try{
					// A bad weight falls back to 0. For example, "0.75" gives 0.75, and "n/a"
					// gives 0.
					result.setWeight(Double.parseDouble(attrib.getText()));
				} catch (Exception ex ) {
					result.setWeight(0);
				}
			} else if ( attrib.getLocalName().equalsIgnoreCase("typeId") ) {
				try {
					result.setTypeID(Integer.parseInt( attrib.getText() ) );
				} catch ( Exception ex) {
					result.setTypeID( 0 );
				}
			}
		}

		// Nearest concepts are always set, possibly as an empty array. Projects and attached infos
		// are set only when at least one was found; otherwise they keep WeightedConceptInfo's
		// default.
		result.setNearestConcepts(containers.toArray(new RelatedConceptContainer[0]));
		if( projects.size() > 0 )
			result.setProjects(projects.toArray(new ConceptMap[0]));
		if( infoContainers.size() > 0 ) {
			result.setAttachedInfos( infoContainers.toArray( new RelatedInfoContainer[0] ) );
		}
		return result;
	}

	/**
	 * The "relationName" child names the container. Any other child becomes an item only if its
	 * xsi:type ends with "PlainInfoItem". There is no colon in that suffix, so any prefixed form
	 * matches.
	 */
	public static RelatedInfoContainer retrieveAttachedInfos(OMElement element) {
		RelatedInfoContainer container = new RelatedInfoContainer();
		ArrayList<PlainInfoItem> items = new ArrayList<PlainInfoItem>();

		for (Iterator it = element.getChildElements(); it.hasNext();) {
			OMElement object = (OMElement) it.next();

			if (object.getLocalName().equals("relationName")) {
				container.setRelationName(object.getText());
			} else {
				OMAttribute attr = object.getAttribute(TYPE_NAME);
				if (attr == null || attr.getAttributeValue() == null
						|| !attr.getAttributeValue().endsWith("PlainInfoItem")) {
					continue;
				}
				PlainInfoItem pii = new PlainInfoItem();
				// getChildren also yields non-element nodes, such as whitespace text, so the
				// instanceof check filters those out before local names are compared.
				for( Iterator piiAttrs = object.getChildren(); piiAttrs.hasNext(); ) {
					Object piiAttr = piiAttrs.next();
					if( piiAttr instanceof OMElement ) {
						OMElement piiElem = (OMElement) piiAttr;
						if( "db_id".equals( piiElem.getLocalName() ) ) {
							// Both database ids are parsed as long. When parsing fails the field
							// stays at PlainInfoItem's default.
							try { pii.setDb_id( Long.parseLong( piiElem.getText() ) ); } catch (Exception ex ) {}
						} else if( "db_id_2".equals( piiElem.getLocalName() ) ) {
							try { pii.setDb_id_2( Long.parseLong( piiElem.getText() ) ); } catch (Exception ex ) {}
						} else if( "resName".equals( piiElem.getLocalName() ) ) {
							try { pii.setResName( piiElem.getText() ); } catch (Exception ex ) {}
						} else if( "url".equals( piiElem.getLocalName() ) ) {
							try { pii.setUrl( piiElem.getText() ); } catch (Exception ex ) {}
						} else if( "repositoryId".equals( piiElem.getLocalName() ) ) {
							try { pii.setRepositoryId( piiElem.getText() ); } catch (Exception ex ) {}
						} else if( "tags".equals( piiElem.getLocalName() ) ) {
							try { pii.setTags( piiElem.getText() ); } catch (Exception ex ) {}
						} // else ignore;
					}
				}
				// An item is added even when none of its fields were recognised.
				items.add( pii );
			}
		}

		container.setItems(items.toArray(new PlainInfoItem[0]));
		return container;
	}

	/**
	 * Collects related concepts under one relation name and direction. A non-integer direction
	 * leaves the default. The "ConceptInfo" suffix matches both PlainConceptInfo and
	 * WeightedConceptInfo types, and both are read as weighted concepts.
	 */
	public static RelatedConceptContainer retrieveNearestConcepts(
			OMElement element) {
		RelatedConceptContainer container = new RelatedConceptContainer();
		ArrayList<PlainConceptInfo> concepts = new ArrayList<PlainConceptInfo>();

		for (Iterator it = element.getChildElements(); it.hasNext();) {
			OMElement object = (OMElement) it.next();

			if (object.getLocalName().equals("relationName")) {
				container.setRelationName(object.getText());
			} else if (object.getLocalName().equals("direction")) {
				try {
					container.setDirection(Integer.parseInt(object.getText()));
				} catch (Exception ex) {
				}
			} else {
				OMAttribute attr = object.getAttribute(TYPE_NAME);
				if (attr == null
						|| attr.getAttributeValue() == null
						|| !attr.getAttributeValue().endsWith("ConceptInfo")) {
					continue;
				}

				concepts.add(deserializeWeightedConcept(object));
			}
		}

		// The concepts array is always set, as an empty array when no typed child matched.
		container.setConcepts(concepts.toArray(new PlainConceptInfo[0]));
		return container;
	}

	/**
	 * Always returns a new ConceptMap, never null. A non-numeric id leaves ConceptMap's default
	 * id, which deserializeWeightedConcept compares against -1. A bad projectType falls back to 0.
	 */
	public static ConceptMap retrieveRelatedProject(
			OMElement element) {
		ConceptMap project = new ConceptMap();

		for (Iterator it = element.getChildElements(); it.hasNext();) {
			OMElement object = (OMElement) it.next();

			if ("id".equals( object.getLocalName() ) ) {
				try { project.setId( Integer.parseInt( object.getText() ) ); } catch ( Exception ex ) {}
			} else if( "projectTitle".equals( object.getLocalName() ) ) {
				project.setProjectTitle( object.getText() );
			} else if( "projectNamespace".equals( object.getLocalName() ) ) {
				project.setProjectNamespace( object.getText() );
			} else if( "projectPrefix".equals( object.getLocalName() ) ) {
				project.setProjectPrefix( object.getText() );
			} else if ( "projectType".equalsIgnoreCase( object.getLocalName() )) {
				try { project.setProjectType(Integer.parseInt( object.getText() )); } catch ( Exception ex) {
					project.setProjectType(0);
				}
			}
		}

		return project;
	}
	
	/**
	 * Scans every "return" child and keeps each inner element whose xsi:type ends with
	 * ":ConceptMap". A failure on one element is logged and skipped, so the other projects are
	 * still returned. The wrapper is never null and may be empty.
	 */
	public static MultipleReturnData<ConceptMap> deserializeOntologyProjects(
			OMElement invokeMethod) {

		ArrayList<ConceptMap> projects = new ArrayList<ConceptMap>();
		for (Iterator iter = invokeMethod.getChildElements(); iter.hasNext();) {
			Object object = iter.next();
			if (object instanceof OMElement) {
				OMElement result = (OMElement) object;

				if (result.getLocalName().equalsIgnoreCase("return")) {

					for (Iterator iter2 = result.getChildElements(); iter2.hasNext();) {
						try {
							OMElement projElem = (OMElement) iter2.next();
							OMAttribute attr = projElem.getAttribute(TYPE_NAME);
							if (attr != null
									&& attr.getAttributeValue() != null
									&& attr.getAttributeValue().endsWith(
											":ConceptMap")) {
								projects.add(retrieveRelatedProject(projElem));
							}
						} catch (Exception ex) {
							Logger.getLogger( "de.dfki.lecoont.web.db" ).log(Level.SEVERE, "", ex );
						}
					}
				}
			}
		}

		return new MultipleReturnData<ConceptMap>(projects
				.toArray(new ConceptMap[0]));
	}
	
	/**
	 * Unlike the list reader, this method needs the return element itself to be typed
	 * ":ConceptMap", and it returns null when no child qualifies. There is no catch here, so
	 * reader exceptions reach the caller.
	 */
	public static ConceptMap deserializeOntologyProject(OMElement invokeMethod) {
		
		for (Iterator iter = invokeMethod.getChildElements(); iter.hasNext();) {
			Object object = iter.next();
			if (object instanceof OMElement) {
				OMElement result = (OMElement) object;

				OMAttribute attr = result.getAttribute(TYPE_NAME);
				if (attr != null
						&& attr.getAttributeValue() != null
						&& result.getLocalName().equalsIgnoreCase(
								"return")
						&& attr.getAttributeValue().endsWith(
								":ConceptMap")) {
					return retrieveRelatedProject(result);
				}
			}
		}
		return null;
	}
	
	public static MultipleReturnData<WeightedConceptInfo> deserializeWeightedConcepts(
			OMElement invokeMethod) {
		// Keeps only children whose xsi:type ends with "WeightedConceptInfo".
		return deserializeConcepts(invokeMethod, "WeightedConceptInfo");
	}
	
	public static MultipleReturnData<WeightedConceptInfo> deserializePlainConcepts(
			OMElement invokeMethod) {
		// Keeps only children whose xsi:type ends with "PlainConceptInfo". The objects built are
		// still WeightedConceptInfo instances.
		return deserializeConcepts(invokeMethod, "PlainConceptInfo");
	}
	
	/**
	 * type is used as a plain suffix with no colon. For example, "PlainConceptInfo" matches
	 * "x:PlainConceptInfo" but not "x:WeightedConceptInfo". The inner catch skips one bad concept.
	 * The outer catch skips a failing return child and moves on to the next one.
	 */
	public static MultipleReturnData<WeightedConceptInfo> deserializeConcepts(
			OMElement invokeMethod, String type) {
		
		MultipleReturnData<WeightedConceptInfo> result = new MultipleReturnData<WeightedConceptInfo>();
		ArrayList<WeightedConceptInfo> concepts = new ArrayList<WeightedConceptInfo>();
		
		for (Iterator iter = invokeMethod.getChildElements(); iter.hasNext();) {
			Object object = iter.next();
			try {
				if (object instanceof OMElement) {
					OMElement resultNode = (OMElement) object;

					if (resultNode.getLocalName().equalsIgnoreCase("return")) {

						for (Iterator iter2 = resultNode.getChildElements(); iter2.hasNext();) {
							try {
								OMElement conceptElem = (OMElement) iter2.next();
								OMAttribute attr = conceptElem.getAttribute(TYPE_NAME);
								if (attr != null
										&& attr.getAttributeValue() != null
										&& attr.getAttributeValue().endsWith(
												type)) {
									concepts.add(deserializeWeightedConcept(conceptElem));
								}
							} catch (Exception ex) {
								Logger.getLogger( "de.dfki.lecoont.web.db" ).log(Level.SEVERE, "", ex );
							}
						}
					}
				}
			} catch( Exception ex) { Logger.getLogger( "de.dfki.lecoont.web.db" ).log(Level.SEVERE, "", ex );}
		}

		// Data is always set, as an empty array when nothing matched or everything failed.
		result.setData(concepts
				.toArray(new WeightedConceptInfo[0]));
		return result;
	}
}
