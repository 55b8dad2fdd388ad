/*
 * Checks Flow: the action should run on exactly the pairs, one element from each list, that the
 * comparator accepts, and execute should replace any earlier action and run the match.
 */
package io.github.miromex.pangleflutter.util.imageloader;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FlowTest {

    @Test
    public void actionRunsOnExactlyTheAcceptedPairs() {
        List<String> pairs = new ArrayList<>();
        // Only 1 with "1" and 3 with "3" pass the comparator; 2 has no partner, and "4" has none
        // either.
        Flow.of(List.of(1, 2, 3), List.of("1", "3", "4"))
                .setComparator((first, second) -> String.valueOf(first).equals(second))
                .execute((first, second) -> pairs.add(first + "=" + second));
        assertEquals(List.of("1=1", "3=3"), pairs);
    }

    @Test
    public void executeReplacesTheEarlierAction() {
        List<String> earlier = new ArrayList<>();
        List<String> later = new ArrayList<>();
        Flow<Integer, Integer> flow = Flow.of(List.of(1, 2), List.of(2));
        flow.setComparator((first, second) -> first.equals(second))
                .setAction((first, second) -> earlier.add("x"));
        flow.execute((first, second) -> later.add(first + "," + second));
        flow.matchPairs();
        assertEquals(List.of(), earlier);
        // The pair appears twice: once from execute and once from matchPairs.
        assertEquals(List.of("2,2", "2,2"), later);
    }
}
