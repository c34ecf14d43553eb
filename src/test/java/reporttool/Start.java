package reporttool;

/**
 * Starts ReportTool.main with its dialogs answered, for tests that need a process of its own.
 */
public class Start {
	public static void main(String[] args) throws Exception {
		Gui.answerDialogs();
		Class.forName("ReportTool").getMethod("main", String[].class).invoke(null, (Object) args);
	}
}
