/*
 * A file filter that lists every file and carries the charset and line ending used to read and
 * write a text chosen under it. The chooser built here offers only such filters, so callers may
 * cast the selected filter.
 */
package memo;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * ファイル選択の絞り込みに、そのファイルの文字コードと改行コードを添えたもの
 */
public class ExtensionFileFilter extends FileFilter {
	/** Windows のテキスト: MS932 (Windows の Shift_JIS)、改行 CRLF、すべてのファイル */
	public static final ExtensionFileFilter sjis_win = new ExtensionFileFilter("MS932", "\r\n",
			"テキストファイル (MS932, CRLF)");

	String charset;
	String lineEnd;
	String description;

	ExtensionFileFilter(String charset, String lineEnd, String description) {
		this.charset = charset;
		this.lineEnd = lineEnd;
		this.description = description;
	}

	public boolean accept(File f) {
		// Nothing is filtered by name; choosing this filter only selects the encoding.
		return true;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * 選ばれたフィルタが常に ExtensionFileFilter であるように、「すべてのファイル」を外した選択ダイアログ
	 */
	public static JFileChooser getJFileChooser() {
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(sjis_win);
		return chooser;
	}
}
