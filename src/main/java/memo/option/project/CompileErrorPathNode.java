/*
 * Root node for compile results: it holds the compiler's stderr text, if any, and a table of
 * per-file nodes keyed by string, and running it shows that text in the frame's second text area.
 */
package memo.option.project;

import java.util.Hashtable;

import memo.Command;

import tool.DnDTreeNode;

/**
 * コンパイルエラーの項目。選ぶとコンパイラの出力全体を表示する
 */
public class CompileErrorPathNode extends DnDTreeNode implements Command {
	String stderr = null;
	Hashtable<String, CompileErrorPageNode> table = new Hashtable<String, CompileErrorPageNode>();
	ProjectTreeFrame frame;

	public CompileErrorPathNode(String label, ProjectTree tree, ProjectTreeFrame frame) {
		super(tree, label);
		this.frame = frame;
	}

	/** エラーのノードをすべて外す */
	public void clearErrorNode() {
		// Tree children and the table are emptied together, so the table holds no node that is
		// gone from the tree.
		tree.removeAllNode(this);
		table.clear();
	}

	public boolean execute(Object obj) {
		if (stderr != null) {
			frame.setText2(stderr);
		}
		return true;
	}

	public void showDescription() {
		frame.showMessage("コンパイラの出力を表示します");
	}

	public void hideDescription() {
		frame.showMessage("");
	}
}
