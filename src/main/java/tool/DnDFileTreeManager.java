/*
 * Adapts drop handling to a DnDJTree. While dragging, it tracks the tree node under the cursor and
 * accepts only over nodes that are FileRecever instances. On drop, each file becomes a FileNode
 * inserted under that node, through its AddNodeOption when it has one or through the tree model
 * otherwise.
 */
package tool;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

// drag and drop


class DnDFileTreeManager extends DnDFileManager {

	

	/** drop 先 */
	protected DnDJTree tree;

	/** 管理する木の model */
	protected DefaultTreeModel model;

	/** ドラッグ中のカーソル位置にあるレシーバー */
	FileRecever recever = null;

	public DnDFileTreeManager(DnDJTree dnd, DefaultTreeModel model) {
		// The base receiver is left null; this class keeps its own recever field, set by dragOver,
		// which its send override reads.
		super(dnd, null);
		this.tree = dnd;
		this.model = model;
	}




	/**
	 * ファイルを送信する時に呼ばれる.
	 */
	protected void send(File file, FileRecever recever) {
		// Called directly by DnDJTree.send, so the target is checked here rather than taken from a
		// drag.
		if(recever!=null && recever instanceof DefaultMutableTreeNode){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)recever;
			FileNode fnode = new FileNode(tree, file);
			if(node instanceof AddNodeOption) {
				((AddNodeOption)node).addNode(model,fnode);
			} else {
			    model.insertNodeInto(fnode, node, node.getChildCount());
			}
					
		}
	}

	protected void send(File file) {
		if(recever!=null){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)recever;
			FileNode fnode = new FileNode(tree, file);
			if(node instanceof AddNodeOption) 
				((AddNodeOption)node).addNode(model,fnode);
			else model.insertNodeInto(fnode, node, node.getChildCount());
					
		}	
	}





	/**
	 * Left empty so that acceptance is decided in dragOver from the node under the cursor.
	 */
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	public void drop(DropTargetDropEvent dtde) {
		// Runs the base drop while holding the tree's monitor, so other code synchronized on the
		// tree cannot interleave with the insertions; the repaint afterwards shows the new nodes.
		synchronized(tree) {
			super.drop(dtde);
		}
		tree.repaint();
	}
	public void dragOver(DropTargetDragEvent dtde) {
		// Dragしている場所で判定する
		Point point = dtde.getLocation();
		TreePath tp = tree.getPathForLocation(point.x, point.y);
		if(tp!=null && tp.getLastPathComponent() instanceof FileRecever) {
			recever = (FileRecever)tp.getLastPathComponent();
		} else
			recever = null;
	
		if(recever!=null)dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
		else dtde.rejectDrag();

	}
}
