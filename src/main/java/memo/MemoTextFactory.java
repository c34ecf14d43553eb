/*
 * Builds MemoText holders and asks the user through the chooser from ExtensionFileFilter when no
 * file is given. The filter picked in the dialog goes into the MemoTextFile, so its charset and
 * line ending govern later reads and writes.
 */
package memo;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * MemoTextArea と MemoTextFile を作る
 */
public class MemoTextFactory {
	public static MemoTextArea createMemoTextArea() {
		return new MemoTextArea();
	}

	/** filter が null なら sjis_win、file が null なら null */
	public static MemoTextFile createMemoTextFile(File file, ExtensionFileFilter filter) {
		if (file == null) {
			return null;
		}
		if (filter == null) {
			filter = ExtensionFileFilter.sjis_win;
		}
		return new MemoTextFile(file, filter);
	}

	public static MemoTextFile createMemoTextFile(File file) {
		return createMemoTextFile(file, null);
	}

	/** 開くファイルを選ぶ。取り消せば null */
	public static MemoTextFile createMemoTextFile() {
		JFileChooser chooser = ExtensionFileFilter.getJFileChooser();
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		// The cast holds because the chooser offers no accept-all filter.
		return createMemoTextFile(chooser.getSelectedFile(), (ExtensionFileFilter) chooser.getFileFilter());
	}

	/** text の場所から保存先を選ぶ。取り消せば null */
	public static MemoTextFile createMemoTextFile(MemoText text) {
		JFileChooser chooser = ExtensionFileFilter.getJFileChooser();
		File file = getFile(text);
		if (file != null) {
			// Preselecting the current file starts Save As at the text's present location; a text
			// not in a file leaves the chooser at its default.
			chooser.setSelectedFile(file);
		}
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return createMemoTextFile(chooser.getSelectedFile(), (ExtensionFileFilter) chooser.getFileFilter());
	}

	/** ファイルに置かれていないテキストは null */
	public static File getFile(MemoText text) {
		if (text instanceof MemoTextFile) {
			return ((MemoTextFile) text).file;
		}
		return null;
	}
}
