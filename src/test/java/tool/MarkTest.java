/*
 * Tests how Mark.Marker moves its selection over marks. Before each test, a fresh marker on a
 * JTextArea holding "aa bb cc" gets marks a, b and c, one over each two-letter word in order.
 */
package tool;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MarkTest {
	Mark.Marker marker;
	Mark a, b, c;

	@BeforeEach
	void markThree() {
		marker = new Mark.Marker(new JTextArea("aa bb cc"));
		a = marker.addMark(0, 2, Color.YELLOW);
		b = marker.addMark(3, 5, Color.YELLOW);
		c = marker.addMark(6, 8, Color.YELLOW);
	}

	@Test
	void nextAndPreviousStopAtTheEnds() {
		// With nothing selected, previous selects nothing; next then selects a, and repeated nexts
		// stop at c.
		marker.selectPrev();
		assertNull(marker.getSelectedMark());
		marker.selectNext();
		assertSame(a, marker.getSelectedMark());
		marker.selectNext();
		marker.selectNext();
		marker.selectNext();
		assertSame(c, marker.getSelectedMark());
		marker.selectPrev();
		assertSame(b, marker.getSelectedMark());
	}

	@Test
	void removingTheSelectedMarkLeavesAGapBetweenItsNeighbours() {
		marker.selectMark(b);
		marker.removeMark(b);
		assertNull(marker.getSelectedMark());
		// Removing the selected b clears the selection, yet next still moves on from b's place to
		// c.
		marker.selectNext();
		assertSame(c, marker.getSelectedMark());
		// Selecting the removed b leaves c selected.
		marker.selectMark(b);
		assertSame(c, marker.getSelectedMark());
		marker.removeMark(c);
		// With c gone too, previous from the gap lands on a.
		marker.selectPrev();
		assertSame(a, marker.getSelectedMark());
	}

	@Test
	void removingTheMarkBeforeTheGapKeepsTheMarkAfterIt() {
		marker.selectMark(b);
		marker.removeMark(b);
		marker.removeMark(a);
		marker.selectNext();
		assertSame(c, marker.getSelectedMark());
	}

	@Test
	void removingAnEarlierMarkKeepsTheSelection() {
		marker.selectMark(c);
		// Removing an earlier mark keeps c selected, and previous still reaches b.
		marker.removeMark(a);
		assertSame(c, marker.getSelectedMark());
		marker.selectPrev();
		assertSame(b, marker.getSelectedMark());
	}
}
