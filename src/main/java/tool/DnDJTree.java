/*
 * A JTree that serves both as a drop target for files and as a menu of nodes. setRoot builds the
 * model, renderer and drop manager. The add, set and remove helpers change nodes only when the
 * given parent hangs under this tree's root, and they go through the model so the view updates.
 * Selection, double-clicks, right-clicks and mouse moves run, show or hide the behaviour of nodes
 * that are Command or HasAJPopupMenu, or that hold a Command user object.
 */
package tool;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import memo.Command;

public class DnDJTree extends JTree implements TreeSelectionListener,
					MouseListener, MouseMotionListener {

	protected DefaultMutableTreeNode root;
	protected DefaultTreeModel model;
	/**
	 * Replaced on every setRoot; send delegates to it, so it stays null until a root is set.
	 */
	DnDFileTreeManager dnd;

	public DnDJTree() {
		root = null;
	}

	public DnDJTree(DefaultMutableTreeNode newRoot) {
		if(newRoot!=null)removeAllNode();
		setRoot(newRoot);
	}

	public void send(File file, FileRecever recever) {
		dnd.send(file, recever);
	}

	/**
	 * Builds a new model and drop manager each time. This tree listens to its selection and mouse
	 * once, however often the root is set.
	 */
	public DefaultMutableTreeNode setRoot(DefaultMutableTreeNode newRoot) {
		// A null newRoot gives a model with no root, which shows an empty tree.
		this.model = new DefaultTreeModel(newRoot);
		setModel(model);
		this.root = newRoot;
		setCellRenderer(new DnDTreeCellRenderer());

		// Single selection makes getLastSelectedPathComponent the one node that valueChanged acts
		// on.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION );
		
		
		// Removing before adding keeps this tree registered once for each listener, even when
		// setRoot runs again.
		removeTreeSelectionListener(this);
		removeMouseListener(this);
		removeMouseMotionListener(this);
		addTreeSelectionListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);

		// Each call creates a fresh drop manager bound to the new model, with its own DropTarget
		// on this tree.
		dnd = new DnDFileTreeManager(this, model);

		return root;
	}
	public DefaultMutableTreeNode getRoot() {
		return root;
	}

	

    	public DefaultTreeModel getTreeModel() {
		return model;
	}

	public DefaultMutableTreeNode setNode(DefaultMutableTreeNode child) {
		return setNode(root, child);
	}

	public DefaultMutableTreeNode addNode(DefaultMutableTreeNode newChild) {
		return addNode(root, newChild);
	}

	public void removeNode(DefaultMutableTreeNode child) {
		removeNode(root ,child);
	}
	public void removeAllNode() {
		removeAllNode(root);
	}
	







	/**
	 * Empties the parent and then adds the child, leaving it as the only child.
	 */
	public DefaultMutableTreeNode setNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
		removeAllNode(parent);
		return addNode(parent, child);
	}
	public DefaultMutableTreeNode addNode(DefaultMutableTreeNode parent, 
					DefaultMutableTreeNode newChild) {
		if(newChild==null) return null;
		if(parent==null)return null;
		if(model==null)return null;

		// parent が root の子孫であるかの確認
		TreeNode[] aTreeNode = model.getPathToRoot(parent);
		// getPathToRoot walks up from parent, so its first element is this tree's root only when
		// parent is attached under it; otherwise nothing is inserted, but newChild is still
		// returned.
		if(aTreeNode!=null &&aTreeNode[0]==root) {
			// A parent implementing AddNodeOption decides where and how the child goes; other
			// parents get it appended at the end.
			if(parent instanceof AddNodeOption) {
				((AddNodeOption)parent).addNode(model,newChild);
			} else {
				model.insertNodeInto(newChild, parent, parent.getChildCount());
			}
		}
		return newChild;
	}

	public void removeNode(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {

		if(child==null)return;
		if(parent==null)return;
		if(model==null)return;

		// parent が root の子孫であるかの確認
		TreeNode[] aTreeNode = model.getPathToRoot(parent);
		// Nothing is removed unless parent is attached under this root and child is its direct
		// child.
		if(aTreeNode!=null &&aTreeNode[0]==root) {
			// child が parent の子供であるかの確認
			if(parent==child.getParent()) model.removeNodeFromParent(child);
		}
	}






	public void removeAllNode(DefaultMutableTreeNode parent) {

		
		if(parent==null)return;

		// parent が root の子孫であるかの確認
		TreeNode[] aTreeNode = model.getPathToRoot(parent);
		// Repeatedly removes index 0 until none remain, each removal going through the model so
		// its listeners see it.
		if(aTreeNode!=null &&aTreeNode[0]==root) {
			while(0<parent.getChildCount()) model.removeNodeFromParent((MutableTreeNode)parent.getChildAt(0));
		}
	}







	/**
	 * The Command run by the last selection, kept so its description can be hidden when the
	 * selection changes.
	 */
	Command old=null;
	public void valueChanged(TreeSelectionEvent e) {
		if(old!=null) {
			old.hideDescription();
		old = null;
		}


		// Null when the selection is cleared; the previous description has already been hidden by
		// then.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)getLastSelectedPathComponent();

		if(node == null) return;

		// Selecting runs the node itself when it is a Command, whereas a double-click runs the
		// node's user object.
		if(node instanceof Command) {
			((Command)node).execute(this);
			old=(Command)node;
			return;
		}
	}




	public void mouseClicked(MouseEvent event) {
		DefaultMutableTreeNode node = searchNode(event.getPoint());
		if(node == null) return;
		
		// Only exactly two clicks act; single and triple clicks do nothing.
		if(event.getClickCount()==1) {
			// シングルクリックでは何もしない
		} else if(event.getClickCount()==2) {
			Object nodeInfo = node.getUserObject();
			if(nodeInfo == null) return;
			if(nodeInfo instanceof Command) ((Command)nodeInfo).execute(this);
		}
	}
	public void mouseEntered(MouseEvent event) {
	}
	public void mouseExited(MouseEvent event) {
	}


	JPopupMenu popupmenu=null;

	public void mousePressed(MouseEvent event) {
	
		// Only a right-button press opens a popup.
		if(!javax.swing.SwingUtilities.isRightMouseButton(event)) return;

		Point point = event.getPoint();
		DefaultMutableTreeNode node = searchNode(point);
		if(node == null) return;

		// Only nodes implementing HasAJPopupMenu open a menu, shown at the press point.
		if(node instanceof HasAJPopupMenu) {
			popupmenu = ((HasAJPopupMenu)node).getJPopupMenu();
			popupmenu.show(this, point.x, point.y);	
		}
	}
	public void mouseReleased(MouseEvent event) {
	}


	public void mouseDragged(MouseEvent event) {
	}
	public void mouseMoved(MouseEvent event) {

		DefaultMutableTreeNode node = searchNode(event.getPoint());
		if(node == null) return;

		// Hovering over a Command node shows its description.
		if(node instanceof Command) ((Command)node).showDescription();
	}


	// location に対応する ノードを取り出す
	protected DefaultMutableTreeNode searchNode(Point point) {
		// Null when the point is not on any row; the cast expects every node in the tree to be a
		// DefaultMutableTreeNode.
		TreePath tp = getPathForLocation(point.x, point.y);
		if(tp == null) return null;

		return (DefaultMutableTreeNode)tp.getLastPathComponent();
	}

}
