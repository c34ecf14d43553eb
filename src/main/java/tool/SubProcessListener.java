/*
 * Callback run on the event thread after a TerminalPanel's process ends, unless it was quit.
 */
package tool;

/**
 * SubProcess の終わりを聞く
 */
public interface SubProcessListener {
	void itCompletes(SubProcess subproc);
}
