import memo.option.project.ProjectTreeFrame;

/**
* レポートツールクラス，メインメソッドを定義
*/
public class ReportTool
{
	/**
	* メインメソッド
	* @param args 引数
	*/
	public static void main(String[] args) {
		// Command-line arguments go to the project tree frame unchanged.
		new ProjectTreeFrame(args).setVisible(true);
	}	
}
