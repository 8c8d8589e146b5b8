/*
 * Orders VKUser elements by descending match rate by comparing the second argument's rate against
 * the first's.
 */
package app.auth.signup;

import java.util.Comparator;

import app.gallery.model.VKUser;

import kotlin.comparisons.ComparisonsKt;

public final class PriorityComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T o1, T o2) {
        return ComparisonsKt.compareValues(((VKUser) o2).getMatchRate(), ((VKUser) o1).getMatchRate());
    }
}
