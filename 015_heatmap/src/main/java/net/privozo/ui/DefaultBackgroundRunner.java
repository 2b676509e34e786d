/*
 * Queues BackgroundTasks and runs them one at a time, each on its own SwingWorker, while a
 * translucent pane blocks input and shows the task's title, progress and Cancel button. The queue
 * and currentTask are only touched on the event thread: runBackgroundTask hops there, and
 * startNext runs either from there or from done(). The task's worker thread reports through
 * setProgressRange, setProgressValue and setProgressString, and polls isCancelRequested, which the
 * Cancel button sets. When a task ends, done() calls the task's callback, then startNext either
 * takes the next queued task or hides the pane.
 */
package net.privozo.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.privozo.util.BackgroundRunner;
import net.privozo.util.BackgroundTask;

/**
 * Runs one BackgroundTask at a time on a SwingWorker; tasks submitted meanwhile wait their turn.
 * While tasks run, the blocking pane (to be used as a frame's glass pane) is shown: it swallows
 * mouse and key input and shows the task title, the progress bar and, for cancellable tasks, a
 * Cancel button.
 */
public class DefaultBackgroundRunner implements BackgroundRunner {

    private final JLabel titleLabel = new JLabel();
    private final JProgressBar progressBar = new JProgressBar();
    private final JButton cancelButton = new JButton("Cancel");
    private final BlockingPane blockingPane = new BlockingPane();

    /**
     * Tasks waiting to start; with currentTask, which is non-null while a task runs, it decides
     * whether a submission starts at once or waits.
     */
    private final Deque<BackgroundTask<?,?>> pending = new ArrayDeque<>();
    private BackgroundTask<?,?> currentTask;

    /**
     * Written on the event thread by the Cancel button and by startNext, and read from the task's
     * worker thread, hence volatile; it is reset for every task.
     */
    private volatile boolean cancelRequested;

    // Progress values can arrive for every row read, so updates are coalesced: at most one is
    // queued on the event thread and it shows the latest value.
    private volatile int progressValue;
    private final AtomicBoolean valueUpdatePending = new AtomicBoolean();

    public DefaultBackgroundRunner() {
        progressBar.setStringPainted(true);
        // Fixes the bar's width at 320 pixels while keeping the look and feel's height.
        progressBar.setPreferredSize(new Dimension(320, progressBar.getPreferredSize().height));
        cancelButton.addActionListener(e -> {
            // Disabling the button shows the request was taken; startNext enables it again for the
            // next task.
            cancelRequested = true;
            cancelButton.setEnabled(false);
        });
    }

    public JComponent getBlockingPane() {
        return blockingPane;
    }

    @Override
    public void runBackgroundTask(BackgroundTask<?,?> task) {
        // The add and the currentTask check happen together on the event thread, so two
        // submissions cannot both start; a call made while a task runs only queues.
        onEventThread(() -> {
            pending.add(task);
            if (currentTask == null) {
                startNext();
            }
        });
    }

    @Override
    public void setProgressString(String s) {
        onEventThread(() -> progressBar.setString(s));
    }

    @Override
    public void setProgressRange(int min, int max) {
        onEventThread(() -> {
            progressBar.setIndeterminate(false);
            progressBar.setMinimum(min);
            progressBar.setMaximum(max);
        });
        // setProgressValue posts with invokeLater, so it lands after the range change above
        // whichever thread calls; setProgressRange(0, 500) shows 0 of 500.
        setProgressValue(min);
    }

    @Override
    public void setProgressValue(int value) {
        progressValue = value;
        // Only the caller that flips the flag from false to true posts an update; values set
        // before it runs just overwrite progressValue, so 10,000 calls may cost a single repaint.
        if (valueUpdatePending.compareAndSet(false, true)) {
            SwingUtilities.invokeLater(() -> {
                // Clearing the flag before reading the value means a value written after the read
                // posts a fresh update instead of being lost.
                valueUpdatePending.set(false);
                progressBar.setValue(progressValue);
            });
        }
    }

    @Override
    public boolean isCancelRequested() {
        return cancelRequested;
    }

