/*
 * Renders each cell through the node itself when the node implements TreeCellRenderer, as
 * DnDTreeNode does, and otherwise through the standard renderer inherited here. DnDJTree.setRoot
 * installs it.
 */
package tool;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * DnDJTree 用のレンダラー
 */
class DnDTreeCellRenderer extends DefaultTreeCellRenderer {


	/** 描画する。*/
	public Component getTreeCellRendererComponent(JTree tree, 
					Object value, 
					boolean sel, 
					boolean expanded, 
					boolean leaf, 
					int row, 
					boolean hasFocus) {

		
		if(value instanceof javax.swing.tree.TreeCellRenderer) {
			return ((TreeCellRenderer)value).getTreeCellRendererComponent(tree, 
							value, 
							sel, 
							expanded, 
							leaf, 
							row, 
							hasFocus);
		}

		return super.getTreeCellRendererComponent(tree, 
							value, 
							sel, 
							expanded, 
							leaf, 
							row, 
							hasFocus);
	}

	
}
