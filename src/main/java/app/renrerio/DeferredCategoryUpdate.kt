/*
 * Applies a category selection to a LiveTvFragment when run as a deferred function. If
 * isAllCategory holds, it shows the session's cached live streams, or the view model's items when
 * that cache is empty, directly. Otherwise it hands the category to the view model. Either way it
 * then marks the selection done and either calls onCategoryApplied or posts follow-up work to the
 * content view.
 */
package app.renrerio

import app.ui.adapters.CategoryItem
import com.example.unitv.utils.SessionCaches
import sections.CountrySection

internal class DeferredCategoryUpdate(
    private val owner: LiveTvFragment,
    private val category: CategoryItem,
    private val postToView: Boolean
) : () -> Unit {
    override operator fun invoke() {
        if (owner.isAllCategory(category)) {
            owner.showingAll = true
            // isAllCategory must only accept CountrySection items, since this cast throws
            // otherwise; favorites mode is on only when its kind is 0.
            owner.showingFavorites = (category as CountrySection).kind == 0

            val eventList = SessionCaches.liveStreams.ifEmpty {
                owner.viewModel.items.value ?: emptyList()
            }
            owner.showItems(eventList)
            owner.selectedCategory = category
        } else {
            owner.showingAll = false
            owner.showingFavorites = false
            owner.viewModel.selectCategory(category)
            owner.selectedCategory = category
        }

        owner.categorySelected = true

        if (postToView) {
            owner.onCategoryApplied()
        } else {
            val binding = owner.binding!!
            binding.contentView.post(ChannelAdapter(5, owner))
        }
    }
}
