/*
 * Pins the first three values of w from the reference seeds, and checks that next reduces w as an
 * unsigned number, not as a negative int.
 */
package net.solvolin.nekokiss.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Xor128Test {
	@Test
	void stepsFromTheReferenceSeeds() {
		Xor128 rnd = new Xor128();
		for (long expected : new long[] { 3701687786L, 458299110L, 2500872618L }) {
			rnd.next(1);
			assertEquals(expected, rnd.getW() & 0xffffffffL);
		}
	}

	@Test
	void nextReadsTheOutputAsUnsigned() {
		// The first output, 3701687786, has its top bit set.
		assertEquals(3701687786L % 7, new Xor128().next(7));
	}
}
