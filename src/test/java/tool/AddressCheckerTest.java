/*
 * Checks AddressChecker's pattern matching: each test builds a checker through allowing, which
 * adds every given pattern as a check point, then asserts which address strings check accepts.
 */
package tool;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AddressCheckerTest {
	static AddressChecker allowing(String... patterns) {
		AddressChecker checker = new AddressChecker();
		for (String pattern : patterns) {
			checker.addCheckPoint(pattern);
		}
		return checker;
	}

	@Test
	void anEmptyListAllowsEverythingAndAnyRuleRefusesNull() {
		// With no patterns even a null address passes, but one pattern, even a lone star, makes
		// null fail.
		assertTrue(allowing().check((String) null));
		assertFalse(allowing("*").check((String) null));
	}

	@Test
	void questionMarksMatchOneCharacterAndAStarTheRest() {
		AddressChecker checker = allowing("192.168.1.?", "10.*");
		assertTrue(checker.check("192.168.1.7"));
		// A question mark matches exactly one character, so the two-digit last part 70 is refused.
		assertFalse(checker.check("192.168.1.70"));
		assertTrue(checker.check("10.1.2.3"));
		assertFalse(checker.check("11.1.2.3"));
	}

	@Test
	void anExactAddressMatchesOnlyItself() {
		AddressChecker checker = allowing("127.0.0.1");
		assertTrue(checker.check("127.0.0.1"));
		assertFalse(checker.check("127.0.0.12"));
		assertFalse(checker.check("127.0.0."));
	}
}
