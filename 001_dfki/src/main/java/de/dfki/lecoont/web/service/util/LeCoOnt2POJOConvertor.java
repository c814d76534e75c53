package de.dfki.lecoont.web.service.util;

import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptInfoItem;
import de.dfki.lecoont.model.ConceptMap;
import de.dfki.lecoont.model.ConceptMapModel;
import de.dfki.lecoont.model.EdgeData;
import de.dfki.lecoont.model.RowState;
import de.dfki.lecoont.model.SavedLayoutData;
import de.dfki.lecoont.web.model.PlainConceptInfo;
import de.dfki.lecoont.web.model.PlainConceptMap;
import de.dfki.lecoont.web.model.PlainInfoItem;
import de.dfki.lecoont.web.model.PlainLayoutData;
import de.dfki.lecoont.web.model.RelatedInfoContainer;
import de.dfki.lecoont.web.model.WeightedConceptInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class takes instances of the LeCoOntWeb POJO model and populates them
 * with concrete data taken from the LeCoOnt core data.
 */
public class LeCoOnt2POJOConvertor {
    /**
     * Converter for concept map data.
     *
     * @param model model to convert
     * @return the concept map POJO
     */
    public static PlainConceptMap extractConceptMapPOJO(ConceptMapModel model) {

        // Only project and read-only flag are copied at map level; concepts, layouts and edges
        // follow below.
        PlainConceptMap cm = new PlainConceptMap();
        cm.setProject(model.getProject());
        cm.setReadOnly(model.isReadOnly());

        ArrayList<PlainConceptInfo> cis = new ArrayList<>();
        PlainConceptInfo temp;

        // Only ConceptData vertices become concepts; any other vertex type is skipped. Each one
        // gets weight 0 (see convertVertex2POJO(ConceptData)).
        for (Object obj : model.getVertices()) {
            if (obj instanceof ConceptData) {
                temp = convertVertex2POJO((ConceptData) obj);
                cis.add(temp);
            }
        }

        //layout listing (no particular layout data)
        ArrayList<SavedLayoutData> layouts = model.getLayouts();
        // With no layouts the POJO's layouts are never set, so it keeps whatever default
        // PlainConceptMap has.
        if(layouts!=null){
            PlainLayoutData[] plainLayouts=new PlainLayoutData[layouts.size()];
            for(int i=0;i<layouts.size();i++){
                plainLayouts[i]=convertLayout2POJO(layouts.get(i));
            }
            cm.setLayouts(plainLayouts);
        }

        cm.setConcepts(cis.toArray(new PlainConceptInfo[0]));
        // toArray with an EdgeData[] throws ArrayStoreException if any edge is not an EdgeData.
        cm.setEdges((EdgeData[]) model.getEdges().toArray(new EdgeData[0]));
        return cm;
    }

    /**
     * Convert a LeCoOnt layout package into a plain layout package (meaning no actual layout but just the layout
     * labels and ID's)
     * @param savedLayoutData data to convert
     * @return the converted data
     */
    public static PlainLayoutData convertLayout2POJO(SavedLayoutData savedLayoutData) {
        // Only id, title and date are copied; the layout content itself stays on the server.
        PlainLayoutData pData = new PlainLayoutData();
        pData.setId(savedLayoutData.getId());
        pData.setTitle(savedLayoutData.getTitle());
        pData.setDate(savedLayoutData.getDate());
        return pData;
    }

    /**
     * Convert the vertex info item (the connection between a concept and an item) into a plain info item
     *
     * @param vii the info item to convert
     * @return converted object
     */
    public static PlainInfoItem convertVertexInfoItem2POJO(ConceptInfoItem vii) {
        PlainInfoItem pii = new PlainInfoItem();

        // Resource fields come from the wrapped InfoItem, while db_id_2 and the relation belong to
        // the concept link itself.
        pii.setDb_id(vii.getInfoItem().getDb_id());
        pii.setDb_id_2(vii.getDb_id_2());
        pii.setRelation2Concept(vii.getRelation2Concept());
        pii.setRepositoryId(vii.getInfoItem().getRepositoryId());
        pii.setResName(vii.getInfoItem().getResName());
        pii.setTags(vii.getInfoItem().getTags());
        pii.setUrl(vii.getInfoItem().getUrl());

        return pii;
    }

