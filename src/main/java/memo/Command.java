package memo;

/**
 * ボタン・メニュー・木のノードから実行される処理
 */
public interface Command {
	/** 処理を実行する。obj は実行を依頼した部品 */
	boolean execute(Object obj);

	/** 処理の説明を表示する */
	void showDescription();

	/** 処理の説明を消す */
	void hideDescription();
}
