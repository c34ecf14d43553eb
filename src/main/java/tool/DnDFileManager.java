/*
 * Receives files dropped on a component and hands each one to a FileRecever. The constructor
 * registers the instance as the component's drop listener. drop accepts a plain copy or move,
 * reads the file list from the transfer, and passes each file through fileBugFix and then send,
 * reporting success once the list has been walked. The static block decides once per JVM, from
 * java.version, whether paths need re-decoding.
 */
package tool;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;

// drag and drop

/**
 * ドロップされたファイルをレシーバーに送るクラス
 */
public class DnDFileManager implements DropTargetListener {

	/**
	 * ファイルのpathが漢字を含むと不正になるバグが
	 * 実行中のJavaで修正済みか(java.version から判定する)
	 */
	static boolean bugfix;
	static {
		String version =System.getProperties().getProperty("java.version");

		if(version.startsWith("1.0")) bugfix =false;
		else if(version.startsWith("1.1")) bugfix =false;
		else if(version.startsWith("1.2")) {
			// A plain string comparison, so "1.2.2_007" sorts before "1.2.2_008" and leaves bugfix
			// false.
			if(version.compareTo("1.2.2_008")<0)bugfix =false;
			else bugfix =true;
		} else if(version.startsWith("1.3")) {
			if(version.compareTo("1.3.0_02")<0)bugfix =false;
			else bugfix =true;
		} else {
			// Versions outside the 1.0 to 1.3 prefixes are all treated as fixed.
			bugfix =true;
	
		}

	}


	/**
	 * 受け取ったファイルを受信するレシーバー.
	 */
	protected FileRecever recever = null;
	

	public DnDFileManager(Component comp, FileRecever recever) {
		new DropTarget(comp, DnDConstants.ACTION_COPY_OR_MOVE, 
					this, true);
		this.recever = recever;
	}





	/**
	*  ファイルが受信されたときに呼ばれる
	* @return 文字コードのfix された正しいfileを返す。(例外の場合null が返る)
	*/
	protected File fileBugFix( File file ) {
		if(bugfix)return file;
		final String path = file.getPath();
		
		File newFile;
		try {
			// Turns each char of the path back into a byte through ISO-8859-1 and decodes those
			// bytes with the platform default charset; on failure the file is dropped by returning
			// null.
			String bugpath = new String(path.getBytes("ISO-8859-1"));
			newFile=new File( bugpath );
			System.out.println(newFile);
		}catch( Exception e1) {
			newFile=null;
			e1.printStackTrace();
		}
		return newFile;
	} 


	/**
	 * ファイルを送信する時に呼ばれる.
	 */
	protected void send(File file) {
		// With no receiver set, the file is ignored.
		if(recever!=null)recever.add(file);
	}



	public void dragEnter(DropTargetDragEvent dtde) {
		// Accepting on entry lets the cursor show that a drop is possible; subclasses may override
		// this to decide elsewhere.
		dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
	}

	public void dragOver(DropTargetDragEvent dtde) {
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
		
	}

	public void dragExit(DropTargetEvent dte) {
	
	}

	public void drop(DropTargetDropEvent dtde) {
		// Any drop action other than copy or move ends the drop as failed before the transfer is
		// read.
		switch(dtde.getDropAction()) {
		default:
			dtde.dropComplete(false);
			return;
		case DnDConstants.ACTION_COPY:
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			break;
		case DnDConstants.ACTION_MOVE:
			dtde.acceptDrop(DnDConstants.ACTION_MOVE);
			break;
		}
		try {
			final Transferable transfer = dtde.getTransferable();
			if(!transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
				dtde.dropComplete(false);
				return;
			}

			List<File> files = (List<File>)transfer.getTransferData(DataFlavor.javaFileListFlavor);
			
			
			
         	Iterator<File> items = files.iterator();
			
         	while (items.hasNext()) {
            	File file = items.next();
				
				file = fileBugFix( file );
				// Files whose path could not be re-decoded are skipped; the rest of the list is
				// still sent.
				if(file==null)continue;
				send(file);
			}
			dtde.dropComplete(true);

		} catch(Exception e) {
			// Any exception while reading the transfer or sending ends the drop as failed, though
			// files sent before it stay delivered.
			e.printStackTrace();
			dtde.dropComplete(false);
		}
	}
}
