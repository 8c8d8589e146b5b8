/*
 * Holds only an empty companion object and has no members of its own.
 */
package app.zenvilin.search

class SearchNavArgsCompanion {
    companion object {}
}
