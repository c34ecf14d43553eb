/*
 * Keeps a file path with its encoding filter; getText and setText convert between the file's bytes
 * and an in-memory form whose lines end in "\n".
 */
package memo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * ファイルに置かれたテキスト。読むときは改行を "\n" に揃え、書くときはフィルタの文字コードと改行に戻す
 */
public class MemoTextFile implements MemoText {
	File file;
	ExtensionFileFilter filter;

	public MemoTextFile(File file, ExtensionFileFilter filter) {
		this.file = file;
		this.filter = filter;
	}

	/** 読めないときは null */
	public String getText() {
		try {
			String text = new String(Files.readAllBytes(file.toPath()), filter.charset);
			// CRLF is replaced first and lone CR second, so "a\r\nb\rc" becomes "a\nb\nc" without
			// an extra blank line.
			return text.replace("\r\n", "\n").replace('\r', '\n');
		} catch (IOException e) {
			return null;
		}
	}

	public void setText(String text) {
		try {
			Files.write(file.toPath(), text.replace("\n", filter.lineEnd).getBytes(filter.charset));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getMemoLocation() {
		return file.getPath();
	}

	public void setMemoLocation(String location) {
		file = new File(location);
	}
}
