/*
 * Pairs up items from two lists by checking every element of the first against every element of
 * the second with a caller-supplied comparator. The action runs on each pair the comparator
 * accepts. The setters return the instance so that a comparator and an action can be chained after
 * of(). A comparator must be set before matching, because matchPairs calls it for every pair.
 */
package io.github.miromex.pangleflutter.util.imageloader;

import java.util.List;

public class Flow<T, R> {
    private List<T> firstList;
    private List<R> secondList;
    private Comparator<T, R> comparator;
    private Action<T, R> action;

    public Flow(List<T> firstList, List<R> secondList) {
        this.firstList = firstList;
        this.secondList = secondList;
    }

    public static <T, R> Flow<T, R> of(List<T> firstList, List<R> secondList) {
        return new Flow<>(firstList, secondList);
    }

    public interface Action<T, R> {
        void accept(T first, R second);
    }

    public interface Comparator<T, R> {
        boolean compare(T first, R second);
    }


    public Action<T, R> getAction() {
        return action;
    }

    public Comparator<T, R> getComparator() {
        return comparator;
    }

    public Flow<T, R> setComparator(Comparator<T, R> comparator) {
        this.comparator = comparator;
        return this;
    }

    public Flow<T, R> setAction(Action<T, R> action) {
        this.action = action;
        return this;
    }

    /**
     * Replaces any action stored earlier with setAction before matching starts.
     */
    public void execute(Action<T, R> action) {
        this.action = action;
        matchPairs();
    }

    // Runs the action on every pair from both lists that the comparator accepts
    public void matchPairs() {
        for (T first : firstList) {
            for (R second : secondList) {
                // The comparator runs even when no action is set; with lists of 3 and 4 elements
                // it is called 12 times, and pairs are visited in first-list order, then
                // second-list order.
                if (comparator.compare(first, second) && action != null) {
                    action.accept(first, second);
                }
            }
        }
    }

}
