package de.dfki.lecoont.model;

/**
 * This enumeration describes the mode that is used for entering 
 * new InfoItem into Edit Mode.
 *
 */
public enum InfoItemEditorMode
{
  fileMode,
  urlMode;
}
