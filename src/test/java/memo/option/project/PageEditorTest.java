/*
 * Drives the page editor of a source opened through the project frame: typing with auto-indent,
 * the unsaved mark, line numbers, undo and redo, saving, and the search-and-replace window. Before
 * each test a fresh Edit.java is written in Shift_JIS, a new frame is started, the file is dropped
 * into it and the editor is opened. The page, its text area and its editor are kept in fields for
 * the test. Keystrokes are sent as key events on the EDT, so they go through the editor's own key
 * handling rather than setText.
 */
package memo.option.project;

import static org.junit.jupiter.api.Assertions.*;
import static reporttool.Gui.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import memo.MemoPage;
import memo.PageEditor;
import memo.option.replace.ReplaceOptionFrame;

class PageEditorTest {
	@TempDir
	File dir;
	File src;
	MemoPage page;
	JTextArea area;
	PageEditor editor;

	@BeforeAll
	static void answer() {
		answerDialogs();
	}

	@BeforeEach
	void openTheEditor() throws Exception {
		src = new File(dir, "Edit.java");
		Files.write(src.toPath(), "class Edit {\n\tint a;\n}\n".getBytes("Shift_JIS"));
		ProjectTreeFrame frame = ProjectTreeFrameTest.start("JDK");
		// Adding the file as a drop makes it the project's source, and `edit()` then opens the
		// editor on it.
		onEdt(() -> frame.new DnDFileRecever().add(src));
		onEdt(() -> frame.edit());
		page = frame.search(src);
		editor = page.getPageEditor();
		area = page.getJTextArea();
		// The tests below need the editor window to be visible.
		assertTrue(onEdt(() -> editor.isShowing()));
	}

	/**
	 * Swing's text area inserts a line break on the Enter key press and ignores a typed newline
	 * character, so Enter also needs a KEY_PRESSED event; other characters only need KEY_TYPED.
	 */
	void type(char c) {
		onEdt(() -> {
			long now = System.currentTimeMillis();
			if (c == '\n') {
				area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_ENTER, c));
			}
			area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, c));
		});
	}

	@Test
	void typingIndentsAndMarksUnsavedAndSaveUndoRedoWork() throws Exception {
		// The end offset of row 1 is just past its newline, so minus 1 puts the caret right after
		// "\tint a;".
		onEdt(() -> area.setCaretPosition(area.getLineEndOffset(1) - 1));
		for (char c : "\n日本".toCharArray()) {
			type(c);
		}
		// The new line has copied the tab indentation of the line above.
		assertEquals("class Edit {\n\tint a;\n\t日本\n}\n", area.getText());
		assertFalse(page.isSaved());
		JTextArea rows = (JTextArea) page.getJScrollPane().getRowHeader().getView();
		// The text has four lines plus a final newline, so the row header counts five rows.
		assertEquals("1\n2\n3\n4\n5", rows.getText());

		// One Undo removes only the last typed character, so each keystroke is undone on its own.
		onEdt(() -> button(editor, "Undo").doClick());
		assertEquals("class Edit {\n\tint a;\n\t日\n}\n", area.getText());
		onEdt(() -> button(editor, "Redo").doClick());
		assertEquals("class Edit {\n\tint a;\n\t日本\n}\n", area.getText());

		onEdt(() -> button(editor, "Save").doClick());
		assertTrue(page.isSaved());
		// The file on disk gets CRLF line ends and Shift_JIS bytes, while the text area keeps LF.
		assertArrayEquals("class Edit {\r\n\tint a;\r\n\t日本\r\n}\r\n".getBytes("Shift_JIS"), Files.readAllBytes(src.toPath()));
		for (char c : "xyz".toCharArray()) {
			type(c);
		}
		// Three undos take back x, y and z one by one and bring back the saved text.
		for (int i = 0; i < 3; i++) {
			onEdt(() -> button(editor, "Undo").doClick());
		}
		assertEquals("class Edit {\n\tint a;\n\t日本\n}\n", area.getText());
	}

	@Test
	void searchMovesReplacesReplacesAllAndResets() {
		onEdt(() -> area.setText("a x a x a"));
		onEdt(() -> button(editor, "検索/置換").doClick());
		ReplaceOptionFrame replace = window(ReplaceOptionFrame.class);
		// The first text area holds the search text and the second holds the replacement.
		List<JTextArea> texts = findAll(replace.getContentPane(), JTextArea.class);
		onEdt(() -> {
			texts.get(0).setText("a");
			texts.get(1).setText("b");
			button(replace, "検索").doClick();
		});
		assertEquals("3箇所見つけました", findAll(replace.getContentPane(), JTextField.class).get(0).getText());
		onEdt(() -> {
			// After the search, "=>" selects the next match, the "a" at offset 4, so the replace
			// turns only that one into "b".
			button(replace, "=>").doClick();
			button(replace, "置換").doClick();
		});
		assertEquals("a x b x a", area.getText());
		onEdt(() -> {
			button(replace, "<=").doClick();
			button(replace, "置換").doClick();
		});
		assertEquals("b x b x a", area.getText());
		// The replace-all button turns the one remaining "a" into "b".
		onEdt(() -> button(replace, "全置換").doClick());
		assertEquals("b x b x b", area.getText());
		// The reset button brings back the text the area had before the search began.
		onEdt(() -> button(replace, "リセット").doClick());
		assertEquals("a x a x a", area.getText());
	}
}
