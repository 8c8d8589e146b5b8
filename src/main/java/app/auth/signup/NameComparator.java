/*
 * Orders elements as Strings in descending order by comparing the second argument against the
 * first.
 */
package app.auth.signup;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class NameComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T o1, T o2) {
        return ComparisonsKt.compareValues((String) o2, (String) o1);
    }
}
