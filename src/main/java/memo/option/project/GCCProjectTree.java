/*
 * Project tree for C sources compiled by gcc, holding only a main-file node and a compile-error
 * node. The compile command builds an executable beside the source, the run command writes a .cmd
 * wrapper and a .bat that starts it, and setError turns prefixed compiler output lines into error
 * nodes.
 */
package memo.option.project;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;

import memo.ExtensionFileFilter;
import memo.MemoPage;
import memo.MemoText;
import memo.MemoTextFactory;

import tool.DnDTreeNode;

public class GCCProjectTree extends ProjectTree{

    public static ProjectTree createProjectTree(ProjectTreeFrame frame){
	// With no arguments no GCC tree is made; the factory taking arguments requires "GCC" first.
	return null;
    }
    public static ProjectTree createProjectTree(ProjectTreeFrame frame,String []argv){
	if(argv==null||argv.length<1)return createProjectTree(frame);
	if(!argv[0].equals("GCC"))return null;

	//Set Enviroments
	if(1<argv.length)SET_ENVIROMENTS=argv[1];

	return new GCCProjectTree(frame);
    }

    /**
     * The base constructor sets frame and then calls init, which resolves to this class's
     * override, so the base menu and title are never set up.
     */
    public GCCProjectTree(ProjectTreeFrame frame){
	super(frame);
        frame.setTitle("C言語演習環境（GNU C/C++コンパイラを使用しています）");
    }

    protected void init(){
        DnDTreeNode root=new DnDTreeNode(this,"下記項目へDrag&Dropして下さい");
	root.setTreeCellRenderer(DnDTreeNode.cleateTreeCellRenderer("img/memo/ProjectOption/GreenGem.gif"));
        setRoot(root);
	addNode(mainpath=new FilePathNode(this,"main関数のあるファイル  "));
	addNode(err=new CompileErrorPathNode("コンパイルエラー  ",this,frame));
	expandRow(0);
    }
    public String getCompileCommand(){
	File sourcefile=mainpath.getFile();
	if(sourcefile==null)return null;
	String path=sourcefile.getPath();
	// Example: C:\w\a.c gives gcc.exe "C:\w\a.c" -o "C:\w\a.exe"; the last two characters of the
	// path are dropped to form the output name.
	return "cmd /c \"gcc.exe \"" + path+"\" -o \""+path.substring(0,path.length()-2)+".exe\"\"";

    }
    public String getRunCommand(){
	File sourcefile=mainpath.getFile();
	if(sourcefile==null)return null;
	String path=sourcefile.getPath();
	String name_dot_exe=path.substring(0,path.length()-2)+".exe";
	String tempName=path.substring(0,path.length()-2)+".cmd";
	File tmpfile=new File(tempName);
	// Old wrappers are deleted first so each run writes fresh scripts next to the source.
	if(tmpfile.exists())tmpfile.delete();
	MemoText text=MemoTextFactory.createMemoTextFile(tmpfile,ExtensionFileFilter.sjis_win);
	String cstr=BAT_TOP+"cmd /c \"" + name_dot_exe + "\""+BAT_END;

	text.setText(cstr);

	String tempName2=path.substring(0,path.length()-2)+".bat";
	File bfile=new File(tempName2);
	if(bfile.exists())bfile.delete();
	text=MemoTextFactory.createMemoTextFile(bfile,ExtensionFileFilter.sjis_win);
	// START opens the wrapped program in its own console, where BAT_END reports the exit code and
	// pauses.
	text.setText("START cmd /c \""+tempName+"\"");

	String exec_cmd="cmd /c \""+tempName2+"\"";
        return exec_cmd;
    }




    public void setError(String error){
	err.clearErrorNode();
	errorCounter=0;
	// Null or empty output means success: old error nodes are already cleared and the count stays
	// zero.
	if(error==null||error.length()==0){
	    err.stderr="エラー無し";
	    return;
	}
	err.stderr=error;
	try{
	    ByteArrayInputStream bi=new ByteArrayInputStream(error.getBytes());
	    BufferedReader br=new BufferedReader(new InputStreamReader(bi));
	    String errorLine=null;
	    while(br.ready()){
		String s=br.readLine();
		if(s.startsWith("エラー")){
		    errorLine=s;
		    // the file path ends at the blank before the line number, also for a header file
		    int end=s.lastIndexOf(" ",s.indexOf(": "));
		    // the file path starts after the second space
		    int start=s.indexOf(" ",s.indexOf(" ")+1)+1;
		    
		    // Example: in a prefixed line of the form "P x C:\w\a.c 5: msg", the path runs from
		    // after the second space to the space before 5, giving C:\w\a.c.
		    String filepath=s.substring(start,end);
		    File file=new File(filepath);
		    MemoPage page=frame.search(file);
		    if(page==null){
			frame.add(file);
			page=frame.search(file);
		    }
		    
		    CompileErrorPageNode errp=err.table.get(filepath);
		    if(errp==null){
			errp=new CompileErrorPageNode(this,page,frame);
			addNode(err,errp);
			err.table.put(filepath,errp);
		    }
		    
		    // Line and column are fixed at 1; the whole output line becomes the node's text.
		    errp.addCompileErrorLineNode(this,1,1,errorLine);
		    errorCounter++;
		}
	    }
	}catch(Exception e){
	    e.printStackTrace();
	}
    }
}
