/*
 * Builds the same single-source C project tree for Microsoft's cl.exe compiler. The factory probes
 * fixed Visual Studio install paths in descending version order. It stores either a vsvars32.bat
 * path or a chain of set commands in the static SET_ENVIROMENTS, with a label in Enviroments, and
 * returns null when nothing is found. init makes a root holding a drop target for the main source
 * and an error node. The command builders derive object, executable and script names from the
 * source path, and setError parses lines of the form "file.c(line) ..." into per-file error and
 * warning nodes.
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

public class VCProjectTree extends ProjectTree{
	/**
	 * Label of the detected install, put into the window title. The argument-driven factory passes
	 * a fixed label instead and leaves this field unchanged.
	 */
	static public String Enviroments="無し";
	/**
	 ＶｉｓｕａｌＣＣコンパイルを当プログラム内で実行するプリプロセス
	*/
	static public ProjectTree createProjectTree(ProjectTreeFrame frame){
		// Probing stops at the first file that exists, so this order decides which install is used
		// when several are present.
		if(new File("C:\\Program Files (x86)\\Microsoft Visual Studio 14.0\\Common7\\Tools\\vsvars32.bat").exists()){
			SET_ENVIROMENTS="C:\\Program Files (x86)\\Microsoft Visual Studio 14.0\\Common7\\Tools\\vsvars32.bat";
			Enviroments="Microsoft Visual Studio 14.0 のC言語環境";
			return new VCProjectTree(frame,Enviroments);
		}
		if(new File("C:\\Program Files (x86)\\Microsoft Visual Studio 12.0\\Common7\\Tools\\vsvars32.bat").exists()){
			SET_ENVIROMENTS="C:\\Program Files (x86)\\Microsoft Visual Studio 12.0\\Common7\\Tools\\vsvars32.bat";
			Enviroments="Microsoft Visual Studio 12.0 のC言語環境";
			return new VCProjectTree(frame,Enviroments);
		}
		if(new File("C:\\Program Files (x86)\\Microsoft Visual Studio 11.0\\Common7\\Tools\\vsvars32.bat").exists()){
			SET_ENVIROMENTS="C:\\Program Files (x86)\\Microsoft Visual Studio 11.0\\Common7\\Tools\\vsvars32.bat";
			Enviroments="Microsoft Visual Studio 11.0 のC言語環境";
			return new VCProjectTree(frame,Enviroments);
		}
		if(new File("C:\\Program Files (x86)\\Microsoft Visual Studio 10.0\\Common7\\Tools\\vsvars32.bat").exists()){
			SET_ENVIROMENTS="C:\\Program Files (x86)\\Microsoft Visual Studio 10.0\\Common7\\Tools\\vsvars32.bat";
			Enviroments="Microsoft Visual Studio 10.0 のC言語";
			return new VCProjectTree(frame,Enviroments);
		}
		// Version 9.0 is looked for under both Program Files and Program Files (x86).
		if(new File("C:\\Program Files\\Microsoft Visual Studio 9.0\\Common7\\Tools\\vsvars32.bat").exists()){
			SET_ENVIROMENTS="C:\\Program Files\\Microsoft Visual Studio 9.0\\Common7\\Tools\\vsvars32.bat";
			Enviroments="Microsoft Visual C++ 2008 - JPN";
			return new VCProjectTree(frame,Enviroments);
		}
		if(new File("C:\\Program Files (x86)\\Microsoft Visual Studio 9.0\\Common7\\Tools\\vsvars32.bat").exists()){
			SET_ENVIROMENTS="C:\\Program Files (x86)\\Microsoft Visual Studio 9.0\\Common7\\Tools\\vsvars32.bat";
			Enviroments="Microsoft Visual C++ 2008 - JPN";
			return new VCProjectTree(frame,Enviroments);
		}
		if(new File("C:\\Program Files\\Microsoft Visual Studio .NET 2003\\Common7\\Tools\\vsvars32.bat").exists()){
			SET_ENVIROMENTS="C:\\Program Files\\Microsoft Visual Studio .NET 2003\\Common7\\Tools\\vsvars32.bat";
			Enviroments=".NET 2003 VC7";
			return new VCProjectTree(frame,Enviroments);
		}
		// Installs without vsvars32.bat get set commands joined with & instead. getCompileCommand
		// recognises this form by its "set " prefix and leaves it unquoted.
		if(new File("C:\\Program Files\\Microsoft Visual Studio .NET\\Vc7\\bin\\cl.exe").exists()){
			SET_ENVIROMENTS="set PATH="+(
				 "C:\\Program Files\\Microsoft.NET\\FrameworkSDK\\Bin\\"
				+";C:\\Program Files\\Microsoft Visual Studio .NET\\Common7\\IDE\\"
				+";C:\\WINDOWS\\Microsoft.NET\\Framework\\v1.0.3705\\"
				+";C:\\Program Files\\Microsoft Visual Studio .NET\\Vc7\\bin\\"
				+";%PATH%"
				+"&"
			)+"set INCLUDE=" +(
				 "C:\\Program Files\\Microsoft.NET\\FrameworkSDK\\include\\"
				+";C:\\Program Files\\Microsoft Visual Studio .NET\\Vc7\\include\\"
				+"&"
			)+"set LIB="+(
				 "C:\\Program Files\\Microsoft Visual Studio .NET\\Vc7\\lib\\"
				+";C:\\Program Files\\Microsoft.NET\\FrameworkSDK\\Lib\\"
			);
			Enviroments=".NET VC7";
			return new VCProjectTree(frame,Enviroments);
		}
		// The oldest layout is handled the same way, with MSDevDir set at the end of the chain.
		if(new File("C:\\Program Files\\Microsoft Visual Studio\\VC98\\bin\\cl.exe").exists()){
			SET_ENVIROMENTS="set PATH="+(
				 "C:\\Program Files\\Microsoft Visual Studio\\Common\\Tools\\WinNT"
				+";C:\\Program Files\\Microsoft Visual Studio\\Common\\MSDev98\\Bin"
				+";C:\\Program Files\\Microsoft Visual Studio\\Common\\Tools"
				+";C:\\Program Files\\Microsoft Visual Studio\\VC98\\bin"
				+";%PATH%"
				+"&"
			)+"set INCLUDE="+(
				 "C:\\Program Files\\Microsoft Visual Studio\\VC98\\atl\\include"
				+";C:\\Program Files\\Microsoft Visual Studio\\VC98\\mfc\\include"
				+";C:\\Program Files\\Microsoft Visual Studio\\VC98\\include"
				+"&"
			)+"set LIB="+(
				 "C:\\Program Files\\Microsoft Visual Studio\\VC98\\mfc\\lib"
				+";C:\\Program Files\\Microsoft Visual Studio\\VC98\\lib"
				+"&"
			)+"set MSDevDir=C:\\Program Files\\Microsoft Visual Studio\\Common\\MSDev98";
			Enviroments="VC98";
			return new VCProjectTree(frame,Enviroments);
		}

		return null;
	}
	
	static public ProjectTree createProjectTree(ProjectTreeFrame frame,String[] argv){
		// With no arguments, the install probe decides. "VC" forces this tree with a fixed title
		// label, and an optional second argument replaces the environment command. Any other first
		// argument gives null.
		if(argv==null || argv.length<1)	return createProjectTree(frame);
		else if(argv[0].equals("VC")){
			if(1 < argv.length)SET_ENVIROMENTS=argv[1];
			return new VCProjectTree(frame,"Microsoft C/C++");
		}else	return null;
	}

	public VCProjectTree(ProjectTreeFrame frame,String enviroments){
		super(frame);
		frame.setTitle("2017年C言語演習環境（"+enviroments+"コンパイラを使用しています）");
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
		
		// Dropping the two-character ".c" gives "d:\w\a.obj" and "d:\w\a.exe" for "d:\w\a.c".
		String obj=path.substring(0,path.length()-2)+".obj";
		String exe=path.substring(0,path.length()-2)+".exe";

		// One cmd runs the environment setup, the directory switch and cl.exe in order, so
		// variables set first apply to the compile. /W4 raises the warning level, /Fo names the
		// object and /out the executable. A path to vsvars32.bat is quoted for its blanks; set
		// commands, chained with &, are left bare so that cmd runs each of them.
		return "cmd /c echo&"
			+(SET_ENVIROMENTS.startsWith("set ")?SET_ENVIROMENTS:"\""+SET_ENVIROMENTS+"\"")
			+"&cd /d \""+mainpath.getFile().getParent()+"\""
			+"&cl.exe  /W4 \""+path+"\""
				+" /Fo\""+obj+"\""
				+" /link /out:\""+exe+"\"";
	}
	
	public String getRunCommand(){
		File file=mainpath.getFile();
		if(file==null)	return null;
		
		String path=file.getPath();
		
		// Returns only the executable path, built the same way as the /out name in
		// getCompileCommand.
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
		
		// The .cmd file wraps the program between BAT_TOP and BAT_END. The .bat file starts it
		// with START so that it opens in its own console.
		String exe=path.substring(0,path.length()-2)+".exe";
		String cmd=path.substring(0,path.length()-2)+".cmd";
		File f=new File(cmd);
		// Stale scripts from an earlier run are deleted before they are rewritten.
		if(f.exists())	f.delete();
		
		MemoTextFactory.createMemoTextFile(f,ExtensionFileFilter.sjis_win).setText(BAT_TOP+"cmd /c \""+exe+"\""+BAT_END);
		
		String bat=path.substring(0,path.length()-2)+".bat";
		f=new File(bat);
		if(f.exists())	f.delete();
		
		MemoTextFactory.createMemoTextFile(f,ExtensionFileFilter.sjis_win)
			.setText("START cmd /c \""+cmd+"\"");
		
		return "cmd /c \""+bat+"\"";
	}
	
	/**
	 エラー内容をセットする
	 @param error エラーとして出力された文字列
	*/
	public void setError(String error){
		err.clearErrorNode();//エラーノード削除
		if(error==null || error.length()==0){
			err.stderr="エラー無し";
		}else{
			err.stderr=error;
			errorCounter=0;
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
						// Both words must appear after position 0, so a line that begins with
						// "error " or "warning " is not matched.
						if(0<str.indexOf("error ")
						|| 0<str.indexOf("warning ")
						){
							// For "D:\W\A.c(12) : error C2065: x", index is 6. The path becomes
							// "d:\w\a.c", start is 9, end is 11, line is 12, and the message is "
							// : error C2065: x".
							int index=str.indexOf(".c(");
							if(0<index){
								// Lower-casing makes spellings that differ only in case share one
								// table entry and one page lookup.
								String path=str.substring(0,index+2).toLowerCase();
								file=new File(path);
								page=frame.search(file);
								// A file not yet open in the frame is added, then looked up again
								// so the page node gets its page.
								if(page==null){
									frame.add(file);
									page=frame.search(file);
								}
								fepn=err.table.get(path);
								if(fepn==null){
									fepn=new CompileErrorPageNode(this,page,frame);
									addNode(err,fepn);
									err.table.put(path,fepn);
								}
								int start=index+3;
								int end=str.indexOf(")",start);
								int line;
								try{
									line=Integer.parseInt(str.substring(start,end));
								}catch(Exception e){line=0;}
								String msg=str.substring(end+1);
								// "error " is tested first, so a line that holds both words counts
								// as an error.
								if(0<str.indexOf("error ")){
									fepn.addCompileErrorLineNode(this,line,1,msg);
									errorCounter++;
								}else if(0<str.indexOf("warning ")){
									fepn.addWarningLineNode(this,line,1,msg);
									errorCounter++;
								}
							}else{//エラーファイル指定なくコンパイラエラー
								// Matching lines with no ".c(" keep their whole text in a plain
								// ErrorNode.
								addNode(err,new ErrorNode(this,frame,str));
							}
						}
					}
				}
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
	/**
	 * Same drop rule as the Borland tree: only a non-directory FileNode ending in ".c" is accepted
	 * at position 0. A wrong extension shows a hint in the frame.
	 */
	static class SourceFilePathNode extends FilePathNode{
		ProjectTreeFrame frame=null;
		SourceFilePathNode(ProjectTreeFrame frame,DnDJTree tree,String msg){
			super(tree,msg);
			this.frame=frame;
		}
		public MutableTreeNode addNode(DefaultTreeModel model,MutableTreeNode node,int x){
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
