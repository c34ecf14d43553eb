/*
 * Builds a project tree that compiles and runs one C source file with the bcc32.exe compiler,
 * found either at a fixed install folder or named through command arguments. A factory stores the
 * environment command in the static SET_ENVIROMENTS and returns the tree, or null when no compiler
 * is chosen. init makes a root holding a drop target for the main source and a compile-error node.
 * getCompileCommand, getRunCommand and getRunCommand2 derive .obj, .exe, .cmd and .bat names from
 * that source path, and setError turns the compiler's output into per-file error and warning
 * nodes.
 */
package memo.option.project;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import memo.ExtensionFileFilter;
import memo.MemoPage;
import memo.MemoTextFactory;

import tool.DnDJTree;
import tool.DnDTreeNode;
import tool.FileNode;

public class TCProjectTree extends ProjectTree{

	/**
	 ＢｏｒｌａｎｄＣＣコンパイルを実行するプリプロセス
	*/
	static public ProjectTree createProjectTree(ProjectTreeFrame frame){
		// Only this one install path is checked; without bcc32.exe there no tree is made and null
		// is returned.
		if(new File("C:\\borland\\bcc55\\Bin\\bcc32.exe").exists()){
			// The PATH prefix is kept in the static field so that it runs first in the compile
			// chain.
			SET_ENVIROMENTS="set PATH=C:\\borland\\bcc55\\Bin\\;%PATH%";
			return new TCProjectTree(frame);
		}
		return null;
	}
	
	static public ProjectTree createProjectTree(ProjectTreeFrame frame,String[] argv){
		// With no arguments, the installed-compiler check decides. A first argument of "TC" forces
		// this tree, and a second argument replaces the environment command as given. Any other
		// first argument gives null.
		if(argv==null || argv.length<1)	return createProjectTree(frame);
		else if(argv[0].equals("TC")){
			if(1 < argv.length)SET_ENVIROMENTS=argv[1];
			return new TCProjectTree(frame);
		}else	return null;
	}
	
	public TCProjectTree(ProjectTreeFrame frame){
		super(frame);
		frame.setTitle("C言語演習環境（BorlandC++5.5を利用）");
	}
	
	protected void init(){
		DnDTreeNode top=new DnDTreeNode(this,"下記項目へDrag&Dropして下さい");
		top.setTreeCellRenderer(
			DnDTreeNode.cleateTreeCellRenderer("img/memo/ProjectOption/GreenGem.gif"));
		
		this.setRoot(top);
		this.addNode(mainpath=new SourceFilePathNode(frame,this,"main関数のあるファイル  "));
		this.addNode(err=new CompileErrorPathNode("コンパイルエラー  ",this,frame));
		
		expandRow(0);
	}
	
	public String getCompileCommand(){
		File file=mainpath.getFile();
		if(file==null)	return null;
		
		String path=file.getPath();
		String dir=file.getParent();
		
		// Cutting two characters drops the ".c" that SourceFilePathNode requires, so "d:\w\a.c"
		// gives "d:\w\a.obj" and "d:\w\a.exe".
		String obj=path.substring(0,path.length()-2)+".obj";
		String exe=path.substring(0,path.length()-2)+".exe";
		
		// All steps are chained with & in one cmd, so the PATH change holds for bcc32. cd /d also
		// switches the drive. -e names the executable and -o the object.
		return "cmd /c "+SET_ENVIROMENTS
			+"&cd /d \""+dir+"\""
			+"&"+"bcc32.exe -e\""+exe+"\" -o\""+obj+"\" \""+path+"\"";
	}
	
	public String getRunCommand(){
		File file=mainpath.getFile();
		if(file==null)	return null;
		
		String path=file.getPath();
		
		return path.substring(0,path.length()-2)+".exe";
	}
	
	public File getRunDir(){
		File file=mainpath.getFile();
		if(file==null)	return null;
		return file.getParentFile();
	}
	
