/*
 * Generic pair of a label and a value that sorts by label; the data plays no part in ordering.
 */
package de.dfki.lecoont.web.model;

public class PlainMapping<E> implements Comparable<PlainMapping<E>>
{
	private String label;
	private E	 data;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public E getData()
	{
		return data;
	}

	public void setData(E data)
	{
		this.data = data;
	}

	@Override
	public int compareTo(PlainMapping<E> o)
	{
		// A null label on either side throws NullPointerException.
		return label.compareTo(o.label);
	}
	
	
}
