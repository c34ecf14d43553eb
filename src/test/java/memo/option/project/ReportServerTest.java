/*
 * Runs the server buttons against one report server process and one frame, both held in static
 * fields and shared by tests that run in a fixed order. Later tests depend on earlier ones:
 * LoadReport needs the report sent in test 2, and DeleteReport removes it.
 * `startTheServersAndTheProgram` starts the server with Java's source launcher, copies its output
 * into `serverOut` from a daemon thread, and waits for its ready line. It then points the http
 * proxy at port 8000 before the frame starts, so the frame fetches its settings from that server.
 * Dialog messages are checked through the shared `seen` list, and log lines through `serverOut`.
 */
package memo.option.project;

import static org.junit.jupiter.api.Assertions.*;
import static reporttool.Gui.*;

import java.awt.Button;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import mari.Client5;
import memo.CommandButton;

/** Against stubs/ReportServer.java, whose config.xml the program reads through the proxy setting. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReportServerTest {
	static final String USER = System.getProperty("user.name");
	static final String HEADER = "/*\n科目:プログラミング演習\n課題番号:1\n認証環境:環境制限無し\n著者ID:自動設定\n署名:\n*/\n\n";
	/**
	 * A StringBuffer is used because the reader thread appends to it while the tests and the EDT
	 * read it.
	 */
	static final StringBuffer serverOut = new StringBuffer();
	static Process server;
	static ProjectTreeFrame frame;

	/**
	 * The folder is static, so every ordered test shares the same one.
	 */
	@TempDir
	static File dir;

	@BeforeAll
	static void startTheServersAndTheProgram() throws Exception {
		server = new ProcessBuilder("java", "stubs/ReportServer.java").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "MS932"));
		Thread reader = new Thread(() -> out.lines().forEach(line -> serverOut.append(line).append('\n')));
		reader.setDaemon(true);
		reader.start();
		// The loop polls every 100 ms up to 600 times, 60 seconds in all, and fails at once if the
		// server exits, showing what it printed.
		for (int i = 0; !serverOut.toString().contains("ReportServer: site"); i++) {
			assertTrue(i < 600 && server.isAlive(), serverOut.toString());
			sleep(100);
		}
		System.setProperty("http.proxyPort", "8000");
		answerDialogs();
		frame = ProjectTreeFrameTest.start("JDK");
	}

	@AfterAll
	static void stopTheServers() {
		server.destroy();
	}

	static void setSource(String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes("Shift_JIS"));
		onEdt(() -> frame.new DnDFileRecever().add(file));
	}

	static void click(String button) {
		sleep(1100);
		onEdt(() -> reporttool.Gui.button(frame.getContentPane(), button).doClick());
	}

	static void waitForDialog(String start) {
		// Every dialog answered so far counts, so a message that appeared earlier also satisfies
		// the wait; the second report is therefore checked by counting.
		waitFor("a dialog " + start, 60, () -> seen.stream().anyMatch(m -> m.startsWith(start)));
	}

	@Test
	@Order(1)
	void theServedConfigAddsTheServerButtons() {
		List<String> buttons = new Vector<String>();
		findAll(frame.getContentPane(), CommandButton.class).forEach(b -> buttons.add(b.getText()));
		assertEquals(List.of("Open(D&D)", "Edit", "Compile&Link", "Run", "Report", "LoadReport", "DeleteReport"), buttons);
		// No dialog at all shows that the settings were read and no error was raised.
		assertTrue(seen.isEmpty(), seen.toString());
	}

	@Test
	@Order(2)
	void reportSendsTheSourceAndItsOutputsAndASecondOneAsksToOverwrite() throws Exception {
		setSource("Report1.java", reporttool.Signer.sign(HEADER
				+ "public class Report1 { public static void main(String[] a) { System.out.println(\"report run\"); } }\n"));
		click("Report");
		waitForDialog("課題1の提出を終了しました");
		// The completion dialog includes the login name, plus the subject and the assignment
		// number taken from the header.
		assertTrue(seen.get(0).startsWith("ID：" + USER + "\n科目：プログラミング演習\n課題：1"), seen.toString());
		click("Report");
		waitForDialog("既存レポートを上書きしますか？");
		// The default OK answer to the overwrite question sends the report again, so a second
		// completion message appears.
		waitFor("the overwrite's report", 60, () -> seen.stream().filter(m -> m.startsWith("課題1の提出を終了しました")).count() == 2);
	}

	@Test
	@Order(3)
	void loadReportWritesTheHtmlFileWithWhatWasSent() throws Exception {
		// LoadReport saves into user.dir, under the subject, an underscore and the login name,
		// with .html at the end.
		System.setProperty("user.dir", dir.getPath());
		click("LoadReport");
		waitForDialog("ファイルを保存しました");
		String html = new String(Files.readAllBytes(new File(dir, "プログラミング演習_" + USER + ".html").toPath()), "Shift_JIS");
		assertTrue(html.contains("public class Report1"), html);
		assertTrue(html.contains("COMMAND:\r\njavac"), html);
		assertTrue(html.contains("report run"), html);
	}

	@Test
	@Order(4)
	void deleteReportRemovesIt() {
		// "1" answers the prompt for the assignment number; the second delete finds nothing to
		// remove.
		answers.add("1");
		click("DeleteReport");
		waitForDialog("課題1の削除を終了しました");
		answers.add("1");
		click("DeleteReport");
		waitForDialog("課題1は削除できません");
	}

	@Test
	@Order(5)
	void aCompileWithAnErrorSendsItsOutputAndSourceToTheLogServer() throws Exception {
		setSource("Broken.java", reporttool.Signer.sign(HEADER + "public class Broken { int x = ; }\n"));
		ProjectTreeFrameTest.compile(frame);
		// The log server prints each line it receives with the login name in front.
		waitFor("the log", 30, () -> serverOut.toString().contains(USER + ": **SOURCE CODE**"));
		assertTrue(serverOut.toString().contains(USER + ": **COMPILE&LINK**"), serverOut.toString());
		assertTrue(serverOut.toString().contains(USER + ": public class Broken { int x = ; }"), serverOut.toString());
	}

	@Test
	@Order(6)
	void reportOnAnUnsignedTextSendsNothing() throws Exception {
		setSource("Plain.java", "public class Plain { public static void main(String[] a) { } }\n");
		int dialogs = seen.size();
		click("Report");
		// An unsigned source sends nothing, so no new dialog may appear within five seconds.
		sleep(5000);
		assertEquals(dialogs, seen.size(), seen.toString());
	}

	@Test
	@Order(7)
	void theTestClientSendsTypedLinesUntilEnd() throws Exception {
		onEdt(() -> Client5.main(new String[] { "127.0.0.1" }));
		// The client window is found by its title among all frames.
		Frame client = onEdt(() -> {
			for (Frame f : Frame.getFrames()) {
				if ("テスト".equals(f.getTitle())) {
					return f;
				}
			}
			return null;
		});
		findAll(client, TextArea.class).get(0).setText("こんにちは");
		press(client, "送信");
		waitFor("the typed line", 30, () -> serverOut.toString().contains(USER + ": こんにちは\n"));
		press(client, "END");
		waitFor("the end", 30, () -> serverOut.toString().endsWith(USER + ": closed\n"));
	}

	/**
	 * An AWT Button has no doClick, so its listeners are called directly on the calling thread.
	 */
	static void press(Frame frame, String label) {
		for (Button b : findAll(frame, Button.class)) {
			if (b.getLabel().equals(label)) {
				for (ActionListener l : b.getActionListeners()) {
					l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
				}
			}
		}
	}
}
