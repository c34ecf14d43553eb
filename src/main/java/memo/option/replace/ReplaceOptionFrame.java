/*
 * Provides a search-and-replace window over the memo page's text. search reads both text areas and
 * builds one ReplaceMark.Search list, which move, replace, replaceAll and reset then share. Before
 * any search, and after close or reset null it, those four methods do nothing. search, move,
 * replace and replaceAll scroll the page to the mark they act on.
 */
package memo.option.replace;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import memo.Command;
import memo.CommandButton;
import memo.MemoFrame;
import memo.MemoPage;

import tool.Mark;

public class ReplaceOptionFrame extends MemoFrame implements Command {
	MemoFrame memo;
	JTextArea searchText;
	JTextArea replaceText;
	/**
	 * Matches from the last search, or null when none is active; its replacement text was fixed
	 * when it was built.
	 */
	ReplaceMark.Search searchList;

	public ReplaceOptionFrame(MemoFrame memo) {
		super("検索/置換");
		this.memo = memo;

		Container contentPane = getContentPane();

		addJButton(new CommandButton("検索", new Search(this)));

		addJButton(new CommandButton("<=", new Move(this, -1)));
		addJButton(new CommandButton("=>", new Move(this, 1)));

		addJButton(new CommandButton("置換", new Replace(this)));
		addJButton(new CommandButton("全置換", new ReplaceAll(this)));

		addJButton(new CommandButton("リセット", new Reset(this)));

		JPanel textPanel = new JPanel(new GridLayout(2, 1, 2, 2));
		JPanel searchTextPanel = new JPanel(new BorderLayout());
		searchTextPanel.add(new JLabel("検索文字列"), "West");
		searchText = new JTextArea();
		searchText.setTabSize(4);
		searchTextPanel.add(searchText, "Center");

		textPanel.add(searchTextPanel);

		JPanel replaceTextPanel = new JPanel(new BorderLayout());
		replaceTextPanel.add(new JLabel("置換文字列"), "West");
		replaceText = new JTextArea();
		replaceText.setTabSize(4);
		// The replacement is read only at line search time, so edits made here after searching do
		// not change the current list.
		replaceText.setText("置換文字は検索時に確定していること");
		replaceTextPanel.add(replaceText, "Center");
		textPanel.add(replaceTextPanel);

		contentPane.add(textPanel, "Center");

		setSize(420, 150);
	}

	@Override
	protected void close() {
		// Clearing and dropping the list means a reopened window starts with no matches; the
		// window is hidden rather than disposed, so the same instance is reused.
		if (searchList != null) {
			searchList.clear();
			searchList = null;
		}
		setVisible(false);
	}

	@Override
	public boolean execute(Object obj) {
		if (memo != null) {
			// The window is shown only while the memo text area's insert flag is set; otherwise it
			// is hidden and false is returned.
			if (!memo.getMemoPage().getMemoTextArea().getInsertFlag()) {
				if (isVisible()) {
					setVisible(false);
				}
				return false;
			}
		}
		if (!isVisible())
			setVisible(true);
		return true;
	}

	@Override
	public void showDescription() {
		memo.showMessage("検索と置換を行う");
	}

	@Override
	public void hideDescription() {
		memo.showMessage("");
	}

	public void search() {
		final String search = searchText.getText();
		// An empty pattern returns before the old list is touched, so earlier matches stay usable.
		if (search == null || search.equals("")) {
			return;
		}

		final JTextArea area = memo.getMemoPage().getJTextArea();
		if (searchList != null) {
			searchList.clear();
		}
		searchList = new ReplaceMark.Search(area, search, replaceText.getText());
		final int size = searchList.size();
		showMessage("" + size + "箇所見つけました");
		// With zero matches nothing is selected or scrolled.
		if (0 < size) {
			Mark mark = searchList.getMark(0);
			searchList.selectMark(mark);
			MemoPage page = memo.getMemoPage();
			if (mark != null) {
				page.setViewPosition(mark.getStartOffset(), mark.getEndOffset(), -1);
			}
		}
	}

	public void move(int delta) {
		if (searchList != null) {
			if (delta < 0) {
				searchList.selectPrev();
			} else if (0 < delta) {
				searchList.selectNext();
			}
			Mark mark = searchList.getSelectedMark();
			MemoPage page = memo.getMemoPage();
			if (mark != null) {
				page.setViewPosition(mark.getStartOffset(), mark.getEndOffset(), -1);
			}
		}
	}

	public void replace() {
		if (searchList != null) {
			// The cast relies on the list holding ReplaceMark entries.
			ReplaceMark mark = (ReplaceMark)searchList.getSelectedMark();
			if (mark != null) {
				mark.replace();
				MemoPage page = memo.getMemoPage();
				if (mark != null) {
					page.setViewPosition(mark.getStartOffset(), mark.getEndOffset(), -1);
				}
			}
		}
	}

	public void replaceAll() {
		if (searchList != null) {
			final int size = searchList.size();
			// Every mark is replaced in order, then the last one is selected; for example, with 3
			// matches, mark 2 ends up selected and in view.
			for (int i = 0; i < size; i++) {
				ReplaceMark mark = (ReplaceMark)searchList.getMark(i);
				if (mark != null) {
					mark.replace();
				}
			}
			showMessage("" + size + "箇所置き換えました");
			if (0 < size) {
				Mark mark = searchList.getMark(size - 1);
				searchList.selectMark(mark);
				MemoPage page = memo.getMemoPage();
				if (mark != null) {
					page.setViewPosition(mark.getStartOffset(), mark.getEndOffset(), -1);
				}
			}
		}
	}

	public void reset() {
		if (searchList != null) {
			searchList.reset();
			showMessage("元に戻しました");
			// Dropping the list leaves move and replace inert until the next search.
			searchList = null;
		}
	}
}
