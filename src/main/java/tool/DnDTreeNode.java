/*
 * A tree node for a DnDJTree that knows its tree, edits its children through that tree's model
 * when one is set, and renders itself. addNode and removeNode go through the DefaultTreeModel so
 * the JTree is notified, and fall back to direct child changes when no tree is set. The
 * AddNodeOption forms, which DnDJTree and the drop manager call, insert through the model they are
 * given. Rendering uses the node's own TreeCellRenderer or a shared default, and the static
 * cleateTreeCellRenderer helpers build renderers with custom icons.
 */
package tool;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
DnDJTree に登録するノード。
DnDJTree は登録されたNodeが DnDTreeNode かどうか何もチェック
してないですが、DnDJTree に登録するノードが
このクラスのサブクラスなら安心のはず。
*/
public class DnDTreeNode extends DefaultMutableTreeNode
				implements TreeCellRenderer, AddNodeOption {

	/**このnodeを登録している木を保存しています。
	nullであれば、木のモデルを使わずに直接ノードを操作する。
	*/
	protected DnDJTree tree=null;

	/**
	このnodeを登録している木を設定する。
	*/
	public void setDnDJTree(DnDJTree newtree) {
		this.tree=newtree;
	}
	
	/**
	このnodeを登録している木を返す。
	nullも有り得る
	*/
	public DnDJTree getDnDJTree() {
		return tree;
	}

	public DnDTreeNode(DnDJTree dnd, Object userobj) {
		super(userobj);
		setDnDJTree(dnd);
	}

	public DnDTreeNode(DnDJTree dnd, Object userobj, boolean allowsChildren) {
		super(userobj, allowsChildren);
		setDnDJTree(dnd);
	}

	/**
	ノードを削除する。
	tree が設定されていれば、その木のモデルから削除し、
	設定されていなければ直接親から外す。
	*/
	public void removeNode(MutableTreeNode old) {
		if(tree!=null) {
			// The model is fetched on each call, so a model replaced by setRoot is picked up.
			DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
			if(old==null) return;
			if(model==null)	return;
			removeNode(model, old);
		} else {
			old.removeFromParent();
		}
	}


	/**
		このnodeの末尾にnewchild を追加する.
		tree が設定されていれば、その木のモデルを通して追加する。
		*/
	public void addNode(MutableTreeNode newchild) {
		// getChildCount as the index appends: a node with 3 children gets the new one at index 3.
		addNode(newchild, getChildCount());
	}


	/**
		インデックスに対応した場所に newchild を追加する.
		tree が設定されていれば、その木のモデルを通して追加する。
		*/
	public void addNode(MutableTreeNode newchild, int index) {
		if(tree!=null) {
			DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
			if(newchild==null) return;
			if(model==null)	return;
			addNode(model, newchild, index);
		} else {
			// Without a tree the change bypasses any model, so a JTree showing this node is not
			// notified.
			insert(newchild, index);
		}
	}


	/**
		モデルを通して、このnodeの末尾に newchild を追加する.
	*/
	public MutableTreeNode addNode(DefaultTreeModel model, MutableTreeNode newchild) {
		return addNode(model, newchild, getChildCount());
	}



	/**
		モデルを通して、このnodeの index-th に
		newchild を追加する.
	*/
	public MutableTreeNode addNode(DefaultTreeModel model, MutableTreeNode newchild, int index) {
		// insertNodeInto sets the child's parent and fires the insertion event; index must lie
		// between 0 and the current child count.
		model.insertNodeInto(newchild, this, index);
		return newchild;
	}

	/** モデルを通して child を親から削除する */
	public MutableTreeNode removeNode(DefaultTreeModel model, MutableTreeNode child) {
		
		model.removeNodeFromParent(child);
		return child;		
	}


	// ここからのメソッドはTreeCellRendererインターフェースのもの。
	protected static DefaultTreeCellRenderer defaultTreeCellRenderer = new DefaultTreeCellRenderer();
	/**
	 * A per-node renderer; while it is null, rendering falls to one DefaultTreeCellRenderer shared
	 * by every such node, whose returned component is reconfigured on each call.
	 */
	protected TreeCellRenderer treeCellRenderer=null;

	/**
	 * 設定しないと共通のデフォルトのTreeCellRendererを使う
	 */
	public void setTreeCellRenderer(TreeCellRenderer treeCellRenderer) {
		this.treeCellRenderer = treeCellRenderer;
	}

	
	/** 描画する。*/
	public Component getTreeCellRendererComponent(JTree tree, 
					Object value, 
					boolean sel, 
					boolean expanded, 
					boolean leaf, 
					int row, 
					boolean hasFocus) {

		
		if(treeCellRenderer!=null) {
			return treeCellRenderer.getTreeCellRendererComponent(tree, 
							value, 
							sel, 
							expanded, 
							leaf, 
							row, 
							hasFocus);
		} else {
			return defaultTreeCellRenderer.getTreeCellRendererComponent(tree, 
							value, 
							sel, 
							expanded, 
							leaf, 
							row, 
							hasFocus);
		}
	}




	/**
	 * アイコン用のstaticメソッド
	 * 使いやすさを目的としたstaticメソッド
	 */
	public static TreeCellRenderer cleateTreeCellRenderer(String resource) {
		// Using the same resource for all three states gives leaves, closed folders and open
		// folders one icon.
		return cleateTreeCellRenderer(resource, resource, resource);
	}




	/**
	 * アイコン用のstaticメソッド
	 * 使いやすさを目的としたstaticメソッド
	 * 見つからないリソースのアイコンは設定しない
	 */
	public static TreeCellRenderer cleateTreeCellRenderer(String leaf, String closed, String open) {

		ImageIcon leafIcon = null;
		ImageIcon closedIcon = null;
		ImageIcon openIcon = null;

		URL url;
		// Names are resolved on the system class path; a missing resource leaves that icon null,
		// so the renderer keeps its default.
		if(leaf!=null && (url = ClassLoader.getSystemResource(leaf))!=null) leafIcon = new ImageIcon(url);
		if(closed!=null && (url = ClassLoader.getSystemResource(closed))!=null) closedIcon = new ImageIcon(url);
		if(open!=null && (url = ClassLoader.getSystemResource(open))!=null) openIcon = new ImageIcon(url);

		return cleateTreeCellRenderer(leafIcon, closedIcon, openIcon);
	}


	/**
	 * アイコン用のstaticメソッド
	 * 使いやすさを目的としたstaticメソッド
	 * null のアイコンは設定しない
	 */
	public static TreeCellRenderer cleateTreeCellRenderer(ImageIcon leaf, ImageIcon closed, ImageIcon open) {

		final DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();

		// Only non-null icons replace the defaults of the new DefaultTreeCellRenderer.
		if(leaf!=null) renderer.setLeafIcon(leaf);
		if(closed!=null) renderer.setClosedIcon(closed);
		if(open!=null) renderer.setOpenIcon(open);
		return renderer;
	}

}
