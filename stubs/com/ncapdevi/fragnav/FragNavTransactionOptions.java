// Stand-in for FragNav's FragNavTransactionOptions: the transition for each transaction.
package com.ncapdevi.fragnav;

import android.support.v4.app.FragmentTransaction;

public class FragNavTransactionOptions {
    final int transition;

    private FragNavTransactionOptions(int transition) {
        this.transition = transition;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Only a transition is kept, whereas the library also takes animations and shared elements.
     */
    public static class Builder {
        private int transition = FragmentTransaction.TRANSIT_NONE;

        public Builder transition(int transition) {
            this.transition = transition;
            return this;
        }

        public FragNavTransactionOptions build() {
            return new FragNavTransactionOptions(transition);
        }
    }
}
