package app.renrerio

suspend fun DelayedMixedUpdate(owner: StarFragment) {
    // Short pause before swapping the preview for the full cached lists.
    kotlinx.coroutines.delay(70)

    // Stop if the view is gone, a search has started, or the mode left MIXED.
    val canUpdate = owner.let { it.isAdded && it.view != null } &&
        owner.searchQuery.isBlank() &&
        owner.contentMode == app.renrerio.ContentMode.MIXED
    if (!canUpdate) return

    owner.mixedAdapter.setContent(owner.cachedSeries, owner.cachedVod)
}
