/*
 * Checks several parts of the entity library against fixed data: how many entity classes each
 * schema lists, how a composite id is filled from named values, the text and local matching of a
 * filter, and how column values are parsed from strings. Each test builds its own objects, so the
 * tests share no state and can run in any order.
 */
package com.evlarix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlarix.daldb.core.Genus;
import com.evlarix.daldb.core.TrialFactor;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class EntityLibraryTest {

	@Test
	public void schemasListTheirEntitiesAndEmbeddedIdsAreFilled() throws Exception {
		// These counts pin the exact number of implementation classes that each schema reports.
		assertEquals(16, new com.evlarix.daldb.marker.Schema().getImplementationClasses().size());
		assertEquals(11, new com.evlarix.daldb.gis.Schema().getImplementationClasses().size());

		EmbeddedIdInfo info = EmbeddedIdInfo.create(TrialFactor.class,
				TrialFactor.class.getDeclaredField("embeddedId")).right();
		Map<String,Integer> ids = new HashMap<>();
		ids.put("trialId", 5);
		ids.put("factorId", 9);
		TrialFactor tf = new TrialFactor();
		// An empty Optional means setEmbeddableIdFields reported no problem. The two getters then
		// confirm that each map value reached the field of the same name.
		assertFalse(info.setEmbeddableIdFields(tf, ids).isPresent());
		assertEquals(Integer.valueOf(5), tf.getTrialId());
		assertEquals(Integer.valueOf(9), tf.getFactorId());
	}

	@Test
	public void filterSpecificationBuildsAClauseAndTestsLocally() {
		FilterSpecification<Genus> spec = new FilterSpecification<>(Genus.class, "genus");
		spec.addFilterClause("GenusName", "O'Zea");
		spec.addFilterClause("GenusId", 3);
		// With false the clause comes back unencoded. The single quote inside the quoted name is
		// doubled, and clauses are joined by " & ".
		assertEquals("GenusName='O''Zea' & GenusId=3", spec.asFilteringClause(false));
		// With no argument the same clause is form-encoded: = as %3D, ' as %27, space as +, & as
		// %26.
		assertEquals("GenusName%3D%27O%27%27Zea%27+%26+GenusId%3D3", spec.asFilteringClause());

		Genus genus = new Genus();
		genus.setGenusName("O'Zea");
		genus.setGenusId(3);
		assertTrue(spec.test(genus));
		// Changing only GenusId to 4 breaks the GenusId=3 clause, so test fails even though the
		// name still matches.
		genus.setGenusId(4);
		assertFalse(spec.test(genus));
	}

	@Test
	public void entityValueParserReadsDatesZeroDatesAndNumbers() {
		EntityValueParser parser = new EntityValueParser();
		assertEquals(java.sql.Date.valueOf("2021-03-04"), parser.parseEntityValue(java.sql.Date.class, "2021-03-04"));
		// An all-zero date string yields null rather than a date, here for java.util.Date and on
		// the next line for java.sql.Date.
		assertNull(parser.parseEntityValue(java.util.Date.class, "0000-00-00 00:00:00"));
		assertNull(parser.parseEntityValue(java.sql.Date.class, "0000-00-00"));
		assertEquals(Integer.valueOf(12), parser.parseEntityValue(Integer.class, "12"));
		assertEquals(Double.valueOf(1.5), parser.parseEntityValue(Double.class, "1.5"));
	}
}
