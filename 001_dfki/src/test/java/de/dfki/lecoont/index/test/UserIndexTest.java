package de.dfki.lecoont.index.test;

import de.dfki.lecoont.index.UserIndex;
import de.dfki.lecoont.model.LiCartaUser;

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
        ui = new UserIndex("c:\\temp\\1\\", true);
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

        LiCartaUser[] result1  = ui.search("jdoe", "acl:ALL");
        Assert.assertEquals(1, result1.length);
        System.out.println(Arrays.toString(result1));

         LiCartaUser[] result2  = ui.search("jd", "acl:ALL");
        Assert.assertEquals(0, result2.length);
    }

}
