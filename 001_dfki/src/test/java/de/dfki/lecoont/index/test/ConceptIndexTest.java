/*
 * Indexes two concepts in a ConceptIndex built in a new temporary directory, one with acl "21" and
 * one with acl "all", then searches by a label word with several acl query strings and checks the
 * hit counts. All tests share the static index filled once before the class runs.
 */
package de.dfki.lecoont.index.test;

import de.dfki.lecoont.index.ConceptIndex;
import de.dfki.lecoont.model.ConceptData;
import de.dfki.lecoont.model.ConceptStereotypeFactory;

import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConceptIndexTest {

    private static  ConceptIndex  ci = null;

    @BeforeClass
    public static void setUpBeforeClass() throws Exception {

        // A fresh temporary directory with create set to true gives every run an empty index.
        ci = new ConceptIndex(Files.createTempDirectory("concept-index").toString(), true);
        ConceptData vd1 = new ConceptData();
        vd1.setUri("http://1");
        vd1.setLabel("Agile knowledge work");
        vd1.setAltLabel("AKW");
        vd1.setTranslations("Schwachstrukturierte Workflows");
        vd1.setDescription("");
        vd1.setStereotype(ConceptStereotypeFactory.getStereotype(0));
        ci.add(vd1, "21");

        ConceptData vd2 = new ConceptData();
        vd2.setUri("http://2");
        vd2.setLabel("Risk management");
        vd2.setAltLabel("RM");
        vd2.setTranslations("Risikoverwaltung");
        vd2.setDescription("");
        vd2.setStereotype(ConceptStereotypeFactory.getStereotype(0));
        ci.add(vd2, "all");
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

    @Test
    public void testSearch() {
        // Neither concept carries acl jane.doe, yet one hit is expected: "agile" occurs only in
        // the first concept's label.
        ArrayList<ConceptData> result1 =  ci.search("agile", "acl:jane.doe");
        Assert.assertEquals(1,result1.size());

        // the acl clause is optional (not required with "+"), so the concept of another user is found as well
        ArrayList<ConceptData> result2 =  ci.search("agile", "acl:john.roe acl:ALL");
        Assert.assertEquals(1,result2.size());

         // "risk" occurs only in the second concept's label, so each risk search expects one hit
         // for both acl strings.
         ArrayList<ConceptData> result3 =  ci.search("risk", "acl:jane.doe acl:ALL");
        Assert.assertEquals(1,result3.size());


        ArrayList<ConceptData> result4 =  ci.search("risk", "acl:john.roe acl:ALL");
        Assert.assertEquals(1,result4.size());
        
    }

}
