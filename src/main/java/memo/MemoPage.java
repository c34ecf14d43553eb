/*
 * Edits one memo text in a Swing text area with a line-number row header, undo and redo, optional
 * auto indent and scrolling helpers, and loads and saves it through a MemoTextFile. setText parses
 * the text with MemoHeader, shows header and body together, protects the header with the area's
 * minimum offset and applies the edit and copy&paste flags from the new Memo. getText passes the
 * area's text back through MemoHeader for signing, and save refuses when the Memo forbids it.
 * Document events mark the page unsaved and tint it, while load and save restore the saved state
 * after their call to setText.
 */
package memo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class MemoPage implements MemoText, DocumentListener, CaretListener, KeyListener {
	MemoHeader mHeader = null;
	MemoTextArea mTextArea = null;
	PageEditor editor = null;
	Memo memo = null;

	public Memo getMemo() {
		return memo;
	}

	// ---
	// textmemo Method
	public void setText(String text) {
		// A new Memo on each call keeps flags from an earlier text from carrying over.
		memo = new Memo();
		mHeader = new MemoHeader(text, memo);
		// The area is first made fully writable so the complete text, header included, can be
		// written; the minimum offset and the flags from memo are applied only afterwards.
		mTextArea.setEditable(true);
		mTextArea.setInsertFlag(true);
		mTextArea.setMinimamOffset(0);

		String headerSentence = mHeader.getHeader();
		if (headerSentence == null)
			headerSentence = "";
		mTextArea.setText(headerSentence + mHeader.getBody());

		// Example: with a 9-character header the minimum offset becomes 9, the first position
		// after the header.
		mTextArea.setMinimamOffset(headerSentence.length());
		mTextArea.setEditable(memo.is("edit"));
		mTextArea.setInsertFlag(memo.is("copy&paste"));

		// Called after the text is written, so the loading edit goes to the previous manager and
		// the new one starts with an empty history.
		setNewUndoManager();
	}

	/**
	 * Returns signed text when the header's signature matched on reading, otherwise the area's
	 * text as it stands.
	 */
	public String getText() {
		return mHeader.setSign(mTextArea.getText());
	}

	UndoManager undoManager = null;

	public boolean canUndo() {
		if (undoManager == null) {
			return false;
		}
		return undoManager.canUndo();
	}

	public boolean canRedo() {
		if (undoManager == null) {
			return false;
		}
		return undoManager.canRedo();
	}

	public void undo() throws CannotUndoException{
		if (undoManager == null) {
			throw new CannotUndoException();
		}
		// The insert flag is on while the edit is undone and is then set back to whatever it was.
		boolean insert = mTextArea.getInsertFlag();
		mTextArea.setInsertFlag(true);
		undoManager.undo();
		mTextArea.setInsertFlag(insert);
	}

	public void redo() throws CannotRedoException{
		if (undoManager == null) {
			throw (new CannotRedoException());
		}
		boolean insert = mTextArea.getInsertFlag();
		mTextArea.setInsertFlag(true);
		undoManager.redo();
		mTextArea.setInsertFlag(insert);
	}

	public void setNewUndoManager() {
		// The listener is added once; later calls only swap the manager it adds edits to.
		if(undoManager != null) { undoManager = new UndoManager(); return; }
		undoManager = new UndoManager();
		mTextArea.getDocument().addUndoableEditListener(new UndoableEditListener () {
			public void undoableEditHappened(UndoableEditEvent e) {
				undoManager.addEdit(e.getEdit());
			}
		});
	}

	public void setPageEditor(PageEditor pe) {
		editor = pe;
	}

	public PageEditor getPageEditor() {
		return editor;
	}
	// ---
	// preference
	protected Font pageFont = null;
	protected boolean autoIndent = true;
	protected int tabsize = 4;

	public Font getFont() {
		return pageFont;
	}

	public void setFont(Font f) {
		mTextArea.setFont(f);
		row.setFont(f);
		pageFont = f;
	}

	public void setTabSize(int t) {
		tabsize = t;
		mTextArea.setTabSize(tabsize);
	}

	public int getTabSize() {
		return tabsize;
	}

	public void setAutoIndent(boolean flag) {
		autoIndent = flag;
	}

	public boolean getAutoIndent() {
		return autoIndent;
	}

	// ---
	// listener
	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Example: if the line above starts with a tab and two spaces followed by "x", a tab and two
	 * spaces are inserted at the caret; the loop stops at the first other character, and
	 * exceptions are printed, not passed on.
	 */
	public void keyTyped(KeyEvent e) {
		if (e.getKeyChar() == '\n' && autoIndent) {
			try {
				int pos = mTextArea.getCaretPosition();
				int ln = mTextArea.getLineOfOffset(pos);
				// ln - 1 is the line above the caret's line.
				int start = mTextArea.getLineStartOffset(ln - 1);
				String lastLine = mTextArea.getText(start, pos - start);
				for (int i = 0; true; ++i) {
					if (lastLine.charAt(i) == '\t') {
						mTextArea.insert("\t", pos++);
					} else if (lastLine.charAt(i) == ' ') {
						mTextArea.insert(" ", pos++);
					} else {
						break;
					}
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	// ---
	// InterFaces
	protected MemoText textfile = null;
	// ---
	// Variables
	protected JScrollPane scrollPane = null;
	protected JViewport viewport = null;
	protected RowText row = null;
	protected int rowNum = 0;
	protected boolean isSaved = true;

	public boolean isSaved() {
		return isSaved;
	}

	/**
	 * Line the caret was last on; starting at -1 makes the first caret event always update the row
	 * header.
	 */
	protected int line = -1;

	protected static final Color savedColor = new Color(240, 240, 240);
	protected static final Color changedColor = new Color(250, 235, 235);

	public JTextArea getJTextArea() {
		return mTextArea;
	}

	protected Hashtable<String, String> table = new Hashtable<String, String>();

	public Object getOption(String key) {
		return table.get(key);
	}

	/**
	 * Each key holds one string; setting it again replaces the old value.
	 */
	public void setOption(String key, String arg) {
		removeOption(key);
		table.put(key, arg);
	}

	public void removeOption(String key) {
		table.remove(key);
	}

	// ---
	// Constructors
	public MemoPage() {
		mTextArea = MemoTextFactory.createMemoTextArea();
		init();
	}

	public MemoPage(File f) {
		mTextArea = MemoTextFactory.createMemoTextArea();
		init();
		textfile = MemoTextFactory.createMemoTextFile(f, null);
	}

	public MemoPage(File f, ExtensionFileFilter filter) {
		mTextArea = MemoTextFactory.createMemoTextArea();
		init();
		textfile = MemoTextFactory.createMemoTextFile(f, filter);
	}

	/**
	 * Shared by every constructor: registers the listeners, sets the tab size and puts a RowText
	 * in its own viewport as the row header, then rowCheck sizes it to the initial line count.
	 */
	protected void init() {
		mTextArea.getDocument().addDocumentListener(this);
		mTextArea.setBackground(savedColor);
		mTextArea.addCaretListener(this);
		mTextArea.setTabSize(tabsize);
		mTextArea.addKeyListener(this);

		scrollPane = new JScrollPane(mTextArea);
		viewport = new JViewport();
		row = new RowText(1);
		viewport.setView(row);
		scrollPane.setRowHeader(viewport);

		rowCheck();
	}

	public MemoTextArea getMemoTextArea() {
		return mTextArea;
	}

	public File getFile() {
		if (textfile != null) {
			return MemoTextFactory.getFile(textfile);
		} else {
			return null;
		}
	}

	public JScrollPane getJScrollPane() {
		return scrollPane;
	}

	public void loadJScrollPane() {
	}
	public void saveJScrollPane() {
	}

	/**
	 * Any document change, including the one setText makes, marks the page unsaved and tints it;
	 * load and save reset this after their setText.
	 */
	public void changedUpdate(DocumentEvent e) {
		isSaved = false;
		mTextArea.setBackground(changedColor);
		rowCheck();
	}

	public void insertUpdate(DocumentEvent e) {
		isSaved = false;
		mTextArea.setBackground(changedColor);
		rowCheck();
	}

	public void removeUpdate(DocumentEvent e) {
		isSaved = false;
		mTextArea.setBackground(changedColor);
		rowCheck();
	}

	/**
	 * The row highlight and header scroll change only when the caret moves to another line.
	 */
	public void caretUpdate(CaretEvent e) {
		try {
			int newLine = mTextArea.getLineOfOffset(mTextArea.getCaretPosition());
			if (newLine != line) {
				line = newLine;
				row.selectLineNum(line);
				updateRowHeader();
			}
		} catch (BadLocationException exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Shared by setViewPosition and updateRowHeader; updateRowHeader replaces only y, so the row
	 * header also receives the x left by the last scroll.
	 */
	protected java.awt.Point point = new Point(0, 0);

	/**
	 * True only when the rectangles of both positions lie wholly inside the visible area; an
	 * invalid offset counts as not visible.
	 */
	public boolean checkViewPosition(int begin, int end) {
		try {
			Rectangle front = mTextArea.modelToView(begin);
			Rectangle back = mTextArea.modelToView(end);
			Rectangle vRect = scrollPane.getViewport().getViewRect();
			if (vRect == null) {
				return false;
			}
			if (!vRect.contains(front) || !vRect.contains(back)) {
				return false;
			} else {
				return true;
			}
		} catch (BadLocationException err) {
			return false;
		}
	}

	public void setViewPosition(int begin, int end) {
		setViewPosition(begin, end, 0, 0);
	}

	public void setViewPosition(int begin, int end, int offset) {
		setViewPosition(begin, end, offset, 0);
	}

	public void setViewPosition(int begin, int end, int offset, int space) {
		if (checkViewPosition(begin, end)) {
			return;
		}
		int origin = begin;
		try {
			begin = mTextArea.getLineOfOffset(begin) + offset;
			if (begin < 0)
				begin = 0;

			Rectangle front = mTextArea.modelToView(
					mTextArea.getLineStartOffset(begin));
			Rectangle origRect = mTextArea.modelToView(origin);
			point.y = front.y;
			Rectangle vRect = scrollPane.getViewport().getViewRect();
			if (vRect != null && vRect.width < origRect.x) {
				point.x = origRect.x + space;
			} else {
				point.x = 0;
			}
			setViewPosition(point);
		} catch (BadLocationException err) {
			err.printStackTrace();
		}
	}

	protected void setViewPosition(Point pt) {
		scrollPane.getViewport().setViewPosition(pt);
	}

	/**
	 * Keeps the numbers aligned with the text by copying the vertical scroll value into the row
	 * header's viewport.
	 */
	protected void updateRowHeader() {
		point.y = scrollPane.getVerticalScrollBar().getValue();
		scrollPane.getRowHeader().setViewPosition(point);
	}

	/**
	 * Runs on every document change so the row header has one number per line of the area.
	 */
	protected void rowCheck() {
		int newRowNum = mTextArea.getLineCount();
		row.addLineNum(newRowNum);
		updateRowHeader();
	}

	/**
	 * Escapes only <, > and &, so "a<b&c" becomes "a&lt;b&amp;c"; the source is the signed text
	 * from getText, not the raw area text.
	 */
	public String getHTMLString() {
		StringBuffer buf = new StringBuffer();
		String data = getText();
		int len = data.length();
		for (int i = 0; i < len; i++) {
			char c = data.charAt(i);
			if (c == '<') {
				buf.append("&lt;");
			} else if (c == '>') {
				buf.append("&gt;");
			} else if (c == '&') {
				buf.append("&amp;");
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	// ---
	// MemoText implements
	public String getMemoLocation() {
		if (textfile != null) {
			return textfile.getMemoLocation();
		} else {
			return mTextArea.getMemoLocation();
		}
	}

	/**
	 * With a file attached, a new location means loading that file; otherwise only the area's
	 * location changes.
	 */
	public void setMemoLocation(String newLoc) {
		if (textfile != null) {
			load(new File(newLoc));
		} else {
			mTextArea.setMemoLocation(newLoc);
		}
	}

	public int getLineCount() {
		return mTextArea.getLineCount();
	}

	/**
	 * Top-left point that load scrolls to so a loaded text opens at its start.
	 */
	Point origin = new Point(0, 0);

	/**
	 * Falls back to a file from the factory when none is set; returns false when none is obtained
	 * or it yields no text.
	 */
	public boolean load() {
		if (textfile == null) {
			textfile = MemoTextFactory.createMemoTextFile();
		}
		if (textfile != null) {
			String text = textfile.getText();
			if (text != null) {
				setText(text);
				setViewPosition(origin);
				// Set after setText because the document events fired by setText mark the page
				// unsaved.
				isSaved = true;
				mTextArea.setBackground(savedColor);
				return true;
			}
		}
		return false;
	}

	/**
	 * textfile is replaced as soon as the factory returns a file, even if its text then turns out
	 * to be null.
	 */
	public boolean load(File f) {
		MemoTextFile mtf = MemoTextFactory.createMemoTextFile(f);
		if (mtf != null) {
			textfile = mtf;
			String text = textfile.getText();
			if (text != null) {
				setText(text);
				setViewPosition(origin);
				isSaved = true;
				mTextArea.setBackground(savedColor);
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the signed text and then reparses it through setText, so header, flags and undo
	 * history match what was saved.
	 */
	public boolean save() {
		if (!memo.is("save")) {
			return false;
		}
		if (textfile == null) {
			textfile = MemoTextFactory.createMemoTextFile();
		}
		if (textfile != null) {
			String text = getText();
			if (text != null) {
				textfile.setText(text);
				setText(text);
				isSaved = true;
				mTextArea.setBackground(savedColor);
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes to a new file from the factory but leaves textfile and isSaved untouched, so later
	 * saves still go to the previous file.
	 */
	public boolean saveAs() {
		if (!memo.is("save")) {
			return false;
		}
		MemoText mt = MemoTextFactory.createMemoTextFile(textfile);
		if (mt != null) {
			String text = getText();
			if (text != null) {
				mt.setText(text);
				return true;
			}
		}
		return false;
	}
}
