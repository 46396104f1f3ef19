package app.renrerio

// Após um breve atraso, republica as listas completas quando a busca está vazia.
internal suspend fun ParamountFragment.DelayedAdapterRefresh() {
    kotlinx.coroutines.delay(70)
    if (!isAdded || view == null) return
    val typedQuery = searchQuery
    // With a query active, republishing the full lists would replace the filtered results.
    if (!typedQuery.isBlank()) return
    mixedAdapter.setContent(seriesItems, vodItems)
}
