/*
 * Runs one word-rotation step on the owner's handler thread: it wraps wordIndex to 0 once past the
 * end, shows that word, then advances the index, and logs any failure.
 */
package com.baidu.mobads.remote.turnplate;

import com.baidu.mobads.remote.util.Logger;

class WordRotateRunnable implements Runnable {
    final WordRotateTask task;

    WordRotateRunnable(WordRotateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            Logger.log("luicon", "words.length=" + this.task.owner.words.length + "; curIndex=" + this.task.owner.wordIndex);
            if (this.task.owner.words.length <= this.task.owner.wordIndex)
                task.owner.wordIndex = 0;
            task.owner.setText(task.owner.words[task.owner.wordIndex]);
            task.owner.wordIndex += 1;
        } catch (Exception ex) {
            Logger.log("luicon", ex);
        }
    }
}
