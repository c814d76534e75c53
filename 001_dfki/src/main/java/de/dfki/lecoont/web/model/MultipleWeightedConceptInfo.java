/*
 * Mutable holder for an array of weighted concept info objects; the no-argument constructor leaves
 * the array null until setData is called.
 */
package de.dfki.lecoont.web.model;

/**
 * Container class for weighted concept info objects.
 */
public class MultipleWeightedConceptInfo {
	private WeightedConceptInfo data[];

	public MultipleWeightedConceptInfo() {
		super();
	}

	public MultipleWeightedConceptInfo(WeightedConceptInfo data[]) {
		super();
		this.data = data;
	}

	public WeightedConceptInfo[] getData() {
		return data;
	}

	public void setData(WeightedConceptInfo[] data) {
		this.data = data;
	}
}
