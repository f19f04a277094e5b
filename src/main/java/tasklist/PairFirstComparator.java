package tasklist;

import java.util.Comparator;

import kotlin.Pair;

import ud.a_2;

/**
 * Orders pairs by first element, which sorts nested ranges by start.
 */
public final class PairFirstComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return a_2.a((Integer) ((Pair) obj).c(), (Integer) ((Pair) obj2).c());
    }
}
