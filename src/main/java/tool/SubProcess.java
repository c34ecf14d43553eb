/*
 * Runs one external command on a thread of its own, reading standard output there and standard
 * error on a second thread, and keeps both streams plus an HTML-escaped log. Every piece of text
 * passes through the synchronized log, which hands display to the event thread. TerminalPanel
 * tracks at most one running SubProcess and feeds it input lines. last keeps the latest run so its
 * output stays readable after it ends.
 */
package tool;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * 外部プロセスをひとつ動かし、その出力を TerminalPanel に表示してログに残す。
 * 出力は JISAutoDetect で読み、入力は SJIS で書く
 */
public class SubProcess implements Runnable {
	TerminalPanel panel;
	String command;
	String[] envp;
	File dir;
	Process process = null;
	Writer stdin = null;
	StringBuffer stdout = new StringBuffer();
	StringBuffer stderr = new StringBuffer();
	StringBuffer htmlLog = new StringBuffer();

	SubProcess(TerminalPanel panel, String command, String[] envp, File dir) {
		this.panel = panel;
		this.command = command;
		this.envp = envp;
		this.dir = dir;
	}

	/** 起動できなかったときは、その理由をエラー出力として残して終わる */
	public void run() {
		try {
			process = Runtime.getRuntime().exec(command, envp, dir);
			stdin = new BufferedWriter(new OutputStreamWriter(process.getOutputStream(), "SJIS"));
			// Standard error is drained on its own thread so the child cannot block on one full
			// pipe while this thread waits on the other.
			Thread errorReader = new Thread(() -> read(process.getErrorStream(), stderr));
			errorReader.start();
			read(process.getInputStream(), stdout);
			// Joining the reader before waitFor gets all error text logged before completion is
			// posted.
			errorReader.join();
			process.waitFor();
		} catch (Exception e) {
			// Any failure, including a command that cannot start, is recorded in stderr and still
			// falls through to completion, so the panel goes back to idle.
			log(e.getMessage() + "\n", stderr);
		}
		// Posted after every log call of this run, so the event queue shows all output before
		// completes appends the tail.
		SwingUtilities.invokeLater(() -> panel.completes(this));
	}

	void read(InputStream in, StringBuffer to) {
		try (Reader reader = new InputStreamReader(in, "JISAutoDetect")) {
			char[] buffer = new char[1024];
			for (int size; 0 < (size = reader.read(buffer));) {
				log(new String(buffer, 0, size), to);
			}
		} catch (IOException e) {
			// 中断したプロセスの出力は途中で切れる
		}
	}

	/** to は stdout か stderr。null は入力の写し */
	synchronized void log(String text, StringBuffer to) {
		// With a null target the text is only echoed: typed input joins the display and the HTML
		// log but neither stored stream.
		if (to != null) {
			to.append(text);
		}
		// & is escaped first so the entities added by the next two replacements are not escaped
		// again.
		String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		// Each line is wrapped on its own: the HTML view drops a newline just before a closing tag.
		htmlLog.append(to == stderr ? html.replaceAll("(?m)^(.+)$", "<font color=\"red\">$1</font>") : html);
		SwingUtilities.invokeLater(() -> panel.show(this, text));
	}

	void writeStdin(String line) {
		try {
			stdin.write(line);
			stdin.flush();
			log(line, null);
		} catch (IOException e) {
			log(e.getMessage() + "\n", stderr);
		}
	}

	void closeStdin() {
		try {
			stdin.close();
		} catch (IOException e) {
			log(e.getMessage() + "\n", stderr);
		}
	}

	/** 子孫のプロセスも止める(cmd から起動されたプログラムなど) */
	void destroy() {
		if (process != null) {
			process.descendants().forEach(ProcessHandle::destroy);
			process.destroy();
		}
	}

	/**
	 * プロセスの出力を表示し、入力欄の行をプロセスに送る端末。一度に動かすプロセスはひとつ
	 */
	public static class TerminalPanel extends JPanel {
		JTextArea text = new JTextArea();
		JTextField input = new JTextField();
		/**
		 * process is the running one and is null when idle; last stays set so the get methods
		 * still return the finished run's output.
		 */
		SubProcess process = null;
		SubProcess last = null;
		String tail = "";
		Vector<SubProcessListener> listeners = new Vector<SubProcessListener>();

		public TerminalPanel() {
			super(new BorderLayout(1, 1));
			text.setEditable(false);
			text.setLineWrap(true);
			text.setFont(new Font("Monospaced", Font.PLAIN, text.getFont().getSize()));
			add(new JScrollPane(text), BorderLayout.CENTER);
			JButton eof = new JButton("入力終端");
			JPanel inputPanel = new JPanel(new BorderLayout(1, 1));
			inputPanel.add(new JLabel("入力"), BorderLayout.WEST);
			inputPanel.add(input, BorderLayout.CENTER);
			inputPanel.add(eof, BorderLayout.EAST);
			add(inputPanel, BorderLayout.SOUTH);
			// A line is sent, with a newline added, only while a process runs; otherwise the field
			// keeps its text.
			input.addActionListener(e -> {
				if (process != null) {
					process.writeStdin(input.getText() + "\n");
					input.setText("");
				}
			});
			eof.addActionListener(e -> {
				if (process != null) {
					process.closeStdin();
				}
			});
		}

		public JTextArea getJTextArea() {
			return text;
		}

		/** プロセスのある間は作らずに false。head は出力の前に、tail は終わった後に表示する */
		public boolean createProcess(String command, String[] envp, File dir, String head, String tail) {
			// Refusing here keeps one process at a time; creation only prepares the panel, and
			// execProcess starts the thread.
			if (process != null) {
				return false;
			}
			process = last = new SubProcess(this, command, envp, dir);
			this.tail = tail;
			text.setText(head);
			return true;
		}

		public void execProcess() {
			if (process != null) {
				new Thread(process).start();
			}
		}

		public boolean hasProcess() {
			return process != null;
		}

		/** プロセスを止める。止めたプロセスの終わりはリスナーに知らせない */
		public void quitProcess() {
			if (process != null) {
				process.destroy();
				// Clearing process before the child ends makes its later completes call return
				// early, so the tail and listeners are skipped for a stopped run.
				process = null;
			}
		}

		public void addSubProcessListener(SubProcessListener listener) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		public void removeSubProcessListener(SubProcessListener listener) {
			listeners.remove(listener);
		}

		public String getStdout() {
			return last == null ? "" : last.stdout.toString();
		}

		public String getStderr() {
			return last == null ? "" : last.stderr.toString();
		}

		/** HTML 用に書き換えたログ。エラー出力は赤 */
		public String getHTMLLog() {
			return last == null ? "" : last.htmlLog.toString();
		}

		public String getInputText() {
			return input.getText();
		}

		void show(SubProcess subproc, String s) {
			// Text from a process that was quit or replaced stays in its buffers but is not
			// displayed.
			if (subproc == process) {
				text.append(s);
			}
		}

		/** 終わったことをリスナーに知らせる前に、プロセスの無い状態に戻す */
		void completes(SubProcess subproc) {
			if (subproc != process) {
				return;
			}
			// Cleared before notifying so a listener can create the next process at once;
			// iterating over a copy lets listeners add or remove listeners during the loop.
			process = null;
			text.append(tail);
			for (SubProcessListener listener : new Vector<SubProcessListener>(listeners)) {
				listener.itCompletes(subproc);
			}
		}
	}
}
