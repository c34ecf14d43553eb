/*
 * A PathNode that accepts only non-directory files; a directory or another kind of node returns
 * null and leaves the held file in place.
 */
package memo.option.project;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import tool.DnDJTree;
import tool.FileNode;

/**
 * ファイルだけを受け取る項目
 */
public class FilePathNode extends PathNode {
	public FilePathNode(DnDJTree tree, String label) {
		super(tree, label);
	}

	public MutableTreeNode addNode(DefaultTreeModel model, MutableTreeNode node, int index) {
		if (node instanceof FileNode && !((FileNode) node).getFile().isDirectory()) {
			return super.addNode(model, node, index);
		}
		return null;
	}
}
