/*
 * Checks which of six rights a page gets from the signed header at the top of its text. Each text
 * is written in MS932 to a temporary folder and added to one frame, which `start` creates once for
 * the class. The page found for the file is then turned into a six-digit string by `rights`. Texts
 * that are unsigned, own, another author's or tampered each get a different pattern. Saving an own
 * text must re-sign it, so that reloading it keeps the same rights.
 */
package memo.option.project;

import static org.junit.jupiter.api.Assertions.*;
import static reporttool.Gui.*;
import static reporttool.Signer.sign;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import memo.Memo;
import memo.MemoPage;

class HeaderRightsTest {
	/**
	 * A header the program can sign: an unrestricted environment, an author placeholder that
	 * opening replaces with the login name, an empty signature line, then the program body.
	 */
	static final String OWN = "認証環境:環境制限無し\n著者ID:自動設定\n署名:\n\n// ～①\nint main(){ return 0; }\n";
	static final String USER = System.getProperty("user.name");
	/**
	 * Shared by every test and never closed, so each test uses file names of its own.
	 */
	static ProjectTreeFrame frame;

	@TempDir
	File dir;

	@BeforeAll
	static void start() {
		// Started before the frame, so any dialog the frame raises while starting is answered
		// instead of blocking the EDT.
		answerDialogs();
		frame = ProjectTreeFrameTest.start("JDK");
	}

	MemoPage open(String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes("MS932"));
		onEdt(() -> frame.add(file));
		return frame.search(file);
	}

	/** The rights as "edit save compile run report copy&paste", 1 for each right given. */
	static String rights(MemoPage page) {
		Memo memo = page.getMemo();
		StringBuilder rights = new StringBuilder();
		for (String right : new String[] { "edit", "save", "compile", "run", "report", "copy&paste" }) {
			// Digit i is 1 when the i-th right is given, so "111101" means every right except
			// report.
			rights.append(memo.is(right) ? '1' : '0');
		}
		return rights.toString();
	}

	@Test
	void unsignedOwnOthersAndTamperedTexts() throws Exception {
		assertEquals("111101", rights(open("plain.c", "int main(){ return 0; }\n")));

		MemoPage own = open("own.c", sign(OWN));
		assertEquals("111111", rights(own));
		// The author placeholder has been replaced by the login name in the opened text.
		assertTrue(own.getText().contains("著者ID:" + USER + "\n"));

		MemoPage other = open("other.c", sign(OWN.replace("自動設定", "someone-else")));
		assertEquals("000001", rights(other));
		assertFalse(other.getJTextArea().isEditable());
		assertFalse(other.save());

		// The signature is made first and the body is changed afterwards, so the signature no
		// longer matches the text.
		assertEquals("000001", rights(open("tampered.c", sign(OWN).replace("return 0", "return 1"))));
	}

	@Test
	void textsOfAnUnknownAuthorDependOnTheirEditingEnvironment() throws Exception {
		String unknown = OWN.replace("環境制限無し", "別の教室");
		assertEquals("000001", rights(open("initial.c", sign(unknown))));
		String someone = unknown.replace("自動設定", "someone");
		assertEquals("000001", rights(open("noenv.c", sign(someone))));
		// A text by another author becomes editable only when an editing-environment field allows
		// the current environment, and report stays 0 even then.
		assertEquals("111101", rights(open("allowed.c", sign(someone.replace("署名:", "編集環境:環境制限無し\n署名:")))));
		assertEquals("000001", rights(open("notallowed.c", sign(someone.replace("署名:", "編集環境:別の教室\n署名:")))));
	}

	@Test
	void saveResignsAnOwnTextAndCopyPasteCanBeForbidden() throws Exception {
		MemoPage own = open("nocopy.c", sign(OWN.replace("署名:", "編集:コピペ禁止\n署名:")));
		assertEquals("111110", rights(own));
		onEdt(() -> {
			// The clipboard holds a known word, so a paste that got through would show up in the
			// text.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("pasted"), null);
			own.getJTextArea().setCaretPosition(own.getJTextArea().getText().length());
			own.getJTextArea().paste();
			own.getJTextArea().replaceSelection("x");
		});
		assertFalse(own.getText().contains("pasted"));
		assertTrue(own.getText().endsWith("}\nx"));

		assertTrue(onEdt(() -> own.save()));
		String saved = new String(Files.readAllBytes(own.getFile().toPath()), "MS932");
		// Saving writes CRLF line ends and keeps the login name as author; rights of "111110"
		// after reloading show the new signature is accepted.
		assertTrue(saved.contains("著者ID:" + USER + "\r\n") && saved.contains("// ～①\r\n"), saved);
		assertTrue(onEdt(() -> own.load()));
		assertEquals("111110", rights(own));
	}
}
