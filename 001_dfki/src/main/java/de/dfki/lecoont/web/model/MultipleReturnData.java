package de.dfki.lecoont.web.model;

/**
 * Container class for the arrays that the web services return
 * (the generic form of MultipleWeightedConceptInfo).
 */
public class MultipleReturnData<T> {
	private T data[];

	public MultipleReturnData() {
		super();
	}

	public MultipleReturnData(T data[]) {
		super();
		this.data = data;
	}

	public T[] getData() {
		return data;
	}

	public void setData(T[] data) {
		this.data = data;
	}
}
