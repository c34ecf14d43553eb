/*
 * A gray read-only column of line numbers shown beside an editor; one highlight Mark is created on
 * first use and moved to later rows after that.
 */
package memo;

import java.awt.Color;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

import tool.Mark;

/**
 * 行番号を並べた編集できない欄。キャレットのある行に印を付ける
 */
public class RowText extends JTextArea {
	static final Color markColor = new Color(255, 220, 120);
	int lineNum = 0;
	Mark mark = null;

	public RowText(int n) {
		setEditable(false);
		setBackground(new Color(230, 230, 230));
		addLineNum(n);
	}

	/** 行番号を n まで増やす */
	public void addLineNum(int n) {
		StringBuffer buf = new StringBuffer();
		// Continues from the count already shown: after 3, a call with n = 5 appends "\n4\n5", and
		// any n at or below the count appends nothing.
		for (; lineNum < n; lineNum++) {
			if (0 < lineNum) {
				buf.append("\n");
			}
			buf.append(lineNum + 1);
		}
		append(buf.toString());
	}

	/** line 行目(0 から数える)に印を付ける */
	public void selectLineNum(int line) {
		try {
			int start = getLineStartOffset(line);
			int end = getLineEndOffset(line);
			if (mark == null) {
				mark = new Mark(this, start, end, markColor);
			} else {
				mark.move(start, end);
			}
		} catch (BadLocationException e) {
			// 行番号のまだ無い行
		}
	}
}
