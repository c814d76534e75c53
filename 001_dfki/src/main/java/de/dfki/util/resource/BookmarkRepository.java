/*
 * Contract for repositories that upload a resource's URL, returning an untyped result.
 */
package de.dfki.util.resource;

public interface BookmarkRepository {


    public Object uploadUrl(RepositoryResource resource) throws Exception;
}
