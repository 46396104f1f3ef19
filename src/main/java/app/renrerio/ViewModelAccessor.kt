/*
 * Returns the host activity's view-model store for kind 0, its default creation extras for kind 1,
 * and its default factory for any other kind.
 */
package app.renrerio

class ViewModelAccessor(
    private val kind: Int,
    private val _self: EpgFragment,
) : () -> Any {
    override operator fun invoke(): Any {
        return when (kind) {
            0 -> _self.requireActivity().viewModelStore
            1 -> _self.requireActivity().defaultViewModelCreationExtras
            else -> _self.requireActivity().defaultViewModelProviderFactory
        }
    }
}
