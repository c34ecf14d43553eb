/*
 * Tests ScrollTextArea. Its demo main, run on the event thread through the Gui helpers, must open
 * a frame whose area is the view of its own scroll pane. Its inner Marker must keep the mark after
 * a removed selection when the mark before that selection is removed as well.
 */
package tool;

import static org.junit.jupiter.api.Assertions.*;
import static reporttool.Gui.*;

import java.awt.Color;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class ScrollTextAreaTest {
	@Test
	void theDemoOpensAWindowWithTheTextArea() {
		onEdt(() -> ScrollTextArea.main(new String[0]));
		JFrame frame = window(JFrame.class);
		ScrollTextArea area = findAll(frame.getContentPane(), ScrollTextArea.class).get(0);
		// The first ScrollTextArea found in the content pane must be what its scroll pane's
		// viewport shows.
		assertSame(area, area.getJScrollPane().getViewport().getView());
	}

	@Test
	void removingTheMarkBeforeTheGapKeepsTheMarkAfterIt() {
		ScrollTextArea area = new ScrollTextArea();
		area.setText("aa bb cc");
		// Marker is an inner class, so it is created on this particular area.
		ScrollTextArea.Marker marker = area.new Marker();
		ScrollTextArea.Mark a = marker.addMark(0, 2, Color.YELLOW);
		ScrollTextArea.Mark b = marker.addMark(3, 5, Color.YELLOW);
		ScrollTextArea.Mark c = marker.addMark(6, 8, Color.YELLOW);
		marker.selectMark(b);
		marker.removeMark(b);
		marker.removeMark(a);
		// After the selected b and then a are removed, next must still reach c.
		marker.selectNext();
		assertSame(c, marker.getSelectedMark());
	}
}
