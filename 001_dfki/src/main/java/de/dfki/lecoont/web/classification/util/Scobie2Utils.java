/*
 * Holds a shared static threshold, zero until some caller assigns it.
 */
package de.dfki.lecoont.web.classification.util;

public class Scobie2Utils
{
	public Scobie2Utils()
	{
		super();
	}

	private static boolean initializing = false;

    /**
     * Any code can reassign this, and every reader sees the change.
     */
    public static double threshold = 0.d;

}
