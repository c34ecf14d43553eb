/*
 * Connects to a server over a TCP socket on a background thread, sends the local user name once
 * connected, and answers each line the server sends with "_*_". start launches the thread only
 * when none is running, and stop sends "_END_" and clears thread, which ends the polling loop in
 * run so its finally block closes the reader, stream and socket. The three-argument constructor
 * also opens a small AWT window whose buttons call stop or send the text area's contents through
 * talk.
 */
package mari;

import java.awt.Button;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

import tool.AddressChecker;

public class Client5 implements Runnable {
		static final boolean DEBUG = false;
		Socket          socket;
		PrintStream     printStream;
		BufferedReader  bufferdReader;
		volatile Thread thread;
		String          host;
		int             port;
		AddressChecker  checker;
		TextArea        text;
		public Client5(String serverHost, String serverPort) {
			this(serverHost, Integer.parseInt(serverPort));
		}
		public Client5(String serverHost, int serverPort) {
			socket          = null;
			bufferdReader   = null;
			printStream     = null;
			thread          = null;
			checker         = null;
			host            = serverHost;
			port            = serverPort;
		}
		/**
		 * When a checker is set and its check fails, no connection is attempted; a non-null thread
		 * means a session is already running, so a second call does nothing.
		 */
		public void start() {
			if (checker != null) {
				if (!checker.check()) {
					return;
				}
			}
			if (thread == null) {
				System.out.println("エラー収集サーバと接続します");
				thread = new Thread(this);
				thread.start();
			}
		}
		/**
		 * The end marker goes out before thread is cleared, while the stream is still open; run
		 * sees the null thread within one 50 ms sleep and closes everything.
		 */
		public void stop() {
			talk("_END_");
			thread = null;
		}
		/**
		 * Synchronized because both the network thread and the AWT button handlers write here;
		 * before run has opened the stream, printStream is null and the line is dropped.
		 */
		public synchronized void talk(String line) {
			if (printStream != null) {
				printStream.println(line);
				printStream.flush();
			}
		}
		public void run() {
			try {
				socket  = new Socket(host, port);
				
				printStream = new PrintStream(socket.getOutputStream());
				
				bufferdReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				talk(System.getProperties().getProperty("user.name"));
				// Polls with ready instead of blocking on readLine, so the loop rechecks thread
				// every 50 ms and ends soon after stop.
				while (thread != null) {
					if (bufferdReader.ready()) {
						bufferdReader.readLine();
						talk("_*_");
					}
					try { Thread.sleep(50); } catch (Exception e) {
					}
				}
			} catch (Error e) {
			} catch (Exception e2) {
			}
			finally {
				try {
					if (bufferdReader != null) {
						bufferdReader.close();
					}
					if (printStream != null) {
						printStream.close();
					}
					if (socket != null) {
						socket.close();
					}
				} catch (Error e1) {
				} catch (Exception e2) {
				}
			}
		}
		public static void main(String args[]) throws IOException {
			new Client5(args.length>0?args[0]:"203.0.113.22",8080,"テスト");
		}
		/**
		 * The connection is started before the window is built, so the checker test and thread
		 * launch happen first.
		 */
		Client5(String serverHost, int serverPort, String title) {
			this(serverHost, serverPort);
			start();
			Frame f = new Frame(title);
			f.setSize(300,100);
			f.add("North", new ENDButton("END"));
			this.text = new TextArea();
			f.add("Center", this.text);
			f.add("South", new SendButton("送信"));
			f.setVisible(true);
		}
	class ENDButton extends Button implements ActionListener {
		ENDButton(String title) {
			super(title);
			addActionListener(this);
		}
		public void actionPerformed(ActionEvent e) {
			stop();
		}
	}
	class SendButton extends Button implements ActionListener {
		SendButton(String title) {
			super(title);
			addActionListener(this);
		}
		/**
		 * The whole area goes out in one println, so text containing newlines arrives as several
		 * lines.
		 */
		public void actionPerformed(ActionEvent e) {
			talk(text.getText());
			text.setText("");
		}
	}
}
