/*
 * Runs one external command on a worker thread and records its output as typed text chunks.
 * startProcess starts run, which execs the command, polls stdout and stderr every 50 ms, and hands
 * each chunk to addLog, which stores it and calls subProcessTalk on every registered listener;
 * input sent through writeStdin is logged the same way. Once the process has exited and both
 * streams are drained, run closes the streams, stores the exit value and calls subProcessEnd, all
 * on the worker thread.
 */
package sydator;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Vector;

public class SubProcess extends Frame implements Runnable
{
	public static Terminal terminal = null;
	/**
	 * The shared Terminal is created on the first call and reused afterwards; later calls only
	 * reopen it with the new commands and channel.
	 */
	public static void createTerminal(String c, String e, String s,ClientChannel cc)
	{
		if(terminal == null)terminal = new Terminal(cc);
		terminal.open(c,e,s,cc);
	}
	// 色々な設定メソッド
	public SubProcess(String s)	// コンストラクタ
	{
		commandline = s;
	}
	public void startProcess()	// サブプロセス開始(スレッドも同時に開始される)
	{
		// Nothing starts when no command line was given or a process is already recorded; the
		// process itself is created inside run on the new thread.
		if(commandline != null && process == null) {
			thread = new Thread(this);
			thread.start();
		}
	}
	public void writeStdin(String s)	// プロセスのSTDINに書き込む
	{
		if(stdin != null) {
			try {
				stdin.write(s);
				stdin.flush();
				// Logged only after the write and flush succeed, so listeners see typed input as
				// STDIN entries mixed in with the output.
				addLog(new DefaultLogElement(STDIN,s));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void closeStdin()	// プロセスのSTDINをクローズする
	{
		if(stdin == null)return;
		try {
			stdin.close();
			stdin = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void abortProcess()	// サブプロセスにdestroyメソッドを呼ぶ
	{
		if(process != null) {
			process.destroy();
		}
	}
	// 色々な情報取得メソッド
	public String getCommandLine()	// サブプロセスを起動しているコマンドラインを返す
	{
		return commandline;
	}
	public int getExitValue()	// サブプロセスのexitvalueを返す(失敗すると-1)
	{
		// Stays -1 until run finishes, and also when exec failed or the exit value could not be
		// read.
		return exitValue;
	}
	// ***** リスナー関係 *****
	public static final int DONT_USE = -1;
	public static final int SYSTEM = 0;
	public static final int STDOUT = 1;
	public static final int STDERR = 2;
	public static final int STDIN  = 3;
	public static interface LogElement
	{
		public abstract int getType();
		public abstract String getText();
	}
	static class DefaultLogElement implements LogElement
	{
		int type;
		String text;
		DefaultLogElement(int t, String s) {type = t; text = s;}
		public int getType() {return type;}
		public String getText() {return text;}
	}
	public static interface ProcessListener
	{
		public abstract void subProcessEnd(SubProcess obj);
		public abstract void subProcessTalk(SubProcess obj,LogElement le);
	}
	public void addProcessListener(ProcessListener pl)	// サブプロセスの動作に興味を持つオブジェクトをリストに加える
	{
		if(listeners.contains(pl) == false) {			// ベクタに同じリスナーを登録するのを避ける
			listeners.add(pl);
		}
	}
	public void removeProcessListener(ProcessListener pl)	// リストからはずす
	{
		if(listeners.contains(pl)) {
			listeners.remove(pl);
		}
	}
	public int logSize()						// 出力ログの数を返す
	{
		return log.size();
	}
	public LogElement getLogElement(int i)	// 出力ログのi番目を取り出す
	{
		return log.get(i);
	}
	// ----- SubProcessクラス内部で使われる -----
	int exitValue = -1;						// サブプロセスのexit番号
	String commandline = null;				// サブプロセスを起動したコマンドライン
	Process process = null;					// サブプロセス
	Thread thread = null;					// サブプロセスの動作をハンドリングするスレッド
	Vector<ProcessListener> listeners = new Vector<ProcessListener>();// このクラスから生成され，サブプロセスの動作に興味を持つオブジェクトの集合
	Vector<LogElement> log = new Vector<LogElement>();		// サブプロセスの動作ログ(出力)
	BufferedWriter stdin = null;			// サブプロセスの標準入力ストリーム
	BufferedReader stdout = null;			// サブプロセスの標準出力ストリーム
	BufferedReader stderr = null;			// サブプロセスの標準エラー出力ストリーム
	/**
	 * Appends to the log before notifying, so a listener can already find the new entry through
	 * logSize and getLogElement; listeners are walked while holding the vector's lock, so add or
	 * remove calls from other threads wait.
	 */
	void addLog(LogElement le)
	{
		log.addElement(le);				// 出力ログに追加
		synchronized(listeners) {
			Enumeration<ProcessListener> en = listeners.elements();// リスナーにその旨報告
			while(en.hasMoreElements())	en.nextElement().subProcessTalk(this,le);
		}
	}
	void itCompletes()
	{
		synchronized(listeners) {
			Enumeration<ProcessListener> en = listeners.elements();// リスナーにその旨報告
			while(en.hasMoreElements())	en.nextElement().subProcessEnd(this);
		}
	}
	void openStreams() throws IOException
	{
		// Input is encoded as SJIS, while output and error are decoded with the JISAutoDetect
		// charset.
		stdin =  new BufferedWriter(new OutputStreamWriter(process.getOutputStream(),"SJIS"));
		stdout = new BufferedReader(new InputStreamReader(process.getInputStream(),"JISAutoDetect"));
		stderr = new BufferedReader(new InputStreamReader(process.getErrorStream(),"JISAutoDetect"));
	}
	void closeStreams() throws IOException
	{
		if(stdin != null) {
			stdin.close();
			stdin = null;
		}
		if(stdout != null) {
			stdout.close();
			stdout = null;
		}
		if(stderr != null) {
			stderr.close();
			stderr = null;
		}
	}
	// ***** スレッドのメインメソッド *****
	public void run()
	{
		// ready_out and ready_err: 0 means no data seen yet, 1 means reading, 2 means drained;
		// status becomes 2 once the process has exited.
		int ready_err = 0,ready_out = 0;
		int status = 1;
		char buffer[]=new char[1024];
		try {
			process = Runtime.getRuntime().exec(commandline);
			openStreams();
			// Ends only when both streams are drained and the process has exited; a stream counts
			// as drained at end of input, or when nothing is ready after exit was seen, so a
			// command that prints nothing and exits sets status to 2 on one pass and both streams
			// to 2 on the next.
			while(ready_out != 2 || ready_err != 2 || status != 2) {
				try {Thread.sleep(50);} catch(Exception e) {}
				if(ready_out == 0) {
					if(stdout.ready()) {
						ready_out = 1;
					} else if(status == 2) {
						ready_out = 2;
					}
				}
				if(ready_out == 1) {
					if(stdout.ready()) {
						// Reads at most 1023 characters per pass; longer output arrives as several
						// STDOUT entries on later passes.
						int size = stdout.read(buffer,0,buffer.length-1);
						if(0 < size) {
							addLog(new DefaultLogElement(STDOUT,new String(buffer,0,size)));
						} else if(size == -1) {
							ready_out = 2;
						}
					} else if(status == 2) {
						ready_out = 2;
					}
				}

				if(ready_err == 0) {
					if(stderr.ready()) {
						ready_err = 1;
					} else if(status == 2) {
						ready_err = 2;
					}
				}
				if(ready_err == 1) {
					if(stderr.ready()) {
						int size = stderr.read(buffer,0,buffer.length-1);
						if(0 < size) {
							addLog(new DefaultLogElement(STDERR,new String(buffer,0,size)));
						} else if(size == -1) {
							ready_err = 2;
						}
					} else if(status == 2) {
						ready_err = 2;
					}
				}

				try {
					// exitValue throws IllegalThreadStateException while the process is still
					// running, so reaching the next line means it has ended.
					process.exitValue();
					status = 2;
				} catch (IllegalThreadStateException e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { closeStreams(); } catch (IOException e) { e.printStackTrace(); }
		}
		try {
			// If exec itself threw, process is still null here, the call throws and exitValue
			// becomes -1 before listeners are told.
			exitValue = process.exitValue();
		} catch (Exception e) {
			exitValue = -1;
		}
		process = null;
		itCompletes();
	}
}
