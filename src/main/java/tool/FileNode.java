package tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeCellRenderer;

import memo.ExtensionFileFilter;

/**
 * Tree node for one File. A directory node builds its whole subtree when constructed,
 * subdirectories first and then plain files, each group in listFiles order. A linked directory
 * inside it is listed but not walked, so a link to a folder above cannot make the walk endless.
 */
public class FileNode extends DnDTreeNode implements HasAJPopupMenu {
  protected static DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
  static{
    // Only directory nodes get this renderer, so an empty directory, which is a leaf, still shows
    // a folder icon.
    renderer.setLeafIcon(defaultTreeCellRenderer.getClosedIcon());
  }
  File file = null;
  File [] flist = null;
  ExtensionFileFilter filter = ExtensionFileFilter.sjis_win;

  public void setFileFilter(ExtensionFileFilter filter) {
    this.filter = filter;
  }

  String name = "";


  public FileNode(DnDJTree tree, Object userObject ){
    this(tree, userObject, true);
  }

  /**
   * A non-File user object only sets the label and leaves file null. The menu and the actions need
   * a File-backed node.
   */
  public FileNode(DnDJTree tree, Object userObject, boolean allowsChildren ){
    super(tree, userObject, allowsChildren);
    if (userObject instanceof File) {
      file = (File)userObject;
      name = file.getName();
      if (file.isDirectory() ) {
        setAllowsChildren(true);
        setTreeCellRenderer(renderer);
        // This recurses through FileNode constructors, so one directory node walks its entire tree
        // on disk at once. addFiles passes false for a linked directory, which 更新 fills later.
        if (allowsChildren) addFiles(file);
      }
      else {
        setAllowsChildren(false);
      }
    }
    else {
      name = userObject.toString();
    }
  }

  /**
   * One frame and one chooser are shared by all nodes, so the chooser keeps its last folder and
   * filter between dialogs.
   */
  static JFrame frame = new JFrame();
  static JFileChooser chooser = ExtensionFileFilter.getJFileChooser();

  public File getFile() {
    return this.file;
  }

  protected void addFiles(File dir) {
    flist = dir.listFiles();
    // A directory that cannot be read has no listing.
    if (flist == null) return;
    // Two passes put directory nodes before file nodes under the same parent.
    synchronized(this) {
      for (int i = 0; i < flist.length; i++) {
        if (flist[i].isDirectory()) {
          addNode( new FileNode(tree, flist[i], !Files.isSymbolicLink(flist[i].toPath())) );
        }
      }
      for (int i = 0; i < flist.length; i++) {
        if (!flist[i].isDirectory()){
          addNode( new FileNode(tree, flist[i], false) );
        }
      }
    }
  }

  public String toString() {
    return name;
  }

  protected void renew() {
    synchronized(this) {
      // Children are always removed at index 0 until none remain. The listing is then re-read, so
      // a path that is no longer a directory ends up with no children.
      while(this.getChildCount() !=0){
        removeNode((FileNode)this.getChildAt(0));
      }
      if (file.isDirectory()) {
        addFiles(file);
      }
    }
  }