    /**
     * Convert a `ConceptData` object into a `WeightedConceptInfo` object.
     *
     * @param ci current concept info. Function sets the data into this.
     * @param weight weight of the concept
     * @param data The conceptData to convert
     * @return the converted object
     */
    public static WeightedConceptInfo convertVertex2POJO(WeightedConceptInfo ci, float weight, ConceptData data) {
        // The cast always holds because convertConceptData2POJO fills and returns the same ci it
        // was given.
        WeightedConceptInfo wci = (WeightedConceptInfo) convertConceptData2POJO(ci,data);
        wci.setWeight(weight);
        return wci;
    }

    /**
     * Convert a `ConceptData` object to a plain concept info object.
     *
     * @param ci current concept info. Function sets the data into this.
     * @param data The conceptData to convert
     * @return the converted object
     */
    public static PlainConceptInfo convertConceptData2POJO(PlainConceptInfo ci, ConceptData data) {

        ci.setAltLabel(data.getAltLabel());
        ci.setDescription(data.getDescription());
        ci.setTranslations(data.getTranslations());
        ci.setUrl(data.getUri());

        // Requires a stereotype on every concept; a null stereotype throws NullPointerException
        // here.
        ci.setTypeID(data.getStereotype().getId());
        ci.setLabel(data.getLabel());
        ci.setOwner(data.getOwner());
        ci.setVisible(data.isVisible());
        ci.setVisibility(data.getVisibility());

        if(data.getExtConceptSource()!=null) {
            // The numeric DB id is turned into its decimal string. Without an external source,
            // sourceID is left untouched.
            ci.setSourceID("" + data.getExtConceptSource().getDbID());
        }

        ci.setNativeUri(data.getNativeUri());

        //move attached info items, grouped by relation type, to concept data pojo
        addAttachedInfoContainers(ci,data.getInfoItems());

        //model2project connections
        ci.setProjects(data.getProjects().toArray(new ConceptMap[0]));

        return ci;
    }

    /**
     * Compose the attached info containers to the concept POJO.
     * Important: only take not deleted info items into account
     *
     * @param ci the plain concept info object
     * @param attachedInfos the attached info items to add to the concept info
     */
    //TODO: Optimize
    public static void addAttachedInfoContainers(PlainConceptInfo ci, ArrayList<ConceptInfoItem> attachedInfos) {
        // Keyed by relation name, not relation id, so two relation types with the same name end up
        // in one container.
        HashMap<String, ArrayList<PlainInfoItem>> infoContainers = new HashMap<>();
        ArrayList<PlainInfoItem> items;
        String relation;

        //extract type labels/lists of attached info items and store them into info containers
        for (ConceptInfoItem vertexInfoItem : attachedInfos) {
            //only take not deleted info items
            if (vertexInfoItem.getState() != RowState.deleted) {
                // Example: live items with relations A, B, A give two containers, A holding two
                // items and B one. Deleted items are dropped before grouping.
                relation = vertexInfoItem.getRelation2Concept().getName();
                items = infoContainers.get(relation);
                if (items == null) {
                    items = new ArrayList<PlainInfoItem>();
                    infoContainers.put(relation, items);
                }
                items.add(convertVertexInfoItem2POJO(vertexInfoItem));
            }
        }

        //write info containers into model
        //NOTICE: info containers are realized by specific info items. This does not go with the idea of reusable resource
        //objects (to be put into LeCoOnt). Simply pass this mess on to LeCoOnt-Web, but implement more formalities in
        //third version
        Iterator<String> relations=infoContainers.keySet().iterator();

        // If nothing survives the filter, attachedInfos is not set at all, so a reused ci keeps
        // its previous containers.
        if (infoContainers.size() > 0) {
            RelatedInfoContainer[] containers = new RelatedInfoContainer[infoContainers.size()];
            RelatedInfoContainer ric;
            int i=0;
            // Container order follows HashMap iteration and is unspecified.
            while (relations.hasNext()) {
                relation = relations.next();
                items = infoContainers.get(relation);
                // Every key was stored with a non-null list, so this always passes and the array
                // is filled completely.
                if (items!=null) {
                    ric = new RelatedInfoContainer();
                    ric.setRelationName(relation);
                    ric.setItems(items.toArray(new PlainInfoItem[0]));
                    containers[i++]=ric;
                }
            }
            ci.setAttachedInfos(containers);
        }
    }

    /**
     * Convert a `ConceptData` object to a weighted concept info object with weight 0.
     *
     * @param data The conceptData to convert
     * @return the converted object
     */
    public static WeightedConceptInfo convertVertex2POJO(ConceptData data) {
        // Always builds a fresh object with weight 0.
        return convertVertex2POJO(new WeightedConceptInfo(), 0.f, data);
    }


}
