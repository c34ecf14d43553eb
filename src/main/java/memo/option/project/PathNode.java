/*
 * A tree node holding at most one FileNode child: each add removes all children through the model
 * and then inserts at index 0, so the requested index is ignored. getFile reads that single child.
 */
package memo.option.project;

import java.io.File;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import tool.DnDJTree;
import tool.DnDTreeNode;
import tool.FileNode;
import tool.FileRecever;

/**
 * ファイルをひとつだけ持つ項目。新しいファイルは前のファイルと入れ替わる
 */
public class PathNode extends DnDTreeNode implements FileRecever {
	public PathNode(DnDJTree tree, String label) {
		super(tree, label);
	}

	/** 持っているファイル。無ければ null */
	public File getFile() {
		if (getChildCount() == 0) {
			return null;
		}
		return ((FileNode) getChildAt(0)).getFile();
	}

	public void add(File file) {
		addNode(new FileNode(tree, file), 0);
	}

	public MutableTreeNode addNode(DefaultTreeModel model, MutableTreeNode node) {
		return addNode(model, node, 0);
	}

	public MutableTreeNode addNode(DefaultTreeModel model, MutableTreeNode node, int index) {
		while (0 < getChildCount()) {
			// Removing through the model makes the tree view learn of each dropped child.
			model.removeNodeFromParent((MutableTreeNode) getChildAt(0));
		}
		return super.addNode(model, node, 0);
	}
}
