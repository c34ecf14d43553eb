package tool;

import static org.junit.jupiter.api.Assertions.*;
import static reporttool.Gui.*;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class ScrollTextAreaTest {
	@Test
	void theDemoOpensAWindowWithTheTextArea() {
		onEdt(() -> ScrollTextArea.main(new String[0]));
		JFrame frame = window(JFrame.class);
		assertEquals(1, findAll(frame.getContentPane(), ScrollTextArea.class).size());
	}
}
