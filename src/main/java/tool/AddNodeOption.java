package tool;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * 木にノードを追加する場合補正を行いたいクラスが
 * 使用するインターフェース.
 */
public interface AddNodeOption {
	/**
	 * ノードの追加操作を変更する
	 * 返り値はほとんど意味がない
	 * Use AddNodeOption Class Only!
	 */
	public MutableTreeNode addNode(DefaultTreeModel model,
					MutableTreeNode newChild);
			
	/**
	 * ノードの追加操作を変更する
	 * 返り値はほとんど意味がない
	 * Use AddNodeOption Class Only!
	 */
	public MutableTreeNode addNode(DefaultTreeModel model,
					MutableTreeNode newChild, 
					int childIndex);

}
