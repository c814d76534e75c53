package de.dfki.lecoont.model;

public interface CMChangeListener {

    /**
     * Informs listeners about a change within the project model.
     * @param pmnevt Special {@link GraphModelEvent} object to be able to send
     *                 information about a change within the graph (i.e. nodes
     *                 and edge changes) within this method.
     */
    public void modelChanged(GraphModelEvent pmnevt);
}
