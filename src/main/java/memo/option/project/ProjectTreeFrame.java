/*
 * A Swing editor frame that puts a project tree of source files beside a terminal pane, runs the
 * compile and run commands the tree supplies as subprocesses, and can hand reports to a server
 * channel. A static initializer reads config.xml through Config and enables the three report
 * buttons only when the config's VER equals the built-in one. Source pages are kept in pageList,
 * found by path (case-insensitive by default) and loaded on demand. The state field (0 idle, 1
 * compiling, 2 running) is set once a process starts and reset by quit or by itCompletes, which
 * the terminal calls back through SubProcessListener; compile and exec only start when it is 0.
 */
package memo.option.project;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import mari.Client5;

import memo.Command;
import memo.CommandButton;
import memo.ExtensionFileFilter;
import memo.Memo;
import memo.MemoFrame;
import memo.MemoPage;
import memo.PageEditor;
import memo.ViewMenu;

import sydator.ClientChannel;

import tool.DnDFileManager;
import tool.FileRecever;
import tool.SubProcess;
import tool.SubProcessListener;

/**
 * プロジェクトファイルシステムを持つエディタ
 */
public class ProjectTreeFrame extends MemoFrame implements Command,SubProcessListener {
    /**
     * Compared by exact string equality with the config's VER entry, and also passed to the
     * MemoFrame constructor.
     */
    static String VER="20170419";
// Config.getで取り出した情報を元に、サーバ接続の可否を決める
    static boolean connectionToServer=false;
    /**
     * Runs from the static initializer when the class loads, so connectionToServer is settled
     * before any frame calls setProjectTree; it becomes true only when the config file is present
     * and its VER matches exactly, and both warning dialogs are modal with no parent.
     */
    static void systemInit(){
        if(Config.isnot("config.xml")){
        JOptionPane.showConfirmDialog(null,"設定ファイルが読めません既定値で起動します\n","",
                    JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE);
        }else{//設定ファイルがある場合
            // 設定ファイルのVerを確認する
            String configVer=Config.get("VER");
            System.out.println("system:"+VER+" config:"+configVer);
            if (!VER.equals(configVer) ){
                JOptionPane.showConfirmDialog(null,"バージョンが古いので新しいツールをDownloadしてください\n","バージョンアップしてください",
                    JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE);
            }else{
                connectionToServer=true;
            }
        }
    }

    /**
     * Tries the tree factories in a fixed order (VC, TC, GCC, then the plain Java ProjectTree),
     * and the first non-null result wins; when all four fail the process exits with status 1, so
     * the final return is never reached with a tree.
     */
    static ProjectTree searchCompiler(ProjectTreeFrame frame,String[] args){ 
        ProjectTree tree=null;
        if((tree=VCProjectTree.createProjectTree(frame,args))!=null) return tree;
        if((tree=TCProjectTree.createProjectTree(frame,args))!=null) return tree;
        if((tree=GCCProjectTree.createProjectTree(frame,args))!=null) return tree;
        System.out.println("利用できるCコンパイラの環境がありません");
        if((tree=ProjectTree.createProjectTree(frame,args))!=null) return tree;
        System.out.println("利用できるJavaコンパイラの環境がありません");
        System.exit(1);
        return tree;
    }

    /** tool uses by TA for check **/
    Client5 errorCollector=null;
    //Tree ----|terminal
    //Text |terminal
    //---------
    //Button Bar
    ProjectTree tree;
    JTextArea text2;
    SubProcess.TerminalPanel terminal;
    ViewMenu viewMenu;  //メニュー
    CommandButton openButton;
    CommandButton editButton;
    CommandButton compileButton;
    CommandButton    execButton;
    CommandButton    reportButton;  //          reportB

