// Stand-in for FragNav's FragNavController: one stack of fragments in a container. The root comes
// from the RootFragmentListener; push, pop and replace take effect at once and tell the listener.
package com.ncapdevi.fragnav;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.Stack;

public class FragNavController {
    public enum TransactionType { PUSH, POP, REPLACE }

    public interface TransactionListener {
        void onTabTransaction(Fragment fragment, int index);

        void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    public interface RootFragmentListener {
        Fragment getRootFragment(int index);
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final TransactionListener listener;
    private final int transition;
    private final Stack<Fragment> stack = new Stack<>();

    private FragNavController(Builder b) {
        fragmentManager = b.fragmentManager;
        containerId = b.containerId;
        listener = b.transactionListener;
        transition = b.options == null ? FragmentTransaction.TRANSIT_NONE : b.options.transition;
        // after a restart the fragment manager has already put the shown fragment back
        Fragment root = fragmentManager.findFragmentById(containerId);
        if (root == null && b.rootFragmentListener != null) {
            root = b.rootFragmentListener.getRootFragment(0);
            begin().add(containerId, root).commitNow();
        }
        if (root != null) {
            stack.push(root);
            if (listener != null) listener.onTabTransaction(root, 0);
        }
    }

    /**
     * savedInstanceState is ignored, so after a restart the stack holds only the shown fragment,
     * whereas the library rebuilds its saved stacks from the bundle.
     */
    public static Builder newBuilder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
        return new Builder(fragmentManager, containerId);
    }

    private FragmentTransaction begin() {
        return fragmentManager.beginTransaction().setTransition(transition);
    }

    private void tell(Fragment fragment, TransactionType type) {
        if (listener != null) listener.onFragmentTransaction(fragment, type);
    }

    public void pushFragment(Fragment fragment) {
        FragmentTransaction ft = begin();
        if (!stack.isEmpty()) ft.detach(stack.peek());
        ft.add(containerId, fragment).commitNow();
        stack.push(fragment);
        tell(fragment, TransactionType.PUSH);
    }

    /** Does nothing at the root. */
    public void popFragment() {
        // The library throws UnsupportedOperationException at the root instead of returning.
        if (stack.size() < 2) return;
        Fragment top = stack.pop();
        begin().remove(top).attach(stack.peek()).commitNow();
        tell(stack.peek(), TransactionType.POP);
    }

    public void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = begin();
        if (!stack.isEmpty()) ft.remove(stack.pop());
        ft.add(containerId, fragment).commitNow();
        stack.push(fragment);
        tell(fragment, TransactionType.REPLACE);
    }

    public Stack<Fragment> getCurrentStack() {
        return stack;
    }

    public Fragment getCurrentFrag() {
        return stack.isEmpty() ? null : stack.peek();
    }

    public boolean isRootFragment() {
        return stack.size() <= 1;
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final int containerId;
        private TransactionListener transactionListener;
        private RootFragmentListener rootFragmentListener;
        private FragNavTransactionOptions options;

        Builder(FragmentManager fragmentManager, int containerId) {
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        public Builder transactionListener(TransactionListener transactionListener) {
            this.transactionListener = transactionListener;
            return this;
        }

        /** The stand-in keeps one stack, so only root 0 is asked for. */
        public Builder rootFragmentListener(RootFragmentListener rootFragmentListener, int numberOfTabs) {
            this.rootFragmentListener = rootFragmentListener;
            return this;
        }

        public Builder defaultTransactionOptions(FragNavTransactionOptions options) {
            this.options = options;
            return this;
        }

        public FragNavController build() {
            return new FragNavController(this);
        }
    }
}
