/*
 * Timer tick that, once the owner has words, hands each step to the owner's handler so setText
 * runs off the timer thread.
 */
package com.baidu.mobads.remote.turnplate;

import java.util.TimerTask;

class WordRotateTask extends TimerTask {
    final LuIconView owner;

    WordRotateTask(LuIconView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.words != null && this.owner.words.length > 0) {
            // callback on UI thread
            this.owner.handler.post(new WordRotateRunnable(this));
        }
    }
}
