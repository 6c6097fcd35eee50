/*
 * Pins down Util's rules for counting days, working out percentages and reading the weekday
 * rotation, using fixed dates in January 2024. Rotation strings and arrays hold seven flags with
 * Monday first.
 */
package com.pelvevia.goal.ext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The date and progress rules behind the figures, D-days and the weekday rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/** A day in January 2024; the 1st is a Monday. */
	private static Date jan(int day) {
		// Month is zero-based and the time is midnight in the default time zone.
		return new GregorianCalendar(2024, Calendar.JANUARY, day).getTime();
	}

	@Test
	public void remainDayCountsInclusiveOrRawDays() {
		// With false, both end days are counted, so Jan 1 to Jan 5 gives 5 and one day gives 1.
		// With true, the raw difference is used: 4, and 0. A reversed range gives -5, so nothing
		// is clamped.
		assertEquals(5, Util.CalRemainDay(jan(1), jan(5), false));
		assertEquals(4, Util.CalRemainDay(jan(1), jan(5), true));
		assertEquals(1, Util.CalRemainDay(jan(3), jan(3), false));
		assertEquals(0, Util.CalRemainDay(jan(3), jan(3), true));
		assertEquals(-5, Util.CalRemainDay(jan(5), jan(1), false));
	}

	@Test
	public void remainDayOfWeekCountsOnlyRotationDays() {
		// Index 0 is Monday and index 6 is Sunday.
		boolean[] monToWed = { true, true, true, false, false, false, false };
		boolean[] weekend = { false, false, false, false, false, true, true };
		// Jan 1 to 7 is one Monday-to-Sunday week, and Mon to Wed covers 3 of its days. Jan 1 to
		// 14 holds two weekends, so 4. Jan 7 is a Sunday, so it counts alone as 1. A start after
		// the end gives 0 here, unlike CalRemainDay.
		assertEquals(3, Util.CalRemainDayOfWeek(jan(1), jan(7), monToWed, false));
		assertEquals(4, Util.CalRemainDayOfWeek(jan(1), jan(14), weekend, false));
		assertEquals(1, Util.CalRemainDayOfWeek(jan(7), jan(7), weekend, false));
		assertEquals(0, Util.CalRemainDayOfWeek(jan(9), jan(7), weekend, false));
	}

	@Test
	public void percentIsCappedAtHundred() {
		// 45/60 gives 75, and exceeding the target caps at 100. A zero target gives 100 when there
		// is progress and 0 when there is none.
		assertEquals(75, Util.CalPercent(45, 60));
		assertEquals(100, Util.CalPercent(90, 60));
		assertEquals(100, Util.CalPercent(5, 0));
		assertEquals(0, Util.CalPercent(0, 0));
	}

	@Test
	public void rotationMapsMondayFirst() {
		// Character i becomes flag i, so "1010001" marks Monday, Wednesday and Sunday.
		assertArrayEquals(new boolean[] { true, false, true, false, false, false, true },
				Util.transFromRotate("1010001"));
		// Takes a Calendar constant, where Sunday is 1, and maps it onto the Monday-first string,
		// so SUNDAY reads the last character.
		assertTrue(Util.isIncludeDay(Calendar.MONDAY, "1000000"));
		assertFalse(Util.isIncludeDay(Calendar.TUESDAY, "1000000"));
		assertTrue(Util.isIncludeDay(Calendar.SUNDAY, "0000001"));
		assertFalse(Util.isIncludeDay(Calendar.SATURDAY, "0000001"));
	}
}