  protected void newFile() {
    chooser.setSelectedFile(new File(file.getPath() + "/"+"新規ファイル"));
    int returnVal = chooser.showSaveDialog(frame);
    if (returnVal==JFileChooser.APPROVE_OPTION) {
      File newfile = chooser.getSelectedFile();
      // Only a name directly inside this node's directory that does not exist yet is accepted.
      // Anything else is dropped without a message.
      if (newfile.getParentFile().equals(this.file) &&
          !newfile.exists()){
        // The chooser's current filter must be an ExtensionFileFilter or this cast throws.
        ExtensionFileFilter chosenFilter = (ExtensionFileFilter)chooser.getFileFilter();
        FileNode node = new FileNode(tree,newfile,false);
        node.setFileFilter(chosenFilter);
        try{
          newfile.createNewFile();
          // The node is inserted at the top only after createNewFile returned without throwing.
          addNode(node, 0);
        }
        catch(IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  protected void newDir() {
    chooser.setSelectedFile(new File(file.getPath() + "/"+"新規ディレクトリ"));
    int returnVal = chooser.showSaveDialog(frame);
    if (returnVal==JFileChooser.APPROVE_OPTION) {
      File newdir = chooser.getSelectedFile();
      if (newdir.getParentFile().equals(this.file) &&
          !newdir.exists()){
        // The directory is made before the node is built, so the constructor sees a directory and
        // allows children. When it cannot be made, no node is added.
        if (!newdir.mkdir()) return;
        ExtensionFileFilter chosenFilter = (ExtensionFileFilter)chooser.getFileFilter();
        FileNode node = new FileNode(tree,newdir,true);
        node.setFileFilter(chosenFilter);
        addNode(node, 0);
      }
    }
  }

  protected void edit() {
    if (tree != null &&
        tree instanceof FileRecever){
      ((FileRecever)tree).add(file);
    }
  }

  protected void delete() {
    int ok = JOptionPane.showConfirmDialog(tree,
                                           "削除したファイル・ディレクトリは回収不可です\n"+
                                           "このまま削除してもいいですか？\n",
                                           "削除の確認",
                                           JOptionPane.OK_CANCEL_OPTION,
                                           JOptionPane.WARNING_MESSAGE);
    if(ok != JOptionPane.OK_OPTION) return;
    // The node leaves the tree before the disk entries are removed. A cancelled dialog changes
    // nothing.
    removeNode(this);
    deleteFile(file);
  }

  /**
   * File.delete removes a directory only when it is empty. So subdirectories are emptied first,
   * then plain files go, then f itself. A link is removed, not what it points to.
   */
  protected static void deleteFile(File f){
    if(f.isDirectory() && !Files.isSymbolicLink(f.toPath())){
      File list[] = f.listFiles();
      if (list == null) list = new File[0];
      for(int i=0;i<list.length;i++){
        if (list[i].isDirectory()) deleteFile(list[i]);
      }
      for(int i=0;i<list.length;i++){
        if (!list[i].isDirectory()) list[i].delete();
      }
    }
    f.delete();
  }

  protected OptionMenu optionMenu = null;

  /**
   * The menu is built once, on the first request. Its items depend on whether file was a directory
   * at that moment.
   */
  public JPopupMenu getJPopupMenu() {
    if (optionMenu == null) {
      optionMenu = new OptionMenu();
    }
    return optionMenu;
  }

  /**
   * Directories get refresh, new file and new directory. Files get edit only when the tree is a
   * FileRecever. Every node gets delete.
   */
  protected class OptionMenu extends JPopupMenu {
    public OptionMenu() {
      if(file.isDirectory()) {
        add(new FileNode.Renew());
        add(new FileNode.NewFile());
        add(new FileNode.NewDir());
      }
      else {
        if (tree != null &&
            tree instanceof FileRecever){
          add(new Edit());
        }
      }
      add(new Delete());
    }
  }

  /**
   * Each item listens to itself, and the subclasses replace actionPerformed.
   */
  protected class OptionMenuItem extends JMenuItem implements ActionListener {
    public OptionMenuItem(String title) {
      super(title);
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
    }
  }

  protected class NewFile extends OptionMenuItem {
    public NewFile() {
      super("新ファイル");
    }
    public void actionPerformed(ActionEvent e) {
      newFile();
    }
  }

  protected class NewDir extends OptionMenuItem {
    public NewDir() {
      super("新ディレクトリ");
    }
    public void actionPerformed(ActionEvent e) {
      newDir();
    }
  }

  protected class Renew extends OptionMenuItem {
    public Renew() {
      super("更新");
    }
    public void actionPerformed(ActionEvent e) {
      renew();
    }
  }

  protected class Edit extends OptionMenuItem {
    public Edit() {
      super("編集");
    }
    public void actionPerformed(ActionEvent e) {
      edit();
    }
  }

  protected class Delete extends OptionMenuItem {
    public Delete() {
      super("削除");
    }

    public void actionPerformed(ActionEvent e) {
      delete();
    }
  }

}
