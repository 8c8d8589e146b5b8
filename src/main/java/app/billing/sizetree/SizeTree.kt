/*
 * Recursive tree node pairing an optional key with a total size and optional child trees.
 */
package app.billing.sizetree

data class SizeTree(
    val key: String?,
    val totalSize: Int,
    val subTrees: List<SizeTree>?
)
