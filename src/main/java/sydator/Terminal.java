/*
 * Window that hosts one TerminalPanel; open shows it and hands the compile command, run command,
 * source file and channel to the panel, while close only hides it so it can be opened again.
 */
package sydator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class Terminal extends JFrame
{
	TerminalPanel terminalPanel;
	SubProcess agent = null;
	public Terminal(ClientChannel cc)
	{
		super("レポート送信画面");
		terminalPanel = new TerminalPanel(this,cc);
		getContentPane().add("Center",terminalPanel);
		addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					dispose();
				}
			});
		setSize(500,400);
		setVisible(true);
		setBounds(600,200,500,400);
	}
	public Terminal()
	{
		this(null);
	}
	public void open(String c, String e, String s, ClientChannel cc)
	{
		setVisible(true);
		terminalPanel.open(c,e,s,cc);
	}

	public void open(String c, String e, String s)
	{
		setVisible(true);
		terminalPanel.open(c,e,s,null);
	}

	public void close()
	{
		setVisible(false);
	}
}
