/*
 * Drag-and-drop tree for a JDK project whose nodes hold the source folder, class folder, start
 * class, start HTML page and compile errors. checkPathNode fills the folders from the start class,
 * the command getters build javac, java or appletviewer command lines from those paths, and
 * setError parses javac output into per-file nodes with line and column. init, called from the
 * constructor, builds the tree and a menu of SetDeprecation commands, and subclasses override it.
 */
package memo.option.project;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;

import javax.swing.JMenu;

import memo.Command;
import memo.CommandMenuItem;
import memo.MemoPage;

import tool.DnDJTree;
import tool.DnDTreeNode;
import tool.FileNode;

public class ProjectTree extends DnDJTree{

    /**
     * BAT_TOP and BAT_END wrap a command into a batch script that, after it exits, prints the
     * errorlevel on failure or a success banner, then pauses either way.
     */
    protected static final String BAT_TOP="@echo off\necho.\n";
    protected static final String BAT_END="\nif not errorlevel 1 goto OK\necho.\necho ***********************************\necho 異常終了：戻り値が%errorlevel%です。\necho ***********************************\npause\nexit\n\n:OK\necho.\necho ----------------------\necho 正常終了：戻り値０です\necho ----------------------\npause\nexit\n";

    
    
    /**
     * Static, so the latest second factory argument overwrites it for every tree.
     */
    static String SET_ENVIROMENTS="set PATH";
    
    PathNode sourcepath,classpath,mainpath,htmlpath;
    CompileErrorPathNode err;
    ProjectTreeFrame frame;

    public static ProjectTree createProjectTree(ProjectTreeFrame frame){
	// With no arguments a JDK tree is made only when this fixed install folder exists.
	File file=new File("C:\\Program Files\\Java");
	if(file.exists())
	    return new ProjectTree(frame);
	return null;
    }
    public static ProjectTree createProjectTree(ProjectTreeFrame frame,String []argv){
	if(argv==null||argv.length<1)return createProjectTree(frame);
	if(!argv[0].equals("JDK"))return null;

	//Set Enviroments
	if(1<argv.length)SET_ENVIROMENTS=argv[1];

	return new ProjectTree(frame);
    }
    public ProjectTree(ProjectTreeFrame frame){
	this.frame=frame;
	// init runs inside the constructor, before any subclass field initializers.
	init();
    }
    public ProjectTree(ProjectTreeFrame frame,String []argv){
	this(frame);
	//Set Enviroments
	if(1<argv.length)SET_ENVIROMENTS=argv[1];
    }
    protected void init(){

	JMenu menu=new JMenu("CommpileOption");
	menu.add(new CommandMenuItem("推奨されないコードのチェック",new SetDeprecation(true)));
	menu.add(new CommandMenuItem("チェックしない",new SetDeprecation(false)));
	frame.addJMenu(menu);
        frame.setTitle("JDK用Project");
        DnDTreeNode root=new DnDTreeNode(this,"下記項目へDrag&Dropして下さい");
	root.setTreeCellRenderer(DnDTreeNode.cleateTreeCellRenderer("img/memo/ProjectOption/GreenGem.gif"));
        setRoot(root);
        addNode(sourcepath=new DirPathNode(this,"ソースフォルダ   "));
	addNode(classpath=new DirPathNode(this,"クラスフォルダ  "));
	addNode(mainpath=new FilePathNode(this,"起動クラス  "));
	addNode(htmlpath=new FilePathNode(this,"起動HTML  "));
	addNode(err=new CompileErrorPathNode("コンパイルエラー  ",this,frame));
	expandRow(0);
    }

    /**
     * Returns false with no start class; otherwise fills an empty source folder from the start
     * class's folder, then an empty class folder from the source folder, an order that lets the
     * class folder copy it.
     */
    protected boolean checkPathNode(){
	final File mainFile=mainpath.getFile();
	if(mainFile==null){
	    return false;
	}
	final File mainDir =mainFile.getParentFile();

	if(sourcepath.getFile()==null)
	    sourcepath.addNode(new FileNode(this,mainDir));
	if(classpath.getFile()==null)
	    classpath.addNode(new FileNode(this,sourcepath.getFile()));

	return true;
    }
    protected boolean deprecationFlag=true;
    public void setDeprecation(boolean flag){
	deprecationFlag=flag;
    }

    public File getSourceFile(){
	if(mainpath==null){
	    return null;
	}
	return mainpath.getFile();
    }
    
