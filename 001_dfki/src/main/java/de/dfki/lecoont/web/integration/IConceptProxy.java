/*
 * Links a concept proxy to the concept source it came from and to its URI in that source.
 */
package de.dfki.lecoont.web.integration;

public interface IConceptProxy {
	/**
	 * getExtConceptSource
	 * @return IConceptSource
	 */
	public abstract IConceptSource getExtConceptSource();

	public abstract void setExtConceptSource(IConceptSource extConceptSource);

	public abstract String getNativeUri();

	public abstract void setNativeUri(String nativeUri);

}
