package de.dfki.lecoont.web.model;

/**
 * A concept info with a relevance weight; ordered by ascending weight.
 */
public class WeightedConceptInfo extends PlainConceptInfo implements Comparable<WeightedConceptInfo>
{
	private static final long	serialVersionUID	= 1L;

	private double				weight				= 0;

	public WeightedConceptInfo()
	{
		super();
	}

	public double getWeight()
	{
		return weight;
	}

	public void setWeight(double weight)
	{
		this.weight = weight;
	}

	@Override
	public int compareTo(WeightedConceptInfo o)
	{
		return Double.compare(weight, o.getWeight());
	}
}
