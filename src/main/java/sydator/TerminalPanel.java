/*
 * Shows a command's output and lets the user type its input, running a compile command and then a
 * run command in sequence. open stores the commands and starts a Compile listener; an exit value
 * of 0 keeps the compile transcript in comresult and starts an Execute listener, and a 0 from that
 * passes the source file, the compile transcript and the run transcript to the channel's saveText
 * and hides the window. Any other exit value stops the chain with a dialog. agent holds the one
 * running SubProcess and is shared by both listeners and the input controls.
 */
package sydator;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class TerminalPanel extends JPanel
{
	static final boolean DEBUG = false;
	int count = 0;
	JTextField commandField,inputField;
	JTextArea outputArea;
	SubProcess agent = null;
	Terminal terminal = null;
	ClientChannel cc;
	public TerminalPanel(Terminal term,ClientChannel cc)
	{
		super(new BorderLayout(1,1));
		terminal = term;
		this.cc = cc;
		JPanel dispPanel = new JPanel(new BorderLayout(1,1));
		dispPanel.add(new JLabel("出力"),BorderLayout.WEST);
		outputArea = new JTextArea();
		outputArea.setLineWrap(true);
		outputArea.setEditable(false);
		outputArea.setTabSize(8);
		Font fo = outputArea.getFont();
		Font font = new Font("Monospaced",fo.getStyle(),fo.getSize());
		outputArea.setFont(font);
		dispPanel.add(new JScrollPane(outputArea),BorderLayout.CENTER);
		add(dispPanel,BorderLayout.CENTER);
		JPanel inputPanel = new JPanel(new BorderLayout(1,1));
		inputPanel.add(new JLabel("入力"),BorderLayout.WEST);
		inputField = new INPUTField();
		inputPanel.add(inputField,BorderLayout.CENTER);
		inputPanel.add(new EOFButton(),BorderLayout.EAST);
		add(inputPanel,BorderLayout.SOUTH);
	}
	public TerminalPanel(Terminal t)
	{
		this(t,null);
	}
	
	String compileCommand=null,execCommand=null,sourceFile=null,comresult=null,num=null;
	public void open(String c, String e, String s,ClientChannel cc)
	{
		compileCommand=c;
		execCommand=e;
		sourceFile=s;
		this.cc =cc;
		new Compile(compileCommand);
	}
	void compileDone()
	{
		new Execute(execCommand);
	}
	void execDone()
	{
		// Without a channel nothing is saved and the window stays open showing the run output.
		if(cc==null)return;
		cc.saveText(sourceFile,comresult,outputArea.getText());
		close();
	}
	void close()
	{
		terminal.close();
	}
	
	class Compile implements SubProcess.ProcessListener
	{
		public Compile(String c)
		{
			// While another process is still running this only aborts it and does not start the
			// compile; an empty command starts nothing, and the chain stops here.
			if(agent != null) {
				agent.abortProcess();
			} else {
				if(0 < c.length()) {
					outputArea.setText("COMMAND:\n" + c + "\n\n");
					agent = new SubProcess(c);
					agent.addProcessListener(this);
					agent.startProcess();
				}
			}
		}
		public void subProcessTalk(SubProcess p,SubProcess.LogElement l)
		{
			// Called on the SubProcess worker thread with stdout, stderr and echoed stdin text
			// alike.
			outputArea.append(l.getText());
		}
		public void subProcessEnd(SubProcess p)
		{
			agent.removeProcessListener(this);
			outputArea.append("\nEXIT:\n"+agent.getExitValue());
			int exitValue = agent.getExitValue();
			agent = null;
			if(exitValue==0) {
				// The saved transcript includes the COMMAND header and ends with the EXIT line,
				// here followed by 0.
				comresult=outputArea.getText();
				compileDone();
			}
			else JOptionPane.showConfirmDialog(null, "エラー、又はreturnで0が返ってません", "コンパイル失敗", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);

		}
	}

	class Execute implements SubProcess.ProcessListener
	{
		public Execute(String c)
		{
			if(agent != null) {
				agent.abortProcess();
			} else {
				if(0 < c.length()) {
					// setText replaces the compile transcript, so execDone later reads only the
					// run's output.
					outputArea.setText("COMMAND:\n" + c + "\n\n");
					agent = new SubProcess(c);
					agent.addProcessListener(this);
					agent.startProcess();
				}
			}
		}
		public void subProcessTalk(SubProcess p,SubProcess.LogElement l)
		{
			outputArea.append(l.getText());
		}
		public void subProcessEnd(SubProcess p)
		{
			agent.removeProcessListener(this);
			outputArea.append("\nEXIT:\n"+agent.getExitValue());
			int exitValue = agent.getExitValue();
			agent = null;
			if(exitValue==0) {
				execDone();
			}
			else JOptionPane.showConfirmDialog(null, "実行エラーです", "実行失敗", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);

		}
	}

	class INPUTField extends JTextField implements ActionListener
	{
		INPUTField()
		{
			addActionListener(this);
		}
		public void actionPerformed(ActionEvent e)
		{
			// read once: the end of the process clears the field on its own thread
			SubProcess agent = TerminalPanel.this.agent;
			if(agent != null) {
				String s = inputField.getText();
				if(0 < s.length()) {
					// Enter sends the line with a newline added and then clears the field.
					agent.writeStdin(s+"\n");
					inputField.setText("");
				}
			}
		}
	}
	class EOFButton extends JButton implements ActionListener
	{
		EOFButton()
		{
			super("入力終端");
			addActionListener(this);
		}
		public void actionPerformed(ActionEvent e)
		{
			SubProcess agent = TerminalPanel.this.agent;
			if(agent != null) {
				String s = inputField.getText();
				if(0 < s.length()) {
					// Pending text is sent without a newline before stdin is closed, so the
					// process sees end of input right after it.
					agent.writeStdin(s);
				}
				agent.closeStdin();
			}
		}
	}
}