    public String getCompileCommand(){
	if(!checkPathNode())return null;
	File srcfile=mainpath.getFile();
	File classdir=classpath.getFile();
	File srcdir=sourcepath.getFile();
	String cmnd;
	if(deprecationFlag){
	    // Example: folders C:\p and start class C:\p\a\B.java give javac -d "C:\p" -sourcepath
	    // "C:\p" "C:\p\a\B.java" -deprecation.
	    cmnd= "javac -d \"" + classdir.getPath() + "\" " + "-sourcepath \"" + srcdir.getPath() + "\" "+ "\"" + srcfile.getPath() + "\""+" -deprecation";
	}
	else{
	    cmnd= "javac -d \"" + classdir.getPath() + "\" " + "-sourcepath \"" + srcdir.getPath() + "\" "+ "\"" + srcfile.getPath() + "\"";
	}
	return cmnd;

    }
    public String getRunCommand2(){
	return getRunCommand();
    }
    public String getRunCommand(){
	if(!checkPathNode())return null;
	File srcfile=mainpath.getFile();
	File htmlfile=htmlpath.getFile();
	File classdir=classpath.getFile();
	File srcdir=sourcepath.getFile();

	// Without an HTML page the start class runs as an application; with one, appletviewer opens
	// the page instead.
	if(htmlfile==null){
	    String sourcepathstr=srcfile.getPath();
	    int dirlen=srcdir.getPath().length();
	    char separator=sourcepathstr.charAt(dirlen);
	    // Example: source folder C:\p (length 4) and C:\p\a\B.java read the separator at index 4,
	    // cut a\B before .java and give a.B; the start class must lie under the source folder.
	    String runclassname=sourcepathstr.substring(dirlen+1,sourcepathstr.length()-5).replace(separator,'.');
	    return "java -cp \""+classdir.getPath()+"\" "+runclassname;
	}
	return "appletviewer \""+htmlfile.getPath() +"\"" ;
    }
    public File getRunDir(){
	return null;
    }
    
    int errorCounter=0;
    public int getErrorCounter(){
	return errorCounter;
    }


    
    public void setError(String error){
	err.clearErrorNode();
	errorCounter=0;
	if(error==null||error.length()==0){
	    err.stderr="エラー無し";
	    return;
	}
	err.stderr=error;
	try{
	    ByteArrayInputStream bi=new ByteArrayInputStream(error.getBytes());
	    BufferedReader br=new BufferedReader(new InputStreamReader(bi));
	    String errorLine=null;
	    String sourcepathstr=sourcepath.getFile().getPath();
	    
	    while(br.ready()){
		String s=br.readLine();
		// Only lines beginning with the source folder path start an error entry.
		if(s.startsWith(sourcepathstr)){
		    errorLine=s;
		    // Example: for C:\p\B.java:12: msg, ".java:" is at 6, so colon is 11, filepath is
		    // C:\p\B.java and the line number is 12.
		    int colon=s.indexOf(".java:")+5;
		    
		    String filepath=s.substring(0,colon);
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
		    
		    String rest=s.substring(colon+1);
		    colon=rest.indexOf(":");
		    int linenum=Integer.parseInt(rest.substring(0,colon));
		    StringBuffer buf=new StringBuffer(s);
		    
		    errorLine=br.readLine();
		    // Symbol and location lines are optional; a line read here without the prefix is
		    // consumed, not examined as a new header.
		    if(errorLine==null||!errorLine.startsWith("シンボル: ")){
			errp.addCompileErrorLineNode(this,linenum,1,buf.toString());
			errorCounter++;
			continue;
		    }

		    buf.append("\n");
		    buf.append(errorLine);
		    
		    errorLine=br.readLine();
		    if(errorLine==null||!errorLine.startsWith("位置    : ")){
			errp.addCompileErrorLineNode(this,linenum,1,buf.toString());
			errorCounter++;
			continue;
		    }
		    buf.append("\n");
		    buf.append(errorLine);

		    
		    // The next two lines are taken as the source line and the caret line beneath it.
		    errorLine=br.readLine();
		    buf.append("\n");
		    buf.append(errorLine);
		
		    String code=errorLine;
		    
		    errorLine=br.readLine();
		    buf.append("\n");
		    buf.append(errorLine);
		    // column of the '^' marker, counting a tab as 8 columns; it stops where either line ends
		    int hat=0;
		    // Example: source \tx=1; with the caret at index 9 gives 8 after the tab, 9 after x,
		    // then stops at the caret: column 9.
		    for(int i=0;code!=null&&i<code.length();i++){
			if(errorLine==null||errorLine.length()<=hat||errorLine.charAt(hat)=='^')break;
			if(code.charAt(i)=='\t')hat+=8;
			else hat++;
		    }
		    
		    errp.addCompileErrorLineNode(this,linenum,hat,buf.toString());
		    errorCounter++;
		}
	    }
	}catch(Exception e){
	    e.printStackTrace();
	}
    }
    class SetDeprecation implements Command{
	boolean flag=true;
	public SetDeprecation(boolean flag){
	    this.flag=flag;
	}
	/**
	 * Sets the flag that the next getCompileCommand reads, and always reports success.
	 */
	public boolean execute(Object o){
	    setDeprecation(flag);
	    return true;
	}
	public void showDescription(){
	    if(flag)frame.showMessage("-deprecation を付け推奨されないコードをチェック");
	    else frame.showMessage("旧バージョンに合わせ　推奨されないコードをチェックしません");
	}
	public void hideDescription(){
	    frame.showMessage("");
	}
    }

}
