/*
 * Tree node for one source file with compile problems; error and warning rows are added under it
 * and the node is expanded each time so new rows are visible. Running the node or a row opens the
 * file's editor through the ProjectTreeFrame, and a row also puts the caret at the reported place.
 */
package memo.option.project;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.tree.TreePath;

import memo.Command;
import memo.MemoPage;

import tool.DnDTreeNode;

/**
 * エラーのあったファイルの項目。その下にエラーの行が並ぶ。選ぶとそのファイルのエディタを開く
 */
public class CompileErrorPageNode extends DnDTreeNode implements Command {
	MemoPage page;
	ProjectTreeFrame frame;

	public CompileErrorPageNode(ProjectTree tree, MemoPage page, ProjectTreeFrame frame) {
		super(tree, page.getFile());
		this.page = page;
		this.frame = frame;
	}

	public void addCompileErrorLineNode(ProjectTree tree, int line, int column, String msg) {
		addLineNode(tree, new LineNode(tree, "エラー", line, column, msg));
	}

	public void addWarningLineNode(ProjectTree tree, int line, int column, String msg) {
		addLineNode(tree, new LineNode(tree, "警告", line, column, msg));
	}

	void addLineNode(ProjectTree tree, LineNode node) {
		tree.addNode(this, node);
		tree.expandPath(new TreePath(getPath()));
	}

	public boolean execute(Object obj) {
		frame.showPage(page);
		return true;
	}

	public void showDescription() {
		frame.showMessage("エディタを開きます");
	}

	public void hideDescription() {
		frame.showMessage("");
	}

	/**
	 * エラーのあった行。選ぶとエディタのキャレットをその行(1 から数える)と桁に置き、メッセージを表示する
	 */
	class LineNode extends ErrorNode {
		int line;
		int column;

		LineNode(ProjectTree tree, String kind, int line, int column, String msg) {
			super(tree, CompileErrorPageNode.this.frame, msg);
			setUserObject(kind + " " + line + "行: " + msg.trim().split("\n")[0]);
			this.line = line;
			this.column = column;
		}

		public boolean execute(Object obj) {
			frame.showPage(page);
			JTextArea area = page.getJTextArea();
			try {
				int row = Math.max(Math.min(line, area.getLineCount()) - 1, 0);
				int start = area.getLineStartOffset(row);
				int end = area.getLineEndOffset(row);
				// The 1-based column is used only when it falls within the row's span, newline
				// included: start 40, end 52, column 5 gives 44; column 0 or 20 gives 40.
				int offset = (0 < column && column <= end - start) ? start + column - 1 : start;
				area.setCaretPosition(offset);
				page.setViewPosition(offset, offset);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			area.requestFocus();
			// ErrorNode.execute then shows the full message in the frame's second text area.
			return super.execute(obj);
		}
	}
}
