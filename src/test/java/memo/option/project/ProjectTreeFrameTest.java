/*
 * Tests the project frame end to end: its tree of folders, sources and compile errors, its buttons
 * and menus, real javac and java runs, the report view and the file menu of folder nodes. `start`
 * builds and shows a frame on the EDT; other test classes reuse it, together with `compile`, which
 * clicks Compile&Link and waits until the run is over. Dialogs are answered by the shared
 * answerer, and tests queue answers in `answers` ahead of the step that raises them. Two tests
 * start a separate JVM so that they can check the exit status of the program and find any leftover
 * processes.
 */
package memo.option.project;

import static org.junit.jupiter.api.Assertions.*;
import static reporttool.Gui.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import memo.CommandMenuItem;
import memo.MemoPage;

class ProjectTreeFrameTest {
	@TempDir
	File dir;

	@BeforeAll
	static void answer() {
		answerDialogs();
	}

	/**
	 * The arguments choose the kind of tree, such as "JDK" or "VC".
	 */
	static ProjectTreeFrame start(String... args) {
		return onEdt(() -> {
			ProjectTreeFrame frame = new ProjectTreeFrame(args);
			frame.setVisible(true);
			return frame;
		});
	}

	File write(String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes("Shift_JIS"));
		return file;
	}

	static List<String> labels(DefaultMutableTreeNode node) {
		List<String> labels = new Vector<String>();
		for (int i = 0; i < node.getChildCount(); i++) {
			labels.add(node.getChildAt(i).toString().trim());
		}
		return labels;
	}

	/**
	 * A compile counts as finished only when the terminal has no process and the button has its
	 * normal label back; while compiling it shows another label.
	 */
	static void compile(ProjectTreeFrame frame) {
		onEdt(() -> frame.compileButton.doClick());
		waitFor("compile", 30, () -> !frame.terminal.hasProcess() && frame.compileButton.getText().equals("Compile&Link"));
	}

	@Test
	void startsTheJdkTreeWithoutServerButtonsWhenTheConfigIsUnreadable() {
		ProjectTreeFrame frame = start("JDK");
		assertEquals("JDK用Project", frame.getTitle());
		assertEquals(List.of("ソースフォルダ", "クラスフォルダ", "起動クラス", "起動HTML", "コンパイルエラー"), labels(frame.tree.getRoot()));
		List<String> buttons = new Vector<String>();
		findAll(frame.getContentPane(), memo.CommandButton.class).forEach(b -> buttons.add(b.getText()));
		assertEquals(List.of("Open(D&D)", "Edit", "Compile&Link", "Run"), buttons);
		assertEquals("CommpileOption", frame.getJMenuBar().getMenu(0).getText());
		// `seen` holds every dialog answered in this JVM, so index 0 is the first one: the notice
		// that the settings file can't be read.
		assertTrue(seen.get(0).startsWith("設定ファイルが読めません"), seen.toString());
	}

	@Test
	void withoutArgumentsAndWithoutWindowsCompilersItExitsWithStatusOne() throws Exception {
		// The http proxy points at a local port, so the program's requests for its settings go
		// there rather than to the network.
		Process p = new ProcessBuilder("java", "-Dhttp.proxyHost=localhost", "-Dhttp.proxyPort=9", "-cp",
				"target/test-classes" + File.pathSeparator + "target/classes", "reporttool.Start").redirectErrorStream(true).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String out = new String(p.getInputStream().readAllBytes(), "MS932");
		// The program's output is passed as the failure message, so a wrong exit status shows what
		// it printed.
		assertEquals(1, p.exitValue(), out);
		assertTrue(out.contains("利用できるJavaコンパイラの環境がありません"), out);
	}

	@Test
	void theSourceIsSetByDropAndBySendAndCTreesRefuseOtherFiles() throws Exception {
		File a = write("A.java", "class A {}\n");
		File b = write("B.java", "class B {}\n");
		File text = write("memo.txt", "memo\n");
		ProjectTreeFrame frame = start("JDK");
		onEdt(() -> frame.new DnDFileRecever().add(a));
		assertEquals(a, frame.tree.getSourceFile());
		onEdt(() -> frame.tree.send(b, frame.tree.mainpath));
		// A folder sent to the main path is refused, so the source stays B.java and the main path
		// keeps exactly one child.
		onEdt(() -> frame.tree.send(dir, frame.tree.mainpath));
		assertEquals(b, frame.tree.getSourceFile());
		assertEquals(1, frame.tree.mainpath.getChildCount());

		// A "VC" tree accepts only C sources, so a .txt drop sets no source and a notice about the
		// ".c" extension is printed.
		ProjectTreeFrame c = start("VC");
		onEdt(() -> c.new DnDFileRecever().add(text));
		assertNull(c.tree.getSourceFile());
		assertTrue(c.text2.getText().startsWith("Ｃ言語ソースファイルの拡張子は「.c」"));
	}

	@Test
	void aCompileErrorLeadsToItsLineAndTheFixedProgramRunsWithArgumentsAndInput() throws Exception {
		File src = write("Hello.java", "public class Hello {\n"
				+ "\tpublic static void main(String[] args) {\n"
				+ "\t\tSystem.out.println(\"args=\" + String.join(\",\", args));\n"
				+ "\t\tSystem.out.println(\"line=\" + new java.util.Scanner(System.in).nextLine());\n"
				+ "\t\tfoo();\n"
				+ "\t}\n"
				+ "}\n");
		ProjectTreeFrame frame = start("JDK");
		onEdt(() -> frame.new DnDFileRecever().add(src));
		onEdt(() -> frame.compileButton.doClick());
		assertEquals("中断", onEdt(() -> frame.compileButton.getText()));
		waitFor("compile", 30, () -> !frame.terminal.hasProcess() && frame.compileButton.getText().equals("Compile&Link"));
		assertTrue(frame.text2.getText().contains("Hello.java:5:"), frame.text2.getText());

		// Under the error node there is one child per file, and its children are one node per
		// error line, labelled with the line number.
		CompileErrorPageNode pageNode = (CompileErrorPageNode) frame.tree.err.getChildAt(0);
		DefaultMutableTreeNode lineNode = (DefaultMutableTreeNode) pageNode.getChildAt(0);
		assertTrue(lineNode.toString().startsWith("エラー 5行"), lineNode.toString());
		onEdt(() -> frame.tree.setSelectionPath(new TreePath(lineNode.getPath())));
		MemoPage page = frame.search(src);
		JTextArea area = page.getJTextArea();
		assertTrue(onEdt(() -> page.getPageEditor().isShowing()));
		assertEquals(4, (int) onEdt(() -> area.getLineOfOffset(area.getCaretPosition())));

		// This removes the foo() call in the editor only; the file on disk still has it.
		onEdt(() -> area.replaceRange("", area.getLineStartOffset(4), area.getLineEndOffset(4)));
		// The unsaved-file prompt is cancelled, so no compile starts and the file is not saved.
		answers.add(JOptionPane.CANCEL_OPTION);
		onEdt(() -> frame.compileButton.doClick());
		assertFalse(frame.terminal.hasProcess());
		assertTrue(new String(Files.readAllBytes(src.toPath())).contains("foo"));
		// This time the default OK answer saves the file first, then compiles it without errors.
		compile(frame);
		assertTrue(seen.get(seen.size() - 1).startsWith("編集中のファイルは未保存です"));
		assertEquals(0, frame.tree.err.getChildCount(), frame.text2.getText());
		assertFalse(new String(Files.readAllBytes(src.toPath())).contains("foo"));

		// The terminal's first text field is used both for the program's arguments and for its
		// standard input.
		JTextField input = findAll(frame.terminal, JTextField.class).get(0);
		onEdt(() -> input.setText("a1 b2"));
		onEdt(() -> frame.execButton.doClick());
		waitFor("the program's first line", 30, () -> frame.text2.getText().contains("args=a1,b2"));
		onEdt(() -> {
			input.setText("hello");
			// Once the program is running, the same field's action sends "hello" as its input
			// line.
			input.postActionEvent();
		});
		waitFor("the run's end", 30, () -> frame.execButton.getText().equals("Run"));
		assertTrue(frame.text2.getText().contains("line=hello"), frame.text2.getText());
	}

	@Test
	void theCompileOptionMenuSwitchesDeprecationAndReportShowsTheLogs() throws Exception {
		// The signed header sits in a block comment so that the file still compiles; getYear is
		// deprecated, which makes the compiler warn once -deprecation is on.
		File src = write("Own.java", reporttool.Signer.sign("/*\n認証環境:環境制限無し\n著者ID:自動設定\n署名:\n*/\n\n"
				+ "public class Own { public static void main(String[] a) { new java.util.Date().getYear(); System.out.println(\"run output\"); } }\n"));
		ProjectTreeFrame frame = start("JDK");
		onEdt(() -> frame.new DnDFileRecever().add(src));
		List<CommandMenuItem> items = findAll(frame.getJMenuBar().getMenu(0).getPopupMenu(), CommandMenuItem.class);
		// Menu item 1 removes the -deprecation flag and item 0 adds it to the end of the compile
		// command.
		onEdt(() -> items.get(1).doClick());
		assertFalse(frame.tree.getCompileCommand().contains("-deprecation"));
		onEdt(() -> items.get(0).doClick());
		assertTrue(frame.tree.getCompileCommand().endsWith(" -deprecation"));

		compile(frame);
		onEdt(() -> frame.execButton.doClick());
		waitFor("the run", 30, () -> frame.execButton.getText().equals("Run"));
		onEdt(() -> frame.report());
		HTMLViewer viewer = window(HTMLViewer.class);
		String html = onEdt(() -> viewer.pane.getDocument().getText(0, viewer.pane.getDocument().getLength()));
		assertTrue(html.contains("public class Own"), html);
		assertTrue(html.contains("コンパイル結果"), html);
		// The report keeps the compiler's warning: a line holding only the caret marker, then "1
		// warning".
		assertTrue(html.matches("(?s).*\n\\s*\\^\n1 warning\n.*"), html);
		assertTrue(html.contains("run output"), html);
	}

	@Test
	void setErrorClearsTheOldNodesAndEmptyOutputMeansNoError() throws Exception {
		File src = write("Bad.java", "class Bad {\n\tint x = \"s\";\n\tint y = missing;\n}\n");
		// javac is run directly to get real error output, which is read from its error stream as
		// MS932.
		Process javac = new ProcessBuilder("javac", "-d", dir.getPath(), src.getPath()).start();
		String out = new String(javac.getErrorStream().readAllBytes(), "MS932");
		ProjectTreeFrame frame = start("JDK");
		onEdt(() -> frame.new DnDFileRecever().add(src));
		frame.tree.getCompileCommand();
		onEdt(() -> frame.tree.setError(out));
		// A second call with the same output replaces the nodes, so only one file node remains.
		onEdt(() -> frame.tree.setError(out));
		assertEquals(1, frame.tree.err.getChildCount());
		// The first six characters of each line node are its label with the line number: 2 and 3
		// here.
		assertEquals(List.of("エラー 2行", "エラー 3行"), List.of(frame.tree.err.getChildAt(0).getChildAt(0).toString().substring(0, 6),
				frame.tree.err.getChildAt(0).getChildAt(1).toString().substring(0, 6)), out);
		assertEquals(2, frame.tree.getErrorCounter());
		// Empty output clears the error nodes, sets the no-error text and resets the counter to 0.
		onEdt(() -> frame.tree.setError(""));
		assertEquals(0, frame.tree.err.getChildCount());
		assertEquals("エラー無し", frame.tree.err.stderr);
		assertEquals(0, frame.tree.getErrorCounter());
	}

	@Test
	void theFileMenuMakesRefreshesAndDeletesFiles(@TempDir File other) throws Exception {
		File old = write("Old.java", "class Old {}\n");
		ProjectTreeFrame frame = start("JDK");
		onEdt(() -> frame.tree.send(dir, frame.tree.sourcepath));
		tool.FileNode folder = (tool.FileNode) frame.tree.sourcepath.getChildAt(0);
		onEdt(() -> {
			frame.tree.makeVisible(new TreePath(folder.getPath()));
			java.awt.Rectangle row = frame.tree.getPathBounds(new TreePath(folder.getPath()));
			// A right-button press with the popup-trigger flag set on the folder's row opens its
			// popup menu.
			frame.tree.dispatchEvent(new java.awt.event.MouseEvent(frame.tree, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					java.awt.event.InputEvent.BUTTON3_DOWN_MASK, row.x + 5, row.y + 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
		});
		assertTrue(onEdt(() -> folder.getJPopupMenu().isShowing()));
		List<String> items = new Vector<String>();
		findAll(folder.getJPopupMenu(), javax.swing.JMenuItem.class).forEach(i -> items.add(i.getText()));
		assertEquals(List.of("更新", "新ファイル", "新ディレクトリ", "削除"), items);

		// Each File answer chooses the file or folder for the next file chooser, in queue order.
		answers.add(new File(dir, "New.java"));
		onEdt(() -> button(folder.getJPopupMenu(), "新ファイル").doClick());
		answers.add(new File(dir, "sub"));
		onEdt(() -> button(folder.getJPopupMenu(), "新ディレクトリ").doClick());
		assertTrue(new File(dir, "New.java").isFile() && new File(dir, "sub").isDirectory());
		write("Later.java", "class Later {}\n");
		Files.write(new File(other, "kept.txt").toPath(), "kept".getBytes());
		// The link inside sub points at another folder, so deleting sub must not delete the
		// folder's files, as the check on kept.txt shows.
		Files.createSymbolicLink(new File(dir, "sub/other").toPath(), other.toPath());
		onEdt(() -> button(folder.getJPopupMenu(), "更新").doClick());
		// Refreshing picks up Later.java, which was written after the folder was added; a Set is
		// used because the order of the children is not checked.
		assertEquals(Set.of("sub", "Later.java", "New.java", "Old.java"), Set.copyOf(labels(folder)));

		tool.FileNode oldNode = (tool.FileNode) folder.getChildAt(labels(folder).indexOf("Old.java"));
		onEdt(() -> button(oldNode.getJPopupMenu(), "削除").doClick());
		assertFalse(old.exists());
		assertFalse(labels(folder).contains("Old.java"));
		tool.FileNode subNode = (tool.FileNode) folder.getChildAt(labels(folder).indexOf("sub"));
		onEdt(() -> button(subNode.getJPopupMenu(), "削除").doClick());
		assertFalse(new File(dir, "sub").exists());
		assertTrue(new File(other, "kept.txt").exists());
	}

	@Test
	void closingTheWindowStopsTheRunningProgramAndExitsWithStatusZero() throws Exception {
		write("Sleeper.java", "public class Sleeper { public static void main(String[] a) throws Exception {"
				+ " System.out.println(\"started\"); Thread.sleep(60000); } }\n");
		Process p = new ProcessBuilder("java", "-Dhttp.proxyHost=localhost", "-Dhttp.proxyPort=9", "-cp",
				"target/test-classes" + File.pathSeparator + "target/classes", CloseWhileRunning.class.getName(), dir.getPath())
				.redirectErrorStream(true).start();
		assertTrue(p.waitFor(90, TimeUnit.SECONDS));
		// Status 0 shows that closing the window ended the JVM; the process check then confirms
		// that no process with the temporary folder in its command line is left running.
		assertEquals(0, p.exitValue(), new String(p.getInputStream().readAllBytes(), "MS932"));
		assertFalse(ProcessHandle.allProcesses().anyMatch(h -> h.info().commandLine().orElse("").contains(dir.getPath())));
	}

	/** Runs Sleeper from the folder args[0], then closes the main window while it runs. */
	public static class CloseWhileRunning {
		public static void main(String[] args) throws Exception {
			// This runs in its own JVM, so it starts its own dialog answerer.
			answerDialogs();
			ProjectTreeFrame frame = start("JDK");
			onEdt(() -> frame.new DnDFileRecever().add(new File(args[0], "Sleeper.java")));
			compile(frame);
			onEdt(() -> frame.execButton.doClick());
			waitFor("Sleeper", 30, () -> frame.text2.getText().contains("started"));
			onEdt(() -> frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
			// If closing the window has not ended the JVM within 30 seconds, status 2 makes the
			// outer test fail.
			Thread.sleep(30000);
			System.exit(2);
		}
	}
}