    private static void onEventThread(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        }
        else {
            SwingUtilities.invokeLater(r);
        }
    }

    private void startNext() {
        // On an empty queue poll returns null, which ends the run and hides the pane.
        BackgroundTask<?,?> task = pending.poll();
        currentTask = task;
        if (task == null) {
            blockingPane.setVisible(false);
            return;
        }
        cancelRequested = false;
        titleLabel.setText(task.getTitle());
        cancelButton.setVisible(task.isCancellable());
        cancelButton.setEnabled(true);
        // The bar stays indeterminate until the task calls setProgressRange.
        progressBar.setIndeterminate(true);
        progressBar.setString("");
        blockingPane.setVisible(true);
        // Focus on the pane lets its key listener swallow typing meant for the components beneath.
        blockingPane.requestFocusInWindow();
        execute(task);
    }

    /**
     * Generic helper so the wildcard task is captured and the worker returns its T.
     */
    private <T,V> void execute(BackgroundTask<T,V> task) {
        new SwingWorker<T,Void>() {
            @Override
            protected T doInBackground() throws Exception {
                // No task takes intermediate results, so they are dropped.
                return task.generateResult(v -> { });
            }

            @Override
            protected void done() {
                // The pane is taken down before the task's callbacks, which may show dialogs or
                // run another task.
                currentTask = null;
                // The pane stays up when more tasks wait, so it does not flicker between them.
                if (pending.isEmpty()) {
                    blockingPane.setVisible(false);
                }
                try {
                    // get() rethrows what generateResult threw, wrapped in an ExecutionException.
                    task.onTaskComplete(get());
                }
                catch (CancellationException e) {
                    task.onCancel(e);
                }
                catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    // Tasks stop on cancel by throwing CancellationException from generateResult;
                    // it arrives wrapped and goes to onCancel instead of onException.
                    if (cause instanceof CancellationException) {
                        task.onCancel((CancellationException) cause);
                    }
                    else {
                        task.onException(cause);
                    }
                }
                catch (InterruptedException e) {
                    task.onException(e);
                }
                finally {
                    // A callback that submitted a task has already started it through
                    // runBackgroundTask, leaving currentTask set; starting again here would run
                    // two at once.
                    if (currentTask == null) {
                        startNext();
                    }
                }
            }
        }.execute();
    }

    @SuppressWarnings("serial")
    private class BlockingPane extends JPanel {

        BlockingPane() {
            // GridBagLayout with its one child centres the box in the pane.
            super(new GridBagLayout());
            setOpaque(false);
            setVisible(false);
            setFocusable(true);
            // Keeps Tab and Shift-Tab from moving focus off the pane into the blocked window.
            setFocusTraversalKeysEnabled(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // A listener that does nothing still makes the pane the target of mouse events, so
            // clicks and wheel scrolls stop here instead of reaching the frame below.
            MouseAdapter swallowMouse = new MouseAdapter() { };
            addMouseListener(swallowMouse);
            addMouseMotionListener(swallowMouse);
            addMouseWheelListener(swallowMouse);
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    e.consume();
                }
                @Override
                public void keyTyped(KeyEvent e) {
                    e.consume();
                }
            });

            JPanel box = new JPanel();
            box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
            box.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.GRAY),
                    BorderFactory.createEmptyBorder(10, 10, 10, 10)));
            titleLabel.setAlignmentX(CENTER_ALIGNMENT);
            progressBar.setAlignmentX(CENTER_ALIGNMENT);
            cancelButton.setAlignmentX(CENTER_ALIGNMENT);
            // Without this, the pane's wait cursor would show over the button too.
            cancelButton.setCursor(Cursor.getDefaultCursor());
            box.add(titleLabel);
            box.add(Box.createVerticalStrut(6));
            box.add(progressBar);
            box.add(Box.createVerticalStrut(6));
            box.add(cancelButton);
            add(box);
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Alpha 64 of 255 gives a light grey wash; the pane is not opaque, so super paints no
            // background over it.
            g.setColor(new Color(128, 128, 128, 64));
            g.fillRect(0, 0, getWidth(), getHeight());
            super.paintComponent(g);
        }
    }
}
