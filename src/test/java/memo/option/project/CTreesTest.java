package memo.option.project;

import static org.junit.jupiter.api.Assertions.*;
import static reporttool.Gui.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The GCC, VC and TC trees through the Windows stand-ins in stubs/, and the JDK tree's 起動HTML. */
class CTreesTest {
	static final String BROKEN = "#include <stdio.h>\nint main(void) {\n\tint unused;\n\tprintf(\"%d\\n\", missing);\n\treturn 0;\n}\n";
	static final String ECHO = "#include <stdio.h>\nint main(int argc, char **argv) {\n\tchar line[100];\n"
			+ "\tprintf(\"args %d %s\\n\", argc - 1, argc > 1 ? argv[1] : \"-\");\n\tfflush(stdout);\n"
			+ "\tif (fgets(line, sizeof line, stdin)) printf(\"read %s\", line);\n\treturn 0;\n}\n";

	@TempDir
	File dir;

	@BeforeAll
	static void answer() {
		answerDialogs();
	}

	/** Writes the source and starts the program with args (the tree, then maybe its environment command). */
	ProjectTreeFrame open(String name, String text, String... args) throws Exception {
		File file = new File(dir, name);
		// mkdirs lets a name with a folder, such as "my src/echo.c", be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("Shift_JIS"));
		ProjectTreeFrame frame = ProjectTreeFrameTest.start(args);
		onEdt(() -> frame.new DnDFileRecever().add(file));
		return frame;
	}

	static String nodes(ProjectTreeFrame frame) {
		StringBuilder labels = new StringBuilder();
		// Collects the row labels under each page node of the error tree, one per line; an
		// ErrorNode placed directly under err adds nothing.
		for (int i = 0; i < frame.tree.err.getChildCount(); i++) {
			DefaultMutableTreeNode page = (DefaultMutableTreeNode) frame.tree.err.getChildAt(i);
			for (int j = 0; j < page.getChildCount(); j++) {
				labels.append(page.getChildAt(j)).append('\n');
			}
		}
		return labels.toString();
	}

	static void enter(ProjectTreeFrame frame, String line) {
		JTextField input = findAll(frame.terminal, JTextField.class).get(0);
		onEdt(() -> {
			input.setText(line);
			// Posting the action event runs the terminal's input listener, which sends the text
			// plus a newline to the running program.
			input.postActionEvent();
		});
	}

	static void run(ProjectTreeFrame frame, String arguments) {
		// The input field carries the argument line: it keeps its text while no program runs, and
		// Run is clicked with it filled.
		onEdt(() -> findAll(frame.terminal, JTextField.class).get(0).setText(arguments));
		onEdt(() -> frame.execButton.doClick());
		// ECHO's first output starts with "args ", so seeing it shows the program started.
		waitFor("the program", 30, () -> frame.text2.getText().contains("args "));
	}

	@ParameterizedTest
	@ValueSource(strings = { "VC", "TC" })
	void anErrorAndAWarningBecomeNodesAtTheirLines(String tree) throws Exception {
		ProjectTreeFrame frame = open("broken.c", BROKEN, tree);
		ProjectTreeFrameTest.compile(frame);
		String nodes = nodes(frame);
		// Labels take LineNode's "kind line行: " form; the output text and the node list go into
		// the failure message.
		assertTrue(nodes.contains("エラー 4行: "), frame.text2.getText() + nodes);
		assertTrue(nodes.contains("警告 3行: "), frame.text2.getText() + nodes);
	}

	@Test
	void gccMarksAnErrorOfItsSourceAndAFixedSourceHasNone() throws Exception {
		ProjectTreeFrame frame = open("broken.c", BROKEN, "GCC");
		ProjectTreeFrameTest.compile(frame);
		assertTrue(nodes(frame).contains("broken.c 4: 'missing' undeclared"), frame.text2.getText() + nodes(frame));
		// Rewriting the same file with the valid ECHO checks that a rebuild leaves no error
		// counted.
		Files.write(new File(dir, "broken.c").toPath(), ECHO.getBytes());
		ProjectTreeFrameTest.compile(frame);
		assertEquals(0, frame.tree.getErrorCounter(), frame.text2.getText());
	}

	@ParameterizedTest
	@ValueSource(strings = { "TC", "GCC" })
	void anErrorInAHeaderGetsItsNodeAndTheSourcesErrorFollows(String tree) throws Exception {
		Files.write(new File(dir, "bad.h").toPath(), "int bad(void) { return nothing; }\n".getBytes());
		// The include moves BROKEN down one line, and one page node is expected for each file with
		// errors: bad.h and main.c.
		ProjectTreeFrame frame = open("main.c", "#include \"bad.h\"\n" + BROKEN, tree);
		ProjectTreeFrameTest.compile(frame);
		assertEquals(2, frame.tree.err.getChildCount(), frame.text2.getText() + nodes(frame));
		assertTrue(nodes(frame).contains("'nothing' undeclared"), nodes(frame));
		assertTrue(nodes(frame).contains("'missing' undeclared"), nodes(frame));
	}

