package de.dfki.lecoont.web.service.util;

import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptInfoItem;
import de.dfki.lecoont.model.ConceptStereotype;
import de.dfki.lecoont.model.D2CRelationType;
import de.dfki.lecoont.model.InfoItem;
import de.dfki.lecoont.model.SavedLayoutData;
import de.dfki.lecoont.web.model.LeCoOntWebConceptMapModel;
import de.dfki.lecoont.web.model.PlainConceptInfo;
import de.dfki.lecoont.web.model.PlainConceptMap;
import de.dfki.lecoont.web.model.PlainInfoItem;
import de.dfki.lecoont.web.model.PlainLayoutData;
import de.dfki.lecoont.web.model.RelatedInfoContainer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Convert LeCoOntWeb POJO model into LeCoOnt core data
 *
 */
public class POJO2LeCoOntConvertor {
    /**
     * Converter for concept map data.
     * @param model data to convert
     * @return converted model data
     */
    public static LeCoOntWebConceptMapModel extractConceptMapPOJO(PlainConceptMap model) {
        // The read-only flag is not taken over; only the project goes into the constructor.
        LeCoOntWebConceptMapModel cm = new LeCoOntWebConceptMapModel(model.getProject());

        ArrayList<ConceptData> cis = new ArrayList<>();
        ConceptData temp;

        PlainConceptInfo[] concepts=model.getConcepts();
        // getConcepts() and getLayouts() must be non-null arrays, otherwise a NullPointerException
        // is thrown.
        int conceptCount=concepts.length;
        for (int i=0;i<conceptCount;i++) {
            Object obj=concepts[i];
            // The array is already typed, so this check only filters out null entries.
            if (obj instanceof PlainConceptInfo) {
                temp = convertPOJO2Vertex((PlainConceptInfo) obj);
                cis.add(temp);
            }
        }

        ArrayList<SavedLayoutData> savedLayouts=new ArrayList<>();

        //add saved layouts
        PlainLayoutData[] plainLayouts=model.getLayouts();

        int layoutCount=plainLayouts.length;
        for (int i=0;i<layoutCount;i++) {
            Object obj=plainLayouts[i];
            if (obj instanceof PlainLayoutData) {
                savedLayouts.add(convertPOJOLayout((PlainLayoutData) obj));
            }
        }
        cm.setLayouts(savedLayouts);

        //stash data into container
        cm.setVertices(cis);
        // Copied into a new ArrayList because Arrays.asList returns a fixed-size view backed by
        // the POJO's array.
        cm.setEdges(new ArrayList<>(Arrays.asList(model.getEdges())));
        return cm;
    }


    /**
     * Convert POJO layout data type to internal layout data type.
     * @param pData POJO data
     * @return internal data
     */
    public static SavedLayoutData convertPOJOLayout(PlainLayoutData pData) {
        SavedLayoutData savedLayoutData=new SavedLayoutData();
        savedLayoutData.setId(pData.getId());
        savedLayoutData.setTitle(pData.getTitle());
        savedLayoutData.setDate(pData.getDate());
        return savedLayoutData;
    }

    /**
     * Convert a plain info item into a vertex info item (the connection between a concept and an item)
     *
     * @param pii the info item to convert
     * @return converted object, or null if the conversion failed
     */
    public static ConceptInfoItem convertPOJO2VertexInfoItem(PlainInfoItem pii) {
        //TODO: Clean up required info item related data and store to DB.
        InfoItem ii = new InfoItem();

        // These setters run outside the try, so failures here are not caught and propagate to the
        // caller.
        ii.setDb_id(pii.getDb_id());
        ii.setRepositoryId(pii.getRepositoryId());
        ii.setResName(pii.getResName());
        ii.setTags(pii.getTags());
        ii.setUrl(pii.getUrl());

        // Any exception while building the link, e.g. a missing relation type, is printed and
        // yields null; the caller skips such items.
        try {
            //get relation type to concept
            //TODO: Pull given relation type from DB

            ConceptInfoItem vii = new ConceptInfoItem(ii);
            vii.setDb_id_2(pii.getDb_id_2());
            // A new relation type is built from id and name rather than sharing the POJO's object.
            vii.setRelation2Concept(new D2CRelationType(pii.getRelation2Concept().getId(),pii.getRelation2Concept().getName()));
            return vii;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Convert the POJO concept data into a vertex object. Here added: target concept data
     * object to collect the data at as input parameter.
     *
     * @param data target concept
     * @param ci concept data to convert
     * @return converted object
     */
    public static ConceptData convertPOJO2Vertex(ConceptData data, PlainConceptInfo ci) {
        data.setAltLabel(ci.getAltLabel());
        data.setDescription(ci.getDescription());
        data.setTranslations(ci.getTranslations());
        data.setUri(ci.getUrl());

        // Only the stereotype id is carried over; the new stereotype holds no other data.
        ConceptStereotype conceptStereotype=new ConceptStereotype();
        conceptStereotype.setId(ci.getTypeID());
        data.setStereotype(conceptStereotype);
        data.setLabel(ci.getLabel());

        // Replaces the target's info items rather than merging with them.
        data.setInfoItems(addAttachedInfoContainers(ci));

        //concept2project association
        data.getProjects().addAll(Arrays.asList(ci.getProjects()));

        return data;
    }

    /**
     * Compose the attached info items of the concept POJO into a list of vertex info items,
     * each carrying the relation type given at the plain info item.
     *
     * @param ci the plain concept info object
     * @return attached info items at concept data
     */
    public static ArrayList<ConceptInfoItem> addAttachedInfoContainers(PlainConceptInfo ci) {
        ArrayList<ConceptInfoItem> viiArr = new ArrayList<>();
        RelatedInfoContainer[] attachedInfos = ci.getAttachedInfos();

        ConceptInfoItem temp;
        // attachedInfos must be non-null. The reverse converter leaves it unset for concepts
        // without live items.
        for (RelatedInfoContainer relatedInfo : attachedInfos) {
            for (PlainInfoItem pii : relatedInfo.getItems()) {
                temp=convertPOJO2VertexInfoItem(pii);
                if (temp == null) {
                    // not convertible, e.g. without its relation type
                    continue;
                }
                temp.setRelation2Concept(new D2CRelationType(pii.getRelation2Concept().getId(),pii.getRelation2Concept().getName()));
                viiArr.add(temp);
            }
        }
        return viiArr;

    }



    /**
     * Convert a `PlainConceptInfo` object into a new `ConceptData` object.
     *
     * @param ci concept data to convert
     * @return converted object
     */
    public static ConceptData convertPOJO2Vertex(PlainConceptInfo ci) {
        // Works on a fresh ConceptData, so no earlier projects or items are kept.
        return convertPOJO2Vertex(new ConceptData(), ci);
    }



}
