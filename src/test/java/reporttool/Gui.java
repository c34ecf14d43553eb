package reporttool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helpers: answers the program's modal dialogs from a daemon thread and runs code on the EDT.
 */
public class Gui {
	/** Messages of the dialogs answered so far, in order. */
	public static final List<String> seen = new Vector<String>();
	/**
	 * Answers for the next dialogs: an Integer option, a String for an input dialog, a File for a
	 * file chooser. Default: OK/YES.
	 */
	public static final ConcurrentLinkedQueue<Object> answers = new ConcurrentLinkedQueue<Object>();
	static final Set<JOptionPane> answered = Collections.newSetFromMap(new WeakHashMap<JOptionPane, Boolean>());
	/** Panes seen once: a pane is answered on the next look, after its dialog has reset its value on showing. */
	static final Set<JOptionPane> shown = Collections.newSetFromMap(new WeakHashMap<JOptionPane, Boolean>());
	static Thread answerer = null;

	public static synchronized void answerDialogs() {
		if (answerer != null) {
			return;
		}
		answerer = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows()) {
					List<JFileChooser> choosers = w instanceof JDialog && w.isShowing() ? findAll(w, JFileChooser.class) : List.of();
					if (!choosers.isEmpty() && answers.peek() instanceof File) {
						File file = (File) answers.poll();
						SwingUtilities.invokeLater(() -> {
							choosers.get(0).setSelectedFile(file);
							choosers.get(0).approveSelection();
						});
					}
					JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w) : null;
					if (pane != null && !shown.add(pane) && answered.add(pane)) {
						seen.add(String.valueOf(pane.getMessage()));
						Object answer = answers.poll();
						SwingUtilities.invokeLater(() -> {
							if (answer instanceof String) {
								pane.setInputValue(answer);
							}
							pane.setValue(answer instanceof Integer ? answer : JOptionPane.OK_OPTION);
						});
					}
				}
				sleep(100);
			}
		});
		answerer.setDaemon(true);
		answerer.start();
	}

	static JOptionPane find(Container c) {
		List<JOptionPane> panes = findAll(c, JOptionPane.class);
		return panes.isEmpty() ? null : panes.get(0);
	}

	/** Every component of that type inside c, in layout order. */
	public static <T> List<T> findAll(Container c, Class<T> type) {
		List<T> found = new Vector<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(findAll((Container) child, type));
			}
		}
		return found;
	}

	/** The button of c with that text. */
	public static AbstractButton button(Container c, String text) {
		for (AbstractButton b : findAll(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> T onEdt(Callable<T> call) {
		AtomicReference<T> result = new AtomicReference<T>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(call.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get();
	}

	/** A step run on the EDT. */
	public interface Step {
		void run() throws Exception;
	}

	public static void onEdt(Step run) {
		onEdt(() -> {
			run.run();
			return null;
		});
	}

	/** Waits up to seconds for the condition, checked on the EDT. */
	public static void waitFor(String what, int seconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!onEdt(() -> condition.getAsBoolean())) {
			if (end < System.currentTimeMillis()) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(100);
		}
	}

	/** The first showing window of that type. */
	public static <T extends Window> T window(Class<T> type) {
		return onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			return null;
		});
	}
}