    public void setText2(String msg){
        text2.setText(msg);
    }
    /**
     * The local tree shadows the field; setProjectTree is what stores it.
     */
    public ProjectTreeFrame(String[] args){
        super(VER);
        ProjectTree tree=searchCompiler(this,args);
        setProjectTree(tree);
    } 
    public void setProjectTree(ProjectTree tree){
        // ボタンバー
        addJButton(openButton=new CommandButton("Open(D&D)",new Open()));
        addJButton(editButton=new CommandButton("Edit",new Edit()));
        addJButton(compileButton=new CommandButton("Compile&Link",new Compile()));
        addJButton(     execButton=new CommandButton("Run",new Exec()));
        // The report buttons exist only when systemInit accepted the config version; reportButton
        // is reassigned each time and ends up holding the DeleteReport button.
        if(connectionToServer){
            addJButton(reportButton=new CommandButton("Report",new Report()));
            addJButton(reportButton=new CommandButton("LoadReport",new View()));
            addJButton(reportButton=new CommandButton("DeleteReport",new DeleteReport()));
        }
        this.tree=tree;
        // 左ブロック
        JScrollPane tree_panel=new JScrollPane(tree);
        // Files dropped on the Open button go to DnDFileRecever, which adds them to tree.mainpath.
        DnDFileManager dnd=new DnDFileManager(openButton,new DnDFileRecever());
        // 右ブロック
        //   コンパイル結果はテキストエリアに表示する
        terminal=new SubProcess.TerminalPanel();
        // text2 is the terminal's own text area, so setText2 and the messages from report() appear
        // in the terminal pane.
        text2=terminal.getJTextArea();
        // 左右分割
        JSplitPane pane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        pane.setLeftComponent(tree_panel);
        pane.setRightComponent(terminal);
        // Both sides get the same 100x50 minimum, which sets how far the divider can be dragged
        // either way.
        Dimension dim=new Dimension(100,50);
        terminal.setMinimumSize(dim);
        tree_panel.setMinimumSize(dim);
        pane.setDividerLocation(250);
        pane.setPreferredSize(new Dimension(600, 300));
        // 全体ブロック
        getContentPane().add(pane,BorderLayout.CENTER);
        setSize(700, 400);
    }
    /** フレームを閉じる **/
    protected void close() { 
        // The collector is stopped and any running process is killed before the one-second pause
        // and System.exit.
        if(errorCollector!=null){ errorCollector.stop(); }
        quit(); 
        setVisible(false);
        try{ Thread.sleep(1000); }catch(Exception e){ }
        System.exit(0); 
    }
    /**
     * Cache of loaded source pages; entries are only ever added, by add().
     */
    Vector<MemoPage> pageList=new Vector<MemoPage>(10);
    /**
     * Returns the cached page for the file selected in the tree, loading and caching it on first
     * use; null when the tree has no source file selected.
     */
    public MemoPage getSourcePage(){
        File file=tree.getSourceFile();
        if(file!=null){
            MemoPage page=search(file);
            if(page==null){ add(file); page=search(file); }
            return page;
        }else { return null; }
    }
    public MemoPage search(File file){ return search(file,true); }
    /**
     * Linear scan where the first match wins; with ignoreCase both sides are lowercased, so a file
     * "C:\Work\A.c" matches a page whose location is "c:\work\a.c".
     */
    public MemoPage search(File file,boolean ignoreCase){ 
        if(file==null){ return null; }
        MemoPage page=null;
        String path=file.getPath();
        if(ignoreCase){ path=path.toLowerCase(); }
        int size=pageList.size();
        for(int i=0;i<size;i++){
            MemoPage n=pageList.elementAt(i);
            if(ignoreCase){
                if((n.getMemoLocation().toLowerCase()).equals(path)){ 
                    page=n; break; 
                }
            }else{
                if((n.getMemoLocation()).equals(path)){ page=n;break; }
            }
        }
        return page;
    }
    /**
     * Does nothing for a path already cached (compared case-insensitively); otherwise loads the
     * file with the sjis_win filter and attaches a SourceEditor, whose close only hides the
     * window.
     */
    public void add(File file){ 
        if(search(file)==null){
            MemoPage page=new MemoPage(file,ExtensionFileFilter.sjis_win);
            page.load();
            page.setPageEditor(new SourceEditor(page));
            pageList.addElement(page);
        }
    }
    public void showPage(MemoPage page){
        PageEditor pgeditor=page.getPageEditor();
        if(pgeditor!=null){ pgeditor.setVisible(true); }
    }
    public boolean execute(Object dmy){
        if(!isVisible()){ setVisible(true); }
        return true; 
    }
    public void showDescription(){ }
    public void hideDescription(){ }
    int state=0;
    public void setDeprecation(boolean ok){
        tree.setDeprecation(ok);
    }
    /** ファイルを設定する **/
    public void saveAs(){
        // A page with no file lets saveAs pick the target; after a successful save the file is
        // sent to the project tree and cached.
        MemoPage newpage=new MemoPage(null);
        if(newpage.saveAs()){
            File file=newpage.getFile();
            if(file==null) return;
            tree.send(file,tree.mainpath);
            //フレームに設定
            MemoPage page=search(file);
            if(page==null){ add(file); }
        }
    }
    /** ファイルを開く **/
    public void open() { 
    	MemoPage newpage = new MemoPage(); 
    	if(newpage.load()){
            File file=newpage.getFile();
            tree.send(file,tree.mainpath);
            //フレームに設定
            MemoPage page=search(file);
            if(page==null){ add(file); }
    	}
    }
    public void edit(){
        MemoPage page=null;
        File file=tree.getSourceFile();
        if(file==null)return;
        page=search(file);
        if(page==null){ add(file); page=search(file); }
        showPage(page);
    }
    /**
     * Requires the memo's "report" flag and a channel for its subject; on "No" the unsaved editor
     * text is still what gets sent, because sourceCode comes from page.getText().
     */
    public void report2(){
        MemoPage page=getSourcePage();  if(page==null) return;
        Memo memo=page.getMemo(); if(!memo.is("report")) return; 
        ClientChannel cc=Config.getReportChannel(memo.get("科目")); if(cc==null) return;
        // 未保存のファイルをコンパイルする場合
        if(!page.isSaved()) {
            int rc=JOptionPane.showConfirmDialog(this,"編集中のファイルは未保存です。保存してからコンパイルしますか？\n"+
            "はい：保存＋コンパイル\nいいえ：未更新ファイルをコンパイル\n取消し：コンパイル中止",
                "コンパイル処理の実行確認",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
            if(rc==JOptionPane.YES_OPTION ) { page.save(); }
            else if(rc==JOptionPane.CANCEL_OPTION){ return; }
        }
        String compileCommand=tree.getCompileCommand();
        String runCommand=tree.getRunCommand();
        String sourceCode=page.getText();
        // Nothing is sent unless both commands and the source text are available.
        if(compileCommand==null||runCommand==null||sourceCode==null) return; 
        cc.report(memo.get("課題番号"),sourceCode,compileCommand,runCommand);
    }
    /** コンパイルを実行する **/
    public void compile(){
        String cmd=tree.getCompileCommand();
        if(cmd==null||state!=0)return;
        MemoPage page=getSourcePage();  if(page==null) return;
        if(!page.getMemo().is("compile")) return;
        // The log channel is created and started only once, on the first compile that has one, and
        // is then reused for later compiles.
        if(errorCollector==null&&(errorCollector=Config.getLogChannel(page.getMemo().get("科目")))!=null) errorCollector.start();
        // 未保存のファイルをコンパイルする場合
        if(!page.isSaved()) {
            int rc=JOptionPane.showConfirmDialog(this,"編集中のファイルは未保存です。保存してからコンパイルしますか？\n"+
            "はい：保存＋コンパイル\nいいえ：未更新ファイルをコンパイル\n取消し：コンパイル中止",
                "コンパイル処理の実行確認",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
            if(rc==JOptionPane.YES_OPTION ) { page.save(); }
            else if(rc==JOptionPane.CANCEL_OPTION){ return; }
     
        }
        // If the process cannot be created, state stays 0 and the button keeps its label.
        if(!terminal.createProcess(cmd,null,null,"","") ){
            return;
        } 
        showMessage("コンパイル実行中");
        this.compileButton.setText("中断"); 
        terminal.addSubProcessListener(this);/** 終了通知のリスナーを加える **/
        terminal.execProcess();
        // state is set only after execProcess, and the listener added here is removed in
        // itCompletes or quit.
        state=1;
    }
    String htmlExecLog=null;
    /** プログラムを実行する **/
    public void exec(){
        String cmd=tree.getRunCommand();
        if(cmd==null||state!=0){return;}
        MemoPage page=getSourcePage();  if(page==null) return;
        if(!page.getMemo().is("run")) return;
        File path=tree.getRunDir();
        // The terminal's input text becomes the program arguments, e.g. run command "a.exe" with
        // input "3 4" gives "a.exe 3 4", started in tree.getRunDir().
        cmd+=" "+terminal.getInputText();
        if(!terminal.createProcess(cmd,null,path,"","")){
            return;
        }
        showMessage("プログラム実行中");
        this.execButton.setText("中断");
        terminal.addSubProcessListener(this);/** 終了通知のリスナーを加える **/
        terminal.execProcess();
        state=2; 
    }
    /** プログラムを中断する **/
    public void quit(){
        // The state is reset to 0 even when there is no process; the label restored depends on
        // whether a compile (1) or a run (2) was stopped.
        if(terminal.hasProcess() ){
            terminal.quitProcess();
            terminal.removeSubProcessListener(this); 
            if(state==1){
                this.compileButton.setText("Compile&Link"); 
            }else if(state==2) {
                this.execButton.setText("Run"); 
            }
            showMessage("実行を中断しました");
        }else{
            showMessage("実行中のプロセスはありません");
        }
        state=0;
    }
    /**
     * Last source text recorded for the error collector, used to skip resending the same code.
     */
    String sourceCode=null;
    /** プログラムが終了したことを告げる **/
    public void itCompletes(SubProcess subproc){ 
        terminal.removeSubProcessListener(this);
        if( state==1){
            /** コンパイラ出力を表示**/
            MemoPage page=getSourcePage();
            String text=null;
            if(page!=null){ 
                text=page.getText(); 
            }
            String errorMsg=terminal.getStderr();
            StringBuffer compileLog=new StringBuffer();

            String stdoutMsg=terminal.getStdout();
            // The compile log is stderr followed by stdout, and tree.setError receives the whole
            // of it.
            compileLog.append(errorMsg)
            .append(stdoutMsg);
            tree.setError(compileLog.toString());
            
            if(errorCollector!=null){
                errorCollector.talk("**COMPILE&LINK**\r\n"+errorMsg);
                // 前回送ったソースと異なる場合のみソースを送る
                if(sourceCode==null||text==null||
                    !sourceCode.equals(text)){
                    if(0<tree.getErrorCounter()){
                        errorCollector.talk("\r\n**SOURCE CODE**\r\n"+text);
                        errorCollector.talk("\r\n**SOURCE END**\r\n");
                    }
                    sourceCode=text;
                }
            }
            compileButton.setText("Compile&Link");
            if(page!=null){
                // Storing a new compile log drops the old exec log, so report() asks for a fresh
                // run after every compile.
                page.setOption("compileLog",terminal.getHTMLLog());
                page.removeOption("execLog");
            }
        }else if(state==2){
            this.execButton.setText("Run"); 
            MemoPage page=getSourcePage();
            if(page!=null){
                page.setOption("execLog",terminal.getHTMLLog());
            }
        }
        state=0;
        showMessage("実行を終了しました");
    }
    /** 実行結果を表示する **/
    public void report(){
        MemoPage page=getSourcePage();
        if(page==null)return;
        if(!page.getMemo().is("report")) return;
        if(page.getOption("compileLog")==null){
            text2.setText("このTool上で再度コンパイルしてください");
            return;
        }else if(page.getOption("execLog")==null){
            text2.setText("このTool上で再度実行してください");
            return;
        }else{
            new HTMLViewer("<HR>ソースファイル:"+page.getFile()+"<HR>\n"+
                "<PRE>"+page.getHTMLString()+"</PRE><BR>\n"+
                "<HR>コンパイル結果<HR>\n"+
                "<PRE>"+page.getOption("compileLog")+"</PRE><BR>\n"+
                "<HR>実行結果<HR>\n"+
                "<PRE>"+page.getOption("execLog")+"</PRE>\n"
            );                                          
        }
    }
    Date lastDate=new Date();

    /**
     * Returns true when no more than ms milliseconds have passed since the previous call, and
     * always moves lastDate to now; e.g. calls at 0 ms and 600 ms with ms=1000 give true for the
     * second.
     */
    boolean isDoubleClick(int ms){ 
        Date now=new Date();
        long interval=now.getTime()-lastDate.getTime();
        lastDate=now;
        if(ms<interval){
            return false;
        }else{
            return true;
        }
    }
    public void deleteReport(){
        // The second isDoubleClick call after the channel call restarts the one-second window from
        // the end of the action, so a click within a second after it finishes is ignored too.
        if(isDoubleClick(1000)) return;
        MemoPage page=getSourcePage();  if(page==null) return;
        Memo memo=page.getMemo(); if(!memo.is("report")) return; 
        ClientChannel cc=Config.getReportChannel(memo.get("科目")); if(cc==null) return;
        cc.deleteText();
        isDoubleClick(1000);
        return;    
    }
    public void view(){
        // Same pattern as deleteReport, with loadText instead of deleteText.
        if(isDoubleClick(1000)) return;
        MemoPage page=getSourcePage();  if(page==null) return;
        Memo memo=page.getMemo(); if(!memo.is("report")) return; 
        ClientChannel cc=Config.getReportChannel(memo.get("科目")); if(cc==null) return;
        cc.loadText();
        isDoubleClick(1000);
        return;    
    }
    // BottunBar 機能へのインターフェース
    class New implements Command {
        /**
         * Creates a new source file through saveAs.
         */
        public boolean execute(Object dmy){ saveAs(); return true; }
        public void showDescription(){
            showMessage("新規ソースファイルを作成しますか?"); 
        }
        public void hideDescription(){ showMessage(""); }
    }
    class Open implements Command {
        public boolean execute(Object dmy){ open(); return true;}
        public void showDescription(){
            showMessage("既存ソースファイルを設定しますか?"); }
        public void hideDescription(){ showMessage(""); }
    }
    class Edit implements Command {
        public boolean execute(Object dmy){ edit(); return true; }
        public void showDescription(){ showMessage("エディターを開きますか?"); }
        public void hideDescription(){ showMessage(""); }
    }
    class Report implements Command {
        public boolean execute(Object dmy){ report2(); return true;}
        public void showDescription(){showMessage("レポートを送りますか?");}
        public void hideDescription(){ showMessage(""); }
    }
    class View implements Command {
        public boolean execute(Object dmy){ view(); return true; }
        public void showDescription(){ showMessage("提出レポートをみますか？"); }
        public void hideDescription(){ showMessage(""); }
    }
    class DeleteReport implements Command {
        public boolean execute(Object dmy){ deleteReport(); return true; }
        public void showDescription(){ showMessage("提出レポートを取り消しますか？"); }
        public void hideDescription(){ showMessage(""); }
    }
    class Compile implements Command {
        /**
         * Acts as a toggle: starts a compile when no process exists and stops one that is
         * compiling; while a program is running the click does nothing.
         */
        public boolean execute(Object dmy){ 
            if(!terminal.hasProcess()){ compile(); }
            else if(terminal.hasProcess()&&state==1){ quit(); }
            return true; 
        }
        public void showDescription(){ 
            if(terminal.hasProcess()&&state==1) showMessage("コンパイルを中断しますか?");
            else if(!terminal.hasProcess()) showMessage("コンパイルを開始しますか?");
        }
        public void hideDescription(){ showMessage(""); }
    }
    class Exec implements Command {
        /**
         * Mirrors Compile: starts a run when idle and stops only a run in progress (state 2).
         */
        public boolean execute(Object dmy){ 
            if(!terminal.hasProcess()){ exec(); }
            else if(terminal.hasProcess()&&state==2){ quit(); }
            return true; 
        }
        public void showDescription(){ 
            if(!terminal.hasProcess()){ showMessage("実行開始しますか？");
            }else if(terminal.hasProcess()&&state==2){showMessage("実行を中断しますか？"); }
        }
        public void hideDescription(){ showMessage(""); }
    }
    class SourceEditor extends PageEditor{
        public SourceEditor(MemoPage page){ 
            super(page);
        }
        /**
         * Closing an editor only hides it, so the cached page and its editor can be shown again by
         * edit().
         */
        protected void close(){ setVisible(false); }
    }
    public class DnDFileRecever implements FileRecever {
        public void add(File file){
            // Drops arriving before a tree is set are ignored.
            if(tree!=null){ tree.mainpath.add(file); }
        }
    }
    static{
        // Runs once at class loading, before the first ProjectTreeFrame is built.
        systemInit();
    }
}
