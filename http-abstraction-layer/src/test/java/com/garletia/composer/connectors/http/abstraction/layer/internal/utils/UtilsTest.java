/*
 * Checks three Utils helpers: building Mule MultiMaps from header parameters or from pairs while
 * keeping repeated keys, recognising #[...] expressions after trimming, and converting one enum to
 * another by constant name.
 */
package com.garletia.composer.connectors.http.abstraction.layer.internal.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garletia.composer.connectors.http.abstraction.layer.api.HeaderParameter;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.api.util.Pair;

public class UtilsTest {

	@Test
	public void multiMapsKeepRepeatedKeys() {
		// getAll returns both X-Id values in the order they were given, while Accept, set once,
		// reads back through get.
		MultiMap<String, String> headers = Utils.toMultiMap(asList(header("X-Id", "1"), header("X-Id", "2"), header("Accept", "json")));
		assertEquals(asList("1", "2"), headers.getAll("X-Id"));
		assertEquals("json", headers.get("Accept"));

		MultiMap<String, String> pairs = Utils.pairToMultiMap(asList(new Pair<>("a", "1"), new Pair<>("a", "2")));
		assertEquals(asList("1", "2"), pairs.getAll("a"));
	}

	@Test
	public void expressionsAreWrappedInHashBrackets() {
		// Surrounding whitespace is allowed, but both the opening #[ and the closing ] must be
		// present.
		assertTrue(Utils.isExpression("  #[payload] "));
		assertFalse(Utils.isExpression("#[payload"));
		assertFalse(Utils.isExpression("payload]"));
	}

	@Test
	public void enumsMapByName() {
		// TimeUnit.SECONDS and ChronoUnit.SECONDS have only their constant name in common, and
		// mapEnum matches on that name.
		assertEquals(java.time.temporal.ChronoUnit.SECONDS, Utils.mapEnum(TimeUnit.SECONDS, java.time.temporal.ChronoUnit.class));
	}

	/**
	 * An anonymous HeaderParameter, so the test needs no implementation class.
	 */
	private static HeaderParameter header(String key, String value) {
		return new HeaderParameter() {
			@Override
			public String getKey() {
				return key;
			}

			@Override
			public String getValue() {
				return value;
			}
		};
	}
}
