/*
 * Checks UserIndex.search against one indexed user: the database is made to hold jdoe, the user is
 * indexed with acl "all" in a fresh temporary index, and both the full login and a prefix of it
 * must return exactly that user.
 */
package de.dfki.lecoont.index.test;

import de.dfki.lecoont.index.UserIndex;
import de.dfki.lecoont.model.LiCartaUser;

import de.dfki.lecoont.db.ConceptDBManager;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class UserIndexTest {

    private static UserIndex ui = null;

    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        ui = new UserIndex(Files.createTempDirectory("user-index").toString(), true);
        // search answers only the users that the database holds
        if (!ConceptDBManager.userExists("jdoe"))
            ConceptDBManager.createUser("jdoe", "testpass", "jdoe@mail.example");
        // Id and password are set on the object, but add indexes only login, email and the acl.
        LiCartaUser user1 = new LiCartaUser();
        user1.setId(1L);
        user1.setLogin("jdoe");
        user1.setEmail("jdoe@mail.example");
        user1.setPasswd("testpass");
        ui.add(user1, "all");

    }

    @AfterClass
    public static void tearDownAfterClass() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
    }

    /**
     * Test method for {@link de.dfki.lecoont.index.UserIndex#search(java.lang.String, java.lang.String)}.
     */
    @Test
    public void testSearch() {

        // search turns "jdoe" into "+(jdoe*) +(acl:ALL)", so the full login matches as a prefix;
        // the hit relies on the analyzer treating stored "all" and queried "ALL" alike.
        LiCartaUser[] result1  = ui.search("jdoe", "acl:ALL");
        Assert.assertEquals(1, result1.length);
        System.out.println(Arrays.toString(result1));

         // search completes a prefix ("jd*"): the auto completion of logins
         LiCartaUser[] result2  = ui.search("jd", "acl:ALL");
        Assert.assertEquals(1, result2.length);
    }

}
