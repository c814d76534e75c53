package de.dfki.lecoont.model;

/**
* This enumeration represent the kind of a modification that was recorded. 
* The first four modes describe changes made on vertices, the next four
* changes made on info items and the last four changes made on edges
* in the current conceptmap: adding, deleting or updating, or simply no changes.
*
*/
public enum  LeCoOntEventType
{ 
  VertexNoChange,
  VertexAdded,
  VertexDeleted,
  VertexUpdated,
  InfoItemNoChange,
  InfoItemAdded,
  InfoItemDeleted,
  InfoItemUpdated,
  EdgeNoChange,
  EdgeAdded,
  EdgeUpdated,
  EdgeDeleted;
}
