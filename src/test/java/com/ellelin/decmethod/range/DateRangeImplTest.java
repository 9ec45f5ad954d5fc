/*
 * Checks that the default range factory gives its default, empty and universum date ranges the
 * date type of the context it was built with. The context is a default one whose date type is a
 * proxy, and assertSame compares by identity, so a copy or wrapper of that type would fail.
 */
package com.ellelin.decmethod.range;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.ellelin.decmethod.expression.DefaultExpressionFactory;
import com.ellelin.decmethod.type.DateType;
import com.ellelin.decmethod.type.DefaultTypeContext;
import com.ellelin.decmethod.type.TypeContext;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class DateRangeImplTest {

	/**
	 * A dynamic proxy whose handler returns null for every call; it serves only as a distinct
	 * instance to compare against.
	 */
	private static final DateType DATE = (DateType) Proxy.newProxyInstance(DateType.class.getClassLoader(),
			new Class[] {DateType.class}, (proxy, method, args) -> null);

	/** The default context holds no date type, so this one lends it one. */
	private static final TypeContext TYPES = new DefaultTypeContext() {
		public DateType getDateType() {
			return DATE;
		}
	};

	@Test
	void dateRangesHaveTheDateType() {
		// The range factory and its expression factory share TYPES, so both see the proxy date
		// type.
		RangeFactory ranges = new DefaultRangeFactory(TYPES, new DefaultExpressionFactory(TYPES));
		assertSame(DATE, ranges.getDefaultDateRange(null).getType());
		assertSame(DATE, ranges.getEmptyDateRange().getType());
		assertSame(DATE, ranges.getUniversumDateRange().getType());
	}
}