	@ParameterizedTest
	@ValueSource(strings = { "VC", "TC" })
	void theProgramRunsWithArgumentsAndInput(String tree) throws Exception {
		// The extra argument is an environment command that sets INCLUDE and LIB, joined by &.
		ProjectTreeFrame frame = open("echo.c", ECHO, tree, "set INCLUDE=inc&set LIB=lib");
		ProjectTreeFrameTest.compile(frame);
		assertEquals("", nodes(frame), frame.text2.getText());
		assertFalse(frame.text2.getText().contains("認識されていません"), frame.text2.getText());
		run(frame, "x y");
		// "x y" gives two arguments, so ECHO prints "args 2 x".
		assertTrue(frame.text2.getText().contains("args 2 x"), frame.text2.getText());
		enter(frame, "hello");
		waitFor("the run's end", 30, () -> frame.execButton.getText().equals("Run"));
		assertTrue(frame.text2.getText().contains("read hello"), frame.text2.getText());
	}

	@Test
	void gccRunsItsProgramThroughItsScriptsAndShowsTheExitMessage() throws Exception {
		// The folder name contains a space, so paths with spaces pass through the build and run
		// steps.
		ProjectTreeFrame frame = open("my src/echo.c", ECHO, "GCC");
		ProjectTreeFrameTest.compile(frame);
		run(frame, "");
		enter(frame, "hello");
		waitFor("the exit message", 30, () -> frame.text2.getText().contains("正常終了：戻り値０です"));
		assertTrue(frame.text2.getText().contains("read hello"), frame.text2.getText());
		// The run is ended by closing input with the 入力終端 button before waiting for the Run label.
		onEdt(() -> button(frame.terminal, "入力終端").doClick());
		waitFor("the run's end", 30, () -> frame.execButton.getText().equals("Run"));
	}

	@Test
	void anAppletPageRunsAsTheJdkTreesStartHtml() throws Exception {
		ProjectTreeFrame frame = open("Hi.java", "import java.applet.Applet;\n"
				+ "public class Hi extends Applet { public void init() { System.out.println(\"applet init\"); } }\n", "JDK");
		File page = new File(dir, "hi.html");
		Files.write(page.toPath(), "<html><applet code=\"Hi.class\" width=\"200\" height=\"100\"></applet></html>\n".getBytes());
		// The page goes to the tree's HTML slot, through which the JDK tree starts the program.
		onEdt(() -> frame.tree.send(page, frame.tree.htmlpath));
		ProjectTreeFrameTest.compile(frame);
		onEdt(() -> frame.execButton.doClick());
		waitFor("the applet", 60, () -> frame.text2.getText().contains("applet init"));
		// The second click stops the running applet, so the terminal must have no process left.
		onEdt(() -> frame.execButton.doClick());
		assertFalse(frame.terminal.hasProcess());
	}

	@Test
	void aProgramThatCannotStartEndsLikeAFailedOne() throws Exception {
		ProjectTreeFrame frame = open("never.c", ECHO, "VC");
		// never.c is never built, so the run cannot start; SubProcess records the exception
		// message, which names never.exe, in stderr and completes as usual.
		onEdt(() -> frame.execButton.doClick());
		waitFor("the failed start", 30, () -> frame.execButton.getText().equals("Run"));
		assertFalse(frame.terminal.hasProcess());
		assertTrue(frame.terminal.getStderr().contains("never.exe"), frame.terminal.getStderr());
	}

	@Test
	void eachCTreeSkipsOtherLinesAndListsMessagesWithoutAFile() throws Exception {
		ProjectTreeFrame vc = open("a.c", "int main(void) { return 0; }\n", "VC");
		// setError is given compiler text directly: the bare file name line is skipped, and the
		// LINK message, which has no source, becomes one ErrorNode.
		onEdt(() -> vc.tree.setError("a.c\nLINK : fatal error LNK1104: cannot open a.exe\n"));
		assertEquals(1, vc.tree.err.getChildCount());
		assertTrue(vc.tree.err.getChildAt(0) instanceof ErrorNode);

		ProjectTreeFrame tc = open("a.c", "int main(void) { return 0; }\n", "TC");
		// The version banner is skipped, and the error without a file becomes an ErrorNode.
		onEdt(() -> tc.tree.setError("Borland C++ 5.5.1 for Win32\nエラー: 致命的なエラー\n"));
		assertEquals(1, tc.tree.err.getChildCount());
		assertTrue(tc.tree.err.getChildAt(0) instanceof ErrorNode);

		ProjectTreeFrame gcc = open("a.c", "int main(void) { return 0; }\n", "GCC");
		// GCC's "In function" context line adds no node and no error count.
		onEdt(() -> gcc.tree.setError(new File(dir, "a.c") + ": In function 'main':\n"));
		assertEquals(0, gcc.tree.err.getChildCount());
		assertEquals(0, gcc.tree.getErrorCounter());
	}
}
