/*
 * Bean that describes a repository by name, a manager class name and an array of label-value
 * parameters, all null until set.
 */
package de.dfki.lecoont.web.model;

public class PlainRepositoryInfo
{
	private PlainMapping<Object>[] parameters;
	private String managerClass;
	private String name;


	public PlainRepositoryInfo()
	{
	}

	public String getManagerClass()
	{
		return managerClass;
	}

	public String getName()
	{
		return name;
	}


	public PlainMapping<Object>[] getParameters()
	{
		return parameters;
	}

	public void setParameters(PlainMapping<Object>[] parameters)
	{
		// Keeps the caller's array itself, so later changes to that array show here.
		this.parameters = parameters;
	}

	public void setManagerClass(String managerClass)
	{
		this.managerClass = managerClass;
	}

	public void setName(String name)
	{
		this.name = name;
	}

}
