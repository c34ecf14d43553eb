/*
 * Highlights one found place and can swap its text for the replacement and back. The first replace
 * saves the original in oldText, and restore puts it back and clears it, so repeated calls do
 * nothing. Search marks every hit, and reset restores them before clearing.
 */
package memo.option.replace;

import java.awt.Color;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import tool.Mark;

/**
 * 検索で見つけた箇所の印。置換すると印は新しい文字列を覆い、元の文字列を覚えておく
 */
public class ReplaceMark extends Mark {
	static final Color markColor = new Color(255, 255, 0, 128);
	String replaceText;
	String oldText = null;

	ReplaceMark(JTextComponent editor, int sp, int ep, String replaceText) {
		super(editor, sp, ep, markColor);
		this.replaceText = replaceText;
	}

	/** 印の文字列を置換文字列にする。置換済みなら何もしない */
	public void replace() {
		if (oldText != null) {
			return;
		}
		oldText = put(replaceText);
	}

	/** 置換前の文字列に戻す */
	void restore() {
		if (oldText == null) {
			return;
		}
		put(oldText);
		oldText = null;
	}

	/** 印の文字列を text に置き換え、置き換える前の文字列を返す */
	String put(String text) {
		int start = getStartOffset();
		Document doc = getJTextComponent().getDocument();
		try {
			String old = doc.getText(start, getEndOffset() - start);
			doc.remove(start, old.length());
			doc.insertString(start, text, null);
			// The mark is moved to cover the inserted text, so a later put or restore replaces
			// exactly that span.
			move(start, start + text.length());
			return old;
		} catch (BadLocationException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 検索文字列のすべての出現に印を付ける
	 */
	public static class Search extends Mark.Marker {
		public Search(JTextArea area, String search, String replace) {
			super(area);
			String text = area.getText();
			// Searching resumes after each hit, so hits do not overlap: "aa" in "aaaa" is marked
			// at offsets 0 and 2.
			for (int at = text.indexOf(search); 0 <= at; at = text.indexOf(search, at + search.length())) {
				addMark(new ReplaceMark(area, at, at + search.length(), replace));
			}
		}

		/** 置換した箇所をすべて元に戻し、印を消す */
		public void reset() {
			for (int i = 0; i < size(); i++) {
				((ReplaceMark) getMark(i)).restore();
			}
			clear();
		}
	}
}
