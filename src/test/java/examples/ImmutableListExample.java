/*
 * Shows the read-only list at work: builds a RegularImmutableList from the arguments and prints its
 * size, reads, searches, windows, reversals, iteration both ways, equality with an ArrayList and
 * what a mutator and an out-of-range read throw. Plain Java, no Android needed.
 * Run: mvn -B test -Dtest=ImmutableListExample -Dexamples.exclude=none -Dargs=a,b,c,b,d
 * (without -Dargs it uses a,b,c,b,d), or call main(String[]) directly.
 */
package examples;

import app.immutable.ImmutableList;
import app.immutable.RegularImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

import org.junit.Test;

public class ImmutableListExample {

    /**
     * Every call below runs on a list made from a copy of args; with no arguments only the size
     * line prints, and the method returns right after it.
     */
    public static void main(String[] args) {
        // args.clone() hands the list a separate array, while args itself later backs the
        // ArrayList used for the equality check.
        ImmutableList list = new RegularImmutableList(args.length, args.clone());
        System.out.println("list: " + list + ", size " + list.size());
        if (list.isEmpty()) return;
        // The probe is the second argument when there are two or more, else the first; with the
        // default a,b,c,b,d it is b, which sits at 1 and 3, so the two searches can print
        // different indices.
        Object probe = args[args.length > 1 ? 1 : 0];
        System.out.println("get(0): " + list.get(0) + ", get(size-1): " + list.get(list.size() - 1));
        System.out.println("indexOf(" + probe + "): " + list.indexOf(probe)
                + ", lastIndexOf(" + probe + "): " + list.lastIndexOf(probe));
        // With five arguments from is 1, so sub covers b,c,b,d; with one or two arguments the
        // window is the whole list.
        int from = list.size() > 2 ? 1 : 0;
        ImmutableList sub = list.subList(from, list.size());
        System.out.println("subList(" + from + ", " + list.size() + "): " + sub + " (" + sub.getClass().getSimpleName() + ")");
        // The start (1 or 0) never exceeds to: with b,c,b,d the inner window is subList(1, 3),
        // giving c,b, and a two-element sub gives an empty window.
        int to = sub.size() > 1 ? sub.size() - 1 : sub.size();
        ImmutableList subSub = sub.subList(sub.size() > 1 ? 1 : 0, to);
        System.out.println("  its subList(" + (sub.size() > 1 ? 1 : 0) + ", " + to + "): " + subSub);
        ImmutableList reverse = list.reverse();
        // The == check shows whether reversing twice returns the very same instance, not just an
        // equal list.
        System.out.println("reverse: " + reverse + ", reverse of reverse: " + reverse.reverse()
                + " (same object: " + (reverse.reverse() == list) + ")");
        StringBuilder forwards = new StringBuilder(), backwards = new StringBuilder();
        // One iterator serves both loops: the forward loop leaves it past the end, so the backward
        // loop starts at the last element, giving 0=a … 4=d and then 4=d … 0=a.
        ListIterator it = list.listIterator();
        while (it.hasNext()) forwards.append(it.nextIndex()).append('=').append(it.next()).append(' ');
        while (it.hasPrevious()) backwards.append(it.previousIndex()).append('=').append(it.previous()).append(' ');
        System.out.println("forwards: " + forwards.toString().trim() + "; backwards: " + backwards.toString().trim());
        // Equality is tried both ways and the hash codes printed side by side, since the List
        // contract asks equal lists to agree on both.
        ArrayList<Object> copy = new ArrayList<>(Arrays.asList(args));
        System.out.println("equals ArrayList: " + list.equals(copy) + " / " + copy.equals(list)
                + ", hashCode " + list.hashCode() + " vs " + copy.hashCode());
        try {
            list.add("x");
        } catch (RuntimeException e) {
            System.out.println("add(\"x\") throws " + e.getClass().getSimpleName());
        }
        try {
            // Index size is one past the end, the smallest out-of-range read.
            list.get(list.size());
        } catch (RuntimeException e) {
            System.out.println("get(" + list.size() + ") throws " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Lets Maven run main under JUnit; -Dargs is split on commas, and an absent or empty property
     * falls back to the five defaults.
     */
    @Test
    public void run() {
        String given = System.getProperty("args");
        main(given == null || given.isEmpty() ? new String[] {"a", "b", "c", "b", "d"} : given.split(","));
    }
}