	public String getRunCommand2(){
		File file=mainpath.getFile();
		if(file==null)	return null;
		
		String path=file.getPath();
		
		String exe=path.substring(0,path.length()-2)+".exe";
		String cmd=path.substring(0,path.length()-2)+".cmd";
		File f=new File(cmd);
		// Old scripts are deleted first so each run writes fresh ones.
		if(f.exists())	f.delete();
		
		MemoTextFactory.createMemoTextFile(f,ExtensionFileFilter.sjis_win).setText(BAT_TOP+"cmd /c \""+exe+"\""+BAT_END);
		
		String bat=path.substring(0,path.length()-2)+".bat";
		f=new File(bat);
		if(f.exists())	f.delete();
		
		// START opens the .cmd script in its own console; the caller receives a command that runs
		// the .bat.
		MemoTextFactory.createMemoTextFile(f,ExtensionFileFilter.sjis_win)
			.setText("START cmd /c \""+cmd+"\"");
		
		return "cmd /c \""+bat+"\"";
	}
	
	public void setError(String error){
		err.clearErrorNode();//エラーノード削除
		// Earlier error nodes and the counter are reset on every call, even for empty output.
		errorCounter=0;
		if(error==null || error.length()==0){
			err.stderr="エラー無し";
		}else{
			err.stderr=error;
			ByteArrayInputStream in ;
			BufferedReader buffer;
			try{
				in=new ByteArrayInputStream(error.getBytes());
				buffer=new BufferedReader(new InputStreamReader(in));
				
				File file=null;
				MemoPage page=null;
				CompileErrorPageNode fepn=null;
				while(buffer.ready()){
					String str=buffer.readLine();
					if(str!=null){
						
						if(   str.startsWith("エラー")
							||str.startsWith("警告")
						){
							int index=str.indexOf(":");
							// No colon, or one inside the first ten characters, is taken as a
							// message without a file, so the whole line becomes a plain ErrorNode.
							if(index<10){//エラーファイル指定なくコンパイラエラー
								addNode(err,new ErrorNode(this,frame,str));
							}else{
							
								// The path runs from after the second space to the blank before the
								// line number, so a header file is found too. For "警告 W1 d:\w\a.c
								// 12: msg" this gives path "d:\w\a.c", line 12 and message " msg".
								String path=str.substring(
									str.indexOf(" ",str.indexOf(" ")+1)+1,
									str.lastIndexOf(" ",str.indexOf(": ")));
								file=new File(path);
								page=frame.search(file);
								if(page==null){
									frame.add(file);
									page=frame.search(file);
								}
								// Keying the table by path makes all messages for one file share a
								// single page node.
								fepn=err.table.get(path);
								if(fepn==null){
									fepn=new CompileErrorPageNode(this,page,frame);
									addNode(err,fepn);
									err.table.put(path,fepn);
								}
								int blank=str.lastIndexOf(" ",str.indexOf(": "));
								// The line number follows that blank. A number that cannot be
								// parsed is recorded as 0.
								int colon=str.indexOf(":",blank+1);
								
								int line;
								try{
									line=Integer.parseInt(str.substring(blank+1,colon));
								}catch(Exception e){line=0;}
								String msg=str.substring(colon+1);
								
								if(str.startsWith("エラー")){
									// The column is always recorded as 1, and warnings raise
									// errorCounter just as errors do.
									fepn.addCompileErrorLineNode(this,line,1,msg);
									errorCounter++;
								}else if(str.startsWith("警告")){
									fepn.addWarningLineNode(this,line,1,msg);
									errorCounter++;
								}
							}
						}
					}
				}
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
	/**
	 * A drop target that takes only a FileNode for a non-directory path ending in ".c".
	 * Directories are ignored without a message, a wrong extension shows a hint, and both cases
	 * return null.
	 */
	static class SourceFilePathNode extends FilePathNode{
		ProjectTreeFrame frame=null;
		SourceFilePathNode(ProjectTreeFrame frame,DnDJTree tree,String msg){
			super(tree,msg);
			this.frame=frame;
		}
		
		public MutableTreeNode addNode(DefaultTreeModel model,MutableTreeNode node,int x){
			// Only drops at position 0 are accepted; any other position returns null.
			switch(x){
			case 0:
				if(node instanceof FileNode){
					File file=((FileNode)node).getFile();
					if(file!=null	&&	!file.isDirectory()){
						if(file.getPath().endsWith(".c")){
							return super.addNode(model,node,0);
						}else{//C言語ソースファイルではない
							frame.setText2("Ｃ言語ソースファイルの拡張子は「.c」\nファイルか拡張子が間違っています");
						}
					}
				}
				break;
			}
			return null;
		}
	}
}
