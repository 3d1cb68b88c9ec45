/*
 * Wraps one ScoreBean in a holder whose getter returns the same reference the constructor
 * received.
 */
package com.mivolor.etoolc.event;

import com.mivolor.etoolc.bean.ScoreBean;

public class ScoreEvents {
    public static class ScoreUpdate {

        private ScoreBean score;

        public ScoreBean getScore() {
            return score;
        }

        public ScoreUpdate(ScoreBean score) {
            this.score = score;
        }
    }
}
